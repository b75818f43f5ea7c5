/*
 * Keeps the last good server records in four maps guarded by the instance lock, so OCClient can
 * answer from them when a request fails. Preloads and schemas are keyed by startSchemaId, assets
 * by contentId, and target image URLs by targetId. Every update method writes the whole state to
 * occache.json through save, and the constructor reads it back through load, so a new instance
 * picks up what an earlier one stored. The shouldUpdate and isStillValid checks compare a held
 * entry's modified value or URL with the incoming one to decide whether a rewrite or download is
 * needed.
 */
package com.easy.occlient;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * What OCClient falls back on when the server fails: preloads and schemas by startSchemaId, assets
 * by contentId, and the image URL last seen for each targetId. After each change it saves all it
 * holds to a file under the support directory, which a new OCCache reads back.
 */
public class OCCache {
    private static final String TAG = "OCCache";
    /**
     * Lives directly in the support directory, beside the assets and targets folders that
     * Downloader builds from the same directory.
     */
    private static final String CACHE_FILE_NAME = "occache.json";
    /**
     * Top-level keys of the saved file; save and load must use the same four names or a saved file
     * stops being read.
     */
    private static final String PROPERTY_PRELOADS = "preloads";
    private static final String PROPERTY_SCHEMAS = "schemas";
    private static final String PROPERTY_ASSETS = "assets";
    private static final String PROPERTY_TARGETIMAGES = "targetImages";

    /**
     * Records are kept as objects and turned back into JSON through getJsonObject when saved, then
     * rebuilt with fromJSONObject when loaded.
     */
    private HashMap<String, OCPreload> preloads = new HashMap<String, OCPreload>();
    private HashMap<String, OCSchema> schemas = new HashMap<String, OCSchema>();
    private HashMap<String, OCARAsset> assets = new HashMap<String, OCARAsset>();
    /**
     * targetId to the image URL last recorded by shouldUpdateImageOfTarget; saved as plain
     * strings.
     */
    private HashMap<String, String> targetImageUrls = new HashMap<String, String>();

    public OCCache() {
        // Runs before any getter, so a fresh instance already answers from the saved file; a
        // missing or unreadable file leaves the maps empty.
        load();
    }

    private String cacheFilePath() {
        // Resolved on every call, so a change to the support directory after construction moves
        // where save and clearCache go, while load already used the old one.
        return new File(OCUtil.getInstent().getSupportDirectory(), CACHE_FILE_NAME).getPath();
    }

    public synchronized OCPreload getPreloadBySchemaID(String schemaID) {
        return preloads.get(schemaID);
    }

    public synchronized OCSchema getSchemaBySchemaID(String schemaID) {
        return schemas.get(schemaID);
    }

    public synchronized OCARAsset getAssetByContentID(String contentID) {
        return assets.get(contentID);
    }

    /**
     * True when nothing is held for the startSchemaId or the held modified differs; held modified
     * 1 against an incoming 2 gives true, 1 against 1 gives false.
     */
    public synchronized boolean shouldUpdateCacheForPreload(OCPreload preload) {
        OCPreload held = preloads.get(preload.getStartSchemaId());
        return null == held || !held.getModified().equals(preload.getModified());
    }

    public synchronized boolean shouldUpdateCacheForSchema(OCSchema schema) {
        OCSchema held = schemas.get(schema.getStartSchemaId());
        return null == held || !held.getModified().equals(schema.getModified());
    }

    /**
     * Replaces any earlier entry for the same startSchemaId and then rewrites the whole file, so
     * each update costs one full save.
     */
    public synchronized void updatePreload(OCPreload preload) {
        preloads.put(preload.getStartSchemaId(), preload);
        save();
    }

    public synchronized void updateSchema(OCSchema schema) {
        schemas.put(schema.getStartSchemaId(), schema);
        save();
    }

    public synchronized void updateAsset(OCARAsset asset) {
        assets.put(asset.getContentId(), asset);
        save();
    }

    /**
     * True when an asset with the same contentId and modified is held and its file is still on
     * disk.
     */
    public synchronized boolean isStillValidForAsset(OCARAsset asset) {
        // The file checked is the one named by the argument's getLocalAbsolutePath, not the held
        // asset's; a deleted file makes this false even when modified matches.
        OCARAsset held = assets.get(asset.getContentId());
        return null != held && held.getModified().equals(asset.getModified())
                && new File(asset.getLocalAbsolutePath()).exists();
    }

    /**
     * True when the target's image URL differs from the one held for its targetId, or none is
     * held; the new URL is then held.
     */
    public synchronized boolean shouldUpdateImageOfTarget(OCARTarget target) {
        String held = targetImageUrls.get(target.getTargetId());
        // With "u1" held, a target URL of "u1" returns false with no save, while "u2" replaces it,
        // saves and returns true. Nothing held takes the true branch too.
        if (null != held && held.equals(target.getImageUrl())) {
            return false;
        }
        // The URL is stored at check time, so a repeated call with the same URL returns false
        // whatever became of the download that followed the first call.
        targetImageUrls.put(target.getTargetId(), target.getImageUrl());
        save();
        return true;
    }

    public synchronized void clearCache() {
        // Memory is cleared first, then the file is deleted without a save, so no later load
        // brings the old records back; downloaded files are not touched here.
        preloads.clear();
        schemas.clear();
        assets.clear();
        targetImageUrls.clear();
        OCUtil.getInstent().deleteQuietly(cacheFilePath());
    }

    /**
     * Called with the lock already held by each public updater. Builds one JSON document from all
     * four maps and hands it to OCUtil; any failure is logged and swallowed, and the in-memory
     * change stays.
     */
    private void save() {
        try {
            JSONObject preloadsJso = new JSONObject();
            for (Map.Entry<String, OCPreload> entry : preloads.entrySet()) {
                preloadsJso.put(entry.getKey(), entry.getValue().getJsonObject());
            }
            JSONObject schemasJso = new JSONObject();
            for (Map.Entry<String, OCSchema> entry : schemas.entrySet()) {
                schemasJso.put(entry.getKey(), entry.getValue().getJsonObject());
            }
            JSONObject assetsJso = new JSONObject();
            for (Map.Entry<String, OCARAsset> entry : assets.entrySet()) {
                assetsJso.put(entry.getKey(), entry.getValue().getJsonObject());
            }
            JSONObject saveDict = new JSONObject();
            saveDict.put(PROPERTY_PRELOADS, preloadsJso);
            saveDict.put(PROPERTY_SCHEMAS, schemasJso);
            saveDict.put(PROPERTY_ASSETS, assetsJso);
            // JSONObject's map constructor turns the String map into an object of string values,
            // which load reads back with getString.
            saveDict.put(PROPERTY_TARGETIMAGES, new JSONObject(targetImageUrls));
            OCUtil.getInstent().saveJSONObjectToFile(saveDict, cacheFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "save cache failed");
        }
    }

    private void load() {
        // A null read leaves every map empty.
        String saved = OCUtil.getInstent().readFileContentAsString(cacheFilePath());
        if (null == saved) {
            return;
        }
        try {
            JSONObject savedDict = new JSONObject(saved);
            // Sections are read in a fixed order and getJSONObject throws when one is missing, so
            // a file lacking a section keeps only the maps read before it; the exception is logged
            // and construction still succeeds.
            JSONObject preloadsJso = savedDict.getJSONObject(PROPERTY_PRELOADS);
            for (Iterator<String> it = preloadsJso.keys(); it.hasNext(); ) {
                String id = it.next();
                preloads.put(id, OCPreload.fromJSONObject(preloadsJso.getJSONObject(id)));
            }
            JSONObject schemasJso = savedDict.getJSONObject(PROPERTY_SCHEMAS);
            for (Iterator<String> it = schemasJso.keys(); it.hasNext(); ) {
                String id = it.next();
                schemas.put(id, OCSchema.fromJSONObject(schemasJso.getJSONObject(id)));
            }
            JSONObject assetsJso = savedDict.getJSONObject(PROPERTY_ASSETS);
            for (Iterator<String> it = assetsJso.keys(); it.hasNext(); ) {
                String id = it.next();
                assets.put(id, OCARAsset.fromJSONObject(assetsJso.getJSONObject(id)));
            }
            JSONObject targetImagesJso = savedDict.getJSONObject(PROPERTY_TARGETIMAGES);
            for (Iterator<String> it = targetImagesJso.keys(); it.hasNext(); ) {
                String id = it.next();
                targetImageUrls.put(id, targetImagesJso.getString(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "load cache failed: " + cacheFilePath());
        }
    }
}
