/*
 * Wraps one JSON asset description and exposes its fields as typed values. fromJSONObject keeps
 * the original object and copies each known key into a member. Missing or mistyped keys are logged
 * and leave their member at its default of null, 0 or false, while the other keys still parse.
 * Numeric getters return decimal text. The asset's local path is derived from contentId, and
 * downloads go through Downloader with progress and results passed on to the caller's callback.
 */
package com.easy.occlient;

import android.util.Log;

import com.easy.occlient.net.AsyncCallback;
import com.easy.occlient.net.Downloader;

import org.json.JSONObject;

public class OCARAsset {
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Kept as given, so getJsonObject and toString return the source object and its text.
     */
    private JSONObject jsonObject = null;

    private String resourceUrl;
    private long created;
    private long modified;
    private String contentId;
    private String fileType;
    private long fileSize;
    private String key;
    private boolean active;

    private static final String TAG = "OCARAsset";

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * Numbers are returned as decimal text: a created of 1500 gives "1500", and an absent or
     * unparsed value gives "0".
     */
    public String getCreated() {
        return created+"";
    }

    public String getModified() {
        return modified+"";
    }

    public String getContentId() {
        return contentId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize+"";
    }

    public String getKey() {
        return key;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Private; instances come only from fromJSONObject.
     */
    private OCARAsset(JSONObject jso)
    {
        jsonObject = jso;
        parseJSONObject(jso);
    }

    @Override
    public String toString()
    {
        return jsonObject.toString();
    }

    public static OCARAsset fromJSONObject(JSONObject jso)
    {
        return new OCARAsset(jso);
    }

    private void parseJSONObject(JSONObject jso)
    {
        final String PROPERTY_RESOURCEURL = "resourceUrl";
        final String PROPERTY_CREATED = "created";
        final String PROPERTY_CONTENTID = "contentId";
        final String PROPERTY_FILETYPE = "fileType";
        final String PROPERTY_MODIFIED = "modified";
        final String PROPERTY_FILESIZE = "fileSize";
        final String PROPERTY_KEY = "key";
        final String PROPERTY_ACTIVE = "active";
        // These asserts act only when assertions are enabled; otherwise missing keys reach the has
        // checks and debug logs below.
        assert jso.has(PROPERTY_RESOURCEURL);
        assert jso.has(PROPERTY_CREATED);
        assert jso.has(PROPERTY_CONTENTID);
        assert jso.has(PROPERTY_FILETYPE);
        assert jso.has(PROPERTY_MODIFIED);
        assert jso.has(PROPERTY_FILESIZE);
        assert jso.has(PROPERTY_KEY);
        assert jso.has(PROPERTY_ACTIVE);

        // Each key is read in its own try, so a value of the wrong type is logged with the whole
        // JSON and only that field keeps its default, here null.
        if (jso.has(PROPERTY_RESOURCEURL))
        {
            try {
                resourceUrl = jso.getString("resourceUrl");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "resourceUrl字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 resourceUrl 字段");
        }
        if (jso.has(PROPERTY_CREATED))
        {
            try {
                // org.json getLong also accepts a numeric string, so "1500" and 1500 both store
                // 1500.
                created = jso.getLong("created");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "created 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 created 字段");
        }
        if (jso.has(PROPERTY_MODIFIED))
        {
            try {
                modified = jso.getLong("modified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "modified 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 modified 字段");
        }
        if (jso.has(PROPERTY_CONTENTID))
        {
            try {
                contentId = jso.getString("contentId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "contentId 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 contentId 字段");
        }
        if (jso.has(PROPERTY_FILETYPE))
        {
            try {
                fileType = jso.getString("fileType");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "fileType 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 fileType 字段");
        }
        if (jso.has(PROPERTY_FILESIZE))
        {
            try {
                fileSize = jso.getLong("fileSize");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "fileSize 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 fileSize 字段");
        }
        if (jso.has(PROPERTY_KEY))
        {
            try {
                key = jso.getString("key");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "key 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 key 字段");
        }
        if (jso.has(PROPERTY_ACTIVE))
        {
            try {
                // The value is read as text and turned into a boolean by OCUtil; if the key is
                // absent or reading fails, active stays false.
                active = OCUtil.getInstent().convertToBooleanFromString(jso.getString("active"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "active 字段解析错误-完整json:"+jso.toString());
            }
        }
        else
        {
            Log.d(TAG, "json没有 active 字段");
        }
    }

    /**
     * Returns true in every case, so the assert in getLocalAbsolutePath cannot fail.
     */
    public boolean isValid()
    {
        return true;
    }

    public String getLocalAbsolutePath()
    {
        assert (isValid());
        // The content id serves as the file name under the Downloader asset folder; with no
        // contentId, null is passed on.
        String fileName = this.getContentId();
        return Downloader.fullPathForAssetFile(fileName);
    }

    public void downloadContentToLocalPath(String dstFilePath, boolean force, AsyncCallback<String> asyncCallback)
    {
        // The download fetches resourceUrl and forwards force unchanged; results reach the
        // caller's callback through this wrapper.
        Downloader.download(this.getResourceUrl(), dstFilePath, force, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String tag) {
                // With assertions enabled, success requires the reported tag to equal the
                // requested destination path; the tag is then forwarded.
                assert dstFilePath.equals(tag);
                asyncCallback.onSuccess(tag);
            }

            @Override
            public void onFail(Throwable ex) {
                // Failures are passed on unchanged, with no retry here.
                asyncCallback.onFail(ex);
            }

            @Override
            public void onProgress(String tag, float progress) {
                // Progress carries the same tag and value Downloader reports.
                asyncCallback.onProgress(tag, progress);
            }
        });
    }
}
