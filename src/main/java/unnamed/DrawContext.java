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
	public void setRenderer(MapMarker renderer)
	{
		this.renderer = renderer;
	}
	public void setPixels(int[] pixels) {
		this.pixels = pixels;
	}

	public WikitudeApplication getApplication()
	{
		return application;
	}
	public Canvas getCanvas() {
		return canvas;
	}
	public MapMarker getRenderer() {
		return renderer;
	}
	public int[] getPixels() {
		return pixels;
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
	
	private WikitudeApplication application;
	private Canvas canvas;
	private MapMarker renderer;
	private int[] pixels;
	private Paint circlePaint;
	private Paint linePaint;
	private Paint textPaint;
}
