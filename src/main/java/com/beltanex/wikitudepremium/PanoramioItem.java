package com.beltanex.wikitudepremium;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PanoramioItemCreator;

/**
 * One photo of the photo service: the URL of its thumbnail, its title, its owner and, once
 * loaded, the image. The image is not written to a Parcel.
 */
public class PanoramioItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PanoramioItemCreator();

	private final String url;
	private final String title;
	private final String owner;
	private Bitmap bitmap;

	public PanoramioItem(String url, String title, String owner) {
		this.url = url;
		this.title = title;
		this.owner = owner;
	}

	public PanoramioItem(Parcel in) {
		url = in.readString();
		title = in.readString();
		owner = in.readString();
	}

	/** The thumbnail URL; the same URL with "medium" for "thumbnail" gives the larger image. */
	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getOwner() {
		return owner;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeString(title);
		out.writeString(owner);
	}
}
