/*
 * Keeps a device hash in a fixed file on external storage: writeHash builds a text of Android
 * build properties plus the current time, MD5-hashes it and overwrites the file. readHash returns
 * the stored text. Access goes through a lazily created single instance.
 */
package unnamed;

import android.util.Log;

import com.beltanex.wikitudepremium.WikitudeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HashFileManager {
	
	private static HashFileManager instance;
	private static File hashFile = new File("/sdcard/wikitude_hash.txt");
	
	private HashFileManager() { 
	}
		
	public static HashFileManager getInstance() {
		if(instance == null) instance = new HashFileManager();
		return instance;
	}
	
	private String md5(String md5) {
	   try {
	        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
	        md.update(md5.getBytes());
	        byte[] array = md.digest();
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; ++i) {
	          // Each byte becomes one or two hex digits with no zero padding, so 0x0A adds just
	          // "a" and the result can be shorter than 32 characters.
	          sb.append(Integer.toHexString(array[i] & 0xFF));
	       }
	        return sb.toString();
	    } catch (java.security.NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    }
	    // Reached only if the platform lacks MD5, which gives an empty hash.
	    return "";
	}
	
	private String buildDeviceInfo() {
		String poi = "";
		
		poi += System.currentTimeMillis();
		
		String deviceInfo = "Board: " + android.os.Build.BOARD 
					+ "\n Brand: " + android.os.Build.BRAND 
					+ "\n Device: " + android.os.Build.DEVICE
					+ "\n Fingerprint: " + android.os.Build.FINGERPRINT
					+ "\n Host: " + android.os.Build.HOST
					+ "\n Id: " + android.os.Build.ID
					+ "\n Model: " + android.os.Build.MODEL
					+ "\n Product: " + android.os.Build.PRODUCT
					+ "\n Tags: " + android.os.Build.TAGS 
					+ "\n Type: " + android.os.Build.TYPE  
					+ "\n Time: " + android.os.Build.TIME
					+ "\n User: " + android.os.Build.USER
					+ "\n Version.Incremental: " + android.os.Build.VERSION.INCREMENTAL
					+ "\n Version.Release: " + android.os.Build.VERSION.RELEASE
					+ "\n Version.SDK: " + android.os.Build.VERSION.SDK;
		
		// The millisecond time is appended last, so two writes on the same device give different
		// hashes.
		deviceInfo += poi;
		return deviceInfo;
		
	}
	
	public boolean writeHash() {
		FileOutputStream fis = null;
		try {			
			if( !hashFile.exists() ) {
				hashFile.createNewFile();
			}
			fis = new FileOutputStream(hashFile);
	
			fis.write( md5(buildDeviceInfo()).getBytes() );
			fis.flush();
			Log.i("HASH", "Hash file written successfuly");
			return true;
		} catch (IOException e) {
			Log.e("HASH", "Cannot create hash");
			return false;
		} finally {
			// If creating the stream failed, fis is still null, and the resulting exception is
			// swallowed here along with any failure to close.
			try {
				fis.close();
			} catch(Exception Ignore) {}
		}
	}
	
	
	public String readHash() {
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(hashFile);
			
			String hash = WikitudeUtil.readAllText(fis);
			
			return hash.trim();
		} catch (IOException e) {
			Log.e("HASH", "Cannot read hash, file does not exist");
			// A missing file shows up as an IOException, so callers get null while no hash file
			// exists.
			return null;
		} finally {
			try {
				fis.close();
			} catch(Exception ignore) {}
		}
	}
	
}
