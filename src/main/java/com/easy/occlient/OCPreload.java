/*
 * Models a schema's preload reply. The constructor keeps the raw JSONObject and copies each known
 * field into a typed member; OCClient caches these objects and hands them to callers. Each field
 * is parsed on its own, so a missing or malformed key only logs a message and leaves that member
 * at its default (null, 0 or false) while the other fields still load. Two string lists arrive as
 * JSON text and are parsed a second time into ArrayLists. The targets array becomes OCARTarget
 * objects built with isImageURL set to true.
 */
package com.easy.occlient;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCPreload {
    private static final String TAG = "OCPreload";

    private static final String PROPERTY_STARTSCHEMAID = "startSchemaId";
    private static final String PROPERTY_NAME = "name";
    private static final String PROPERTY_CREATED = "created";
    private static final String PROPERTY_LOADTARGETS= "loadTargets";
    private static final String PROPERTY_CRSKEYTOSTART = "crsIdToStart";
    private static final String PROPERTY_TARGETS = "targets";
    private static final String PROPERTY_MODIFIED = "modified";
    private static final String PROPERTY_ACTIVE = "active";
    private static final String PROPERTY_LOADARBINDINGS = "loadARBindings";
    private static final String PROPERTY_ARBINDINGARRAY = "arbindingArray";


    /**
     * Keeps the same object passed to fromJSONObject, unchanged; toString prints it.
     */
    private JSONObject jsonObject = null;
    public JSONObject getJsonObject() {
        return jsonObject;
    }
    private String startSchemaId;
    public String getStartSchemaId() {
        return startSchemaId;
    }

    private String name;
    public String getName() {
        return name;
    }

    private long created;
    /**
     * created and modified come back as decimal strings, e.g. 42 gives "42". A missing or
     * unreadable value gives "0".
     */
    public String getCreated() {
        return created+"";
    }

    private long modified;
    public String getModified() {
        return modified+"";
    }

    private boolean active;
    public boolean isActive() {
        return active;
    }

    private String loadTargets;
    /**
     * Returns the raw string from the JSON, not a parsed boolean; isLoadARBindings does the same.
     */
    public String isLoadTargets() {
        return loadTargets;
    }

    private String loadARBindings;
    public String isLoadARBindings() {
        return loadARBindings;
    }

    /**
     * Both string lists stay null when their key is missing or fails to parse, so callers must
     * handle null.
     */
    private ArrayList<String> crsIdToStart;
    public ArrayList<String> getCrsKeyToStart() {
        return crsIdToStart;
    }

    private ArrayList<String> arbindingArray;
    public ArrayList<String> getArbindingArray() {
        return arbindingArray;
    }

    private ArrayList<OCARTarget> targets;
    public ArrayList<OCARTarget> getTargets() { return targets; }

    /**
     * Private, so instances come only from fromJSONObject. A null jso fails with a
     * NullPointerException on the first has call.
     */
    private OCPreload(JSONObject jso) {
        jsonObject = jso;
        parseJSONObject(jso);
    }

    @Override
    public String toString() {
        // Prints the stored raw JSON, not the parsed members.
        return jsonObject.toString();
    }

    public static OCPreload fromJSONObject( JSONObject jso) {
        return new OCPreload(jso);
    }

    /**
     * Parses text such as ["a","b"] into the list [a, b]. Malformed text throws JSONException,
     * which parseJSONObject catches and logs.
     */
    private ArrayList<String> parseStringOfArrayListFromJSONArrayString(String jsonArrayStr) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonArrayStr);
        ArrayList<String> theArrayList = new ArrayList<String>();
        for(int i=0 ;i<jsonArray.length(); i++) {
            theArrayList.add(jsonArray.getString(i));
        }
        return theArrayList;
    }
    /**
     * Builds one OCARTarget per element and passes isImageURL through. Any failing element throws
     * out of the loop, so the caller gets no list at all rather than a partial one.
     */
    private ArrayList<OCARTarget> parseOCARTargetOfArrayListFromJSONArray(JSONArray jsonArray, boolean isImageURL) throws JSONException {
        ArrayList<OCARTarget> theArrayList = new ArrayList<OCARTarget>();
        for(int i=0 ;i<jsonArray.length(); i++){
            theArrayList.add(OCARTarget.fromJSONObject(jsonArray.getJSONObject(i), isImageURL));
        }
        return theArrayList;
    }

    private void parseJSONObject(JSONObject jso) {

        // These asserts stop parsing only when Java assertions are enabled. Otherwise the has
        // checks below decide, logging and skipping each missing key.
        assert (jso.has(PROPERTY_STARTSCHEMAID));
        assert (jso.has(PROPERTY_NAME));
        assert (jso.has(PROPERTY_CREATED));
        assert (jso.has(PROPERTY_LOADTARGETS));
        assert (jso.has(PROPERTY_CRSKEYTOSTART));
        assert (jso.has(PROPERTY_TARGETS));
        assert (jso.has(PROPERTY_MODIFIED));
        assert (jso.has(PROPERTY_ACTIVE));
        assert (jso.has(PROPERTY_LOADARBINDINGS));
        assert (jso.has(PROPERTY_ARBINDINGARRAY));

        if(jso.has(PROPERTY_STARTSCHEMAID)) {
            try {
                startSchemaId = jso.getString(PROPERTY_STARTSCHEMAID);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_STARTSCHEMAID + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_STARTSCHEMAID + " 字段");
        }

        if(jso.has(PROPERTY_NAME)) {
            try {
                name = jso.getString(PROPERTY_NAME);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_NAME + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_NAME + " 字段");
        }

        if(jso.has(PROPERTY_CREATED)) {
            try {
                created = jso.getLong(PROPERTY_CREATED);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_CREATED + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_CREATED + " 字段");
        }

        if(jso.has(PROPERTY_MODIFIED)) {
            try {
                modified = jso.getLong(PROPERTY_MODIFIED);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_MODIFIED + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_MODIFIED + " 字段");
        }

        if(jso.has(PROPERTY_ACTIVE)) {
            try {
                // The value is read as a string and converted by OCUtil. If reading or conversion
                // fails, active keeps its default false.
                active = OCUtil.getInstent().convertToBooleanFromString(jso.getString(PROPERTY_ACTIVE));
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_ACTIVE + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_ACTIVE + " 字段");
        }

        if(jso.has(PROPERTY_LOADTARGETS)) {
            try {
                loadTargets = jso.getString(PROPERTY_LOADTARGETS);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_LOADTARGETS + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_LOADTARGETS + " 字段");
        }

        if(jso.has(PROPERTY_LOADARBINDINGS)) {
            try {
                loadARBindings = jso.getString(PROPERTY_LOADARBINDINGS);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_LOADARBINDINGS + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_LOADARBINDINGS + " 字段");
        }


        if(jso.has(PROPERTY_CRSKEYTOSTART)) {
            try {
                // Reads the field as a string and reparses it as array text. On failure
                // crsIdToStart stays null.
                crsIdToStart =  parseStringOfArrayListFromJSONArrayString(jso.getString(PROPERTY_CRSKEYTOSTART));
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_CRSKEYTOSTART + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_CRSKEYTOSTART + " 字段");

        }

        if(jso.has(PROPERTY_ARBINDINGARRAY)) {
            try {
                arbindingArray = parseStringOfArrayListFromJSONArrayString(jso.getString(PROPERTY_ARBINDINGARRAY));
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_ARBINDINGARRAY + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_ARBINDINGARRAY + " 字段");

        }

        // Unlike the two lists above, targets is read as a real JSON array, and every element gets
        // isImageURL true. A failure leaves targets null.
        if(jso.has(PROPERTY_TARGETS)) {
            try {
                //这里注意第二个参数 isImages
                targets = parseOCARTargetOfArrayListFromJSONArray(jso.getJSONArray(PROPERTY_TARGETS), true);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", PROPERTY_TARGETS + " 字段解析出错" + jso.toString());
            }
        }
        else {
            Log.d("OCPreload", "json没有 " + PROPERTY_TARGETS + " 字段");

        }
    }
}
