/*
 * A React Native module that downloads URLs into files under FileUtils.getFilePath(), checks
 * whether a file exists there, and opens the system APK installer through a FileProvider.
 * Downloads run on a fixed pool of five threads and report back through device events named by the
 * caller's action string, with status -1 for failure, 1 for progress and 2 for done with the file
 * path. cancel interrupts every running task and swaps in a new pool, so later downloads still
 * run.
 */
package com.calveren.ymPerson.download;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager extends ReactContextBaseJavaModule {

    private ReactContext reactContext;

    /**
     * Not final because cancel replaces it.
     */
    private ExecutorService pool;

    public DownloadManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        pool = Executors.newFixedThreadPool(5);
    }

    @Override
    public String getName() {
        return "DownloadManager";
    }

    @ReactMethod
    public void downloadFile(final String url, String fileName, final String action) {
        final File file = new File(FileUtils.getFilePath(), fileName);
        pool.submit(new Runnable() {
            @Override
            public void run() {
                download(url, file, action);
            }
        });
    }

    @ReactMethod
    public void cancel() {
        // shutdownNow interrupts running downloads, which fail with a -1 event at their next
        // chunk; tasks still waiting in the queue are dropped and send no event.
        pool.shutdownNow();
        pool = Executors.newFixedThreadPool(5);
    }

    /**
     * Synchronized so events from pool threads are emitted one at a time.
     */
    public synchronized void sendEvent(String action, WritableMap data) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(action, data);
        }
    }

    private void download(String url, File file, String action) {
        Log.d("ReactNativeJS", "download: "+url);
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // Only 200 and 206 count as success; any other code sends status -1 with no file
            // written.
            if (connection.getResponseCode() != 200 && connection.getResponseCode() != 206) {
                Log.d("ReactNativeJS", "download failed : "+ connection.getResponseCode());
                WritableMap payload = Arguments.createMap();
                payload.putInt("status", -1);
                sendEvent(action, payload);
                return;
            }
            is = connection.getInputStream();
            if (is != null) {
                raf = new RandomAccessFile(file, "rwd");
                // The file is first sized to the Content-Length, or to 0 when the length is
                // unknown (-1); "rwd" mode writes each chunk's content straight to storage.
                raf.setLength(Math.max(connection.getContentLength(), 0));
                int size = 0;
                byte[] b = new byte[1024];
                int count = 0;
                int progress = 0;
                while ((size = is.read(b, 0, 1024)) > 0) {
                    // Checked once per chunk, so a cancel takes effect after the current read
                    // returns.
                    if (Thread.interrupted()) throw new InterruptedException("download cancelled");
                    raf.write(b, 0, size);
                    progress += size;
                    count += size;
                    // count resets to 0 after each event, so with full 1024-byte reads a progress
                    // event goes out every tenth read, at 10240 bytes.
                    if (count > 10000) {
                        WritableMap payload = Arguments.createMap();
                        payload.putInt("status", 1);
                        // total is the raw Content-Length and can be -1 when the server does not
                        // send one.
                        payload.putDouble("total", connection.getContentLength());
                        payload.putDouble("readSize", progress);
                        sendEvent(action, payload);
                        count = 0;
                    }
                }
                WritableMap payload = Arguments.createMap();
                payload.putInt("status", 2);
                payload.putDouble("total", connection.getContentLength());
                payload.putDouble("readSize", progress);
                payload.putString("file", file.getPath());
                sendEvent(action, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ReactNativeJS", "download failed : "+ e.toString());
            // On any error, including cancel, the file is passed to FileUtils.delFile before the
            // -1 event.
            FileUtils.delFile(file);
            WritableMap payload = Arguments.createMap();
            payload.putInt("status", -1);
            sendEvent(action, payload);
        } finally {
            try {
                if (raf != null) raf.close();
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void checkFileExits(String fileName, Callback callback) {
        File file = new File(FileUtils.getFilePath(), fileName);
        callback.invoke(file.exists() ? 1 : 0);
    }

    @ReactMethod
    public void installVersion(String fileName) {
        File file = new File(FileUtils.getFilePath(), fileName);
        installApk(file);
    }

    public void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
            // provider is set up for it, and that error, like a failed start, is only printed.
            Uri uri = FileProvider.getUriForFile(reactContext, reactContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            reactContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
