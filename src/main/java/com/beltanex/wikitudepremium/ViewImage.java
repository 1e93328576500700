/*
 * Shows one photo that arrives as a parcelled PanoramioItem, which carries its URL, title and
 * owner but no bitmap. onCreate finds the views, turns the spinner on and starts a
 * PanoramioImageLoader with this activity. The static accessors give read access to the item's
 * data and to the views of a given instance.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.PanoramioImageLoader;

/**
 * One photo (extra "item"): PanoramioImageLoader fetches its medium-size image, and BitmapPoster
 * shows it with the title and the owner as the description.
 */
public class ViewImage extends Activity {

	private PanoramioItem item;
	private View contentView;
	private ImageView imageView;
	private TextView titleView;
	private TextView descriptionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.view_image);
		setProgressBarIndeterminateVisibility(true);

		item = getIntent().getParcelableExtra("item");
		contentView = findViewById(R.id.content);
		imageView = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
		// The owner's name goes into the view with id owner, which serves as the description view.
		descriptionView = (TextView) findViewById(R.id.owner);

		new PanoramioImageLoader(this).start();
	}

	public static String getImageUrl(ViewImage v) {
		return v.item.getUrl();
	}

	public static ImageView getImageView(ViewImage v) {
		return v.imageView;
	}

	public static TextView getTitleView(ViewImage v) {
		return v.titleView;
	}

	public static CharSequence getTitle(ViewImage v) {
		return v.item.getTitle();
	}

	public static TextView getDescriptionView(ViewImage v) {
		return v.descriptionView;
	}

	public static CharSequence getDescription(ViewImage v) {
		return v.item.getOwner();
	}

	public static View getContentView(ViewImage v) {
		return v.contentView;
	}
}
