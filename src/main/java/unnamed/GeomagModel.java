/*
 * Holds the World Magnetic Model coefficients read by load, and computes the magnetic declination
 * for one input with compute. compute needs setCoefficients and setInput to have been called
 * first. It writes into the GeomagCoefficients work buffer and the result table, and calls each
 * listener's onPrepare before the work and onComplete after it. Degree and order go up to 12,
 * matching the 13-by-13 arrays.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** World Magnetic Model: reads a .COF file and computes the field at one place and time. */
public class GeomagModel {
	static final double A = 6378.137, B = 6356.7523142, RE = 6371.2; // WGS84 semi-axes, reference radius (km)

	final String directory;
	BufferedReader reader;
	/**
	 * Set to false at the start of each load and to true only when a load reads to the end.
	 */
	boolean valid;
	String errorMessage;

	double epoch;
	final double[][] g = new double[13][13], h = new double[13][13];
	final double[][] gdot = new double[13][13], hdot = new double[13][13];
	GeomagCoefficients coefficients;
	Vector4 input;
	final ValueTable result = new ValueTable();
	final ArrayList<CancelableEventListener> listeners = new ArrayList<CancelableEventListener>();

	public GeomagModel(String directory) {
		this.directory = directory;
	}

	boolean openReader(String filename) {
		try {
			reader = new BufferedReader(new FileReader(directory + filename));
			return true;
		} catch (Exception ex) {
			valid = false;
			errorMessage = "geomagModel: cannot open " + directory + filename;
			return false;
		}
	}

	/** Reads the header "epoch model date", then "n m g h gdot hdot" rows up to the line of 9s. */
	public boolean load(String filename) {
		valid = false;
		if (!openReader(filename))
			return false;
		try {
			// The first token of the header is the epoch, the base year of the coefficients.
			epoch = Double.parseDouble(new StringTokenizer(reader.readLine()).nextToken());
			String line;
			while ((line = reader.readLine()) != null && !line.startsWith("9999")) {
				StringTokenizer t = new StringTokenizer(line);
				int n = Integer.parseInt(t.nextToken());
				int m = Integer.parseInt(t.nextToken());
				// A row with n or m above 12 indexes past the arrays. The exception is caught, and
				// the model stays invalid.
				g[n][m] = Double.parseDouble(t.nextToken());
				h[n][m] = Double.parseDouble(t.nextToken());
				gdot[n][m] = Double.parseDouble(t.nextToken());
				hdot[n][m] = Double.parseDouble(t.nextToken());
			}
			reader.close();
			valid = true;
		} catch (Exception ex) {
			errorMessage = "geomagModel: cannot read model " + filename;
		}
		return valid;
	}

	public void setCoefficients(GeomagCoefficients coefficients) {
		this.coefficients = coefficients;
	}

	public void setInput(Vector4 input) {
		this.input = input;
	}

	public ValueTable getResult() {
		return result;
	}

	public void addListener(CancelableEventListener listener) {
		listeners.add(listener);
	}

	/** Input x=latitude, y=longitude (degrees, geodetic), z=altitude (m), w=decimal year; declination goes to FIVE. */
	public void compute() {
		CancelableEvent event = new CancelableEvent(this);
		for (CancelableEventListener l : listeners)
			l.onPrepare(event);

		GeomagCoefficients c = coefficients;
		// The coefficients change linearly with time. For an input 2.5 years after the epoch, dt
		// is 2.5 and each g becomes g + 2.5 * gdot.
		double dt = input.getW() - epoch;
		for (int n = 1; n <= 12; n++) {
			for (int m = 0; m <= n; m++) {
				c.g[n][m] = g[n][m] + dt * gdot[n][m];
				c.h[n][m] = h[n][m] + dt * hdot[n][m];
			}
		}

		// geodetic -> geocentric on WGS84
		double lat = Math.toRadians(input.getX()), lon = Math.toRadians(input.getY()), alt = input.getZ() / 1000;
		double e2 = 1 - B * B / (A * A), sinLat = Math.sin(lat);
		double rc = A / Math.sqrt(1 - e2 * sinLat * sinLat);
		double px = (rc + alt) * Math.cos(lat), pz = (rc * (1 - e2) + alt) * sinLat;
		double r = Math.sqrt(px * px + pz * pz);
		// The point on the ellipsoid becomes a geocentric radius r and latitude latc, both in km,
		// after alt is turned from metres into km. At latitude 0, sinLat is 0, so pz and latc are
		// both 0.
		double latc = Math.asin(pz / r);

		// Schmidt semi-normalised Legendre functions of the colatitude and their derivatives
		double ct = Math.sin(latc), st = Math.cos(latc);
		// ct and st are the cosine and sine of the colatitude, which is 90 degrees minus latc.
		c.p[0][0] = 1;
		c.p[1][0] = ct;
		c.p[1][1] = st;
		c.dp[1][0] = -st;
		c.dp[1][1] = ct;
		for (int n = 2; n <= 12; n++) {
			double k = Math.sqrt((2.0 * n - 1) / (2.0 * n));
			c.p[n][n] = c.p[n - 1][n - 1] * st * k;
			c.dp[n][n] = (c.dp[n - 1][n - 1] * st + c.p[n - 1][n - 1] * ct) * k;
		}
		for (int m = 0; m <= 12; m++) {
			// Starting n at max(m+1, 2) skips the diagonal and the degree-1 seeds, which are
			// already filled. When m is n-1, k1 is 0, so the term with p[n-2][m] drops out.
			for (int n = Math.max(m + 1, 2); n <= 12; n++) {
				double k1 = Math.sqrt((n - 1) * (n - 1) - m * m), k2 = Math.sqrt(n * n - m * m);
				c.p[n][m] = (c.p[n - 1][m] * ct * (2 * n - 1) - c.p[n - 2][m] * k1) / k2;
				c.dp[n][m] = ((c.dp[n - 1][m] * ct - c.p[n - 1][m] * st) * (2 * n - 1) - c.dp[n - 2][m] * k1) / k2;
			}
		}

		// field in geocentric spherical components
		double br = 0, bt = 0, bp = 0, f = RE / r * RE / r;
		for (int n = 1; n <= 12; n++) {
			// f starts at (RE/r)^2 and gains one factor of RE/r per degree, so degree n uses
			// (RE/r)^(n+2).
			f *= RE / r;
			for (int m = 0; m <= n; m++) {
				double cm = Math.cos(m * lon), sm = Math.sin(m * lon);
				double t = c.g[n][m] * cm + c.h[n][m] * sm;
				br += (n + 1) * f * t * c.p[n][m];
				bt -= f * t * c.dp[n][m];
				bp += f * m * (c.g[n][m] * sm - c.h[n][m] * cm) * c.p[n][m] / st;
			}
		}

		// rotate back to geodetic north, east
		double psi = lat - latc;
		// x is the northward component and y the eastward one. Declination is atan2(east, north),
		// so a field pointing east of true north gives a positive angle.
		double x = -bt * Math.cos(psi) - br * Math.sin(psi), y = bp;
		result.setValue(IndexedType.FIVE, false, Math.toDegrees(Math.atan2(y, x)));

		for (CancelableEventListener l : listeners)
			l.onComplete(event);
	}
}
