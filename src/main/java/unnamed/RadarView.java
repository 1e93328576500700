/*
 * Turns accelerometer and magnetometer readings into pitch, roll and yaw, and draws points of
 * interest over the camera preview. onSensorChanged filters the readings into sensorBuffer, writes
 * the derived angles to the WikitudeCam fields and calls invalidate after each magnetic update
 * while the overlay runs. onDraw then turns those angles into worldMatrix, and drawMarkers uses it
 * to project every point from the application onto a fixed 480x320 bitmap. drawMarkers also fills
 * radarPositions and radarMarkers, and drawCompassRing reads them to plot dots on a compass ring.
 * All per-frame state, including app.drawnPoints, is reset at the start of onDraw, so drawMarkers
 * must run only after that reset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeCam;
import com.beltanex.wikitudepremium.WikitudeUtil;
import com.beltanex.wikitudepremium.openar.GetCurrentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the drawing surface and as the int-based SensorListener that supplies its
 * orientation.
 */
public class RadarView extends View implements SensorListener
{
	/**
	 * Magnetic vector after the inverse pitch/roll rotation; only rotX and rotY feed the heading.
	 */
	float rotX;
	float rotY;
	float rotZ;
	/**
	 * Scratch slot set by loadMarkerIcon and read right after it by drawMarkerIcon; it holds
	 * whatever the icon factory returned, which can be null.
	 */
	private Bitmap markerBitmap;
	/**
	 * Rebuilt on every drawCallout call and handed to the provider's onSelect.
	 */
	private DrawContext calloutContext;
	private Bitmap viewBitmap = null;
	private MarkerIconFactory iconLoader = null;

	/* Constants */
	final float radToDeg = (float) (180.0f / Math.PI);

	Paint orangeFill = new Paint();
	Paint grayStroke = new Paint();
	Paint redText = new Paint();
	Paint darkText = new Paint();
	Paint shadowText = new Paint();
	Paint whiteText = new Paint();
	Paint labelBackground = new Paint();
	Paint plainPaint = new Paint();
	Paint grayFill = new Paint();
	Paint thinStroke = new Paint();
	Paint crosshairPaint = new Paint();
	Paint dotPaint = new Paint();
	Paint highlightDot = new Paint();
	Paint ringPaint = new Paint();
	Paint northOutline = new Paint();
	Paint northText = new Paint();
	Paint overlayFill = new Paint();
	Paint calibrateText = new Paint();
	Paint calibrateOutline = new Paint();
	Paint backgroundFill = new Paint();
	WikitudeApplication app = null;
	WikitudeCam camera = null;
	Bitmap canvasBitmap = null;

	/**
	 * rotationMatrix is rebuilt on each magnetic reading. In vecBuffer, slots 0 to 3 are the input
	 * and slots 4 to 7 the output of Matrix.multiplyMV. Slot 3 is never written and stays 0, so
	 * any translation part of the matrix does not affect the rotated vector.
	 */
	RotationMatrix rotationHelper = new RotationMatrix();
	float[] rotationMatrix = new float[16];
	float[] vecBuffer = new float[8];
	/**
	 * Filter state that persists across callbacks: slots 0 to 2 hold the smoothed accelerometer
	 * values and slots 3 to 5 the smoothed magnetic values.
	 */
	float[] sensorBuffer = new float[6];

	/**
	 * Weight and per-sensor thresholds passed to SensorFilter.filterWithThreshold: 3 for the
	 * accelerometer and 10 for the magnetometer.
	 */
	float filterAlpha = 0.05f;
	float accelThreshold = 3.0f;
	float magneticThreshold = 10f;
	/**
	 * Filled in onDraw from the current yaw, pitch and roll, then passed to every projectGeoPoint
	 * call of that frame.
	 */
	float[] worldMatrix = new float[16];
	/**
	 * Handed to the application through setVisiblePoints as the same list object, so whatever
	 * drawMarkers adds here is what the application sees.
	 */
	ArrayList visibleMarkers=new ArrayList();
	/**
	 * Parallel lists. Index 0 holds a placeholder added in onDraw, so real entries start at 1,
	 * matching radarIndex in drawMarkers and the loops in drawCompassRing.
	 */
	ArrayList radarPositions=new ArrayList();
	ArrayList radarMarkers=new ArrayList();
	/**
	 * Screen position of the selected point, passed to the callout through DrawContext.
	 */
	int[] selectedPosition=new int[2];
	/**
	 * Output of projectGeoPoint: x, y and a third value that scan mode minimises to choose the
	 * selected point.
	 */
	int[] screenBuf=new int[3];
	Paint measurePaint=new Paint();

	RectF labelRect=new RectF();
	RectF markerRect=new RectF();
	Path linePath=new Path();
	RectF hitRect=new RectF();
	RectF clipRect=new RectF();
	
	/**
	 * The context is cast to WikitudeCam, so any other Context type throws ClassCastException
	 * here.
	 */
	public RadarView(Context context, WikitudeApplication application)
	{
		super(context);
		this.camera = (WikitudeCam) context;
		this.app = application;
		iconLoader = MarkerIconFactory.getInstance(application);
		setFocusable(true);
		gpsGreenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_green);
		gpsRedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_red);
		gpsYellowIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_yellow);
		scanIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_22x22);

		// Created once here because onDraw recycles the previous bitmap before making a new one.
		canvasBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

		orangeFill.setARGB(80, 255, 147, 9);

		grayStroke.setARGB(140, 111, 111, 111);
		grayStroke.setAntiAlias(true);
		grayStroke.setStyle(Style.STROKE);

		darkText.setARGB(255, 30, 30, 30);
		darkText.setAntiAlias(true);
		// Label text size follows app.zoomLevel, which is read only at construction time.
		darkText.setTextSize(application.zoomLevel);
		darkText.setTypeface(Typeface.create("", Typeface.BOLD));
		darkText.setTextAlign(Align.LEFT);

		// The style is set to STROKE first and to FILL last, so this paint fills the label
		// backgrounds.
		labelBackground.setARGB(245, 240, 240, 240);
		labelBackground.setUnderlineText(false);
		labelBackground.setStrikeThruText(false);
		labelBackground.setStyle(Style.STROKE);
		labelBackground.setStrokeWidth(2);
		labelBackground.setTypeface(Typeface.DEFAULT_BOLD);
		labelBackground.setStrokeJoin(Paint.Join.ROUND);
		labelBackground.setTextSize(application.zoomLevel);
		labelBackground.setStrokeCap(Paint.Cap.SQUARE);
		labelBackground.setAntiAlias(true);
		labelBackground.setTextAlign(Align.LEFT);
		labelBackground.setLinearText(false);
		labelBackground.setStyle(Style.FILL);

		redText.setARGB(255, 238, 0, 0);
		redText.setAntiAlias(true);
		redText.setTypeface(Typeface.create("", Typeface.BOLD));

		shadowText.setARGB(255, 255, 255, 255);
		shadowText.setShadowLayer(5, 1, 1, 5);
		shadowText.setAntiAlias(true);

		whiteText.setARGB(255, 255, 255, 255);
		whiteText.setAntiAlias(true);
		whiteText.setTypeface(Typeface.create("", Typeface.BOLD));

		plainPaint.setAntiAlias(true);

		grayFill.setARGB(185, 181, 181, 181);
		grayFill.setAntiAlias(true);
		
		thinStroke.setARGB(150, 223, 223, 223);
		thinStroke.setAntiAlias(true);
		thinStroke.setStyle(Style.STROKE);
		thinStroke.setTextSize(8);

		crosshairPaint.setARGB(80, 190, 190, 190);
		crosshairPaint.setAntiAlias(true);
		crosshairPaint.setStyle(Style.STROKE);

		dotPaint.setARGB(255, 100, 100, 100);
		dotPaint.setAntiAlias(true);

		highlightDot.setARGB(245, 255, 150, 5);
		highlightDot.setAntiAlias(true);

		ringPaint.setARGB(50, 223, 223, 223);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);

		northText.setARGB(255, 0, 0, 0);
		northText.setAntiAlias(true);
		northText.setTypeface(Typeface.create("", Typeface.NORMAL));
		northText.setTextSize(12);

		// Stroke width 4 gives a white halo; drawCompassRing draws with this paint before
		// northText so the black letter sits on top of it.
		northOutline.setARGB(200, 255, 255, 255);
		northOutline.setUnderlineText(false);
		northOutline.setStrikeThruText(false);
		northOutline.setStyle(Paint.Style.STROKE);
		northOutline.setStrokeWidth(4);
		northOutline.setTypeface(Typeface.MONOSPACE);
		northOutline.setStrokeJoin(Paint.Join.ROUND);
		northOutline.setStrokeCap(Paint.Cap.SQUARE);
		northOutline.setTextSize(12);
		northOutline.setAntiAlias(true);

		// drawCalibration overrides the colour to green and the size to 22 on every call, so these
		// values apply only before the first calibration prompt.
		calibrateOutline.setColor(0xFFFFFFFF);
		calibrateOutline.setUnderlineText(false);
		calibrateOutline.setStrikeThruText(false);
		calibrateOutline.setStyle(Paint.Style.STROKE);
		calibrateOutline.setStrokeWidth(4);
		calibrateOutline.setTypeface(Typeface.DEFAULT_BOLD);
		calibrateOutline.setStrokeJoin(Paint.Join.ROUND);
		calibrateOutline.setStrokeCap(Paint.Cap.SQUARE);
		calibrateOutline.setAntiAlias(true);
		calibrateOutline.setTextSize(25);

		calibrateText.setColor(0xFF000000);
		calibrateText.setAntiAlias(true);
		calibrateText.setTypeface(Typeface.create("", Typeface.BOLD));
		calibrateText.setTextSize(25);

		overlayFill.setARGB(25, 255, 255, 255);
		overlayFill.setAntiAlias(true);
		overlayFill.setStyle(Paint.Style.FILL);

		backgroundFill.setARGB(200, 255, 255, 255);
		backgroundFill.setStyle(Paint.Style.FILL);
	}

	/**
	 * Adds all values and rounds once at the end. For {3.4, 3.4} this gives round(6.8) = 7, while
	 * rounding each value first would give 6.
	 */
	private int sumRounded(float[] values)
	{
		float sum = 0.0F;
		int i = 0;
		while (i < values.length)
		{
			sum += values[i];
			i += 1;
		}
		return Math.round(sum);
	}

	/**
	 * The icon's top-left corner is the marker's screen position shifted by its icon offsets.
	 */
	private void drawMarkerIcon(Bitmap icon, Canvas canvas, MapMarker marker, Paint paint)
	{
		canvas.drawBitmap(icon, marker.getScreenX() + marker.getIconOffsets()[0], marker.getScreenY() + marker.getIconOffsets()[1], paint);
	}

	/**
	 * On a 480x320 canvas the centre is (240, 160). Each 20px tick is centred on the radius-21
	 * circle, so the left tick runs from x 209 to 229.
	 */
	private void drawCrosshair(Canvas canvas)
	{
		canvas.drawBitmap(scanIcon, canvas.getWidth() - 24, canvas.getHeight() - 200, null);
		int centreX = canvas.getWidth() / 2;
		int centreY = canvas.getHeight() / 2;
		canvas.drawCircle(centreX, centreY, 21, crosshairPaint);
		canvas.drawLine(centreX - 21 - 10, centreY, centreX - 21 + 10, centreY, crosshairPaint);
		canvas.drawLine(centreX + 21 - 10, centreY, centreX + 21 + 10, centreY, crosshairPaint);
		canvas.drawLine(centreX, centreY - 21 - 10, centreX, centreY - 21 + 10, crosshairPaint);
		canvas.drawLine(centreX, centreY + 21 - 10, centreX, centreY + 21 + 10, crosshairPaint);
	}

	/**
	 * The ring centre comes from the application. When the slider is visible, the centre moves
	 * left by the slider width minus 9, and the compass view switches to the slider layout.
	 */
	private void drawCompassRing(Canvas canvas, List points, String unit)
	{
		int centreX = app.radarCentre.x;
		int centreY = app.radarCentre.y;
		if (app.sliderVisible)
		{
			camera.compassView.setLayoutParams(camera.sliderCompassLayoutParams);
			centreX += 9 - camera.sliderBitmap.getWidth();
		}
		int radius = app.radarRadius;
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		float[] northStart = new float[3];
		// Homogeneous points with w = 1, so the 3x3 rotation about (centreX, centreY) returned by
		// createRotationMatrix can also carry the translation.
		northStart[0] = (centreX - 5);
		northStart[1] = (centreY - radius);
		northStart[2] = 1.0f;
		float[] northEnd = new float[3];
		northEnd[0] = (centreX + 5);
		northEnd[1] = (centreY - radius);
		northEnd[2] = 1.0f;
		float[] eastStart = new float[3];
		eastStart[0] = (centreX + radius);
		eastStart[1] = (centreY - 5);
		eastStart[2] = 1.0f;
		float[] eastEnd = new float[3];
		eastEnd[0] = (centreX + radius);
		eastEnd[1] = (centreY + 5);
		eastEnd[2] = 1.0f;
		float[] southStart = new float[3];
		southStart[0] = (centreX + 5);
		southStart[1] = (radius + centreY);
		southStart[2] = 1.0f;
		float[] southEnd = new float[3];
		southEnd[0] = (centreX - 5);
		southEnd[1] = (radius + centreY);
		southEnd[2] = 1.0f;
		float[] westStart = new float[3];
		westStart[0] = (centreX - radius);
		westStart[1] = (centreY + 5);
		westStart[2] = 1.0f;
		float[] westEnd = new float[3];
		westEnd[0] = (centreX - radius);
		westEnd[1] = (centreY - 5);
		westEnd[2] = 1.0f;
		// Rotates by -yaw - 90 degrees around the ring centre, so the 10px north segment at the
		// top of the ring turns against the heading.
		float[] rotation = camera.createRotationMatrix(centreX, centreY, (float) Math.toRadians(-camera.yaw - 90.0D));
		float[] rotatedStart = camera.multiplyMatrixVector(rotation, northStart);
		float[] rotatedEnd = camera.multiplyMatrixVector(rotation, northEnd);
		Path northPath = new Path();
		// Divides by w to get back to screen coordinates before truncating to int.
		northPath.moveTo((int) (rotatedStart[0] / rotatedStart[2]), (int) (rotatedStart[1] / rotatedStart[2]));
		northPath.lineTo((int) (rotatedEnd[0] / rotatedEnd[2]), (int) (rotatedEnd[1] / rotatedEnd[2]));
		canvas.drawTextOnPath("N", northPath, 0.0f, 0.0f, northOutline);
		canvas.drawTextOnPath("N", northPath, 0.0f, 0.0f, northText);
		// farthestIndex stays -1 unless drawMarkers put at least one point on the radar, so with
		// no points only the N and the distance label are drawn.
		if (farthestIndex > -1)
		{
			int[] farthestPosition = (int[]) radarPositions.get(farthestIndex);
			double farthestX = farthestPosition[0] / 1000.0D;
			double farthestY = farthestPosition[1] / 1000.0D;
			// scale so that the farthest marker lies on the ring
			double ringScale = Math.sqrt(farthestX * farthestX + farthestY * farthestY) * 1000.0D / (radius - 5);
			ArrayList hiddenPoints = app.getHiddenPoints();
			// When hidden points exist, those points get the orange highlight instead of the
			// selected index. Both loops start at 1 to skip the placeholder.
			if (hiddenPoints != null)
			{
				for (int i = 1; i < radarPositions.size(); i++)
				{
					int[] position = (int[]) radarPositions.get(i);
					if (hiddenPoints.contains(radarMarkers.get(i)))
					{
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 2.0f, highlightDot);
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 1.0f, dotPaint);
					} else
					{
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 1.0f, dotPaint);
					}
				}
			} else
			{
				for (int i = 1; i < radarPositions.size(); i++)
				{
					int[] position = (int[]) radarPositions.get(i);
					if (i == selectedIndex)
					{
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 2.0f, highlightDot);
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 1.0f, dotPaint);
					} else
					{
						canvas.drawCircle((float) (centreX + position[0] / ringScale), (float) (centreY + position[1] / ringScale), 1.0f, dotPaint);
					}
				}
			}
		}
		// Equals maxDistance * distancePercent / 100 with one decimal. Example: 12.34 / 10 * 50 =
		// 61.7, which rounds to 62 and becomes "6.2 km". It is centred horizontally 7px above the
		// bottom of the ring.
		String distanceLabel = Math.round(app.maxDistance / 10.0D * app.distancePercent) / 10.0D + unit;
		canvas.drawText(distanceLabel, centreX - grayFill.measureText(distanceLabel, 0, distanceLabel.length()) / 2.0F, centreY + radius - 7.0F, grayFill);
	}

	/**
	 * Does nothing unless distance display is on. The drawing itself is left to onSelect of the
	 * object that ProviderFactory creates for the marker.
	 */
	private void drawCallout(Canvas canvas, MapMarker marker)
	{
		if ((marker != null) && (canvas != null) && (this.app.isShowDistance()))
		{
			calloutContext = new DrawContext();
			calloutContext.setCanvas(canvas);
			calloutContext.setMarker(marker);
			calloutContext.setPosition(selectedPosition);
			calloutContext.setApplication(app);
			
			ProviderFactory.getInstance().createFor(marker).onSelect(calloutContext);
		}
	}

	/**
	 * Shortens the title to its first word, and ". " is first joined to "." so that "St. Mary
	 * Church" becomes "St.Mary". Words longer than 15 characters keep 12 and get "...", so a
	 * 16-character word ends up 15 characters long. A null title draws nothing.
	 */
	private void drawMarkerLabel(Canvas canvas, MapMarker marker, Paint textPaint, Paint backgroundPaint)
	{		
		String label = marker.getTitle();
		if ((label != null) && (label.contains(". ")))
			label = label.replace(". ", ".");
		if (label != null)
		{
			if (label.contains(" "))
				label = label.substring(0, label.indexOf(" "));

			if (label != null)
			{
				if (label.length() > 12 + "...".length())
				{
					label = label.substring(0, 12);
					label = label + "...";
				}
			}

			float[] widths = new float[label.length()];
			Rect bounds = new Rect();

			// getTextWidths fills widths and returns the count, which is used as the end index for
			// the bounds.
			textPaint.getTextBounds(label, 0, textPaint.getTextWidths(label, widths), bounds);

            // The background runs from 1px left of the text to 2px past its summed glyph width,
            // and from one text size above the baseline to 2px below it.
            RectF r = new RectF(marker.getScreenX() + marker.getLabelOffsets()[0] - 1 , (marker.getScreenY() + marker.getLabelOffsets()[1]) - textPaint.getTextSize(), marker.getScreenX() + sumRounded(widths) + marker.getLabelOffsets()[0] + 2, marker.getScreenY() + marker.getLabelOffsets()[1] + 2);
            canvas.drawRect(r, backgroundPaint);
            canvas.drawText(label, marker.getScreenX() + marker.getLabelOffsets()[0], marker.getScreenY() + marker.getLabelOffsets()[1], textPaint);
		}
	}

	/**
	 * Walks the points from last to first. It clears each point's position and selected flag,
	 * projects it, and sorts it into off-limit, radar-only or drawn. Ordinary icons are drawn
	 * inside the loop, and the selected one is drawn after the loop so it lands on top.
	 */
	private void drawMarkers(MapMarker selectedMarker, List points, Canvas canvas, boolean useNetwork)
	{
		int count = points.size();
		
		Paint iconPaint = new Paint();

		iconPaint.setARGB(255, 255, 255, 255);
		GeoPoint userLocation = app.getMapCenter();
		double userAltitude = app.getAltitude();
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Path p = new Path();
		int startX=10;
		p.moveTo(startX, 0.0f);
		p.cubicTo(startX+90, -50.0f, startX+190, 50.0f, startX+290, 0.0f);
		int radarIndex = 1;
		for (int j = count - 1; j >= 0; j--)
		{
			MapMarker marker = (MapMarker) points.get(j);
			int[] radarPosition = marker.radarPosition;
			marker.position = null;
			marker.selected = false;
			// Entries titled as the current location are neither projected, placed on the radar
			// nor drawn.
			if (!marker.getTitle().equals("Current Location") && !marker.getTitle().equals("CurrentLocation"))
			{
				double distance = marker.getDistance();
				// With a network fix the altitude is forced to 0. When the unit is km, the
				// distance is divided by 1.609344, the number of kilometres per mile, before it is
				// passed on.
				boolean visible = camera.projectGeoPoint(width, height, marker.getLatitudeE6(), marker.getLongitudeE6(), (useNetwork ? 0 : marker.getAltitude()), screenBuf, app.isShowRadar(), Math.toRadians(-camera.yaw - 90.0D), radarPosition, worldMatrix, userLocation, userAltitude, getDistanceUnit().equals(" km") ? distance / 1.609344 : distance, marker);
				
				if (!visible)
				{
					// A locked selection is released as soon as its point leaves the view.
					if (app.isSelectionLocked() && app.getSelectedPoi() == marker)
						app.setSelectionLocked(false);

					// The cutoff is maxDistance * distancePercent / 100; for example, 10 and 40
					// give 4, so a point at 5 is only logged. A maxDistance of -1 means no cutoff
					// yet.
					if (app.maxDistance > -1.0D && distance > app.maxDistance * 0.01D * app.distancePercent)
					{
						Log.d("ACCELEROMETER", app.maxDistance + ", " + distance + ", " + app.maxDistance * 0.01D * app.distancePercent);
					} else
					{
						// radarIndex starts at 1 to match the placeholder at index 0, so it always
						// equals the list index of the entry just added.
						radarPositions.add(radarPosition);
						radarMarkers.add(marker);
						if (distance > farthestDistance)
						{
							farthestIndex = radarIndex;
							farthestDistance = distance;
						}
						if (app.getSelectedPoi() == marker)
							selectedIndex = radarIndex;
						radarIndex += 1;
					}
				} else if (app.maxDistance > -1.0D && distance > app.maxDistance * 0.01D * app.distancePercent)
				{
					Log.d("ACCELEROMETER", app.maxDistance + ", " + distance + ", " + app.maxDistance / 100.0D * app.distancePercent);
				} else
				{
					radarPositions.add(radarPosition);
					radarMarkers.add(marker);
					if (distance > farthestDistance)
					{
						farthestIndex = radarIndex;
						farthestDistance = distance;
					}
					if (app.getSelectedPoi() == marker)
						selectedIndex = radarIndex;
					radarIndex += 1;

					visibleMarkers.add(marker);
					// Only points left of the toolbar's edge, measured from the view width, are
					// selected or drawn.
					marker.setScreenX(screenBuf[0]);
					marker.setScreenY(screenBuf[1]);
					if (marker.getScreenX() < getWidth() - this.camera.toolbarBitmap.getWidth())
					{
						// In unlocked scan mode the point with the smallest screenBuf[2] wins.
						// Because onDraw resets nearestCentreDistance each frame, the choice is
						// made again on every redraw, and radarIndex - 1 is this point's radar
						// entry.
						if ((!app.isSelectionLocked()) && (app.isScanMode()))
						{
							app.setHiddenPoints(null);
							if (screenBuf[2] < nearestCentreDistance)
							{
								nearestCentreDistance = screenBuf[2];
								selectedPosition[0] = screenBuf[0];
								selectedPosition[1] = screenBuf[1];
								app.setSelectedPoi(marker);
								selectedIndex = radarIndex - 1;
								selectedMarker=marker;
							}
						} else if (app.getSelectedPoi() == marker)
						{
							selectedPosition[0] = screenBuf[0];
							selectedPosition[1] = screenBuf[1];
							selectedMarker=marker;
						}
						// level adjusted by distance; the result is not used
						int level = app.detailLevel;
						switch ((int) distance)
						{
						case 0:
							break;
						case 1:
						case 2:
							level -= 1;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							level -= 2;
							break;
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
							level -= 3;
							break;
						default:
							level -= 4;
						}
						// Recording the point here is what lets hasSelectedMarker accept the
						// selection later in this call.
						app.drawnPoints.add(marker);
						// The selected point is skipped here so it can be drawn last, above the
						// others.
						if (app.getSelectedPoi() != marker)
						{										
							loadMarkerIcon(marker);
							if (markerBitmap != null)
							{
								drawMarkerIcon(markerBitmap, canvas, marker, iconPaint);
								if ((!app.isOpenARMode()) || (app.isDrawMarkerSubText()))
									drawMarkerLabel(canvas, marker, darkText, labelBackground);
							}
						}else{
							app.setSelectedPoi(marker);
						}
					}
				}
			}
		}
		// draw selected marker
        if(selectedMarker!=null&&hasSelectedMarker()&&app.getSelectedPoi()!=null){        	
            MapMarker selectedPoi = app.getSelectedPoi();
            loadMarkerIcon(selectedPoi);
            drawMarkerIcon(markerBitmap, canvas, selectedPoi, iconPaint);
            if(app.isShowDistance())
                drawCallout(canvas, selectedMarker);
            if(!app.isShowDistance() && (!app.isOpenARMode() || app.isDrawMarkerSubText()))
                drawMarkerLabel(canvas, selectedMarker, darkText, labelBackground);
        }
	}

	private Bitmap gpsGreenIcon, gpsRedIcon, gpsYellowIcon, scanIcon;

	/**
	 * Leaves the GPS button alone while the slider is touched. For a non-GPS provider, the hint
	 * text depends on whether the system setting lists gps, and the icon follows locationQuality:
	 * 2 is green, 1 is yellow and anything else is red. For GPS, anything but 2 is red. Any
	 * exception is caught and ignored, so this call never stops onDraw.
	 */
	private void updateGpsStatus()
	{
		try
		{
			if (!camera.sliderTouched)
			{
				if (!"gps".equals(app.getLocationProvider()))
				{
					String allowedProviders = Settings.System.getString(camera.getContentResolver(), "location_providers_allowed");
					String hint;
					if (allowedProviders != null && allowedProviders.indexOf("gps") > -1)
					{
						hint = camera.getString(R.string.trying_to_get_gps_signal_short);
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = hint;
					} else
					{
						hint = camera.getString(R.string.to_improve_switch_on_gps);
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = hint;
					}
					if (app.locationQuality == 2)
					{
						this.camera.gpsButton.setImageBitmap(this.gpsGreenIcon);
						this.app.gpsStatusText =  ("NW POS. "+this.app.locationQualityText.toUpperCase()+". "+hint);
					} else if (app.locationQuality == 1)
					{
						camera.gpsButton.setImageBitmap(gpsYellowIcon);
						app.gpsStatusText = ("NW POS. " + app.locationQualityText.toUpperCase() + ". " + hint);
					} else
					{
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = ("NW POS. " + app.locationQualityText.toUpperCase() + ". " + hint);
					}
				} else if (app.locationQuality != 2)
				{
					camera.gpsButton.setImageBitmap(this.gpsRedIcon);
					app.gpsStatusText = ("GPS " + app.locationQualityText.toUpperCase() + ".");
				} else
				{
					camera.gpsButton.setImageBitmap(this.gpsGreenIcon);
					this.app.gpsStatusText = ("GPS " + this.app.locationQualityText.toUpperCase() + ". ");
				}
			}
		}
		catch (Exception e)
		{
		}	
	}

	/**
	 * Centres four lines horizontally at y 170, 200, 230 and 260. Each line is drawn twice, first
	 * with the green outline and then with the black fill, and both sizes are reset to 22 on every
	 * call.
	 */
	private void drawCalibration(Canvas canvas)
	{
		int canvasWidth = canvas.getWidth();
		this.calibrateOutline.setTextSize(22.0F);
		this.calibrateOutline.setColor(Color.GREEN);
		this.calibrateText.setTextSize(22.0F);
		String line1 = this.camera.getString(R.string.calibrate_textA);
		String line2 = this.camera.getString(R.string.calibrate_textB);
		String line3 = this.camera.getString(R.string.calibrate_textC);
		String line4 = this.camera.getString(R.string.calibrate_textD);
		int lineWidth1 = (int) this.calibrateOutline.measureText(line1, 0, line1.length());
		int lineWidth2 = (int) this.calibrateOutline.measureText(line2, 0, line2.length());
		int lineWidth3 = (int) this.calibrateOutline.measureText(line3, 0, line3.length());
		int lineWidth4 = (int) this.calibrateOutline.measureText(line4, 0, line4.length());
		canvas.drawText(line1, (canvasWidth - lineWidth1) / 2, 170.0F, this.calibrateOutline);
		canvas.drawText(line1, (canvasWidth - lineWidth1) / 2, 170.0F, this.calibrateText);
		canvas.drawText(line2, (canvasWidth - lineWidth2) / 2, 200.0F, this.calibrateOutline);
		canvas.drawText(line2, (canvasWidth - lineWidth2) / 2, 200.0F, this.calibrateText);
		canvas.drawText(line3, (canvasWidth - lineWidth3) / 2, 230.0F, this.calibrateOutline);
		canvas.drawText(line3, (canvasWidth - lineWidth3) / 2, 230.0F, this.calibrateText);
		canvas.drawText(line4, (canvasWidth - lineWidth4) / 2, 260.0F, this.calibrateOutline);
		canvas.drawText(line4, (canvasWidth - lineWidth4) / 2, 260.0F, this.calibrateText);
	}

	private void loadMarkerIcon(MapMarker marker)
	{
		this.markerBitmap = this.iconLoader.getIconFor(marker);
	}

	private String getDistanceUnit()
	{
		// Returns " km" unless the unit is null or exactly "Miles", which both give " mi.".
		return (this.app.distanceUnit != null) && (!this.app.distanceUnit.equals("Miles")) ? " km" : " mi.";
	}

	/**
	 * A selection counts only if drawMarkers drew that point in the current frame.
	 */
	public boolean hasSelectedMarker()
	{
		return isInMarkerList(this.app.selectedPoi);
	}

	protected boolean isInMarkerList(MapMarker marker)
	{
		return (marker != null) && (this.app.drawnPoints != null) && (this.app.drawnPoints.size() > 0) && (this.app.drawnPoints.contains(marker));
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy)
	{
		// Only the magnetometer's accuracy is kept; onDraw shows the calibration text whenever it
		// is neither HIGH nor MEDIUM.
		if (sensor != SensorManager.SENSOR_MAGNETIC_FIELD)
			return;
		this.camera.compassAccuracy = accuracy;
	}

	/**
	 * Per-frame bookkeeping written by drawMarkers and reset at the start of each onDraw.
	 */
	private int nearestCentreDistance = Integer.MAX_VALUE;
	private double farthestDistance = -1.0D;
	private int farthestIndex = -1;
	private int selectedIndex = 0;
	private final int modeGps = 1;
	private final int modeNetwork = 2;
	private final int modeNone = 3;	

	@Override
	protected void onDraw(Canvas canvas)
	{
		// A fresh 480x320 bitmap is made every frame whatever the view size, so markers are
		// projected against 480x320.
		canvasBitmap.recycle();
		canvasBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas overlayCanvas = new Canvas(canvasBitmap);
		app.drawnPoints = new ArrayList();
		int width = overlayCanvas.getWidth();
		int height = overlayCanvas.getHeight();
		// Builds worldMatrix from the latest sensor angles before any point is projected.
		rotationHelper.applyRotation(worldMatrix, 0, (float) camera.yaw, (float) camera.pitch, (float) camera.roll);
		app.setBubbleBounds(null);

		if (this.app.isScanMode()){
			drawCrosshair(overlayCanvas);
		}
		boolean useNetwork = !"gps".equals(this.app.getLocationProvider());
		updateGpsStatus();
		
		if ((this.camera.compassAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) && (this.camera.compassAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM))
			drawCalibration(overlayCanvas);
	
		List points = app.getPoints();
		this.visibleMarkers.clear();
		this.app.setVisiblePoints(this.visibleMarkers);
		this.nearestCentreDistance = Integer.MAX_VALUE;
		this.radarPositions.clear();
		this.radarMarkers.clear();
		this.farthestDistance = -1.0D;
		this.farthestIndex = -1;
		this.selectedIndex = 0;
		// Placeholder entry that keeps real radar entries from index 1 onward.
		this.radarPositions.add(new int[3]);
		this.radarMarkers.add(null);
			
		drawMarkers(null, points, overlayCanvas, useNetwork);
		if ((this.camera.sliderTouched) && (this.app.maxDistance > -1.0D))
		{
			this.calibrateOutline.setTextSize(20.0F);
			this.calibrateText.setTextSize(20.0F);
		}
		// On the first frame the cutoff is set to the farthest radar distance; if nothing reached
		// the radar it stays -1 and no cutoff applies.
		if (this.app.maxDistance == -1.0D)
			this.app.maxDistance = this.farthestDistance;
		if (this.app.isShowRadar())
		{
			// The ring goes straight onto the view canvas, and the overlay bitmap drawn below is
			// laid over it.
			drawCompassRing(canvas, points, getDistanceUnit());
		}
		// Uses the same one-decimal formula as the ring's distance label.
		this.camera.sliderView.setLabels(Math.round(this.app.maxDistance / 10.0D * this.app.distancePercent) / 10.0D + "", getDistanceUnit());
		canvas.drawBitmap(this.canvasBitmap, 0.0f, 0.0f, null);
		
		// The hint is shown once, on the first frame that draws more than 5 points.
		if ((this.app.showMarkersHint) && (this.app.drawnPoints != null) && (this.app.drawnPoints.size() > 5))
		{
			this.app.showMarkersHint = false;
			Toast.makeText(this.camera, this.camera.getString(R.string.toast_use_tracking_ball_markers), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSensorChanged(int sensor, float[] values)
	{
        // Only this method synchronizes on the view; the accelerometer branch updates pitch and
        // roll and the magnetic branch updates yaw.
        synchronized (this) {
            if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
                SensorFilter.filterWithThreshold(filterAlpha, sensorBuffer, 0, values, SensorManager.RAW_DATA_INDEX, 3, accelThreshold);
                camera.gravityX = sensorBuffer[0];
                camera.gravityY = sensorBuffer[1];
                camera.gravityZ = sensorBuffer[2];
                // Pitch is atan2(y, sqrt(x² + z²)) and roll is atan2(x, -z). Gravity (0, 0, -9.81)
                // gives 0 and 0, and (0, 9.81, 0) gives a pitch of 90.
                double g = Math.sqrt((camera.gravityX * camera.gravityX) + (camera.gravityZ * camera.gravityZ));
                camera.pitch = (float) Math.toDegrees(Math.atan2(camera.gravityY, g));
                camera.roll = (float) Math.toDegrees(Math.atan2(camera.gravityX, -camera.gravityZ));
                return;
            } else if (sensor == SensorManager.SENSOR_ORIENTATION) {
                return;
            } else if (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) {
                SensorFilter.filterWithThreshold(filterAlpha, sensorBuffer, 3, values, SensorManager.RAW_DATA_INDEX, 3, magneticThreshold);
                camera.magneticX = sensorBuffer[3];
                camera.magneticY = sensorBuffer[4];
                // Z is negated, and the swap option rotates x and y instead, so the axes match
                // those used for the accelerometer.
                camera.magneticZ = -sensorBuffer[5];
                if (camera.swapMagnetometerAxes) {
                    camera.magneticX = sensorBuffer[4];
                    camera.magneticY = -sensorBuffer[3];
                    camera.magneticZ = sensorBuffer[5];
                }
                // Undoes pitch and roll so the heading comes from the horizontal part of the
                // field.
                rotationHelper.applyInverseRotation(rotationMatrix, 0, 0.0f, (float) camera.pitch, (float) camera.roll);
                vecBuffer[0] = camera.magneticX;
                vecBuffer[1] = camera.magneticY;
                vecBuffer[2] = camera.magneticZ;
                Matrix.multiplyMV(vecBuffer, 4, rotationMatrix, 0, vecBuffer, 0);
                rotX = vecBuffer[4];
                rotY = vecBuffer[5];
                rotZ = vecBuffer[6];
                // Heading is atan2(x, y) in degrees plus 180. Example: rotX 0 and rotY 1 give 180,
                // and with a declination of 2 the yaw is -178, which wraps to 182.
                double heading = Math.toDegrees(Math.atan2(rotX, rotY)) + 180.0d;
                camera.yaw = -heading + GetCurrentLocation.magneticDeclination;
                // One wrap each way brings yaw back into the range 0 to 360.
                if (camera.yaw >= 360.0d) {
                    camera.yaw -= 360.0d;
                }
                if (camera.yaw < 0.0d) {
                    camera.yaw += 360.0d;
                }
                // A redraw is requested only from magnetic updates and only while the overlay
                // runs.
                if (app.isOverlayRunning()) {
                    invalidate();
                }
            }
        }
    }
}
