package com.beltanex.wikitudepremium;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PanoramioLayer;

/**
 * Holds the photos found near a place. load() asks the photo service, on a thread of its own,
 * for the photos inside the bounds, then loads their thumbnails; the observers hear of every
 * change on the UI thread.
 */
public class ImageManager implements Runnable, Handler.Callback {

	private static ImageManager instance;

	private final WikitudeApplication application;
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private final DataSetObservable observable = new DataSetObservable();
	private ArrayList<PanoramioItem> items = new ArrayList<PanoramioItem>();
	private Runnable done;
	private boolean loadThumbnail = true;

	private double latitude;
	private double longitude;
	private String name;
	private float minLon;
	private float maxLon;
	private float minLat;
	private float maxLat;

	private ImageManager(Context context) {
		application = (WikitudeApplication) context.getApplicationContext();
	}

	public static ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	public static ImageManager getInstance() {
		return instance;
	}

	/** Drops the photos, the place and the bounds. */
	public void reset() {
		items = new ArrayList<PanoramioItem>();
		latitude = 0;
		longitude = 0;
		name = null;
		minLon = 0;
		maxLon = 0;
		minLat = 0;
		maxLat = 0;
		observable.notifyChanged();
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBounds(float minLon, float maxLon, float minLat, float maxLat) {
		this.minLon = minLon;
		this.maxLon = maxLon;
		this.minLat = minLat;
		this.maxLat = maxLat;
	}

	/**
	 * Searches the photos inside the bounds; done runs on the UI thread once the photos found
	 * (maybe none) are in place.
	 */
	public void load(Runnable done) {
		this.done = done;
		new Thread(this).start();
	}

	public int size() {
		return items.size();
	}

	public PanoramioItem get(int position) {
		return items.get(position);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public static void setLoadThumbnail(ImageManager manager, boolean loadThumbnail) {
		manager.loadThumbnail = loadThumbnail;
	}

	/** Downloads the item's thumbnail (or its medium-size image) and tells the observers. */
	public static void loadImage(ImageManager manager, PanoramioItem item) {
		String url = item.getUrl();
		if (!manager.loadThumbnail) {
			url = url.replace("thumbnail", "medium");
		}
		item.setBitmap(BitmapUtils.downloadBitmap(url));
		manager.handler.sendEmptyMessage(0);
	}

	/** The search, on the thread started by load. */
	public void run() {
		ArrayList<PanoramioItem> found = new ArrayList<PanoramioItem>();
		try {
			String url = System.getProperty("photo.server", "http://photos.example/service")
					+ "/photos?minLat=" + minLat + "&maxLat=" + maxLat
					+ "&minLon=" + minLon + "&maxLon=" + maxLon;
			HttpEntity entity = WikitudeUtil.executeGet(url, application);
			JSONArray photos = new JSONObject(WikitudeUtil.readAllText(entity.getContent()))
					.getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				found.add(new PanoramioItem(photo.getString("url"),
						photo.getString("title"), photo.getString("owner")));
			}
		} catch (Exception e) {
			Log.e("Panoramio", e.toString());
		}
		handler.obtainMessage(0, found).sendToTarget();
		handler.post(done);
		new PanoramioLayer(found).run();
	}

	/** On the UI thread: takes the photos found, if the message holds them, and tells the observers. */
	public boolean handleMessage(Message msg) {
		if (msg.obj != null) {
			items = (ArrayList<PanoramioItem>) msg.obj;
		}
		observable.notifyChanged();
		return true;
	}
}
