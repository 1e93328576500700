/*
 * Builds the URL of a marker's detail page. For the provider "Wikipedia" it builds a detail query
 * from the doc id, language and provider. For any other provider it returns the marker's own URL,
 * or null when that URL is unusable. Callers share one lazily created instance.
 */
package unnamed;

public class DetailUrlBuilder {
    private static DetailUrlBuilder instance = null;

    private DetailUrlBuilder(){
        //do not instantiate
    }

    public static DetailUrlBuilder getInstance(){
        if(instance==null){
            instance = new DetailUrlBuilder();
        }
        return instance;
    }
    
    public String buildDetailUrl(MapMarker poi, int serverNumber){
    	
    		String detailURL;

    	    if(("Wikipedia").equals(poi.getProvider())){
    	      if(serverNumber==0) {
    	        detailURL = "http://client.server.example/poiServer/detailhtml.jsp?id="
    	              + poi.getDocId() + "&language=" + poi.getLanguage()
    	              + "&provider="+poi.getProvider()+"&c=and";
    	      } else {
    	        detailURL = "http://client.server.example/poiServer/detailhtml.jsp?id="
    	            + poi.getDocId() + "&language=" + poi.getLanguage()
    	            + "&provider="+poi.getProvider()+"&c=and";
    	      }
    	    } else {
    	      // other providers supply their own detail URL
    	      if (poi.getUrl() == null || poi.getUrl().trim().equals("null") || poi.getUrl().trim().equals("")) {
    	        // Null, empty, blank and the literal text "null" after trimming all give null; for
    	        // example " null " yields null.
    	        detailURL = null;
    	      } else {
    	        detailURL = poi.getUrl();
    	      }
    	    }
    	    
    	    return detailURL;
    	  }
}
