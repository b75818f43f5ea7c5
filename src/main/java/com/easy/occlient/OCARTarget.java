package com.easy.occlient;

import android.util.Base64;
import android.util.Log;

import com.easy.occlient.net.AsyncCallback;
import com.easy.occlient.net.Downloader;

import org.json.JSONObject;

/**
 * One target of a preload, parsed from a JSON object; the source object is kept so toString
 * returns it unchanged. The image comes either as a URL to download or inline in base64.
 */
public class OCARTarget {
    private JSONObject jsonObject = null;

    private String targetId;
    private String imageUrl;
    private byte[] image;

    private static final String TAG = "OCARTarget";

    public String getTargetId() {
        return targetId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The decoded inline image, or the bytes read by loadLocalImageFile; null before either.
     */
    public byte[] getImage() {
        return image;
    }

    private OCARTarget(JSONObject jso, boolean isImageURL) {
        jsonObject = jso;
        parseJSONObject(jso, isImageURL);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public static OCARTarget fromJSONObject(JSONObject jso, boolean isImageURL) {
        return new OCARTarget(jso, isImageURL);
    }

    private void parseJSONObject(JSONObject jso, boolean isImageURL) {
        final String PROPERTY_TARGETID = "targetId";
        final String PROPERTY_IMAGE = "image";
        // Java asserts run only when enabled, so the has checks below are what keep a missing
        // field from throwing; that field is then left null.
        assert jso.has(PROPERTY_TARGETID);
        assert jso.has(PROPERTY_IMAGE);

        if (jso.has(PROPERTY_TARGETID)) {
            try {
                targetId = jso.getString(PROPERTY_TARGETID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, PROPERTY_TARGETID + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d(TAG, "json没有 " + PROPERTY_TARGETID + " 字段");
        }
        if (jso.has(PROPERTY_IMAGE)) {
            try {
                // isImageURL decides which field is filled; the other stays null, so getImage is
                // null for URL targets until loadLocalImageFile.
                if (isImageURL) {
                    imageUrl = jso.getString(PROPERTY_IMAGE);
                } else {
                    // Bad base64 throws here and is caught below, leaving image null.
                    image = Base64.decode(jso.getString(PROPERTY_IMAGE), Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, PROPERTY_IMAGE + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d(TAG, "json没有 " + PROPERTY_IMAGE + " 字段");
        }
    }

    /**
     * The local file name is the targetId, in Downloader's targets folder.
     */
    public String getLocalAbsolutePath() {
        // The path depends only on targetId, so two targets with the same id share one file.
        return Downloader.fullPathForTargetFile(getTargetId());
    }

    /**
     * Downloads the image URL to dstFilePath; the callback's tag is dstFilePath.
     */
    public void downloadContentToLocalPath(String dstFilePath, boolean force, AsyncCallback<String> asyncCallback) {
        Downloader.download(this.getImageUrl(), dstFilePath, force, asyncCallback);
    }

    public void loadLocalImageFile() {
        // This replaces any image decoded from base64 with whatever the file read returns.
        image = OCUtil.getInstent().readFileContentAsBytes(getLocalAbsolutePath());
    }
}
