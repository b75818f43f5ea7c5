/*
 * Wraps one schema record given as a JSON object: the static factory builds an instance, and the
 * constructor keeps the original object for getJsonObject and toString and then copies each known
 * key into a typed field. Every key is parsed on its own, so a missing or malformed key is logged
 * and leaves only that field at its default while the rest still load. Two list keys hold JSON
 * array text inside a string and go through OCUtil, and the active flag uses OCUtil's "1"/"0"
 * conversion.
 */
package com.easy.occlient;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OCSchema {
	private static final String TAG = "OCSchema";
	/**
	 * Kept as given, so toString and getJsonObject reflect the input, not the parsed fields.
	 */
	private JSONObject jsonObject = null;
	private String startSchemaId;
	private String name;
	private long created;
	private ArrayList<String> crsIdToStart;
	private long modified;
	private boolean active;
	private String loadTargets;
	private String loadARBindings;
	private ArrayList<OCARBinding> arBindings;
	private ArrayList<String> arbindingArray;

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	/**
	 * Private, so instances come only from fromJSONObject; parsing runs once here and fields never
	 * change afterwards.
	 */
	private OCSchema(JSONObject jso) {
		jsonObject = jso;
		parseJSONObject(jso);
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}

	public static OCSchema fromJSONObject(JSONObject jso) {
		return new OCSchema(jso);
	}

	public String getStartSchemaId() {
		return startSchemaId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Turns the long into text; if the key was absent or failed to parse this is "0".
	 */
	public String getCreated() {
		return created+"";
	}

	/**
	 * Empty when the key is absent, null when its text failed to parse.
	 */
	public ArrayList<String> getCrsKeyToStart() {
		return crsIdToStart;
	}

	public String getModified() {
		return modified+"";
	}

	public boolean isActive() {
		return active;
	}

	public String getLoadTargets() {
		return loadTargets;
	}

	public String getLoadARBindings() {
		return loadARBindings;
	}

	public ArrayList<OCARBinding> getArBindings() {
		return arBindings;
	}

	public ArrayList<String> getArbindingArray() {
		return arbindingArray;
	}

	/**
	 * Key names are local to this method; a renamed server key must change here and in the
	 * matching log text.
	 */
	private void parseJSONObject(JSONObject jso) {
		final String PROPERTY_STARTSCHEMAID = "startSchemaId";
		final String PROPERTY_NAME = "name";
		final String PROPERTY_CRSKEYTOSTART = "crsIdToStart";
		final String PROPERTY_CREATED = "created";
		final String PROPERTY_MODIFIED = "modified";
		final String PROPERTY_ACTIVE = "active";
		final String PROPERTY_LOADTARGETS = "loadTargets";
		final String PROPERTY_LOADARBINDINGS = "loadARBindings";
		final String PROPERTY_ARBINDINGS = "arBindings";
		final String PROPERTY_ARBINDINGARRAY = "arbindingArray";

		// These checks run only when Java assertions are enabled; otherwise a missing key just
		// takes the else branch below and logs at debug level.
		assert jso.has(PROPERTY_STARTSCHEMAID);
		assert jso.has(PROPERTY_NAME);
		assert jso.has(PROPERTY_CRSKEYTOSTART);
		assert jso.has(PROPERTY_CREATED);
		assert jso.has(PROPERTY_MODIFIED);
		assert jso.has(PROPERTY_ACTIVE);
		assert jso.has(PROPERTY_LOADTARGETS);
		assert jso.has(PROPERTY_LOADARBINDINGS);
		assert jso.has(PROPERTY_ARBINDINGS);
		assert jso.has(PROPERTY_ARBINDINGARRAY);

		if (jso.has(PROPERTY_STARTSCHEMAID)) {
			try {
				this.startSchemaId = jso.getString(PROPERTY_STARTSCHEMAID);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "startSchemaId 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json startSchemaId 字段没有");
		}

		if (jso.has(PROPERTY_NAME)) {
			try {
				this.name = jso.getString(PROPERTY_NAME);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "name 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json name 字段没有");
		}

		// The list is built in a local first, so the field is assigned only after every element
		// parsed; any failure leaves it null instead of half filled.
		try {
			ArrayList<String> arr = new ArrayList<String>();
			if (jso.has(PROPERTY_CRSKEYTOSTART)) {
				// The value is read as a string and parsed as JSON array text, for example
				// "[\"a\",\"b\"]" gives the list [a, b].
				JSONArray jsonArray = OCUtil.getInstent()
						.jsonArrayOfStringFromString(jso.getString(PROPERTY_CRSKEYTOSTART));
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						arr.add(jsonArray.getString(i));
					}
				}
			} else {
				Log.d(TAG, "json crsKeyToStart 字段没有");
			}
			this.crsIdToStart = arr;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "crsKeyToStart 字段解析出错"+jso.toString());
		}

		if (jso.has(PROPERTY_CREATED)) {
			try {
				this.created = jso.getLong(PROPERTY_CREATED);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "created 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json created 字段没有");
		}

		if (jso.has(PROPERTY_MODIFIED)) {
			try {
				this.modified = jso.getLong(PROPERTY_MODIFIED);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "modified 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json modified 字段没有");
		}

		if (jso.has(PROPERTY_ACTIVE)) {
			try {
				// Only the strings "1" and "0" are meaningful here; any other text gives false.
				this.active = OCUtil.getInstent().convertToBooleanFromString(jso.getString(PROPERTY_ACTIVE));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "active 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json active 字段没有");
		}

		if (jso.has(PROPERTY_LOADTARGETS)) {
			try {
				this.loadTargets = jso.getString(PROPERTY_LOADTARGETS);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "loadTargets 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json loadTargets 字段没有");
		}

		if (jso.has(PROPERTY_LOADARBINDINGS)) {
			try {
				this.loadARBindings = jso.getString(PROPERTY_LOADARBINDINGS);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "loadARBindings 字段解析出错"+jso.toString());
			}
		} else {
			Log.d(TAG, "json loadARBindings 字段没有");
		}

		// Unlike the two string lists, this key holds a real JSON array of objects, each turned
		// into an OCARBinding; one bad element drops the whole list and leaves the field null.
		try {
			ArrayList<OCARBinding> arr = new ArrayList<OCARBinding>();
			if (jso.has(PROPERTY_ARBINDINGS)) {
				JSONArray jsonArray = jso.getJSONArray(PROPERTY_ARBINDINGS);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						arr.add(OCARBinding.fromJSONObject(jsonArray.getJSONObject(i)));
					}
				}
			} else {
				Log.d(TAG, "json arBindings 字段没有");
			}
			this.arBindings = arr;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "arBindings 字段解析出错"+jso.toString());
		}

		try {
			ArrayList<String> arr = new ArrayList<String>();
			if (jso.has(PROPERTY_ARBINDINGARRAY)) {
				JSONArray jsonArray = OCUtil.getInstent()
						.jsonArrayOfStringFromString(jso.getString(PROPERTY_ARBINDINGARRAY));
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						arr.add(jsonArray.getString(i));
					}
				}
			} else {
				Log.d(TAG, "json arbindingArray 字段没有");
			}
			this.arbindingArray = arr;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "arbindingArray 字段解析出错"+jso.toString());
		}
	}
}
