package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Variant of GeomagModel which reads in an unzipped model from an InputStream. */
public class GeomagModelReader extends GeomagModel {
	InputStream inputStream = null;
	
	/** Uses the default model directory. */
	public GeomagModelReader() {super("C:\\Program Files\\GEOMAG\\Models\\");}
	/** Uses the given model directory. */
	public GeomagModelReader(String directory) {super(directory);}

	public void setInputStream(InputStream is) {
		inputStream = is;
	}
	
	@Override boolean openReader(String filename) {
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			return true;
		} catch (Exception ex) {
			valid = false;
			errorMessage = "geomagModelInputStream: failed creating BufferedReader";
			return false;
		}
	}
	
}
