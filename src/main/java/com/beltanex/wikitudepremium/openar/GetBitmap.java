/*
 * Loads bitmaps for titles and icons, either from a URI string or from a resource of another
 * installed package, and returns null instead of throwing when loading fails. For a URI,
 * getBitmapFromUri downloads web addresses and decodes them. File and content URIs go through the
 * content resolver, but only after isPrivateToApp has rejected anything inside this app's data
 * directory or served by this app's own content provider.
 */
package com.beltanex.wikitudepremium.openar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetBitmap{

	
	public static Bitmap getBitmapFromUri(Context context, String uri){
		Bitmap bitmap = null;
		Uri u=Uri.parse(uri);
		try{
			// Only http and https are fetched over the network; a URI with no scheme falls through
			// to the local checks below.
			if(u!=null&&u.getScheme()!=null&&(u.getScheme().equals("http")||u.getScheme().equals("https"))){
				HttpURLConnection connection = null;
				InputStream is = null;
				try{
					URL url = new URL(uri);

					connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					is = connection.getInputStream();

					bitmap = BitmapFactory.decodeStream(is);

				}
				finally{
					// The stream and the connection are released even if decoding throws, and
					// close errors are ignored so they cannot replace the result.
					if(is!=null){
		    	 		try{is.close();}catch(Exception e){}
		    	 	}

					if(connection!=null){
		    	 		try{connection.disconnect();}catch(Exception e){}
		    	 	}
				}
			}
			else if(u!=null&&isPrivateToApp(context, u)){
				// A private target is logged like a missing file and the method returns null.
				Log.e("GetBitmap", "File not found: " + uri);
			}
			else{
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), u);			
			}
			
		}
		catch (FileNotFoundException e){
			Log.e("GetBitmap", "File not found: " + uri);
		} catch (IOException e){
			Log.e("GetBitmap", "IOException: " + uri);
		}
		
		return bitmap;
	}
	
	private static boolean isPrivateToApp(Context context, Uri uri){
		String scheme = uri.getScheme();
		if(scheme==null||"file".equals(scheme)){
			String path = uri.getPath();
			if(path==null) return false;
			try{
				String target = new File(path).getCanonicalPath();
				String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
				// Canonical paths resolve ".." and symbolic links before the comparison. Appending
				// the separator stops a base of "/data/data/app" from matching
				// "/data/data/app2/x".
				return target.equals(base)||target.startsWith(base + File.separator);
			}
			catch(IOException e){
				// A path that cannot be canonicalized is treated as private, so the load is
				// refused.
				return true;
			}
		}
		if("content".equals(scheme)){
			String authority = uri.getAuthority();
			if(authority==null) return false;
			ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
			return info!=null&&context.getPackageName().equals(info.packageName);
		}
		return false;
	}
	
	public static Bitmap getBitmapFromPackage(Context context, String resourceName){
		// The part before the first colon is taken as the package, e.g. "pkg:drawable/icon" gives
		// "pkg", and the full string is passed to getIdentifier as a qualified resource name.
		String[] exploded = resourceName.split(":");
		Bitmap bitmap = null;
		
		String packageName = exploded[0];
				
		try{
			Resources res = context.getPackageManager().getResourcesForApplication(packageName);			
			int id = res.getIdentifier(resourceName, null, null);

			Drawable d = context.getPackageManager().getDrawable(packageName, id, null);
			// Drawables that are not BitmapDrawable leave the result null.
			if(d instanceof BitmapDrawable) bitmap = ((BitmapDrawable)d).getBitmap();
		}
		catch(PackageManager.NameNotFoundException e){
			Log.d("GetBitmap", "Package not found: " + packageName);
		}
		
		return bitmap;
	}	
}
