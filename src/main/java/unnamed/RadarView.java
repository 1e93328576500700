package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorListener;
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

public class RadarView extends View implements SensorListener
{
	float rotX;
	float rotY;
	float rotZ;
	private Bitmap markerBitmap;
	private DrawContext ballRenderer;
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
	Paint lightStroke = new Paint();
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
	Paint calibrateShadow = new Paint();
	Paint calibrateText = new Paint();
	Paint backgroundFill = new Paint();
	WikitudeApplication app = null;
	WikitudeCam camera = null;
	Bitmap canvasBitmap = null;

	RotationMatrix rotationHelper = new RotationMatrix();
	float[] rotationMatrix = new float[16];
	float[] vecBuffer = new float[32 / 4];
	float[] sensorBuffer = new float[24 / 4];

	float filterAlpha = 0.05f;
	float compassSmoothing = 3.0f;
	float accelSmoothing = 10f;
	float[] worldMatrix = new float[64 / 4];
	ArrayList visibleMarkers=new ArrayList();
	ArrayList screenPositions=new ArrayList();
	ArrayList pendingMarkers=new ArrayList();
	int[] tapPosition=new int[2];
	int[] screenBuf=new int[3];
	Paint measurePaint=new Paint();

	RectF labelRect=new RectF();
	RectF markerRect=new RectF();
	Path linePath=new Path();
	RectF hitRect=new RectF();
	RectF clipRect=new RectF();
	
	public RadarView(Context arg0, WikitudeApplication arg1)
	{
		super(arg0);
		this.camera = (WikitudeCam) arg0;
		this.app = arg1;
		iconLoader = MarkerIconFactory.getInstance(arg1);
		setFocusable(true);
		gpsGreenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_green);
		gpsRedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_red);
		gpsYellowIcon = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_yellow);
		scanIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_22x22);

		canvasBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

		orangeFill.setARGB(80, 255, 147, 9);

		grayStroke.setARGB(140, 111, 111, 111);
		grayStroke.setAntiAlias(true);
		grayStroke.setStyle(Style.STROKE);

		darkText.setARGB(255, 30, 30, 30);
		darkText.setAntiAlias(true);
		darkText.setTextSize(arg1.zoomLevel);
		darkText.setTypeface(Typeface.create("", Typeface.BOLD));
		darkText.setTextAlign(Align.LEFT);

		lightStroke.setARGB(245, 240, 240, 240);
		lightStroke.setUnderlineText(false);
		lightStroke.setStrikeThruText(false);
		lightStroke.setStyle(Style.STROKE);
		lightStroke.setStrokeWidth(2);
		lightStroke.setTypeface(Typeface.DEFAULT_BOLD);
		lightStroke.setStrokeJoin(Paint.Join.ROUND);
		lightStroke.setTextSize(arg1.zoomLevel);
		lightStroke.setStrokeCap(Paint.Cap.SQUARE);
		lightStroke.setAntiAlias(true);
		lightStroke.setTextAlign(Align.LEFT);
		lightStroke.setLinearText(false);
		lightStroke.setStyle(Style.FILL);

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

		calibrateText.setColor(0xFFFFFFFF);
		calibrateText.setUnderlineText(false);
		calibrateText.setStrikeThruText(false);
		calibrateText.setStyle(Paint.Style.STROKE);
		calibrateText.setStrokeWidth(4);
		calibrateText.setTypeface(Typeface.DEFAULT_BOLD);
		calibrateText.setStrokeJoin(Paint.Join.ROUND);
		calibrateText.setStrokeCap(Paint.Cap.SQUARE);
		calibrateText.setAntiAlias(true);
		calibrateText.setTextSize(25);

		calibrateShadow.setColor(0xFF000000);
		calibrateShadow.setAntiAlias(true);
		calibrateShadow.setTypeface(Typeface.create("", Typeface.BOLD));
		calibrateShadow.setTextSize(25);

		overlayFill.setARGB(25, 255, 255, 255);
		overlayFill.setAntiAlias(true);
		overlayFill.setStyle(Paint.Style.FILL);

		backgroundFill.setARGB(200, 255, 255, 255);
		backgroundFill.setStyle(Paint.Style.FILL);
	}

	private int sumRounded(float[] arg0)
	{
		float localFloat = 0.0F;
		int i = 0;
		while (i < arg0.length)
		{
			localFloat += arg0[i];
			i += 1;
		}
		return Math.round(localFloat);
	}

	private void drawMarkerIcon(Bitmap arg0, Canvas arg1, MapMarker arg2, Paint arg3)
	{
		arg1.drawBitmap(arg0, arg2.getScreenX() + arg2.getIconOffsets()[0], arg2.getScreenY() + arg2.getIconOffsets()[1], arg3);
	}

	private void drawCrosshair(Canvas arg1)
	{
		arg1.drawBitmap(scanIcon, arg1.getWidth() - 24, arg1.getHeight() - 200, null);
		int i = arg1.getWidth() / 2;
		int j = arg1.getHeight() / 2;
		arg1.drawCircle(i, j, 21, crosshairPaint);
		arg1.drawLine(i - 21 - 10, j, i - 21 + 10, j, crosshairPaint);
		arg1.drawLine(i + 21 - 10, j, i + 21 + 10, j, crosshairPaint);
		arg1.drawLine(i, j - 21 - 10, i, j - 21 + 10, crosshairPaint);
		arg1.drawLine(i, j + 21 - 10, i, j + 21 + 10, crosshairPaint);
	}

	private void drawCompassRing(Canvas arg1, List arg2, String arg3)
	{
		int i = app.radarCentre.x;
		int j = app.radarCentre.y;
		if (app.sliderVisible == true)
		{
			camera.compassView.setLayoutParams(camera.sliderCompassLayoutParams);
			int k = camera.sliderBitmap.getWidth();
			int m = 9 - k;
			i += m;
		}
		int n = app.radarRadius;
		Paint localPaint = new Paint();
		localPaint.setARGB(255, 255, 255, 255);
		float[] arrayOfFloat = new float[3];
		arrayOfFloat[0] = (i - 5);
		arrayOfFloat[1] = (j - n);
		arrayOfFloat[2] = 1.0f;
		float[] arrayOfFloat2 = new float[3];
		arrayOfFloat2[0] = (i + 5);
		arrayOfFloat2[1] = (j - n);
		arrayOfFloat2[2] = 1.0f;
		float[] arrayOfFloat3 = new float[3];
		arrayOfFloat3[0] = (i + n);
		arrayOfFloat3[1] = (j - 5);
		arrayOfFloat3[2] = 1.0f;
		float[] arrayOfFloat4 = new float[3];
		arrayOfFloat4[0] = (i + n);
		arrayOfFloat4[1] = (j + 5);
		arrayOfFloat4[2] = 1.0f;
		float[] arrayOfFloat5 = new float[3];
		arrayOfFloat5[0] = (i + 5);
		arrayOfFloat5[1] = (n + j);
		arrayOfFloat5[2] = 1.0f;
		float[] arrayOfFloat6 = new float[3];
		arrayOfFloat6[0] = (i - 5);
		arrayOfFloat6[1] = (n + j);
		arrayOfFloat6[2] = 1.0f;
		float[] arrayOfFloat7 = new float[3];
		arrayOfFloat7[0] = (i - n);
		arrayOfFloat7[1] = (j + 5);
		arrayOfFloat7[2] = 1.0f;
		float[] arrayOfFloat8 = new float[3];
		arrayOfFloat8[0] = (i - n);
		arrayOfFloat8[1] = (j - 5);
		arrayOfFloat8[2] = 1.0f;
		float[] localObject = camera.createRotationMatrix(i, j, (float) Math.toRadians(-camera.yaw - 90.0D));
		float[] arrayOfFloat9 = camera.multiplyMatrixVector(localObject, arrayOfFloat);
		float[] arrayOfFloat10 = camera.multiplyMatrixVector(localObject, arrayOfFloat2);
		Path localPath = new Path();
		localPath.moveTo((int) (arrayOfFloat9[0] / arrayOfFloat9[2]), (int) (arrayOfFloat9[1] / arrayOfFloat9[2]));
		localPath.lineTo((int) (arrayOfFloat10[0] / arrayOfFloat10[2]), (int) (arrayOfFloat10[1] / arrayOfFloat10[2]));
		arg1.drawTextOnPath("N", localPath, 0.0f, 0.0f, northOutline);
		arg1.drawTextOnPath("N", localPath, 0.0f, 0.0f, northText);
		if (bestIndex > -1)
		{
			int[] arrayOfInt = (int[]) screenPositions.get(bestIndex);
			double d1 = arrayOfInt[0] / 1000.0D;
			double d2 = arrayOfInt[1] / 1000.0D;
			// scale so that the farthest marker lies on the ring
			double d3 = Math.sqrt(d1 * d1 + d2 * d2) * 1000.0D / (n - 5);
			ArrayList localArrayList = app.getHiddenPoints();
			if (localArrayList != null)
			{
				for (int i1 = 1; i1 < screenPositions.size(); i1++)
				{
					int[] arrayOfInt2 = (int[]) screenPositions.get(i1);
					if (localArrayList.contains((MapMarker) pendingMarkers.get(i1)))
					{
						arg1.drawCircle((float) (i + arrayOfInt2[0] / d3), (float) (j + arrayOfInt2[1] / d3), 2.0f, highlightDot);
						arg1.drawCircle((float) (i + arrayOfInt2[0] / d3), (float) (j + arrayOfInt2[1] / d3), 1.0f, dotPaint);
					} else
					{
						arg1.drawCircle((float) (i + arrayOfInt2[0] / d3), (float) (j + arrayOfInt2[1] / d3), 1.0f, dotPaint);
					}
				}
			} else
			{
				for (int i2 = 1; i2 < screenPositions.size(); i2++)
				{
					int[] arrayOfInt1 = (int[]) screenPositions.get(i2);
					if (i2 == selectedIndex)
					{
						arg1.drawCircle((float) (i + arrayOfInt1[0] / d3), (float) (j + arrayOfInt1[1] / d3), 2.0f, highlightDot);
						arg1.drawCircle((float) (i + arrayOfInt1[0] / d3), (float) (j + arrayOfInt1[1] / d3), 1.0f, dotPaint);
					} else
					{
						arg1.drawCircle((float) (i + arrayOfInt1[0] / d3), (float) (j + arrayOfInt1[1] / d3), 1.0f, dotPaint);
					}
				}
			}
		}
		String str = Math.round(app.maxDistance / 10.0D * app.distancePercent) / 10.0D + arg3;
		arg1.drawText(str, i - grayFill.measureText(str, 0, str.length()) / 2.0F, (float) j + n - 7.0F, grayFill);
	}

	private void drawTrackingBall(Canvas arg0, MapMarker arg1)
	{
		if ((arg1 != null) && (arg0 != null) && (this.app.isShowDistance()))
		{
			ballRenderer = new DrawContext();
			ballRenderer.setCanvas(arg0);
			ballRenderer.setRenderer(arg1);
			ballRenderer.setPixels(tapPosition);
			ballRenderer.setApplication(app);
			
			ProviderFactory.getInstance().createFor(arg1).onSelect(ballRenderer);
		}
	}

	private void drawMarkerLabel(Canvas arg1, MapMarker arg2, Paint arg3, Paint arg4)
	{		
		String str = arg2.getTitle();
		if ((str != null) && (str.contains(". ")))
			str = str.replace(". ", ".");
		if (str != null)
		{
			if (str.contains(" "))
				str = str.substring(0, str.indexOf(" "));

			if (str != null)
			{
				if (str.length() > 12 + "...".length())
				{
					str = str.substring(0, 12);
					str = str + "...";
				}
			}

			float[] arrayOfFloat = new float[str.length()];
			Rect localRect = new Rect();

			arg3.getTextBounds(str, 0, arg3.getTextWidths(str, arrayOfFloat), localRect);

            RectF r = new RectF(arg2.getScreenX() + arg2.getLabelOffsets()[0] - 1 , (arg2.getScreenY() + arg2.getLabelOffsets()[1]) - arg3.getTextSize(), arg2.getScreenX() + sumRounded(arrayOfFloat) + arg2.getLabelOffsets()[0] + 2, arg2.getScreenY() + arg2.getLabelOffsets()[1] + 2);
            arg1.drawRect(r, arg4);
            arg1.drawText(str, arg2.getScreenX() + arg2.getLabelOffsets()[0], arg2.getScreenY() + arg2.getLabelOffsets()[1], arg3);
		}
	}

	private void drawMarkers(MapMarker arg0, List arg1, Canvas arg2, boolean arg0a)
	{
		MapMarker selectedMarker = arg0;
		int i = arg1.size();
		
		Paint localPaint = new Paint();

		localPaint.setARGB(255, 255, 255, 255);
		GeoPoint localGeoPoint = app.getMapCenter();
		double d1 = app.getAltitude();
		
		int k = arg2.getWidth();
		int m = arg2.getHeight();
		Path p = new Path();
		int x1=10;
		p.moveTo(x1, 0.0f);
		p.cubicTo(x1+90, -50.0f, x1+190, 50.0f, x1+290, 0.0f);
		int n = 1;
		for (int j = i - 1; j >= 0; j--)
		{
			MapMarker marker = (MapMarker) arg1.get(j);
			int[] arrayOfInt = marker.iconSizes;
			marker.position = null;
			marker.selected = false;
			if (!marker.getTitle().equals("Current Location") && !marker.getTitle().equals("CurrentLocation"))
			{
				double d2 = marker.getDistance();
				boolean bool = camera.projectGeoPoint(k, m, marker.getLatitudeE6(), marker.getLongitudeE6(), (arg0a == true ? 0 : marker.getAltitude()), screenBuf, app.isShowRadar(), Math.toRadians(-camera.yaw - 90.0D), arrayOfInt, worldMatrix, localGeoPoint, d1, getDistanceUnit().equals(" km") ? d2 / 1.609344 : d2, marker);
				
				if (!bool)
				{
					if (app.isSelectionLocked() && app.getSelectedPoi() == marker)
						app.setSelectionLocked(false);

					if (app.maxDistance > -1.0D && d2 > app.maxDistance * 0.01D * app.distancePercent)
					{
						Log.d("ACCELEROMETER", app.maxDistance + ", " + d2 + ", " + app.maxDistance * 0.01D * app.distancePercent);
					} else
					{
						screenPositions.add(arrayOfInt);
						pendingMarkers.add(marker);
						if (d2 > bestDistance)
						{
							bestIndex = n;
							bestDistance = d2;
						}
						if (app.getSelectedPoi() == marker)
							selectedIndex = n;
						n += 1;
					}
				} else if (app.maxDistance > -1.0D && d2 > app.maxDistance * 0.01D * app.distancePercent)
				{
					Log.d("ACCELEROMETER", app.maxDistance + ", " + d2 + ", " + app.maxDistance / 100.0D * app.distancePercent);
				} else
				{
					screenPositions.add(arrayOfInt);
					pendingMarkers.add(marker);
					if (d2 > bestDistance)
					{
						bestIndex = n;
						bestDistance = d2;
					}
					if (app.getSelectedPoi() == marker)
						selectedIndex = n;
					n += 1;

					visibleMarkers.add(marker);
					marker.setScreenX(screenBuf[0]);
					marker.setScreenY(screenBuf[1]);
					if (marker.getScreenX() < getWidth() - this.camera.toolbarBitmap.getWidth())
					{
						if ((!app.isSelectionLocked()) && (app.isScanMode()))
						{
							app.setHiddenPoints((ArrayList) null);
							if (screenBuf[2] < bestScore)
							{
								bestScore = screenBuf[2];
								tapPosition[0] = screenBuf[0];
								tapPosition[1] = screenBuf[1];
								app.setSelectedPoi(marker);
								selectedIndex = n - 1;
								selectedMarker=marker;
							}
						} else if (app.getSelectedPoi() == marker)
						{
							tapPosition[0] = screenBuf[0];
							tapPosition[1] = screenBuf[1];
							selectedMarker=marker;
						}
						// level adjusted by distance; the result is not used
						int i4 = app.detailLevel;
						switch ((int) d2)
						{
						case 0:
							break;
						case 1:
						case 2:
							i4 -= 1;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							i4 -= 2;
							break;
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
							i4 -= 3;
							break;
						default:
							i4 -= 4;
						}
						app.drawnPoints.add(marker);
						if (app.getSelectedPoi() != marker)
						{										
							loadMarkerIcon(marker);
							if (markerBitmap != null)
							{
								drawMarkerIcon(markerBitmap, arg2, marker, localPaint);
								if ((!app.isOpenARMode()) || (app.isDrawMarkerSubText()))
									drawMarkerLabel(arg2, marker, darkText, lightStroke);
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
            MapMarker waitingMarker = app.getSelectedPoi();
            loadMarkerIcon(waitingMarker);
            drawMarkerIcon(markerBitmap, arg2, waitingMarker, localPaint);
            if(app.isShowDistance())
                drawTrackingBall(arg2, selectedMarker);
            if(!app.isShowDistance() && (!app.isOpenARMode() || app.isDrawMarkerSubText()))
                drawMarkerLabel(arg2, selectedMarker, darkText, lightStroke);
        }
	}

	private Bitmap gpsGreenIcon, gpsRedIcon, gpsYellowIcon, scanIcon;

	private void updateGpsStatus()
	{
		try
		{
			if (!camera.sliderTouched)
			{
				if (!"gps".equals(app.getLocationProvider()))
				{
					String str1 = Settings.System.getString(camera.getContentResolver(), "location_providers_allowed");
					String str;
					if (str1 != null && str1.indexOf("gps") > -1)
					{
						str = camera.getString(R.string.trying_to_get_gps_signal_short);
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = str;
					} else
					{
						str = camera.getString(R.string.to_improve_switch_on_gps);
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = str;
					}
					if (app.locationQuality == 2)
					{
						this.camera.gpsButton.setImageBitmap(this.gpsGreenIcon);
						this.app.gpsStatusText =  ("NW POS. "+this.app.locationQualityText.toUpperCase()+". "+str);
					} else if (app.locationQuality == 1)
					{
						camera.gpsButton.setImageBitmap(gpsYellowIcon);
						app.gpsStatusText = ("NW POS. " + app.locationQualityText.toUpperCase() + ". " + str);
					} else
					{
						camera.gpsButton.setImageBitmap(gpsRedIcon);
						app.gpsStatusText = ("NW POS. " + app.locationQualityText.toUpperCase() + ". " + str);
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
		catch (Exception localException)
		{
		}	
	}

	private void drawCalibration(Canvas arg1)
	{
		int i = arg1.getWidth();
		this.calibrateText.setTextSize(22.0F);
		this.calibrateText.setColor(-16711936);
		this.calibrateShadow.setTextSize(22.0F);
		String str1 = this.camera.getString(R.string.calibrate_textA);
		String str2 = this.camera.getString(R.string.calibrate_textB);
		String str3 = this.camera.getString(R.string.calibrate_textC);
		String str4 = this.camera.getString(R.string.calibrate_textD);
		int j = (int) this.calibrateText.measureText(str1, 0, str1.length());
		int k = (int) this.calibrateText.measureText(str2, 0, str2.length());
		int m = (int) this.calibrateText.measureText(str3, 0, str3.length());
		int n = (int) this.calibrateText.measureText(str4, 0, str4.length());
		arg1.drawText(str1, (i - j) / 2, 170.0F, this.calibrateText);
		arg1.drawText(str1, (i - j) / 2, 170.0F, this.calibrateShadow);
		arg1.drawText(str2, (i - k) / 2, 200.0F, this.calibrateText);
		arg1.drawText(str2, (i - k) / 2, 200.0F, this.calibrateShadow);
		arg1.drawText(str3, (i - m) / 2, 230.0F, this.calibrateText);
		arg1.drawText(str3, (i - m) / 2, 230.0F, this.calibrateShadow);
		arg1.drawText(str4, (i - n) / 2, 260.0F, this.calibrateText);
		arg1.drawText(str4, (i - n) / 2, 260.0F, this.calibrateShadow);
	}

	private void loadMarkerIcon(MapMarker arg1)
	{
		this.markerBitmap = this.iconLoader.getIconFor(arg1);
	}

	private String getDistanceUnit()
	{
		return (this.app.distanceUnit != null) && (!this.app.distanceUnit.equals("Miles")) ? " km" : " mi.";
	}

	public boolean hasSelectedMarker()
	{
		return isInMarkerList(this.app.selectedPoi);
	}

	protected boolean isInMarkerList(MapMarker arg1)
	{
		return (arg1 != null) && (this.app.drawnPoints != null) && (this.app.drawnPoints.size() > 0) && (this.app.drawnPoints.contains(arg1));
	}

	@Override
	public void onAccuracyChanged(int arg0, int arg1)
	{
		if (arg0 != 8)
			return;
		this.camera.scale = arg1;
	}

	private int bestScore = Integer.MAX_VALUE;
	private double bestDistance = -1.0D;
	private int bestIndex = -1;
	private int selectedIndex = 0;
	private final int modeGps = 1;
	private final int modeNetwork = 2;
	private final int modeNone = 3;	

	@Override
	protected void onDraw(Canvas arg1)
	{
		canvasBitmap.recycle();
		canvasBitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(canvasBitmap);
		app.drawnPoints = new ArrayList();
		int j = localCanvas.getWidth();
		int k = localCanvas.getHeight();
		rotationHelper.applyRotation(worldMatrix, 0, (float) camera.yaw, (float) camera.pitch, (float) camera.roll);
		app.setBubbleBounds((RectF) null);

		if (this.app.isScanMode()){
			drawCrosshair(localCanvas);
		}
		boolean useNetwork = !"gps".equals(this.app.getLocationProvider());
		updateGpsStatus();
		
		if ((this.camera.scale != 3.0) && (this.camera.scale != 2.0))
			drawCalibration(localCanvas);
	
		List localObject = app.getPoints();
		this.visibleMarkers.clear();
		this.app.setVisiblePoints(this.visibleMarkers);
		this.bestScore = Integer.MAX_VALUE;
		this.screenPositions.clear();
		this.pendingMarkers.clear();
		this.bestDistance = -1.0D;
		this.bestIndex = -1;
		this.selectedIndex = 0;
		int[] arrayOfInt = new int[3];
		this.screenPositions.add(arrayOfInt);
		this.pendingMarkers.add(null);
			
		drawMarkers(null, localObject, localCanvas, useNetwork);
		if ((this.camera.sliderTouched == true) && (this.app.maxDistance > -1.0D))
		{
			this.calibrateText.setTextSize(20.0F);
			this.calibrateShadow.setTextSize(20.0F);
		}
		if (this.app.maxDistance == -1.0D)
			this.app.maxDistance = this.bestDistance;
		if (this.app.isShowRadar())
		{
			String str = getDistanceUnit();
			drawCompassRing(arg1, localObject, str);
		}
		this.camera.sliderView.setLabels(Math.round(this.app.maxDistance / 10.0D * this.app.distancePercent) / 10.0D + "", getDistanceUnit());
		arg1.drawBitmap(this.canvasBitmap, 0.0f, 0.0f, null);
		
		if ((this.app.showMarkersHint == true) && (this.app.drawnPoints != null) && (this.app.drawnPoints.size() > 5))
		{
			this.app.showMarkersHint = false;
			Toast.makeText(this.camera, this.camera.getString(R.string.toast_use_tracking_ball_markers), 1).show();
		}
	}

	@Override
	public void onSensorChanged(int arg0, float[] arg1)
	{
        synchronized (this) {
            if (arg0 == 2) {
                SensorFilter.filterWithThreshold(filterAlpha, sensorBuffer, 0, arg1, 3, 3, compassSmoothing);
                camera.gravityX = sensorBuffer[0];
                camera.gravityY = sensorBuffer[1];
                camera.gravityZ = sensorBuffer[2];
                double g = Math.sqrt((double) ((camera.gravityX * camera.gravityX) + (camera.gravityZ * camera.gravityZ)));
                camera.pitch = (float) Math.toDegrees(Math.atan2((double) camera.gravityY, g));
                camera.roll = (float) Math.toDegrees(Math.atan2((double) camera.gravityX, (double) (-camera.gravityZ)));
                return;
            } else if (arg0 == 1) {
                return;
            } else if (arg0 == 8) {
                SensorFilter.filterWithThreshold(filterAlpha, sensorBuffer, 3, arg1, 3, 3, accelSmoothing);
                camera.rawX = sensorBuffer[3];
                camera.rawY = sensorBuffer[4];
                camera.rawZ = -sensorBuffer[5];
                if (camera.slowDevice) {
                    camera.rawX = sensorBuffer[4];
                    camera.rawY = -sensorBuffer[3];
                    camera.rawZ = sensorBuffer[5];
                }
                rotationHelper.applyInverseRotation(rotationMatrix, 0, 0.0f, (float) camera.pitch, (float) camera.roll);
                vecBuffer[0] = camera.rawX;
                vecBuffer[1] = camera.rawY;
                vecBuffer[2] = camera.rawZ;
                Matrix.multiplyMV(vecBuffer, 4, rotationMatrix, 0, vecBuffer, 0);
                rotX = vecBuffer[4];
                rotY = vecBuffer[5];
                rotZ = vecBuffer[6];
                double sensorPitchX = Math.toDegrees(Math.atan2(rotX, rotY)) + 180.0d;
                camera.yaw = -sensorPitchX + GetCurrentLocation.magneticDeclination;
                if (camera.yaw >= 360.0d) {
                    camera.yaw -= 360.0d;
                }
                if (camera.yaw < 0.0d) {
                    camera.yaw += 360.0d;
                }
                if (app.isOverlayRunning()) {
                    invalidate();
                }
            }
        }
    }
}
