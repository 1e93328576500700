package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PoiXmlParser {

	public static void loadPois(Activity poiMarker,Document doc,ArrayList poiMarkers) {
		
		
		NodeList poisNode = doc.getElementsByTagName("Poi");
		
		
		if (poisNode != null){	
			for (int i = 0; i < poisNode.getLength(); i++){
				Element poiElem = (Element)poisNode.item(i);
				int rank = Integer.parseInt(poiElem.getAttribute("rank"));
				MapMarker currentPoi = (MapMarker)poiMarkers.get(rank-1);
				
				WeatherIconProvider iconProvider = new WeatherIconProvider(poiMarker);
				NodeList forecastNode = poiElem.getElementsByTagName("Forecast");
				for (int f = 0; f < forecastNode.getLength(); f++){
					Element poiForecastElem = (Element) forecastNode.item(f);
					Integer day = Integer.parseInt(poiForecastElem.getAttribute("day"));
					String prediction = poiForecastElem.getAttribute("prediction");
					iconProvider.setCondition(day,prediction);
					System.out.println("SETTING FORCAST "+prediction+" TO POI "+currentPoi.getTitle());
				}
				currentPoi.setIconSet(iconProvider);
			}
		}		
	}
}
