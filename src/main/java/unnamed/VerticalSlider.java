/*
 * Draws a vertical slider whose marker and blue filled part rise as value goes from minValue to
 * maxValue, and turns touches on its left 50 pixels into new values. Drawing and touch share one
 * mapping: the track runs from topMargin plus top padding down to the height minus bottomMargin
 * and bottom padding, with minValue at the bottom. A press, each change and a release are reported
 * to the SliderListener. The context must be a WikitudeCam, whose sliderBitmap places the labels.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeCam;

public class VerticalSlider extends View {

	public int markerOffset;
	public int minValue;
	public int maxValue;
	public int value;
	public int topMargin;
	public int bottomMargin;
	public Drawable backgroundDrawable;
	public Drawable activeDrawable;
	public Drawable markerDrawable;
	private String bottomLabel;
	private String topLabel;
	Paint labelPaint;
	private WikitudeCam camera;
	private Paint basePaint;
	private int dragOrigin;
	private Rect bounds;
	public int stepSize;
	public int defaultWidth;
	private Vibrator vibrator;
	private SliderListener listener;
	public int defaultHeight;
	/**
	 * Set to 1 when a finger goes down and to 0 on release, only inside onTouchEvent.
	 */
	public int touchState;

	public VerticalSlider(Context context) {
		super(context);
		// The cast throws ClassCastException for any context that is not a WikitudeCam, so the
		// view works only inside that activity.
		camera = (WikitudeCam) context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	public VerticalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		camera = (WikitudeCam) context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		init();
	}

	/**
	 * An exact size is kept as given. With MeasureSpec.AT_MOST the result is the smaller of
	 * defaultWidth and the limit, and with no limit it is defaultWidth. For example, AT_MOST 80
	 * gives 80 and UNSPECIFIED gives 100.
	 */
	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int preferred = this.defaultWidth;
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(preferred, size);
			} else {
				size = preferred;
			}
		}

		return size;
	}

	/**
	 * Follows the same rule as measureWidth but uses defaultHeight, which is 50 after init.
	 */
	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			int preferred = this.defaultHeight;
			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(preferred, size);
			} else {
				size = preferred;
			}
		}

		return size;
	}

	public void init() {
		this.minValue = 0;
		this.maxValue = 100;
		this.value = 0;
		this.defaultWidth = 100;
		this.defaultHeight = 50;
		this.stepSize = 20;
		this.touchState = 0;
		this.listener = null;
		this.basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bounds = new Rect();
		Resources resources = this.getContext().getResources();
		this.backgroundDrawable = resources.getDrawable(R.drawable.slider_image_white);
		this.activeDrawable = resources.getDrawable(R.drawable.slider_image_blue);
		this.markerDrawable = resources.getDrawable(R.drawable.slider_marker);
		this.topLabel = "";
		this.bottomLabel = "";
		this.labelPaint = new Paint();
		this.labelPaint.setARGB(255, 180, 180, 180);
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setTextAlign(Paint.Align.CENTER);
		this.markerOffset = 0;
		this.topMargin = 5;
		this.bottomMargin = 5;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setListener(SliderListener listener) {
		this.listener = listener;
	}

	public void setLabels(String topLabel, String bottomLabel) {
		this.topLabel = topLabel;
		this.bottomLabel = bottomLabel;
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	/**
	 * A set from code notifies the listener with false as the third argument, whereas touch
	 * changes pass true. When maxValue is not above minValue, no notification is sent but the view
	 * still redraws. The value is not clamped here.
	 */
	public void setValue(int value) {
		this.value = value;
		if (this.maxValue <= this.minValue) {
			this.invalidate();
		} else {
			if (this.listener != null) {
				this.listener.onSliderValueChanged(this, value, false);
			}
			this.invalidate();
		}
	}

	public int getValue() {
		return this.value;
	}

	public void onValueChanged(int value) {
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until all three drawables are loaded.
		if (this.backgroundDrawable != null && this.activeDrawable != null
				&& this.markerDrawable != null) {
			this.getWidth();
			int height = this.getHeight();
			int paddingTop = this.getPaddingTop();
			int paddingBottom = this.getPaddingBottom();
			int paddingLeft = this.getPaddingLeft();
			int markerPaddingLeft = this.getPaddingLeft();
			byte markerShift = 15;
			int top = this.topMargin + paddingTop;
			int bottom = this.bottomMargin + paddingBottom;
			int trackHeight = height - top - bottom;
			float markerY;
			// minValue maps to the bottom of the track and maxValue to its top, in integer
			// arithmetic. With height 300, zero padding and margins of 5, the track spans 290
			// pixels from y 5, so value 50 of 0..100 gives 5 + 290 - 145 = 150. An empty range
			// puts the marker at y 0.
			if (this.maxValue != this.minValue) {
				markerY = top + trackHeight - trackHeight
						* (this.value - this.minValue)
						/ (this.maxValue - this.minValue);
			} else {
				markerY = 0.0F;
			}

			Drawable drawable = this.backgroundDrawable;
			int trackWidth = drawable.getIntrinsicWidth();
			// The track starts 22 pixels right of the left padding, is as wide as the background
			// image and is as tall as the view between its paddings.
			this.bounds.set(paddingLeft + 22, paddingTop, paddingLeft + trackWidth + 22, height - paddingBottom);
			drawable.setBounds(this.bounds);
			drawable.draw(canvas);
			canvas.save();
			int clipLeft = paddingLeft + 22;
			int clipTop = (int) markerY;
			int clipRight = paddingLeft + trackWidth + 22;
			// Clipping from the marker down lets only the part of the blue image below the marker
			// show, which forms the filled part of the track.
			canvas.clipRect(clipLeft, clipTop, clipRight, height - paddingBottom);
			// the filled track reuses the bounds of the background track
			drawable = this.activeDrawable;
			drawable.setBounds(this.bounds);
			drawable.draw(canvas);
			// Restoring drops the clip, so the marker and labels are drawn unclipped.
			canvas.restore();
			drawable = this.markerDrawable;
			int markerWidth = drawable.getIntrinsicWidth();
			byte markerGap = 20;
			int markerHeight = drawable.getIntrinsicHeight();
			int markerBase = markerPaddingLeft - markerShift;
			int backgroundWidth = this.backgroundDrawable.getIntrinsicWidth();
			int offset = this.markerOffset;
			int markerTop = (int) markerY - markerHeight / 2;
			// The marker is centered vertically on markerY. Horizontally it starts at the left
			// padding minus 15, plus the background width, markerOffset and a 20-pixel gap.
			this.bounds.set(markerBase + backgroundWidth + offset + markerGap, markerTop, markerBase + backgroundWidth
					+ offset + markerWidth + markerGap, markerTop + markerHeight);
			drawable.setBounds(this.bounds);
			drawable.draw(canvas);
			// Labels are centered half the camera's sliderBitmap width past the marker base and
			// drawn at fixed y positions 280 and 295, whatever the view height.
			int labelX = markerBase + backgroundWidth + offset + this.camera.sliderBitmap.getWidth() / 2;
			canvas.drawText(this.topLabel, labelX, 280, this.labelPaint);
			canvas.drawText(this.bottomLabel, labelX, 295, this.labelPaint);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(this.measureWidth(widthMeasureSpec),
				this.measureHeight(heightMeasureSpec));
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		this.getWidth();
		int height = this.getHeight();
		// previousValue makes sure the listener is told only when the computed value actually
		// changes.
		int previousValue = this.value;
		int released = 0;
		int top = this.topMargin + this.getPaddingTop();
		int bottom = this.bottomMargin + this.getPaddingBottom();
		int trackHeight = height - top - bottom;
		boolean update = false;
		boolean handled;
		// only touches on the left part of the view move the slider
		if (event.getX() > 50.0F) {
			handled = super.onTouchEvent(event);
		} else {
			handled = true;
			float y = event.getY();
			// Action 0 is a press, 1 a release and 2 a move. A move only requests an update, then
			// falls through to the default break, and other actions change nothing.
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				update = true;
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				this.touchState = 1;
				update = true;
				this.listener.onSliderPressed(this);
				this.invalidate();
				int origin;
				// Uses the same value-to-pixel mapping as onDraw; an empty range stores minValue
				// instead.
				if (this.maxValue != this.minValue) {
					origin = top + trackHeight - (this.value - this.minValue) * trackHeight
							/ (this.maxValue - this.minValue)
							;
				} else {
					origin = this.minValue;
				}

				this.dragOrigin = origin;
				// A 20 ms vibration confirms the press.
				this.vibrator.vibrate(20L);
				break;
			case MotionEvent.ACTION_UP:
				this.touchState = 0;
				released = 1;
				this.invalidate();
				update = true;
			}

			if (update) {
				int base = this.minValue;
				int offset = (int) y - top;
				// Inverts the drawing mapping. With a 290-pixel track starting at y 5, a touch at
				// y 150 gives offset 145 and value 100 * (290 - 145) / 290 = 50. Touches above or
				// below the track are clamped to maxValue or minValue by the next two checks.
				this.value = (this.maxValue - this.minValue)
						* (trackHeight - offset) / trackHeight + base;
				if (this.value < this.minValue) {
					this.value = this.minValue;
				}

				if (this.value > this.maxValue) {
					this.value = this.maxValue;
				}

				if (this.value != previousValue) {
					this.listener.onSliderValueChanged(this, this.value, true);
					this.invalidate();
					this.dragOrigin = (int) y;
				}
			}

			// onSliderReleased comes after any final onSliderValueChanged for the release position.
			if (released != 0) {
				this.listener.onSliderReleased(this);
			}
		}

		return handled;
	}
}
