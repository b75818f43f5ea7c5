/*
 * Shared helper for files, JSON and URLs, mostly used through the lazily created instance from
 * getInstent, whose public fields hold the storage paths. saveJSONObjectToFile and
 * readFileContentAsString form a pair: both use the DataOutput/DataInput UTF format, a two-byte
 * length followed by modified UTF-8, so files written by one are read by the other. loaderEZP
 * copies an input stream into the storage directory, defaulting that directory when
 * setStorageDirectory was not called first, and reports the result through a listener.
 */
package com.easy.occlient;

import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCUtil {
	public String TAG = "OCUtil";
	public String EZP_NAME = "environment.ezp";
	public String CLOUD_EZP_NAME="cloud_environment.ezp";
	public String EZP_DIR_NAME="/easyar_oc/";
	/**
	 * Shared state between setStorageDirectory and loaderEZP; it only takes effect when both are
	 * called on the same instance.
	 */
	public String storageDirectory=null;
	public File storageFile=null;
	public String supportDirectory="/sdcard/easyar3d/occlient";
	private static OCUtil ocUtil;
	private static Object object = new Object();
	
	/**
	 * The first call creates the instance under the lock; later calls return that same object.
	 */
	public static synchronized OCUtil getInstent() {
		synchronized (object) {
			if (ocUtil == null) {
				ocUtil = new OCUtil();
			}
			return ocUtil;
		}
	}
	
	public OCUtil() {
	}
	
	/**
	 * Example: keys a=1 and b=2 on "base" give "base?a=1&b=2&", with a trailing '&' and key order
	 * taken from the map's key set; an empty map gives "base?".
	 */
	public String addQueryParamToUrl(Map<String, String> params, String url) {
		String content = new String();
		for (String key: params.keySet()) {
			content += key + '=' + params.get(key) + '&';
		}
		return url + "?" + content;
	}
	public String getStorageDirectory(){
		return	this.storageDirectory	;
	}
	
	public void setStorageDirectory(String rootPath){
		// Example: "/x" gives "/x/easyar_oc/", with the trailing slash from EZP_DIR_NAME.
		storageDirectory=rootPath+EZP_DIR_NAME;
	}
	
	
	
	public String getSupportDirectory(){
			return this.supportDirectory;
	}
	
	
	
	public void ensureDirectory(String path) {
		File theFile = new File(path);
		theFile.mkdirs();
	}
	
	private boolean pathExists(String fullFilename){
		File theFile = new File(fullFilename);
		return theFile.exists();
	}
	
	public byte [] readFileContentAsBytes(String fileFullPath){
		Log.e("devtrace", "fileFullPath-----"+fileFullPath);
		 byte [] theBytes=null;
    	 try {
    		 File theFile = new File(fileFullPath);
    		 // File.length is 0 for a missing file as well as an empty one, so both cases return
    		 // null.
    		 long len=theFile.length();
    		 if (len > Integer.MAX_VALUE) {
		             throw new IOException("File "+fileFullPath+" too large, was "+len+" bytes.");
		        }
    		 if(len>0){
    			 theBytes=new byte[(int)len];
    			 FileInputStream fis = new FileInputStream(theFile);
    			 try {
    				 // A single read call fills the buffer sized from the file length.
    				 fis.read(theBytes);
    			 } finally {
    				 fis.close();
    			 }
     			Log.d(TAG, "readFileContentAsBytes Successfully to read out bytes from file "+fileFullPath);
    		 }
    		 else{
    			 Log.d(TAG, "readFileContentAsBytes "+fileFullPath+" exist! But its length is ZERO!");
    		 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return theBytes;
	}
	
	public String readFileContentAsString(String fileFullPath){
		// Returns null for a missing file, an empty file or a failed read.
		if(!pathExists(fileFullPath)) return null;
		String readOutStr=null;
		try {
			DataInputStream dis= new DataInputStream(new FileInputStream(fileFullPath));
	        try {
	        	long len=new File(fileFullPath).length();
	        	if (len > Integer.MAX_VALUE) {
		             throw new IOException("File "+fileFullPath+" too large, was "+len+" bytes.");
		        }
	        	if(len>0){
	        		// Reads one length-prefixed string as written by saveJSONObjectToFile; files
	        		// in any other format fail here and give null.
	        		readOutStr	=	dis.readUTF();
	        		Log.d(TAG, "readFileContentAsString Successfully to read out string from file "+fileFullPath);
	        	 }
	        	else{
	        		Log.d(TAG, "readFileContentAsString "+fileFullPath+" exist! But its length is ZERO!");
	        	}
	        	
	        } finally {
	        	dis.close();
	        }
		} catch (IOException e) {
			   readOutStr=null;
			   e.printStackTrace();
			   Log.d(TAG, "readFileContentAsString Fail to read out string from file "+fileFullPath);
		}
		 return readOutStr;
	}
	
	
	public void touchFile(String fileFullPath) throws IOException{
		File theFile = new File(fileFullPath);
		// Creates missing parent folders and then an empty file; an existing file is left as it
		// is.
		if(!theFile.exists()){
			File parent = theFile.getParentFile();
			parent.mkdirs();
			theFile.createNewFile();
		}
	}
	public void saveJSONObjectToFile(JSONObject saveDict, String fileFullPath)  {
		try{
			touchFile(fileFullPath);
	        DataOutputStream dos= new DataOutputStream(new FileOutputStream(fileFullPath));
	        try {
	        	 // Overwrites the file with one length-prefixed string; the stream refuses text
	        	 // whose encoded form exceeds 65535 bytes, and that failure is only logged.
	        	 dos.writeUTF(saveDict.toString());
	        	 Log.d(TAG, "saveJSONObjectToFile Successfully to write out string to file "+fileFullPath);
	        } finally {
	            dos.close();
	        }
			}
		catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "saveJSONObjectToFile Fail to write out string to file "+fileFullPath);
		}
	}
	
	
	/**
	 * Deletes a file, or a folder with all that it holds.
	 */
	public void deleteQuietly(String fileFullPath){
		File theFile = new File(fileFullPath);
		// listFiles is null for plain files and missing paths, which ends the recursion; children
		// go first because a folder that still has entries cannot be deleted.
		File[] children = theFile.listFiles();
		if(children != null){
			for (File child : children) {
				deleteQuietly(child.getPath());
			}
		}
		if(theFile.exists()){
			theFile.delete();
		}
	}
	
	public boolean convertToBooleanFromString(String string) {
		// Any text other than "1" or "0", null included, returns false; the assert throws only
		// when assertions are enabled.
		if ("1".equals(string)) {
			return true;
		} else if ("0".equals(string)) {
			return false;
		} else {
			assert false;
		}
		return false;
	}
	
	public JSONArray jsonArrayOfStringFromString(String json) throws JSONException{
		// Throws JSONException when the text is not a JSON array, which callers such as OCSchema
		// catch.
		return new JSONArray(json);
	}
	
	public  boolean copyZipToSDCard(File sd, InputStream is){
		
		return assetsDataToSD(sd.getAbsolutePath(),is);
	}
	
	private   boolean assetsDataToSD(String  fileName, InputStream is){
		InputStream input = null;
	    OutputStream output = null;
	        try {
	        	output = new FileOutputStream(fileName);
	            input = is;
	            // Copies in 4 KB chunks until read returns -1.
	            byte data[]=new byte[1024*4];
	            int count=0;
	            while((count=input.read(data))!=-1){
	            	output.write(data, 0, count);
	            }
	       } 
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }finally{
           try {
               if (output != null) {
                   output.flush();
                   output.close();
               }
               // The caller's stream is closed here too, so it cannot be reused after this call.
               if (input != null) {
                   input.close();
               }
           } catch (IOException e) {
               e.printStackTrace();
           }
	    }
	    return true;
	}
	
	public void loaderEZP(String zipName,InputStream inputStream,LoaderEZPLisener loaderEZPLisener){
		if(storageDirectory==null||storageDirectory.isEmpty()){
			// With no directory set, defaults to the external storage root plus "/easyar_oc/".
			storageDirectory=Environment.getExternalStorageDirectory().getAbsolutePath()+EZP_DIR_NAME;
			File file=new File(storageDirectory);
			if(!file.exists())file.mkdirs();
		}
		// Stored in the shared field, so it names the last file copied; an existing file of that
		// name is overwritten.
		storageFile=new File(storageDirectory+"/"+zipName);
		File defaultAREZPFileDir=new File(storageDirectory);
		// Covers a directory set by setStorageDirectory that was never created, since the default
		// branch above creates its own.
		if(!defaultAREZPFileDir.exists()){
			defaultAREZPFileDir.mkdirs();
		}
		boolean mIsCopyed=copyZipToSDCard(storageFile,inputStream);
		if (mIsCopyed) {
			loaderEZPLisener.onSucess(storageFile.getAbsolutePath());
		} else {
			loaderEZPLisener.fail();
		}
	}
	
}
