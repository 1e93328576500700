/*
 * Attaches weather forecasts from a parsed XML document to existing map markers, building one icon
 * provider per Poi element from its Forecast elements.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PoiXmlParser {

	public static void loadPois(Activity activity,Document doc,ArrayList poiMarkers) {
		
		
		NodeList poiNodes = doc.getElementsByTagName("Poi");
		
		
		if (poiNodes != null){	
			for (int i = 0; i < poiNodes.getLength(); i++){
				Element poiElem = (Element)poiNodes.item(i);
				int rank = Integer.parseInt(poiElem.getAttribute("rank"));
				// rank is one-based, so rank 1 selects index 0; a non-numeric rank or one outside
				// 1 to the list size throws and stops the whole load.
				MapMarker currentPoi = (MapMarker)poiMarkers.get(rank-1);
				
				WeatherIconProvider iconProvider = new WeatherIconProvider(activity);
				// Searches all descendants of the Poi element, not only its direct children.
				NodeList forecastNodes = poiElem.getElementsByTagName("Forecast");
				for (int f = 0; f < forecastNodes.getLength(); f++){
					Element poiForecastElem = (Element) forecastNodes.item(f);
					int day = Integer.parseInt(poiForecastElem.getAttribute("day"));
					String prediction = poiForecastElem.getAttribute("prediction");
					iconProvider.setCondition(day,prediction);
					System.out.println("SETTING FORCAST "+prediction+" TO POI "+currentPoi.getTitle());
				}
				currentPoi.setIconSet(iconProvider);
			}
		}		
	}
}
