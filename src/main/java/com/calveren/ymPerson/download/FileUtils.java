/*
 * Gives the app's download folder path under external storage, creating the folder on first use,
 * and deletes a file if it exists.
 */
package com.calveren.ymPerson.download;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The download folder under external storage, made if missing.
     */
    public static String getFilePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YmPerson/download/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static void delFile(File file) {
        // Null or already missing files are skipped without error.
        if (file != null && file.exists()) file.delete();
    }
}
