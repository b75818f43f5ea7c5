/*
 * Fetches a URL on a new thread and parses the whole body as one JSON object, reporting through
 * AsyncCallback on that thread.
 */
package com.easy.occlient.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Loads a JSON object with an HTTP GET on a background thread. The body is read whatever the HTTP
 * status, so a server's JSON error envelope arrives through onSuccess; onFail comes only when no
 * JSON body arrives.
 */
public class JsonLoader {
    private static final String TAG = "JsonLoader";

    public static void loadFromURL(final String url, final AsyncCallback<JSONObject> asyncCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int status = connection.getResponseCode();
                        // For statuses of 400 and above HttpURLConnection exposes the body only
                        // through getErrorStream; getInputStream would throw instead.
                        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        if (null == in) {
                            throw new Exception("HTTP " + status + " with no body from " + url);
                        }
                        // A body that is not a single JSON object throws here and ends in onFail.
                        result = new JSONObject(new String(readAll(in), "UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadFromURL failed: " + url, e);
                    asyncCallback.onFail(e);
                    return;
                }
                // Called outside the try, so an exception from the callback is not reported as a
                // failed load.
                asyncCallback.onSuccess(result);
            }
        }).start();
    }

    /**
     * Reads to end of stream and closes it in every case, so the caller need not close it.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
