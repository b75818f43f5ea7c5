/*
 * Reads a local JSON list of target and content names from external storage and passes each pair
 * to a listener. A lazily created shared instance, returned by getInstent, creates the resource
 * folder when it is first built. loaderAllTargets reads the whole file, takes its "arBindings"
 * array and calls loader(target, contentName) once per entry, in array order. The targets and ezps
 * folder paths share the same root and are exposed through getters.
 */
package com.easy.occlient;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 加载资源的插件 ezp文件和 target文件
 */
public class LoaderLocalEZP {
    private String TAG = LoaderLocalEZP.class.getName();
    private static Object object = new Object();
    private static LoaderLocalEZP loaderLocalEZP;
    /**
     * Every path is built once, when the class loads, from the external storage root; the targets
     * and ezps paths end with a slash so a file name can be appended directly.
     */
    private static String mArResFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/easyar-local-scan-resouce";
    private static String mArTagetsFilePath = mArResFilePath + "/targets/";
    private static String mArEzpsFilePath = mArResFilePath + "/ezps/";
    private static String mArJsonFilePath = mArResFilePath + "/localBinding.json";
    public LoaderResouceLisener loaderResouceLisener;

    public String getArTagetsFilePath() {
        return mArTagetsFilePath;
    }

    public String getArEzpsFilePath() {
        return mArEzpsFilePath;
    }

    /**
     * The synchronized static method and the lock object both guard creation; mkdirs runs only
     * when the instance is first built, so later calls do not recreate the folder.
     */
    public static synchronized LoaderLocalEZP getInstent() {
        synchronized (object) {
            if (loaderLocalEZP == null) {
                loaderLocalEZP = new LoaderLocalEZP();
                File file = new File(mArResFilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            return loaderLocalEZP;
        }
    }

    public void loaderAllTargets(LoaderResouceLisener loaderResouceLisener) {
        File jsonFile = new File(mArJsonFilePath);
        // Without the JSON file the method logs and returns, and the listener is never called.
        if (!jsonFile.exists()) {
            Log.e(TAG, "json文件不存在");
            return;
        }
        BufferedReader reader = null;
        try {
            StringBuilder buf = new StringBuilder();
            reader = new BufferedReader(new FileReader(mArJsonFilePath));
            String str;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            JSONObject result = new JSONObject(buf.toString());
            JSONArray jsonArray = result.getJSONArray("arBindings");
            String contentName = null;
            String target = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key or a value of another type throws, which ends the loop in the
                // catch below; entries already passed to the listener stay delivered.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                contentName = (String) jsonObject.get("contentName");
                target = (String) jsonObject.get("target");
                // The listener here is the parameter, not the public field of the same name; with
                // a null one, entries are still logged.
                if (loaderResouceLisener != null) {
                    loaderResouceLisener.loader(target, contentName);
                }
                Log.e(TAG, contentName + "---" + target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public interface LoaderResouceLisener {
        void loader(String targetPath, String ezpPath);
    }


}
