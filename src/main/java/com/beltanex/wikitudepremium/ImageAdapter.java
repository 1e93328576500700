/*
 * Lists the photos held by the shared ImageManager, reading the count and each row straight from
 * it, so the list always matches whatever items the manager holds at that moment. An
 * ImageAdapterObserver built with this adapter is registered on the manager.
 */
package com.beltanex.wikitudepremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageAdapterObserver;

/**
 * Shows the photos of the ImageManager, one row each (image_item): thumbnail, title and owner.
 */
public class ImageAdapter extends BaseAdapter {

	private final ImageManager imageManager;
	private final LayoutInflater inflater;

	public ImageAdapter(Context context) {
		imageManager = ImageManager.getInstance(context);
		inflater = LayoutInflater.from(context);
		imageManager.registerDataSetObserver(new ImageAdapterObserver(this, null));
	}

	public int getCount() {
		return imageManager.size();
	}

	public Object getItem(int position) {
		return imageManager.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are inflated once and then reused through convertView; passing the parent with
			// false takes its layout params without attaching the row to it.
			view = inflater.inflate(R.layout.image_item, parent, false);
		}
		// The bitmap stays null until the item's image has been downloaded, so a row can first
		// show no picture.
		PanoramioItem item = imageManager.get(position);
		((ImageView) view.findViewById(R.id.image)).setImageBitmap(item.getBitmap());
		((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.owner)).setText(item.getOwner());
		return view;
	}
}
