/*
 * Wraps one JSON binding record that pairs target fields with content fields, keeping the source
 * object and copying fifteen known keys into typed members. fromJSONObject is the only way to
 * build one. parseJSONObject reads each key independently, so a missing or mistyped key is logged
 * and leaves its member at its default while the rest still parse. Timestamps are stored as long
 * and returned as decimal text. The "active" text goes through OCUtil to become a boolean.
 * toString gives back the source JSON text.
 */
package com.easy.occlient;

import android.util.Log;

import org.json.JSONObject;

public class OCARBinding {
    /**
     * Source object, returned as text by toString.
     */
    private JSONObject jsonObject = null;

    private String arbindingId;
    private String contentUrl;
    /**
     * Filled from the "crsId" key and returned by getDatabaseId.
     */
    private String crsId;
    private String name;
    private String targetType;
    private String contentName;
    private String contentId;
    /**
     * created, targetModified, modified and contentModified are held as long and stay 0 when
     * absent or unparsed.
     */
    private long created;
    private long targetModified;
    private long modified;
    private String targetUrl;
    /**
     * Stays false unless OCUtil's conversion of the "active" text yields true.
     */
    private boolean active;
    private long contentModified;
    private String targetName;
    private String target;

    private static final String TAG = "OCARBinding";

    public String getArbindingId() {
        return arbindingId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Returns crsId; no other key feeds this value.
     */
    public String getDatabaseId() {
        return crsId;
    }

    public String getName() {
        return name;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Decimal text of the long: a created of 1700 gives "1700" and a missing key gives "0". The
     * other timestamp getters work the same way.
     */
    public String getCreated() {
        return created + "";
    }

    public String getTargetModified() {
        return targetModified + "";
    }

    public String getModified() {
        return modified + "";
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * False when the key was absent or failed to parse.
     */
    public boolean isActive() {
        return active;
    }

    public String getContentModified() {
        return contentModified + "";
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Private; fromJSONObject is the only caller, and a null jso fails with a NullPointerException
     * at the first has call in parseJSONObject.
     */
    private OCARBinding(JSONObject jso) {
        jsonObject = jso;
        parseJSONObject(jso);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public static OCARBinding fromJSONObject(JSONObject jso) {
        return new OCARBinding(jso);
    }

    private void parseJSONObject(JSONObject jso) {
        // Key names are local constants; PROPERTY_DATABASEID holds "crsId", so the constant's name
        // differs from both its key and its field.
        final String PROPERTY_ARBINDINGID = "arbindingId";
        final String PROPERTY_CONTENTURL = "contentUrl";
        final String PROPERTY_DATABASEID = "crsId";
        final String PROPERTY_NAME = "name";
        final String PROPERTY_TARGETTYPE = "targetType";
        final String PROPERTY_CONTENTNAME = "contentName";
        final String PROPERTY_CONTENTID = "contentId";
        final String PROPERTY_CREATED = "created";
        final String PROPERTY_TARGETMODIFIED = "targetModified";
        final String PROPERTY_MODIFIED = "modified";
        final String PROPERTY_TARGETURL = "targetUrl";
        final String PROPERTY_ACTIVE = "active";
        final String PROPERTY_CONTENTMODIFIED = "contentModified";
        final String PROPERTY_TARGETNAME = "targetName";
        final String PROPERTY_TARGET = "target";
        // These run only with assertions enabled; in a normal run, missing keys reach the else
        // branches below and are only logged.
        assert jso.has(PROPERTY_ARBINDINGID);
        assert jso.has(PROPERTY_CONTENTURL);
        assert jso.has(PROPERTY_DATABASEID);
        assert jso.has(PROPERTY_NAME);
        assert jso.has(PROPERTY_TARGETTYPE);
        assert jso.has(PROPERTY_CONTENTNAME);
        assert jso.has(PROPERTY_CONTENTID);
        assert jso.has(PROPERTY_CREATED);
        assert jso.has(PROPERTY_TARGETMODIFIED);
        assert jso.has(PROPERTY_MODIFIED);
        assert jso.has(PROPERTY_TARGETURL);
        assert jso.has(PROPERTY_ACTIVE);
        assert jso.has(PROPERTY_CONTENTMODIFIED);
        assert jso.has(PROPERTY_TARGETNAME);
        assert jso.has(PROPERTY_TARGET);
        // Every key follows one pattern: if the key is present and readable, the field is set; a
        // read failure logs the full JSON at error level; an absent key logs at debug level.
        // Blocks are independent, so their order only decides which log appears first.
        if (jso.has(PROPERTY_ARBINDINGID)) {
            try {
                arbindingId = jso.getString(PROPERTY_ARBINDINGID);
            } catch (Exception e) {
                e.printStackTrace();
                // These logs use the literal tag "OCARBinding:" rather than TAG.
                Log.e("OCARBinding:", PROPERTY_ARBINDINGID + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有" + PROPERTY_ARBINDINGID + " 字段");
        }
        if (jso.has(PROPERTY_CONTENTURL)) {
            try {
                contentUrl = jso.getString(PROPERTY_CONTENTURL);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_CONTENTURL + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_CONTENTURL + " 字段");
        }
        if (jso.has(PROPERTY_DATABASEID)) {
            try {
                // The value lands in crsId, which getDatabaseId returns.
                crsId = jso.getString(PROPERTY_DATABASEID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_DATABASEID + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_DATABASEID + " 字段");
        }
        if (jso.has(PROPERTY_NAME)) {
            try {
                name = jso.getString(PROPERTY_NAME);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_NAME + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_NAME + " 字段");
        }
        if (jso.has(PROPERTY_TARGETTYPE)) {
            try {
                targetType = jso.getString(PROPERTY_TARGETTYPE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_TARGETTYPE + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_TARGETTYPE + " 字段");
        }
        if (jso.has(PROPERTY_CONTENTNAME)) {
            try {
                contentName = jso.getString(PROPERTY_CONTENTNAME);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_CONTENTNAME + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_CONTENTNAME + " 字段");
        }
        if (jso.has(PROPERTY_CONTENTID)) {
            try {
                contentId = jso.getString(PROPERTY_CONTENTID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_CONTENTID + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_CONTENTID + " 字段");
        }
        if (jso.has(PROPERTY_CREATED)) {
            try {
                // getLong accepts a JSON number or a numeric string; a fraction such as 12.9 is
                // truncated to 12.
                created = jso.getLong(PROPERTY_CREATED);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_CREATED + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_CREATED + " 字段");
        }
        if (jso.has(PROPERTY_TARGETMODIFIED)) {
            try {
                targetModified = jso.getLong(PROPERTY_TARGETMODIFIED);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_TARGETMODIFIED + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_TARGETMODIFIED + " 字段");
        }
        if (jso.has(PROPERTY_MODIFIED)) {
            try {
                modified = jso.getLong(PROPERTY_MODIFIED);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_MODIFIED + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_MODIFIED + " 字段");
        }
        if (jso.has(PROPERTY_TARGETURL)) {
            try {
                targetUrl = jso.getString(PROPERTY_TARGETURL);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_TARGETURL + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_TARGETURL + " 字段");
        }
        if (jso.has(PROPERTY_ACTIVE)) {
            try {
                // The value is read as text and then converted by OCUtil; getString turns a JSON
                // boolean true into the text "true" first.
                active = OCUtil.getInstent().convertToBooleanFromString(jso.getString(PROPERTY_ACTIVE));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_ACTIVE + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_ACTIVE + " 字段");
        }
        if (jso.has(PROPERTY_CONTENTMODIFIED)) {
            try {
                contentModified = jso.getLong(PROPERTY_CONTENTMODIFIED);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_CONTENTMODIFIED + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_CONTENTMODIFIED + " 字段");
        }
        if (jso.has(PROPERTY_TARGETNAME)) {
            try {
                targetName = jso.getString(PROPERTY_TARGETNAME);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_TARGETNAME + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_TARGETNAME + " 字段");
        }
        // This is the last key; after it, any field whose key was missing or unreadable keeps its
        // default of null, 0 or false.
        if (jso.has(PROPERTY_TARGET)) {
            try {
                target = jso.getString(PROPERTY_TARGET);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:", PROPERTY_TARGET + " 字段解析错误-完整json:" + jso.toString());
            }
        } else {
            Log.d("OCARBinding: ", "json没有 " + PROPERTY_TARGET + " 字段");
        }
    }

}
