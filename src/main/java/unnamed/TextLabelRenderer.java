/*
 * Draws a point's callout: the base-class bubble, the title, then the description word-wrapped
 * into lines narrower than 270 pixels. drawnCount is the running line index the draw methods
 * share; lineOffset turns it into a y position. The wrapped lines are computed once, on the first
 * draw, and reused afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.beltanex.wikitudepremium.WikitudeApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Renders first title lines then wraps points' descriptions
 */
public class TextLabelRenderer extends Callout {
	/**
	 * Fallback paints that onSelect uses when the draw context gives none; both are dark grey and
	 * anti-aliased, the title paint is bold, and the shadow paint adds an offset, blurred shadow.
	 */
	protected static final Paint titlePaint;
	protected static final Paint shadowPaint;	

	/**
	 * Next line index below the title; drawName and drawDescription raise it, and wrapText starts
	 * counting from it. This class only ever increases it.
	 */
	protected int drawnCount = 0;

	static {
		titlePaint = new Paint();
		titlePaint.setARGB(0xff, 0x33, 0x33, 0x33);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(Typeface.create("", Typeface.BOLD));

		shadowPaint = new Paint();		
		shadowPaint.setARGB(0xff, 0x33, 0x33, 0x33);
		shadowPaint.setShadowLayer(5, 1, 1, 5);
		shadowPaint.setAntiAlias(true);
	};

	/**
	 * Stays null until the first drawWrappedLines call fills it; after that, a different marker or
	 * paint does not cause a rewrap.
	 */
	private List wrappedLines = null;
	/**
	 * Greedy wrap: each token is kept on the current line if the joined text measures under 270
	 * pixels. A token too wide for an empty line is split between characters. Otherwise the line
	 * is flushed, and at index 3 it ends in ' ...'. lineCount is a copy, so drawnCount stays
	 * unchanged.
	 */
	private void wrapText(MapMarker mapMarker, WikitudeApplication application, Paint wrappedTextPaint, int lineCount) {
		wrappedLines = new ArrayList();

		StringTokenizer st = new StringTokenizer(mapMarker.formatDescription(application.getDistanceUnit()), " ");

		String line = "", wrappedString = "";
		while (st.hasMoreElements() && lineCount <= 3) {
			// A token that did not fit earlier is still pending here, so it is joined to the next
			// token and the two are placed together.
			wrappedString = wrappedString + (wrappedString.equals("") ? "" : " ") + st.nextToken();
			// Example: if line plus the pending text measures 260 pixels it is appended; at 280
			// the line is closed instead.
			if (wrappedTextPaint.measureText(line + (line.equals("") ? "" : " ") + wrappedString, 0, (line + (line.equals("") ? "" : " ") + wrappedString).length()) < 270) {
				line += (line.equals("") ? "" : " ") + wrappedString;
				wrappedString = "";
			} else if (line.equals("")) {
				char[] wrappedChars = wrappedString.toCharArray();
				for (int i=0; i<wrappedChars.length; i++) {
					if (wrappedTextPaint.measureText(line + wrappedChars[i], 0, (line + wrappedChars[i]).length()) < 270) {
						line += wrappedChars[i];
					} else {
						wrappedLines.add(line);
						line = wrappedChars[i]+"";
						lineCount++;
					}
				}
				wrappedString = "";
			} else if (lineCount == 3) {
				line += " ...";
				wrappedLines.add(line);
				line = "";
				lineCount++;
			} else {
				wrappedLines.add(line);
				line = "";
				lineCount++;
			}
		}
		// The leftover text is appended without measuring and is kept only while lineCount is at
		// most 3.
		line += wrappedString;
		if (line != null && !line.equals("") && lineCount <= 3) {
			wrappedLines.add(line);
		}
	}

	/**
	 * Position of first title title line
	 */
	protected int titleOffset(int x) {
		// Text starts 140 pixels left of x; for example, a centre of 160 gives 20.
		return x-150+10;
	}

	/**
	 * Line is the number of line relative to the title line (0..n) 
	 */
	protected int lineOffset(int y, int line) {
		return y+40+line*15;
	}

	protected void drawWrappedLines(WikitudeApplication application, MapMarker mapMarker, Canvas canvas, Paint wrappedTextPaint, int[] offset, int x, int dx, int dy) {
		// lines width depends on the paint: wrapping is generated at the first render
		if (wrappedLines == null) {
			// drawnCount is passed so wrapping counts the lines already drawn above it.
			wrapText(mapMarker, application, wrappedTextPaint, drawnCount);
		}
		for (int i = 0; i < wrappedLines.size(); i++) {
			// Line i is drawn at index drawnCount+i, but drawnCount is not advanced, so drawFooter
			// later reuses the index after the title.
			canvas.drawText((String) wrappedLines.get(i), x+dx, lineOffset(offset[1], drawnCount+i)+dy, wrappedTextPaint);
		}
	}

	/**
	 * The context's paints fall back to the static ones; the bubble uses the text paint, while the
	 * wrapped description is measured and drawn with the shadow paint.
	 */
	@Override
	public void onSelect(DrawContext ctx) {
		Canvas canvas = ctx.getCanvas();
		int[] offset  = ctx.getPosition();
		WikitudeApplication application = ctx.getApplication();
		MapMarker mapMarker = ctx.getMarker();
		Paint wrappedTextPaint = ctx.getTextPaint();
		Paint titlePaint_ = ctx.getTitlePaint();
		Paint shadowPaint_ = ctx.getShadowPaint();
		if (titlePaint_ == null) {
			titlePaint_ = titlePaint;
		}
		if (shadowPaint_ == null) {
			shadowPaint_ = shadowPaint;
		}
		
		int x = titleOffset(clampX(canvas, offset));
		super.drawBubble(application, mapMarker, canvas, wrappedTextPaint, offset);
		drawName(mapMarker, canvas, titlePaint_, offset, x);
		drawWrapped(application, mapMarker, canvas, shadowPaint_, offset, x);
	}

	protected void drawName(MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset, int x) {
		drawNameAt(mapMarker, canvas, textPaint, offset, x, 0, 0);
	}

	protected void drawNameAt(MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset, int x, int dx, int dy) {
		canvas.drawText(mapMarker.getTitle(), x+dx, lineOffset(offset[1], drawnCount)+dy, textPaint);
		// The title takes one line index, so later text starts one line lower.
		drawnCount++;
	}

	protected void drawWrapped(WikitudeApplication application, MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset, int x) {
		drawWrappedLines(application, mapMarker, canvas, textPaint, offset, x, 0, 0);
	}

	/**
	 * x the bubble is centred on
	 */
	protected int drawBackground(Canvas canvas, int[] offset) {
		return clampX(canvas, offset);
	}

	protected void drawTitle(WikitudeApplication application, MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset) {
		// The bubble gets a null text paint, and only the title is drawn after it.
		super.drawBubble(application, mapMarker, canvas, null, offset);
		drawName(mapMarker, canvas, textPaint, offset, titleOffset(clampX(canvas, offset)));
	}

	/**
	 * One line of description below the weather line
	 */
	protected void drawDescription(MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset, int x) {
		String text = mapMarker.getDescription();
		// Advances twice: the first increment skips a line and the second follows the drawn line.
		// For example, drawnCount 1 draws at index 2 and leaves 3; breakText keeps the prefix that
		// fits in 270 pixels.
		drawnCount++;
		canvas.drawText(text, 0, textPaint.breakText(text, true, 270, null), titleOffset(x), lineOffset(offset[1], drawnCount++), textPaint);
	}

	/**
	 * Distance line at the bottom
	 */
	protected void drawFooter(WikitudeApplication application, MapMarker mapMarker, Canvas canvas, Paint textPaint, int[] offset, int x) {
		// Uses x unshifted and the current drawnCount without advancing it.
		canvas.drawText(mapMarker.getDistanceText(application.getDistanceUnit()), x, lineOffset(offset[1], drawnCount), textPaint);
	}
}
