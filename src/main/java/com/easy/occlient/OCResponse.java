/*
 * Wraps the server's JSON envelope, of which the class comment shows a sample, and copies its
 * fields into typed members for OCClient to check. isStatusCodeOK treats status 0 as success; any
 * other code sends OCClient to its cache fallback. As in OCPreload, each field is parsed on its
 * own, and a missing or unreadable value is logged and left at its default.
 */
package com.easy.occlient;

import android.util.Log;

import org.json.JSONObject;

/**
 * {
 * "msg": null,
 * "result": null,
 * "error": "auth has error",
 * "timestamp": 1686647216598,
 * "path": "/api/v1/startschema/10717b5ace174c6d9d86ca719d7bbc89",
 * "statusCode": 401
 * }
 */

public class OCResponse {
    private String TAG = "OCResponse";
    /**
     * This is the only code isStatusCodeOK accepts. The sample's 401 differs, so that reply counts
     * as a failure.
     */
    public static final int INT_STATUS_CODE_OK = 0;

    private static final String PROPERTY_MSG = "msg";
    private static final String PROPERTY_RESULT = "result";
    private static final String PROPERTY_ERROR = "error";
    private static final String PROPERTY_DATE = "timestamp";
    private static final String PROPERTY_PATH = "path";
    private static final String PROPERTY_STATUSCODE = "statusCode";

    private JSONObject jsonObject = null;
    private String msg;
    public String getMsg() {
        return msg;
    }
    /**
     * Stays null when result is JSON null or not an object, as in the sample, because
     * getJSONObject throws and the catch only logs.
     */
    private JSONObject  result;
    public JSONObject  getResult() {
        return result;
    }
    private String error;
    public String getError() {
        return error;
    }
    /**
     * Read with getLong and returned by getDate as a decimal string.
     */
    private long timestamp;
    public String getDate() {
        return timestamp+"";
    }
    private String path;
    public String getPath() {
        return path;
    }
    /**
     * Is 0 when statusCode is missing or unreadable. Since 0 equals INT_STATUS_CODE_OK, such a
     * reply passes isStatusCodeOK.
     */
    private int statusCode;
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Private; build through fromJSONObject, which parses at once.
     */
    private OCResponse(JSONObject jso) {
        jsonObject = jso;
        parseJSONObject(jso);
    }

    public static OCResponse fromJSONObject( JSONObject jso) {
        return new OCResponse(jso);
    }


    private void parseJSONObject(JSONObject jso) {

        assert (jso.has(PROPERTY_MSG));
        assert (jso.has(PROPERTY_RESULT));
        assert (jso.has(PROPERTY_ERROR));
        assert (jso.has(PROPERTY_DATE));
        assert (jso.has(PROPERTY_PATH));
        assert (jso.has(PROPERTY_STATUSCODE));

        if(jso.has(PROPERTY_MSG)) {
            try {
                msg = jso.getString(PROPERTY_MSG);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_MSG + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_MSG + " 字段没有");
        }

        if(jso.has(PROPERTY_RESULT)) {
            try {
                result = jso.getJSONObject(PROPERTY_RESULT);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_RESULT + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_RESULT + " 字段没有");
        }

        if(jso.has(PROPERTY_ERROR)) {
            try {
                error = jso.optString(PROPERTY_ERROR, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_ERROR + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_ERROR + " 字段没有");
        }

        if(jso.has(PROPERTY_DATE)) {
            try {
                timestamp = jso.getLong(PROPERTY_DATE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_DATE + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_DATE + " 字段没有");
        }

        if(jso.has(PROPERTY_PATH)) {
            try {
                path = jso.optString(PROPERTY_PATH,null);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_PATH + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_PATH + " 字段没有");
        }

        if(jso.has(PROPERTY_STATUSCODE)) {
            try {
                statusCode = jso.getInt(PROPERTY_STATUSCODE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCResponse:", PROPERTY_STATUSCODE + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCResponse", "json " + PROPERTY_STATUSCODE + " 字段没有");
        }
    }

    /**
     * OCClient uses this check alone to choose between the parsed result and its cache fallback.
     */
    public boolean isStatusCodeOK() {
        return INT_STATUS_CODE_OK == getStatusCode();
    }

    @Override
    public String toString() {
        // Shows the raw JSON as well as each parsed field. OCClient writes this text into its
        // cache-fallback log messages.
        return "OCResponse{" +
                "TAG='" + TAG + '\'' +
                ", jsonObject=" + jsonObject +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", error='" + error + '\'' +
                ", date='" + timestamp + '\'' +
                ", path='" + path + '\'' +
                ", statusCode=" + statusCode +
                '}';
    }
}
