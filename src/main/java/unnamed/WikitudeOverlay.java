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

	
	Paint bubbleShadowPaint = new Paint();
	Paint iconPaint = new Paint();
	Paint markerPaint = new Paint();

	final WikitudeMap map;
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param p_wikitude the map activity this overlay belongs to
	 */
	public WikitudeOverlay(final WikitudeMap p_wikitude)
	{
		super();
		map = p_wikitude;
		
		initPaints();
	}

	private void initPaints()
	{

		
		markerPaint.setAntiAlias(true);
		markerPaint.setARGB(255, 113, 105, 252);
		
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
	RectF bubbleBounds = new RectF();
	Paint borderPaint = new Paint();
	Paint haloPaint = new Paint(); 
	Paint accentFillPaint = new Paint();

	/**
	 * Paints the map overlay
	 */
	@Override
	public void draw(final Canvas p_canvas, final MapView p_mapView, final boolean p_shadow) 
	{
		if (p_shadow) return;
		
		initPaints();
		//Gets the global wikitude object
		final WikitudeApplication wikitude = (WikitudeApplication) map.getApplication();
		
		final ArrayList<MapMarker> points = wikitude.getPoints();
		final ArrayList<MapMarker> filteredPoints = new ArrayList<MapMarker>();
		wikitude.setVisiblePoints(filteredPoints);
		
		String unit = wikitude.distanceUnit == null || wikitude.distanceUnit.equals("Miles") ? " mi." : " km";
		
		Point locationPoint = null;
		Point locationPointScreen = new Point();
		MapMarker locationMarker = null;
		
		for(int i = points.size() - 1; i >= 0; i--)
		{
			final MapMarker m1 = points.get(i);
			final Projection pr = p_mapView.getProjection();
			final Point p1 = new Point();
			
			if (m1.isCurrentLocation())
			{
				pr.toPixels(wikitude.mapCenter, p1);
			}
			else
			{
				pr.toPixels(new GeoPoint(m1.getLatitudeE6(), m1.getLongitudeE6()), p1);
			}
			
			m1.setScreenX(p1.x);
			m1.setScreenY(p1.y);
			
			if (p1.x >= 0 && p1.x <= p_canvas.getWidth() && p1.y >= 0 && p1.y <= p_canvas.getHeight())
			{
	
				if (m1.isCurrentLocation())
				{
					locationPoint = new Point(p1.x, p1.y);
					if (wikitude.isNearAddress())
					{
						p_canvas.drawText(m1.formatDescription(wikitude.distanceUnit), 
								p1.x + 8, 
								p1.y + textPaint.getTextSize()/2 - 1, haloPaint);
						p_canvas.drawText(m1.formatDescription(wikitude.distanceUnit), 
								p1.x + 8, 
								p1.y + textPaint.getTextSize()/2 - 1, textPaint);
					}
					else
					{
						final String youAreHere = map.getString(R.string.youarehere);
						p_canvas.drawText(youAreHere, p1.x + 8, p1.y + textPaint.getTextSize()/2 - 1, haloPaint);
						p_canvas.drawText(youAreHere, p1.x + 8, p1.y + textPaint.getTextSize()/2 - 1, textPaint);
					}
					
					if (WikitudeMap.getOptionsMenu(map) != null && WikitudeMap.getOptionsMenu(map).findItem(0) != null)
					{
						WikitudeMap.getOptionsMenu(map).findItem(0).setEnabled(false);
						WikitudeMap.getOptionsMenu(map).findItem(3).setEnabled(false);
					}
				}
				else
				{
					if ("Wikipedia".equals(m1.getProvider()))
					{
						p_canvas.drawBitmap(WikitudeMap.getWikiMarker(map), (float)p1.x - 20, 
								(float)p1.y - 32, iconPaint);
					}
					else if ("Qype".equals(m1.getProvider()))
					{
						p_canvas.drawBitmap(WikitudeMap.getQypeMarker(map), (float)p1.x - 20, 
								(float)p1.y - 32, iconPaint);
					}
					else if ("Wme".equals(m1.getProvider()))
					{
						p_canvas.drawBitmap(WikitudeMap.getMeMarker(map), (float)p1.x - 20, 
								(float)p1.y - 32, iconPaint);
					}
				}
				
				filteredPoints.add(m1);
				
				if (m1 == wikitude.getSelectedPoi())
				{
					locationMarker = m1;
					locationPointScreen = p1;
				}
			}
		}
		
		if (locationMarker != null)
		{
			ArrayList<MapMarker> hiddenPoints = wikitude.getHiddenPoints();		
			if (hiddenPoints != null)
			{
				//More than 10 overlapping points are not listed around the selected point
				if (hiddenPoints.size() > 10)
				{
					Toast.makeText(map, "Too many " +
							"points of interest have been selected. " +
							"Please use the zoom function to scale up your map view.", 0).show();
					wikitude.setHiddenPoints((ArrayList<MapMarker>)null);
				}
				else
				{				
					Collections.sort(hiddenPoints);
					
					int listHeight = p_canvas.getHeight() > p_canvas.getWidth() ? 220 : 150;
					int spacing = (p_canvas.getHeight() - listHeight)/
						(hiddenPoints.size());
					spacing = spacing < 20 ? 20 : spacing;
					
					final int r = (spacing*(hiddenPoints.size() - 1))/2;
					final int yTop = locationPointScreen.y - r; 
					final int x0 = locationPointScreen.x; 
						
					//Draw a line and a label for each overlapping point
					for(int i = 0; i <= (hiddenPoints.size() - 1); i++)
					{
						final int y0 = yTop + spacing*i;
						final int x1 = x0 + (int)(Math.sqrt(r*r - (y0 - locationPointScreen.y)*(y0 - locationPointScreen.y)));
						
						final MapMarker n = (MapMarker)hiddenPoints.get(i);
						p_canvas.drawLine(n.getScreenX(), n.getScreenY(), 
								x1 - 50, y0 - textPaint.getTextSize()/2, haloPaint);
						p_canvas.drawLine(n.getScreenX(), n.getScreenY(), 
								x1 - 50, y0 - textPaint.getTextSize()/2, textPaint);
						String text = n.getTitle();
						if (n.distance > -1) text += " (" + n.distance + unit + ")";
						n.setBounds(new RectF(x1 - 50, y0 - textPaint.getTextSize() - 5, 
								(int)(x1 - 50 + textPaint.measureText(text, 0, text.length())), 
								y0 + 5));
						p_canvas.drawText(text, x1 - 50, y0, haloPaint);
						p_canvas.drawText(text, x1 - 50, y0, textPaint);
					}
				}

			}
			else
			{
				if (!locationMarker.isCurrentLocation())
				{
					p_canvas.drawText(locationMarker.getTitle(), locationPointScreen.x + 8, locationPointScreen.y + textPaint.getTextSize()/2 - 1, haloPaint);
					p_canvas.drawText(locationMarker.getTitle(), locationPointScreen.x + 8, locationPointScreen.y + textPaint.getTextSize()/2 - 1, textPaint);
						
					if (WikitudeMap.getOptionsMenu(map) != null 
							&& WikitudeMap.getOptionsMenu(map).findItem(0) != null)
					{
						WikitudeMap.getOptionsMenu(map).findItem(0).setEnabled(true);
						WikitudeMap.getOptionsMenu(map).findItem(3).setEnabled(true);
					}
				}
		
				
				if (locationPoint != null)
				{
					p_canvas.drawBitmap(WikitudeMap.getArrowBitmap(map), (float)locationPoint.x - 15.0f, (float)locationPoint.y - 25, markerPaint);
				}
				
				//The statements in the following block render the info bubble graphic
				if (wikitude.isShowDistance())
				{
					final int topOffset = 20;
					final int rightOffset = 80;
					final Path p3 = new Path();
					
					int bubbleWidth = 300;
					int bubbleHeight = 80;
					
					p3.moveTo(locationPointScreen.x, locationPointScreen.y);
					p3.lineTo(locationPointScreen.x - bubbleWidth/2 + rightOffset + 5, locationPointScreen.y + topOffset + 5);
					p3.lineTo(locationPointScreen.x + bubbleWidth/2 - 15 + 5, locationPointScreen.y + topOffset + 5);
					p3.lineTo(locationPointScreen.x + bubbleWidth/2 + 5, locationPointScreen.y + topOffset + 15 + 5);
					p3.lineTo(locationPointScreen.x + bubbleWidth/2 + 5, locationPointScreen.y + topOffset + bubbleHeight - 15 + 5);
					p3.lineTo(locationPointScreen.x + bubbleWidth/2 - 15 + 5, locationPointScreen.y + topOffset + bubbleHeight + 5);
					p3.lineTo(locationPointScreen.x - bubbleWidth/2 + 15 + 5, locationPointScreen.y + topOffset + bubbleHeight + 5);
					p3.lineTo(locationPointScreen.x - bubbleWidth/2 + 5, locationPointScreen.y + topOffset + bubbleHeight - 15 + 5);
					p3.lineTo(locationPointScreen.x - bubbleWidth/2 + 5, locationPointScreen.y + topOffset + 15 + 5);
					p3.lineTo(locationPointScreen.x - bubbleWidth/2 + 15 + 5, locationPointScreen.y + topOffset + 5);
					p3.addArc(new RectF(locationPointScreen.x - bubbleWidth/2 + 5,
										locationPointScreen.y + topOffset + 5,
										locationPointScreen.x - bubbleWidth/2 + 30 + 5,
										locationPointScreen.y + topOffset + 30 + 5), 180, 90);
					p3.addArc(new RectF(locationPointScreen.x + bubbleWidth/2 - 30 + 5,
										locationPointScreen.y + topOffset + 5,
										locationPointScreen.x + bubbleWidth/2 + 5,
										locationPointScreen.y + topOffset + 30 + 5), 270, 90);
					p3.addArc(new RectF(locationPointScreen.x + bubbleWidth/2 - 30 + 5,
										locationPointScreen.y + topOffset + bubbleHeight - 30 + 5,
										locationPointScreen.x + bubbleWidth/2 + 5,
										locationPointScreen.y + topOffset + bubbleHeight + 5), 0, 90);
					p3.addArc(new RectF(locationPointScreen.x - bubbleWidth/2 + 5,
										locationPointScreen.y + topOffset + bubbleHeight - 30 + 5,
										locationPointScreen.x - bubbleWidth/2 + 30 + 5,
										locationPointScreen.y + topOffset + bubbleHeight + 5), 90, 90);
					p3.moveTo(locationPointScreen.x, locationPointScreen.y);
					p_canvas.drawPath(p3, bubbleShadowPaint);
										
					Path p4 = new Path();
					p4.moveTo(locationPointScreen.x, locationPointScreen.y);
					p4.lineTo(locationPointScreen.x - bubbleWidth/2 + rightOffset, locationPointScreen.y + topOffset);
					p4.lineTo(locationPointScreen.x + bubbleWidth/2 - 15, locationPointScreen.y + topOffset);
					p4.lineTo(locationPointScreen.x + bubbleWidth/2, locationPointScreen.y + topOffset + 15);
					p4.lineTo(locationPointScreen.x + bubbleWidth/2, locationPointScreen.y + topOffset + bubbleHeight - 15);
					p4.lineTo(locationPointScreen.x + bubbleWidth/2 - 15, locationPointScreen.y + topOffset + bubbleHeight);
					p4.lineTo(locationPointScreen.x - bubbleWidth/2 + 15, locationPointScreen.y + topOffset + bubbleHeight);
					p4.lineTo(locationPointScreen.x - bubbleWidth/2, locationPointScreen.y + topOffset + bubbleHeight - 15);
					p4.lineTo(locationPointScreen.x - bubbleWidth/2, locationPointScreen.y + topOffset + 15);
					p4.lineTo(locationPointScreen.x - bubbleWidth/2 + 15, locationPointScreen.y + topOffset);
					p4.addArc(new RectF(locationPointScreen.x - bubbleWidth/2, locationPointScreen.y + topOffset, locationPointScreen.x - bubbleWidth/2 + 30, locationPointScreen.y + topOffset + 30), 180, 90);
					p4.addArc(new RectF(locationPointScreen.x + bubbleWidth/2 - 30, locationPointScreen.y + topOffset, locationPointScreen.x + bubbleWidth/2, locationPointScreen.y + topOffset + 30), 270, 90);
					p4.addArc(new RectF(locationPointScreen.x + bubbleWidth/2 - 30, locationPointScreen.y + topOffset + bubbleHeight - 30, locationPointScreen.x + bubbleWidth/2, locationPointScreen.y + topOffset + bubbleHeight), 0, 90);
					p4.addArc(new RectF(locationPointScreen.x - bubbleWidth/2, locationPointScreen.y + topOffset + bubbleHeight - 30, locationPointScreen.x - bubbleWidth/2 + 30, locationPointScreen.y + topOffset + bubbleHeight), 90, 90);
					p4.moveTo(locationPointScreen.x, locationPointScreen.y);
					p_canvas.drawPath(p4, bubbleFillPaint);	
					
					bubbleBounds.set(locationPointScreen.x - bubbleWidth/2, locationPointScreen.y + topOffset, locationPointScreen.x + bubbleWidth/2, locationPointScreen.y + topOffset + bubbleHeight);
					wikitude.setBubbleBounds(bubbleBounds);					
					p_canvas.drawText(locationMarker.getTitle(), locationPointScreen.x - bubbleWidth/2 + 10, locationPointScreen.y + topOffset + 20, textPaint);
	
					int lines = 1;
					
					if (locationMarker.getIconSet() != null)
					{			
						final String forecastText = map.getString(R.string.weather_today);
						final String nextText = map.getString(R.string.weather_next_days);
						final float x1 = shadowTextPaint.measureText(forecastText, 0, forecastText.length());
						final float x2 = shadowTextPaint.measureText(nextText, 0, nextText.length());
						
						p_canvas.drawText(forecastText, locationPointScreen.x - bubbleWidth/2 + 10, locationPointScreen.y + topOffset + 20 + 15, shadowTextPaint);
						p_canvas.drawBitmap(locationMarker.getIconSet().getIcon(0), locationPointScreen.x - bubbleWidth/2 + 10 + x1, locationPointScreen.y + topOffset + 20 + 1, null);
						p_canvas.drawText(nextText, locationPointScreen.x - bubbleWidth/2 + 25 + x1, locationPointScreen.y + topOffset + 20 + 15, shadowTextPaint);
						for(int i = 1; i <= 4; i++) 
						{
							p_canvas.drawBitmap(locationMarker.getIconSet().getIcon(i), locationPointScreen.x - bubbleWidth/2 + 10 + x1 + x2 + 20*i, locationPointScreen.y + topOffset + 20 + 1, null);
						}
						
						lines++;
					}
					
					int maxWidth = 270;
					
					final StringTokenizer t = new StringTokenizer(locationMarker.formatDescription(wikitude.distanceUnit), " ");
					String nextToken0 = "";
					String text1 = "";
					
					while(t.hasMoreElements() && lines <= 3)
					{
						nextToken0 += (nextToken0.equals("") ? "" : " ") + t.nextToken();
						final String testText1 = text1 + (text1.equals("") ? "" : " ") + nextToken0;
						if (shadowTextPaint.measureText(testText1, 0, testText1.length()) < maxWidth)
						{
							text1 += (text1.equals("") ? "" : " ") + nextToken0;
							nextToken0 = "";
						}
						else
						{
							if (text1.equals(""))
							{
								for(int i = 0; i < nextToken0.length(); i++)
								{
									final char nextChar0 = nextToken0.charAt(i);
									final String testText2 = text1 + nextChar0;
									if (shadowTextPaint.measureText(testText2, 0, testText2.length()) < maxWidth)
									{
										text1 += nextChar0;
									}
									else
									{
										p_canvas.drawText(text1, locationPointScreen.x - bubbleWidth/2 + 10, locationPointScreen.y + topOffset + 20 + 15*lines, shadowTextPaint);
										text1 = "" + nextChar0;
										lines++;
									}
								}
								
								nextToken0 = "";
							}
							else
							{
								if (lines == 3) text1 += " ...";
								p_canvas.drawText(text1, locationPointScreen.x - bubbleWidth/2 + 10, locationPointScreen.y + topOffset + 20 + 15*lines, shadowTextPaint);
								text1 = "";
								lines++;
								//The words that did not fit are carried over to the next line
							}
						}
					}
					
					text1 += nextToken0;
					if (text1 != null && !text1.equals("") && lines <= 3)
					{
						p_canvas.drawText(text1, locationPointScreen.x - bubbleWidth/2 + 10, locationPointScreen.y + topOffset + 20 + 15*lines, shadowTextPaint);
					}
				}
			}
		}
		else if (locationPoint != null)
		{
			p_canvas.drawBitmap(WikitudeMap.getArrowBitmap(map), (float)locationPoint.x - 20, (float)locationPoint.y - 32, markerPaint);
		}
	}

		
}
