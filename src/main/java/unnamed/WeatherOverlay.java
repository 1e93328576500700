/*
 * Draws the expanded info box for a selected marker. It draws the background, title and
 * description through the parent renderer, then a weather row, then the footer. The weather row
 * holds today's icon and four following-day icons.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;

public class WeatherOverlay extends TextLabelRenderer {
  protected void drawWeather(WikitudeApplication application, MapMarker poi, Canvas canvas, Paint smallTextPaint, int[] coords, int centreX) {
    String today = application.getString(R.string.weather_today);
    String nextDays = application.getString(R.string.weather_next_days);
    float todayWidth = smallTextPaint.measureText(today, 0, today.length());
    float nextDaysWidth = smallTextPaint.measureText(nextDays, 0, nextDays.length());
    // The row starts 140 px left of centreX. The text baseline is coords[1] + 55 and the icon tops
    // are at coords[1] + 41, so icons sit beside the text.
    canvas.drawText(today, centreX - 150 + 10, coords[1] + 20 + 20 - 0 + 15, smallTextPaint);
    //POI weather icon
    canvas.drawBitmap(poi.getIconSet().getIcon(0), centreX - 150 + 10 + todayWidth, coords[1] + 20 + 20 - 0 + 1, null);
    
    
    canvas.drawText(nextDays, centreX - 150 + 25 + todayWidth, coords[1] + 20 + 20 - 0 + 15, smallTextPaint);
    
    int i = 1;
    while ( i <= 4) {
      
      // Icons 1 to 4 step 20 px apart after both labels, so the icon set must hold indexes 0 to 4.
      // Example: i = 3 puts the icon at centreX - 140 + todayWidth + nextDaysWidth + 60.
      canvas.drawBitmap(poi.getIconSet().getIcon(i), centreX - 150 + 10 + todayWidth + nextDaysWidth + i*20, coords[1] + 20 + 20 - 0 + 1, null);
      i++;
    }
    
  }
  
  @Override
  public void onSelect(DrawContext drawContext) {
    Canvas canvas = drawContext.getCanvas();
    int[] coords = drawContext.getPosition();
    WikitudeApplication application = drawContext.getApplication();
    MapMarker marker = drawContext.getMarker();
    Paint largeTextPaint = drawContext.getLargeTextPaint();
    Paint smallTextPaint = drawContext.getSmallTextPaint();
    Paint weatherTextPaint = drawContext.getWeatherTextPaint();
    
    // Drawn first so later text paints over it; its return value is the horizontal centre used for
    // every later element.
    int centreX = drawBackground(canvas, coords);

    int textX = titleOffset(centreX);
    
    super.drawTitle(application, marker, canvas, largeTextPaint, coords);
    super.drawDescription(marker, canvas, smallTextPaint, coords, centreX);
    // The weather row and footer use the weather paint rather than the small text paint.
    drawWeather(application, marker, canvas, weatherTextPaint, coords, centreX);
    super.drawFooter(application, marker, canvas, weatherTextPaint, coords, textX);    
  }

}
