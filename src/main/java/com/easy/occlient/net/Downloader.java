/*
 * Maps file names to paths under the assets and targets folders of OCUtil's support directory and
 * fetches URLs into such paths. download either answers at once from an existing file or starts a
 * thread that streams the response to disk, reporting progress, then success or failure, through
 * AsyncCallback.
 */
package com.easy.occlient.net;

import android.util.Log;

import com.easy.occlient.OCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into the folders assets and targets under OCUtil's support directory.
 */
public class Downloader {
    private static final String TAG = "Downloader";

    /**
     * Resolved on every call from the current support directory, so changing that directory moves
     * all later paths.
     */
    public static String assetsFullPath() {
        return new File(OCUtil.getInstent().getSupportDirectory(), "assets").getPath();
    }

    public static String targetsFullPath() {
        return new File(OCUtil.getInstent().getSupportDirectory(), "targets").getPath();
    }

    public static String fullPathForAssetFile(String fileName) {
        return new File(assetsFullPath(), fileName).getPath();
    }

    public static String fullPathForTargetFile(String fileName) {
        return new File(targetsFullPath(), fileName).getPath();
    }

    /**
     * When force is false and dstFilePath exists, succeeds at once with no request. Otherwise GETs
     * url on a background thread into dstFilePath. The tag of every callback is dstFilePath; a
     * failed download leaves no file there.
     */
    public static void download(final String url, final String dstFilePath, boolean force, final AsyncCallback<String> asyncCallback) {
        // This short path calls onSuccess on the caller's own thread, before download returns.
        if (!force && new File(dstFilePath).exists()) {
            asyncCallback.onSuccess(dstFilePath);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dstFile = new File(dstFilePath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int status = connection.getResponseCode();
                        // Any status outside 2xx becomes an exception, so an error page is never
                        // saved as the file.
                        if (status < 200 || status >= 300) {
                            throw new Exception("HTTP " + status + " for " + url);
                        }
                        // Is -1 when the server sends no length; progress is then not reported at
                        // all.
                        long length = connection.getContentLengthLong();
                        // Made before the output stream opens, since FileOutputStream fails when
                        // the parent folder is missing.
                        OCUtil.getInstent().ensureDirectory(dstFile.getParent());
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(dstFile);
                        try {
                            byte[] buffer = new byte[4096];
                            long done = 0;
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                                done += count;
                                // A 9-byte body read in one 4096-byte chunk gives a single report
                                // of 1.0.
                                if (length > 0) {
                                    asyncCallback.onProgress(dstFilePath, (float) done / length);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + url, e);
                    // Deletes whatever is at dstFilePath, including a file that was there before a
                    // forced download, so no partial file is kept.
                    dstFile.delete();
                    asyncCallback.onFail(e);
                    return;
                }
                // Outside the try, so an exception thrown by onSuccess is not turned into onFail.
                asyncCallback.onSuccess(dstFilePath);
            }
        }).start();
    }
}
