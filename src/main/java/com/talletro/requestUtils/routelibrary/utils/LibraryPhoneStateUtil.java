/*
 * Reads this app's own versionName from the package manager, throwing NameNotFoundException if the
 * lookup fails.
 */
package com.talletro.requestUtils.routelibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class LibraryPhoneStateUtil {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
