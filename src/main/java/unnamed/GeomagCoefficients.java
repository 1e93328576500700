package unnamed;

/** Work buffer of one computation: time-adjusted g/h and the Legendre functions. */
public class GeomagCoefficients {
	final double[][] g = new double[13][13];
	final double[][] h = new double[13][13];
	final double[][] p = new double[13][13];
	final double[][] dp = new double[13][13];
}
