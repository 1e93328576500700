/*
 * Draws a rounded speech-bubble callout onto a canvas, with a tail pointing at a given screen
 * point, and shifts the bubble sideways to keep it on screen. The bubble body's rectangle is
 * reported to the application as its touch area, and subclasses supply what happens on selection.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.beltanex.wikitudepremium.WikitudeApplication;

public abstract class Callout {
	protected static final Paint bubblePaint = new Paint();
	static {
		bubblePaint.setARGB(230, 255, 255, 255);
		bubblePaint.setAntiAlias(true);
		bubblePaint.setShadowLayer(10, 5, 5, 255);
	}
	
	protected Path path = new Path();
	protected RectF rect = new RectF();
	protected RectF touchRect = new RectF();

	// shifts the x position so the bubble stays inside the canvas
	protected int clampX(Canvas photoCanvas, int[] paintLocation) {
		int newPaintLocation = 0;

		// The allowed centre range is 160 to width minus 260; on a 480-wide canvas maxX is 220, so
		// x 50 becomes 160, x 300 becomes 220, and x 200 is kept.
		final int maxX = photoCanvas.getWidth() - 160 - 100;

		newPaintLocation = paintLocation[0];

		if (paintLocation[0] < 160) {	
			newPaintLocation = newPaintLocation + 160 - paintLocation[0];
		} else if (paintLocation[0] > maxX) {		
			newPaintLocation = newPaintLocation - (paintLocation[0] - maxX);
		}

		return newPaintLocation;
	}

	protected void drawBubble(WikitudeApplication wa, MapMarker poi, Canvas photoCanvas, Paint paint, int paintLocation[]) {
		if (wa != null && poi != null && photoCanvas != null) {
			if (paint == null)
				paint = bubblePaint;

			// Only the bubble body moves; the tail still starts at the unclamped paintLocation, so
			// the tail slants whenever clamping applies.
			int newPaintLocationX = clampX(photoCanvas, paintLocation);
	
			path.reset();
			path.moveTo(paintLocation[0], paintLocation[1]);
	
			// The body is 300 wide around the clamped centre and runs from 20 to 100 below the
			// point, with corners cut 15 in; the tail meets the top edge at centre minus 70, and
			// the fill closes the open outline back to the point.
			path.lineTo(newPaintLocationX - 150 + 80, paintLocation[1] + 20);
			path.lineTo(newPaintLocationX + 150 - 15, paintLocation[1] + 20);
	
			path.lineTo(newPaintLocationX + 150, paintLocation[1]+35);
			path.lineTo(newPaintLocationX + 150, paintLocation[1]+85);
	
			path.lineTo(newPaintLocationX + 150 - 15, paintLocation[1]+100);
			path.lineTo(newPaintLocationX - 150 + 15, paintLocation[1]+100);
	
			path.lineTo(newPaintLocationX - 150, paintLocation[1]+85);
			path.lineTo(newPaintLocationX - 150, paintLocation[1]+35);
	
			path.lineTo(newPaintLocationX - 150 + 15, paintLocation[1]+20);
	
			
			// Each corner adds a quarter arc in a 30 by 30 box as its own subpath, which rounds
			// over the cut corner when filled.
			rect.set(newPaintLocationX - 150, paintLocation[1]+20 - 0, newPaintLocationX - 150 + 30, paintLocation[1]+20 + 30 - 0);
			path.addArc(rect, 180, 90);
			rect.set(newPaintLocationX + 150 - 30, paintLocation[1]+20 - 0, newPaintLocationX + 150, paintLocation[1]+20 + 30 - 0);
			path.addArc(rect, 270, 90);
			rect.set(newPaintLocationX + 150 - 30, paintLocation[1]+20 + 80 - 30 - 0, newPaintLocationX + 150, paintLocation[1]+20 + 80 - 0);
			path.addArc(rect, 0, 90);
			rect.set(newPaintLocationX - 150, paintLocation[1]+20 + 80 - 30 - 0, newPaintLocationX - 150 + 30, paintLocation[1]+20 + 80 - 0);
			path.addArc(rect, 90, 90);
	
			path.moveTo(newPaintLocationX, paintLocation[1]);
	
			photoCanvas.drawPath(path, paint);

			// The touch area covers the body without the tail, in the same coordinates as the
			// drawing.
			touchRect.set(newPaintLocationX - 150, paintLocation[1]+20, newPaintLocationX + 150, paintLocation[1]+100);
			wa.setBubbleBounds(touchRect);
		} else {
			throw new IllegalArgumentException("wa, poi and photoCanvas must not be null");
		}
	}
	
	public abstract void onSelect(DrawContext context);
}
