/*
 * Carries the state a marker renderer needs for one draw: a canvas, the application, the marker
 * being drawn, its screen position and a set of Paints. Callers fill it through the setters before
 * drawing, and the renderer reads it back through the getters. The setters store the references
 * they are given, so later changes to the same canvas or position array show through.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beltanex.wikitudepremium.WikitudeApplication;

public class DrawContext
{
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}
	public void setApplication(WikitudeApplication application) {
		this.application = application;
	}
	public void setMarker(MapMarker marker)
	{
		this.marker = marker;
	}
	public void setPosition(int[] position) {
		this.position = position;
	}

	public WikitudeApplication getApplication()
	{
		return application;
	}
	public Canvas getCanvas() {
		return canvas;
	}
	public MapMarker getMarker() {
		return marker;
	}
	public int[] getPosition() {
		return position;
	}
	public Paint getCirclePaint() {
		return circlePaint;
	}
	public Paint getLinePaint() {
		return linePaint;
	}
	public Paint getTextPaint() {
		return textPaint;
	}
	/** none: the renderer uses its own */
	public Paint getTitlePaint() {
		return null;
	}
	/** none: the renderer uses its own */
	public Paint getShadowPaint() {
		return null;
	}
	public Paint getLargeTextPaint() {
		return largeTextPaint;
	}
	public Paint getSmallTextPaint() {
		return smallTextPaint;
	}
	public Paint getWeatherTextPaint() {
		return weatherTextPaint;
	}

	/**
	 * Builds an anti-aliased dark gray text Paint. Size 16 bold is used for large text, and size
	 * 12 regular for small and weather text.
	 */
	private static Paint newTextPaint(float size, boolean bold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(0xff, 0x33, 0x33, 0x33);
		paint.setTextSize(size);
		paint.setFakeBoldText(bold);
		return paint;
	}
	
	private WikitudeApplication application;
	private Canvas canvas;
	private MapMarker marker;
	private int[] position;
	/**
	 * The circle, line and plain text paints are never assigned, so their getters return null.
	 */
	private Paint circlePaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint largeTextPaint = newTextPaint(16, true);
	private Paint smallTextPaint = newTextPaint(12, false);
	private Paint weatherTextPaint = newTextPaint(12, false);
}
