package com.beltanex.wikitudepremium.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.Caption;

/**
 * The picture of the caption screen, with a caption at its top and one at its bottom, each
 * drawn as white text outlined in black.
 */
public class WikitudeLolcatView extends ImageView {

	private final Caption topCaption = new Caption(this);
	private final Caption bottomCaption = new Caption(this);

	public WikitudeLolcatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCaptions(String top, String bottom) {
		topCaption.text = top;
		bottomCaption.text = bottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		// The captions are laid out in the picture's own coordinates, then mapped onto the view
		// the same way the picture is.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(getImageMatrix());
		drawCaptions(canvas, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		canvas.restore();
	}

	/**
	 * Draws both captions on a picture that covers (0, 0, width, height) of the canvas. Sizes
	 * follow the picture's size, so the saved picture looks like the one on screen. The paints
	 * are made per call, as the save runs on its own thread.
	 */
	void drawCaptions(Canvas canvas, float width, float height) {
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.WHITE);
		fill.setStyle(Paint.Style.FILL);
		fill.setTextAlign(Paint.Align.CENTER);
		fill.setTypeface(Typeface.DEFAULT_BOLD);

		Paint stroke = new Paint(fill);
		stroke.setColor(Color.BLACK);
		stroke.setStyle(Paint.Style.STROKE);

		float margin = height * 0.04f;

		String text = topCaption.text;
		if (text != null && text.length() > 0) {
			fitText(fill, stroke, text, width, height);
			drawOutlined(canvas, text, width / 2, margin - fill.ascent(), fill, stroke);
		}

		text = bottomCaption.text;
		if (text != null && text.length() > 0) {
			fitText(fill, stroke, text, width, height);
			drawOutlined(canvas, text, width / 2, height - margin - fill.descent(), fill, stroke);
		}
	}

	/** Sets the text size to an eighth of the picture's height, smaller if the text is too wide. */
	private static void fitText(Paint fill, Paint stroke, String text, float width, float height) {
		float size = height / 8;
		fill.setTextSize(size);
		float textWidth = fill.measureText(text);
		if (textWidth > width * 0.95f) {
			size = size * width * 0.95f / textWidth;
			fill.setTextSize(size);
		}
		stroke.setTextSize(size);
		stroke.setStrokeWidth(size / 8);
	}

	private static void drawOutlined(Canvas canvas, String text, float x, float y, Paint fill, Paint stroke) {
		canvas.drawText(text, x, y, stroke);
		canvas.drawText(text, x, y, fill);
	}
}
