/*
 * Loads preload data, start schemas and AR assets from a content server through signed JSON
 * requests. When the server can't be reached, or answers with a non-zero status, it falls back to
 * a local OCCache. Each load method fills a TreeMap of parameters, lets OCAuth sign it, appends it
 * to baseUrl and hands the URL to JsonLoader. The reply is wrapped in OCResponse, its result is
 * parsed into a model object, and the cache is rewritten only when it reports a change. Every
 * outcome and all progress reach the caller's AsyncCallback. Call setServerAddress and
 * setServerAccessKey before any load, since the fields start empty and are read each time a
 * request is built.
 */
package com.easy.occlient;

import android.util.Log;

import com.easy.occlient.net.AsyncCallback;
import com.easy.occlient.net.Downloader;
import com.easy.occlient.net.JsonLoader;

import java.util.TreeMap;

import org.json.JSONObject;

public class OCClient {
    private String TAG = "OCClient";
    /**
     * Request paths are joined straight onto this value, so it needs a trailing '/': base 'api/'
     * plus 'startschema/' plus 'abc' gives 'api/startschema/abc'.
     */
    private String baseUrl = "";
    /**
     * Key and secret are given to a new OCAuth on every request. Both stay empty until
     * setServerAccessKey is called.
     */
    private String key = "";
    private String secret = "";

    /**
     * Created on first use by getCache. The load methods and clearCache always go through
     * getCache, never this field directly.
     */
    private OCCache cache = null;

    public OCCache getCache() {
        if(null == cache) {
            cache = new OCCache();
        }
        return cache;
    }
    public void setServerAddress(String base) {
        baseUrl = base;
    }
    public void setServerAccessKey(String k, String s) {
        key = k;
        secret = s;
    }

    /**
     * Empties the cache's records first, then passes the asset and target locations from
     * Downloader to deleteQuietly.
     */
    public void clearCache() {
        getCache().clearCache();

        OCUtil.getInstent().deleteQuietly(Downloader.assetsFullPath());
        OCUtil.getInstent().deleteQuietly(Downloader.targetsFullPath());
    }

    /**
     * Asks for the schema's preload with activeOnly=true. The caller gets fresh data on status 0,
     * otherwise the preload cached for schemaID if there is one, otherwise a failure.
     */
    public void preloadForStartSchema(final String schemaID, final AsyncCallback<OCPreload> asyncCallback) {
        // A TreeMap keeps the keys sorted, so the parameters are appended to the URL in key order.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("activeOnly", "true");
        String urlstr = baseUrl + "preload/targets/schema/" + schemaID;
        OCAuth ocAuth = new OCAuth(key, secret);
        // Signing comes after activeOnly is added and before the map becomes the query string, so
        // signParam sees the full set and anything it adds reaches the URL.
        ocAuth.signParam(params);
        urlstr = OCUtil.getInstent().addQueryParamToUrl(params, urlstr);
        // Held in a final local so the anonymous callback, which runs later, uses this same cache
        // instance.
        final OCCache theCache = getCache();

        JsonLoader.loadFromURL(urlstr, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                OCResponse theOCRes = OCResponse.fromJSONObject(data);
                // On status 0 the parsed preload goes to the caller even when the cache needed no
                // update.
                if(theOCRes.isStatusCodeOK()) {
                    OCPreload thePreload = OCPreload.fromJSONObject(theOCRes.getResult());

                    if(theCache.shouldUpdateCacheForPreload(thePreload)) {
                        Log.d(TAG, "preloadForStartSchema cache is modified, so update cache!");
                        theCache.updatePreload(thePreload);
                    }

                    asyncCallback.onSuccess(thePreload);
                }
                else { //服务器访问失败，使用本地缓存
                    // A server-side error still delivers the cached copy through onSuccess, so the
                    // caller cannot tell it from fresh data except by the log.
                    OCPreload theCachedPreload = theCache.getPreloadBySchemaID(schemaID);
                    if(null != theCachedPreload) {
                        Log.d(TAG, "preloadForStartSchema failed, use cache instead, error: " + theOCRes.toString());
                        asyncCallback.onSuccess(theCachedPreload);
                    }
                    else {
                        // With nothing cached, the message joins the response's error and msg,
                        // e.g. 'error: auth has error msg: null'.
                        asyncCallback.onFail(new Throwable("error: " + theOCRes.getError() + " msg: " + theOCRes.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable cause) {

                // Failures reported by JsonLoader take the same cache fallback. Without a cached
                // copy, the original cause is passed on unchanged.
                OCPreload theCachedPreload = theCache.getPreloadBySchemaID(schemaID);
                if(null != theCachedPreload) {
                    Log.d(TAG, "preloadForStartSchema failed, use cache instead, error: " + cause.toString());
                    asyncCallback.onSuccess(theCachedPreload);
                }
                else {
                    asyncCallback.onFail(cause);
                }
            }

            @Override
            public void onProgress(String filename, float progress) {
                asyncCallback.onProgress(filename, progress);
            }
        });
    }


    /**
     * 加载场景
     * @param schemaID 场景id
     */
    public void loadStartSchema(final String schemaID, final AsyncCallback<OCSchema> asyncCallback) {
        // Uses the same sign, load, cache-update and cache-fallback flow as preloadForStartSchema,
        // with loadARBindings and withDetails set and the cache keyed by schemaID.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("loadARBindings", "true");
        params.put("withDetails", "true");

        String urlstr = baseUrl + "startschema/" + schemaID;
        OCAuth ocAuth = new OCAuth(key, secret);
        ocAuth.signParam(params);

        final OCCache theCache = getCache();

        urlstr = OCUtil.getInstent().addQueryParamToUrl(params, urlstr);

        JsonLoader.loadFromURL(urlstr, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                OCResponse theOCRes = OCResponse.fromJSONObject(data);
                if(theOCRes.isStatusCodeOK()) {
                    OCSchema theOCSchema = OCSchema.fromJSONObject(theOCRes.getResult());

                    if(theCache.shouldUpdateCacheForSchema(theOCSchema)) {
                        Log.d(TAG, "loadStartSchema cache is modified, so update cache!");
                        theCache.updateSchema(theOCSchema);
                    }

                    asyncCallback.onSuccess(theOCSchema);
                }
                else { //服务器访问失败，使用本地缓存
                    OCSchema theCachedSchema = theCache.getSchemaBySchemaID(schemaID);
                    if(null != theCachedSchema) {
                        Log.d(TAG, "loadStartSchema failed, use cache instead, error: " + theOCRes.toString());
                        asyncCallback.onSuccess(theCachedSchema);
                    }
                    else {
                        asyncCallback.onFail(new Throwable("error: " + theOCRes.getError() + " msg: " + theOCRes.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable cause) {

                OCSchema theCachedSchema = theCache.getSchemaBySchemaID(schemaID);
                if(null != theCachedSchema) {
                    Log.d(TAG, "loadStartSchema failed, use cache instead, error: " + cause.toString());
                    asyncCallback.onSuccess(theCachedSchema);
                }
                else {
                    asyncCallback.onFail(cause);
                }
            }

            @Override
            public void onProgress(String filename, float progress) {
                asyncCallback.onProgress(filename, progress);
            }
        });
    }

    /**
     * 加载 ARAsset
     */
    public void loadARAsset(String contentId, final AsyncCallback<OCARAsset> asyncCallback) {
        // Uses the key and secret stored by setServerAccessKey.
        loadARAsset(contentId, key, secret, asyncCallback);
    }



    /**
     * 加载 ARAsset，缓存仍有效时直接返回，否则下载内容后更新缓存
     */
    private void loadARAsset(String contentId, String key, String secret, final AsyncCallback<OCARAsset> asyncCallback) {
        // The map starts empty, so only entries that signParam adds can reach the query string.
        TreeMap<String, String> params = new TreeMap<String, String>();
        OCAuth ocAuth = new OCAuth(key, secret);
        ocAuth.signParam(params);
        final OCCache theCache = getCache();

        String urlstr = baseUrl + "assetslibrary/" + contentId;
        urlstr = OCUtil.getInstent().addQueryParamToUrl(params, urlstr);

        JsonLoader.loadFromURL(urlstr, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                OCResponse theOCRes = OCResponse.fromJSONObject(data);
                if(theOCRes.isStatusCodeOK()) {
                    final OCARAsset theARAsset = OCARAsset.fromJSONObject(theOCRes.getResult());
                    // If the cache calls this asset still valid, the asset just parsed from the
                    // response is returned and its content is not downloaded.
                    if(theCache.isStillValidForAsset(theARAsset)) {
                        Log.d(TAG, "loadARAsset cache is still valid, use cache instead!");
                        asyncCallback.onSuccess(theARAsset);
                    } else {
                        // The cache is updated only after the download succeeds, so a failed
                        // download leaves the earlier cache entry in place.
                        String targetFilePath = theARAsset.getLocalAbsolutePath();
                        theARAsset.downloadContentToLocalPath(targetFilePath, true, new AsyncCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                                theCache.updateAsset(theARAsset);
                                asyncCallback.onSuccess(theARAsset);
                            }

                            @Override
                            public void onFail(Throwable cause) {
                                // A failed content download is reported directly. The cache
                                // fallback below covers only the metadata request.
                                asyncCallback.onFail(cause);
                            }

                            @Override
                            public void onProgress(String filename, float progress) {
                                asyncCallback.onProgress(filename, progress);
                            }
                        });
                    }
                }
                else { //服务器访问失败，使用本地缓存
                    // Cached assets are looked up by the same contentId used in the request path.
                    OCARAsset theCachedAsset = theCache.getAssetByContentID(contentId);
                    if(null != theCachedAsset) {
                        Log.d(TAG, "loadARAsset failed, use cache instead, error: " + theOCRes.toString());
                        asyncCallback.onSuccess(theCachedAsset);
                    }
                    else {
                        asyncCallback.onFail(new Throwable("error: " + theOCRes.getError() + " msg: " + theOCRes.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable cause) {

                OCARAsset theCachedAsset = theCache.getAssetByContentID(contentId);
                if(null != theCachedAsset) {
                    Log.d(TAG, "loadARAsset failed, use cache instead, error: " + cause.toString());
                    asyncCallback.onSuccess(theCachedAsset);
                }
                else {
                    asyncCallback.onFail(cause);
                }
            }

            @Override
            public void onProgress(String filename, float progress) {
                asyncCallback.onProgress(filename, progress);
            }
        });
    }

    /**
     * Downloads a target's image without calling the server's metadata endpoints. The cache's
     * answer is passed as the download's second argument, which loadARAsset always sets to true.
     */
    public void downloadImageForARTarget(final OCARTarget target, final AsyncCallback<OCARTarget> asyncCallback) {
        final OCCache theCache = getCache();
        //如果图片url刷新，则更新缓存
        boolean shouldRefreshImage = theCache.shouldUpdateImageOfTarget(target);
        target.downloadContentToLocalPath(target.getLocalAbsolutePath(), shouldRefreshImage, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // loadLocalImageFile runs before onSuccess, so the caller receives the target only
                // after its image has been loaded from the local file.
                target.loadLocalImageFile();
                asyncCallback.onSuccess(target);
            }

            @Override
            public void onFail(Throwable cause) {
                asyncCallback.onFail(cause);
            }

            @Override
            public void onProgress(String filename, float progress) {
                asyncCallback.onProgress(filename, progress);
            }
        });
    }
}
