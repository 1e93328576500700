/*
 * Draws markers for the application's current points on each non-shadow draw pass. For a selected
 * marker it either fans out labels for overlapping points or renders an info bubble. draw projects
 * every point to screen pixels, saves those coordinates on the marker, and collects the on-screen
 * ones into a fresh list handed to the application as its visible points. The selected marker, the
 * hidden-points list and the bubble rectangle are shared through the application object. The
 * paints are kept as fields and reset by initPaints at the start of every draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * Map overlay that draws the icons to show the POI-points
 */
public class WikitudeOverlay extends Overlay 
{

	
	/**
	 * A translucent grey fill for the offset shadow drawn behind the info bubble.
	 */
	Paint bubbleShadowPaint = new Paint();
	Paint iconPaint = new Paint();
	Paint arrowPaint = new Paint();

	/**
	 * Supplies the application object, strings, marker bitmaps, arrow bitmap and options menu.
	 */
	final WikitudeMap map;
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param map the map activity this overlay belongs to
	 */
	public WikitudeOverlay(final WikitudeMap map)
	{
		super();
		this.map = map;
		
		// initPaints touches fields declared further down the class. That works because all field
		// initializers run before the constructor body.
		initPaints();
	}

	private void initPaints()
	{

		
		arrowPaint.setAntiAlias(true);
		arrowPaint.setARGB(255, 113, 105, 252);
		
		accentFillPaint.setAntiAlias(true);
		accentFillPaint.setARGB(70, 113, 105, 252);
		
		iconPaint.setAntiAlias(true);
		iconPaint.setARGB(230, 113, 105, 252);
		
		highlightPaint.setARGB(80, 255, 147, 9);
		
		strokePaint.setARGB(140, 111, 111, 111);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		textPaint.setARGB(255, 0, 0, 0);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.create("", Typeface.BOLD));
		
		shadowTextPaint.setARGB(255, 0, 0, 0);
		shadowTextPaint.setShadowLayer(5f, 1f, 1f, 0x5);
		shadowTextPaint.setAntiAlias(true);

		bubbleFillPaint.setARGB(200, 255, 255, 255);
		bubbleFillPaint.setAntiAlias(true);
		bubbleFillPaint.setShadowLayer(10f, 5f, 5f, 0xFF);
		
		borderPaint.setARGB(255, 226, 227, 229);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		// haloPaint draws white stroked text and lines. Each label and leader line is drawn with
		// it first and then with textPaint, which gives dark text with a white outline.
		haloPaint.setColor(android.graphics.Color.WHITE);
		haloPaint.setUnderlineText(false);
		haloPaint.setStrikeThruText(false);
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setStrokeWidth(4);
		
		
		haloPaint.setTypeface(Typeface.DEFAULT_BOLD);
		haloPaint.setStrokeJoin( Paint.Join.ROUND );
		haloPaint.setStrokeCap( Paint.Cap.SQUARE );
		haloPaint.setAntiAlias(true);
		
		bubbleShadowPaint.setARGB(20, 111, 111, 111);
		bubbleShadowPaint.setAntiAlias(true);
		
	}
	
	Paint highlightPaint = new Paint();
	Paint fillPaint = new Paint();
	Paint strokePaint = new Paint();
	Paint textPaint = new Paint();
	Paint shadowTextPaint = new Paint(); 
	Paint bubbleFillPaint = new Paint();
	/**
	 * Reused every frame for the bubble rectangle and passed to the application through
	 * setBubbleBounds.
	 */
	RectF bubbleBounds = new RectF();
	Paint borderPaint = new Paint();
	Paint haloPaint = new Paint(); 
	Paint accentFillPaint = new Paint();

	/**
	 * Paints the map overlay
	 */
	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) 
	{
		// Overlay calls draw once with shadow true and once with false; only the second pass
		// paints anything.
		if (shadow) return;
		
		initPaints();
		//Gets the global wikitude object
		final WikitudeApplication wikitude = (WikitudeApplication) map.getApplication();
		
		final ArrayList<MapMarker> points = wikitude.getPoints();
		final ArrayList<MapMarker> visiblePoints = new ArrayList<MapMarker>();
		// The new list is handed to the application before it is filled, and it then receives each
		// marker drawn this frame.
		wikitude.setVisiblePoints(visiblePoints);
		
		// A null unit or "Miles" gives " mi."; any other unit gives " km". The result is used only
		// in the hidden-point labels.
		String unit = wikitude.distanceUnit == null || wikitude.distanceUnit.equals("Miles") ? " mi." : " km";
		
		Point locationPoint = null;
		Point selectedPoint = new Point();
		MapMarker selectedMarker = null;
		
		// Points are walked from last to first, so entries earlier in the list are painted on top
		// of later ones.
		for(int i = points.size() - 1; i >= 0; i--)
		{
			final MapMarker marker = points.get(i);
			final Projection projection = mapView.getProjection();
			final Point point = new Point();
			
			if (marker.isCurrentLocation())
			{
				// The current-location marker is placed at the application's mapCenter rather than
				// at its own coordinates.
				projection.toPixels(wikitude.mapCenter, point);
			}
			else
			{
				projection.toPixels(new GeoPoint(marker.getLatitudeE6(), marker.getLongitudeE6()), point);
			}
			
			// Screen coordinates are saved for every marker, on screen or not. The hidden-point
			// leader lines later start from these values.
			marker.setScreenX(point.x);
			marker.setScreenY(point.y);
			
			// The bounds are inclusive, so a point exactly on the canvas edge counts as visible.
			if (point.x >= 0 && point.x <= canvas.getWidth() && point.y >= 0 && point.y <= canvas.getHeight())
			{
	
				if (marker.isCurrentLocation())
				{
					locationPoint = new Point(point.x, point.y);
					// After a near-address search the marker shows its description; otherwise it
					// shows the "you are here" string.
					if (wikitude.isNearAddress())
					{
						canvas.drawText(marker.formatDescription(wikitude.distanceUnit), 
								point.x + 8, 
								point.y + textPaint.getTextSize()/2 - 1, haloPaint);
						canvas.drawText(marker.formatDescription(wikitude.distanceUnit), 
								point.x + 8, 
								point.y + textPaint.getTextSize()/2 - 1, textPaint);
					}
					else
					{
						final String youAreHere = map.getString(R.string.youarehere);
						canvas.drawText(youAreHere, point.x + 8, point.y + textPaint.getTextSize()/2 - 1, haloPaint);
						canvas.drawText(youAreHere, point.x + 8, point.y + textPaint.getTextSize()/2 - 1, textPaint);
					}
					
					// Menu items 0 and 3 are disabled while the location marker is visible. Later
					// in the same draw they are re-enabled if a selected non-location marker is
					// drawn with no hidden-points list.
					if (WikitudeMap.getOptionsMenu(map) != null && WikitudeMap.getOptionsMenu(map).findItem(0) != null)
					{
						WikitudeMap.getOptionsMenu(map).findItem(0).setEnabled(false);
						WikitudeMap.getOptionsMenu(map).findItem(3).setEnabled(false);
					}
				}
				else
				{
					// The provider string picks the bitmap. A marker with any other provider gets
					// no icon but still counts as visible. Each bitmap's top-left corner is placed
					// 20 px left of and 32 px above the point.
					if ("Wikipedia".equals(marker.getProvider()))
					{
						canvas.drawBitmap(WikitudeMap.getWikiMarker(map), point.x - 20, 
								point.y - 32, iconPaint);
					}
					else if ("Qype".equals(marker.getProvider()))
					{
						canvas.drawBitmap(WikitudeMap.getQypeMarker(map), point.x - 20, 
								point.y - 32, iconPaint);
					}
					else if ("Wme".equals(marker.getProvider()))
					{
						canvas.drawBitmap(WikitudeMap.getMeMarker(map), point.x - 20, 
								point.y - 32, iconPaint);
					}
				}
				
				visiblePoints.add(marker);
				
				// This is an identity comparison, so only the exact object held as the selected
				// POI matches. If that marker is off screen, selectedMarker stays null and only
				// the final arrow branch can run.
				if (marker == wikitude.getSelectedPoi())
				{
					selectedMarker = marker;
					selectedPoint = point;
				}
			}
		}
		
		if (selectedMarker != null)
		{
			// A non-null list means the selection covered several overlapping points. They are
			// listed as labels instead of the bubble being shown.
			ArrayList<MapMarker> hiddenPoints = wikitude.getHiddenPoints();		
			if (hiddenPoints != null)
			{
				//More than 10 overlapping points are not listed around the selected point
				if (hiddenPoints.size() > 10)
				{
					// Clearing the list makes the next frame fall through to the single-marker
					// drawing.
					Toast.makeText(map, "Too many " +
							"points of interest have been selected. " +
							"Please use the zoom function to scale up your map view.", Toast.LENGTH_SHORT).show();
					wikitude.setHiddenPoints(null);
				}
				else
				{				
					// The labels are ordered by MapMarker's natural ordering.
					Collections.sort(hiddenPoints);
					
					// A portrait canvas (taller than wide) reserves 220 px and a landscape one 150
					// px. The remaining height is split among the labels, never less than 20 px
					// apart.
					int listHeight = canvas.getHeight() > canvas.getWidth() ? 220 : 150;
					int spacing = (canvas.getHeight() - listHeight)/
						(hiddenPoints.size());
					spacing = spacing < 20 ? 20 : spacing;
					
					// The labels lie on the right half of a circle of radius r around the selected
					// point. For example, on a 480x320 canvas with 3 hidden points, spacing is
					// (480-220)/3 = 86 and r = 86. Then y0 is y-86, y and y+86, and x1 is x0,
					// x0+86 and x0, so the middle label sits furthest right.
					final int r = (spacing*(hiddenPoints.size() - 1))/2;
					final int yTop = selectedPoint.y - r; 
					final int x0 = selectedPoint.x; 
						
					//Draw a line and a label for each overlapping point
					for(int i = 0; i <= (hiddenPoints.size() - 1); i++)
					{
						final int y0 = yTop + spacing*i;
						final int x1 = x0 + (int)(Math.sqrt(r*r - (y0 - selectedPoint.y)*(y0 - selectedPoint.y)));
						
						final MapMarker hiddenPoint = hiddenPoints.get(i);
						// A leader line runs from each hidden marker's saved screen position to
						// just above the left end of its label, which starts 50 px left of x1.
						canvas.drawLine(hiddenPoint.getScreenX(), hiddenPoint.getScreenY(), 
								x1 - 50, y0 - textPaint.getTextSize()/2, haloPaint);
						canvas.drawLine(hiddenPoint.getScreenX(), hiddenPoint.getScreenY(), 
								x1 - 50, y0 - textPaint.getTextSize()/2, textPaint);
						String text = hiddenPoint.getTitle();
						// A distance of -1 leaves the distance out of the label.
						if (hiddenPoint.distance > -1) text += " (" + hiddenPoint.distance + unit + ")";
						// The label rectangle spans from the text size plus 5 px above the
						// baseline to 5 px below it, and from x1-50 across the measured text
						// width.
						hiddenPoint.setBounds(new RectF(x1 - 50, y0 - textPaint.getTextSize() - 5, 
								(int)(x1 - 50 + textPaint.measureText(text, 0, text.length())), 
								y0 + 5));
						canvas.drawText(text, x1 - 50, y0, haloPaint);
						canvas.drawText(text, x1 - 50, y0, textPaint);
					}
				}

			}
			else
			{
				// The location marker gets no title here, because its own text was already drawn
				// in the loop.
				if (!selectedMarker.isCurrentLocation())
				{
					canvas.drawText(selectedMarker.getTitle(), selectedPoint.x + 8, selectedPoint.y + textPaint.getTextSize()/2 - 1, haloPaint);
					canvas.drawText(selectedMarker.getTitle(), selectedPoint.x + 8, selectedPoint.y + textPaint.getTextSize()/2 - 1, textPaint);
						
					if (WikitudeMap.getOptionsMenu(map) != null 
							&& WikitudeMap.getOptionsMenu(map).findItem(0) != null)
					{
						WikitudeMap.getOptionsMenu(map).findItem(0).setEnabled(true);
						WikitudeMap.getOptionsMenu(map).findItem(3).setEnabled(true);
					}
				}
		
				
				// Here the arrow is drawn with a -15/-25 offset; when nothing is selected, the
				// final branch uses -20/-32.
				if (locationPoint != null)
				{
					canvas.drawBitmap(WikitudeMap.getArrowBitmap(map), locationPoint.x - 15.0f, locationPoint.y - 25, arrowPaint);
				}
				
				//The statements in the following block render the info bubble graphic
				if (wikitude.isShowDistance())
				{
					// The bubble is a 300x80 box whose top edge is 20 px below the selected point,
					// with a 15 px corner radius (the arcs use 30x30 boxes). Its tail runs from
					// the point to the top edge 70 px left of centre (-150 + 80).
					final int topOffset = 20;
					final int rightOffset = 80;
					// This is the same outline as bubblePath shifted 5 px right and down. It is
					// drawn first so the bubble covers most of it.
					final Path shadowPath = new Path();
					
					int bubbleWidth = 300;
					int bubbleHeight = 80;
					
					shadowPath.moveTo(selectedPoint.x, selectedPoint.y);
					shadowPath.lineTo(selectedPoint.x - bubbleWidth/2 + rightOffset + 5, selectedPoint.y + topOffset + 5);
					shadowPath.lineTo(selectedPoint.x + bubbleWidth/2 - 15 + 5, selectedPoint.y + topOffset + 5);
					shadowPath.lineTo(selectedPoint.x + bubbleWidth/2 + 5, selectedPoint.y + topOffset + 15 + 5);
					shadowPath.lineTo(selectedPoint.x + bubbleWidth/2 + 5, selectedPoint.y + topOffset + bubbleHeight - 15 + 5);
					shadowPath.lineTo(selectedPoint.x + bubbleWidth/2 - 15 + 5, selectedPoint.y + topOffset + bubbleHeight + 5);
					shadowPath.lineTo(selectedPoint.x - bubbleWidth/2 + 15 + 5, selectedPoint.y + topOffset + bubbleHeight + 5);
					shadowPath.lineTo(selectedPoint.x - bubbleWidth/2 + 5, selectedPoint.y + topOffset + bubbleHeight - 15 + 5);
					shadowPath.lineTo(selectedPoint.x - bubbleWidth/2 + 5, selectedPoint.y + topOffset + 15 + 5);
					shadowPath.lineTo(selectedPoint.x - bubbleWidth/2 + 15 + 5, selectedPoint.y + topOffset + 5);
					shadowPath.addArc(new RectF(selectedPoint.x - bubbleWidth/2 + 5,
										selectedPoint.y + topOffset + 5,
										selectedPoint.x - bubbleWidth/2 + 30 + 5,
										selectedPoint.y + topOffset + 30 + 5), 180, 90);
					shadowPath.addArc(new RectF(selectedPoint.x + bubbleWidth/2 - 30 + 5,
										selectedPoint.y + topOffset + 5,
										selectedPoint.x + bubbleWidth/2 + 5,
										selectedPoint.y + topOffset + 30 + 5), 270, 90);
					shadowPath.addArc(new RectF(selectedPoint.x + bubbleWidth/2 - 30 + 5,
										selectedPoint.y + topOffset + bubbleHeight - 30 + 5,
										selectedPoint.x + bubbleWidth/2 + 5,
										selectedPoint.y + topOffset + bubbleHeight + 5), 0, 90);
					shadowPath.addArc(new RectF(selectedPoint.x - bubbleWidth/2 + 5,
										selectedPoint.y + topOffset + bubbleHeight - 30 + 5,
										selectedPoint.x - bubbleWidth/2 + 30 + 5,
										selectedPoint.y + topOffset + bubbleHeight + 5), 90, 90);
					shadowPath.moveTo(selectedPoint.x, selectedPoint.y);
					canvas.drawPath(shadowPath, bubbleShadowPaint);
										
					Path bubblePath = new Path();
					bubblePath.moveTo(selectedPoint.x, selectedPoint.y);
					bubblePath.lineTo(selectedPoint.x - bubbleWidth/2 + rightOffset, selectedPoint.y + topOffset);
					bubblePath.lineTo(selectedPoint.x + bubbleWidth/2 - 15, selectedPoint.y + topOffset);
					bubblePath.lineTo(selectedPoint.x + bubbleWidth/2, selectedPoint.y + topOffset + 15);
					bubblePath.lineTo(selectedPoint.x + bubbleWidth/2, selectedPoint.y + topOffset + bubbleHeight - 15);
					bubblePath.lineTo(selectedPoint.x + bubbleWidth/2 - 15, selectedPoint.y + topOffset + bubbleHeight);
					bubblePath.lineTo(selectedPoint.x - bubbleWidth/2 + 15, selectedPoint.y + topOffset + bubbleHeight);
					bubblePath.lineTo(selectedPoint.x - bubbleWidth/2, selectedPoint.y + topOffset + bubbleHeight - 15);
					bubblePath.lineTo(selectedPoint.x - bubbleWidth/2, selectedPoint.y + topOffset + 15);
					bubblePath.lineTo(selectedPoint.x - bubbleWidth/2 + 15, selectedPoint.y + topOffset);
					bubblePath.addArc(new RectF(selectedPoint.x - bubbleWidth/2, selectedPoint.y + topOffset, selectedPoint.x - bubbleWidth/2 + 30, selectedPoint.y + topOffset + 30), 180, 90);
					bubblePath.addArc(new RectF(selectedPoint.x + bubbleWidth/2 - 30, selectedPoint.y + topOffset, selectedPoint.x + bubbleWidth/2, selectedPoint.y + topOffset + 30), 270, 90);
					bubblePath.addArc(new RectF(selectedPoint.x + bubbleWidth/2 - 30, selectedPoint.y + topOffset + bubbleHeight - 30, selectedPoint.x + bubbleWidth/2, selectedPoint.y + topOffset + bubbleHeight), 0, 90);
					bubblePath.addArc(new RectF(selectedPoint.x - bubbleWidth/2, selectedPoint.y + topOffset + bubbleHeight - 30, selectedPoint.x - bubbleWidth/2 + 30, selectedPoint.y + topOffset + bubbleHeight), 90, 90);
					bubblePath.moveTo(selectedPoint.x, selectedPoint.y);
					canvas.drawPath(bubblePath, bubbleFillPaint);	
					
					bubbleBounds.set(selectedPoint.x - bubbleWidth/2, selectedPoint.y + topOffset, selectedPoint.x + bubbleWidth/2, selectedPoint.y + topOffset + bubbleHeight);
					wikitude.setBubbleBounds(bubbleBounds);					
					canvas.drawText(selectedMarker.getTitle(), selectedPoint.x - bubbleWidth/2 + 10, selectedPoint.y + topOffset + 20, textPaint);
	
					// lines counts the text rows used. The title is row 1 and the optional weather
					// row adds one. Description rows sit at a baseline of top + 20 + 15*lines, up
					// to row 3.
					int lines = 1;
					
					if (selectedMarker.getIconSet() != null)
					{			
						final String todayText = map.getString(R.string.weather_today);
						final String nextDaysText = map.getString(R.string.weather_next_days);
						final float todayWidth = shadowTextPaint.measureText(todayText, 0, todayText.length());
						final float nextDaysWidth = shadowTextPaint.measureText(nextDaysText, 0, nextDaysText.length());
						
						canvas.drawText(todayText, selectedPoint.x - bubbleWidth/2 + 10, selectedPoint.y + topOffset + 20 + 15, shadowTextPaint);
						// Icon 0 sits after the today label; icons 1 to 4 follow the next-days
						// label, 20 px apart.
						canvas.drawBitmap(selectedMarker.getIconSet().getIcon(0), selectedPoint.x - bubbleWidth/2 + 10 + todayWidth, selectedPoint.y + topOffset + 20 + 1, null);
						canvas.drawText(nextDaysText, selectedPoint.x - bubbleWidth/2 + 25 + todayWidth, selectedPoint.y + topOffset + 20 + 15, shadowTextPaint);
						for(int i = 1; i <= 4; i++) 
						{
							canvas.drawBitmap(selectedMarker.getIconSet().getIcon(i), selectedPoint.x - bubbleWidth/2 + 10 + todayWidth + nextDaysWidth + 20*i, selectedPoint.y + topOffset + 20 + 1, null);
						}
						
						lines++;
					}
					
					// Description rows wrap at 270 px, measured from a start 10 px inside the
					// bubble's left edge.
					int maxWidth = 270;
					
					final StringTokenizer tokenizer = new StringTokenizer(selectedMarker.formatDescription(wikitude.distanceUnit), " ");
					String words = "";
					String lineText = "";
					
					// Words are gathered one at a time. If the current row plus the pending words
					// fits under maxWidth, they are appended. Otherwise the row is drawn and the
					// pending words stay in words for the next pass.
					while(tokenizer.hasMoreElements() && lines <= 3)
					{
						words += (words.equals("") ? "" : " ") + tokenizer.nextToken();
						final String lineWithWords = lineText + (lineText.equals("") ? "" : " ") + words;
						if (shadowTextPaint.measureText(lineWithWords, 0, lineWithWords.length()) < maxWidth)
						{
							lineText += (lineText.equals("") ? "" : " ") + words;
							words = "";
						}
						else
						{
							// A single word wider than the limit on an empty row is broken by
							// characters, and each full row is drawn. The remainder stays in
							// lineText.
							if (lineText.equals(""))
							{
								for(int i = 0; i < words.length(); i++)
								{
									final char nextChar = words.charAt(i);
									final String lineWithChar = lineText + nextChar;
									if (shadowTextPaint.measureText(lineWithChar, 0, lineWithChar.length()) < maxWidth)
									{
										lineText += nextChar;
									}
									else
									{
										canvas.drawText(lineText, selectedPoint.x - bubbleWidth/2 + 10, selectedPoint.y + topOffset + 20 + 15*lines, shadowTextPaint);
										lineText = "" + nextChar;
										lines++;
									}
								}
								
								words = "";
							}
							else
							{
								// On the third row the text ends with " ...", and lines becomes 4,
								// which ends the loop.
								if (lines == 3) lineText += " ...";
								canvas.drawText(lineText, selectedPoint.x - bubbleWidth/2 + 10, selectedPoint.y + topOffset + 20 + 15*lines, shadowTextPaint);
								lineText = "";
								lines++;
								//The words that did not fit are carried over to the next line
							}
						}
					}
					
					// The unfinished row plus any pending words is drawn only if a row is still
					// free.
					lineText += words;
					if (lineText != null && !lineText.equals("") && lines <= 3)
					{
						canvas.drawText(lineText, selectedPoint.x - bubbleWidth/2 + 10, selectedPoint.y + topOffset + 20 + 15*lines, shadowTextPaint);
					}
				}
			}
		}
		else if (locationPoint != null)
		{
			// When no selected marker is on screen, only the location arrow is drawn over the
			// location point.
			canvas.drawBitmap(WikitudeMap.getArrowBitmap(map), locationPoint.x - 20, locationPoint.y - 32, arrowPaint);
		}
	}

		
}
