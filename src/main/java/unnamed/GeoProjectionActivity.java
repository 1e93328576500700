/*
 * Projects a geographic target onto screen pixels. projectGeoPoint runs the whole path: it may
 * blend the altitude of a nearby target, and it builds a view vector from the current position to
 * the target on the tangent plane and caches it on the MapMarker. It then rotates that vector with
 * a 4x4 matrix and may derive arrow coordinates, and projectToScreen intersects the ray from a
 * camera just above the origin with the z = 0 plane and scales meters to pixels. cameraVector,
 * screenCoords and viewMatrix are scratch fields shared by every call, so calls must not overlap
 * across threads.
 */
package unnamed;

import android.app.Activity;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.maps.GeoPoint;

/**
 * Base activity with helper methods for projecting geo points onto the
 * screen.
 */
public abstract class GeoProjectionActivity extends Activity {
    /**
     * The distance in meters at which the altitude blend in projectGeoPoint reaches the target's
     * full altitude.
     */
    final double altitudeThreshold = 300;

    final double fadeDistanceSq = (altitudeThreshold * altitudeThreshold);

    /**
     * The same 300 m expressed in miles (0.186411358 * 1609.344 ≈ 300); blending happens only
     * below this distance.
     */
    final double maxRangeMiles = 0.186411358;

    double cameraHeight = 7.5;

    /**
     * z = cameraHeight / 100 = 0.075 is computed once at construction, so a later change to
     * cameraHeight does not move the camera.
     */
    double[] cameraPosition = new double[] { 0, 0, cameraHeight / 100.0 };

    double[] cameraVector = new double[3];

    int[] screenCoords = new int[3];

    float[] viewMatrix;

    /**
     * meterToInch below is 1 / 0.0254 ≈ 39.37, which turns dpi into pixels per meter.
     */
    final float inchToCm = 2.54f;

    /**
     * Conversion factor from meters to inches.
     */
    final float meterToInch = 1 / (inchToCm / 100);

    /**
     * Due to the shape, the surface of the earth is in reality a few hundred
     * feet below the tangent plane. Returns the distance (altitude difference)
     * in meters between that plane and the earth surface.
     * 
     * @param dist
     *            distance in miles
     * @param altitude
     *            altitude in meters
     * @return distance in meters
     */
    private static double calcCurvatureOffset(final double dist, final double altitude) {
        // Returns d * 0.87d / (2R), where d is the converted distance and R is the radius constant
        // plus altitude. The result is 0 at distance 0 and grows with the square of the distance.
        final double distInMeters = dist * 1609.344;
        final double earthRadiusInMeters = 6378145.0 + altitude;
        return distInMeters * (0.87 * distInMeters) / (2 * earthRadiusInMeters);
    }

    /**
     * Computes the position of the target relative to the current position,
     * on the plane tangent to the earth at the current position.
     * 
     * @param targetLat
     *            target latitude in E6 format
     * @param targetLon
     *            target longitude in E6 format
     * @param viewerLat
     *            current latitude in E6 format
     * @param viewerLon
     *            current longitude in E6 format
     * @param rv
     *            return value, x and y are written to rv[0] and rv[1]
     * @return whether the target lies on the hemisphere facing the current
     *         position
     */
    private boolean computeRelativePosition(final int targetLat, final int targetLon, final int viewerLat, final int viewerLon, final float[] rv) {

        final double longDiff = Math.toRadians(targetLon / 1e6 - viewerLon / 1e6);
        final double viewerLatitude = Math.toRadians(viewerLat / 1e6);
        final double targetLatitude = Math.toRadians(targetLat / 1e6);

        final double earthRadius = 6378145;
        rv[0] = (float) (earthRadius * Math.cos(targetLatitude) * Math.sin(longDiff));

        // The two negations cancel. Here targetLatitude is the target and viewerLatitude the current
        // position, and both components are 0 when the two positions coincide.
        rv[1] = (float) -(-earthRadius * (Math.cos(viewerLatitude) * Math.sin(targetLatitude) - Math.sin(viewerLatitude) * Math.cos(targetLatitude) * Math.cos(longDiff)));

        final double d = (Math.sin(targetLatitude) * Math.sin(viewerLatitude));
        final double e = (Math.cos(viewerLatitude) * Math.cos(targetLatitude) * Math.cos(longDiff));
        final double a = d + e;

        // a is the cosine of the arc between the positions and Math.cos(0) is 1, so this is true
        // exactly when the target is at most 90 degrees of arc away.
        return (Math.cos(0) * a) >= 0;

    }

    /**
     * Projects given absolute vector coordinates to camera slot screen
     * coordinates. The vector is viewCoords[0..2].
     * 
     * @param screenWidth
     *            width of the screen in pixels
     * @param screenHeight
     *            height of the screen in pixels
     * @param screenCoordsOut
     *            the screen coordinates (x,y,z), z is for comparison only and
     *            always >=0.
     */
    private boolean projectToScreen(final float[] viewCoords, final int screenWidth, final int screenHeight, final int[] screenCoordsOut) {

        // calculate camera vector (vR)
        cameraVector[1] = -(viewCoords[0] - cameraPosition[0]);
        // The view vector's y drives the ray's x and its x drives the ray's y, both negated.
        cameraVector[0] = -(viewCoords[1] - cameraPosition[1]);
        cameraVector[2] = viewCoords[2] - cameraPosition[2];

        // calculate basic values of projection (= intersection with screen)
        boolean visible = true;
        double k;
        double x, y; // mapped onto screen
        try {
            // k scales the ray down to z = 0: a point at z = -10 gives k = 0.075 / 10.075 ≈
            // 0.0074. A point above camera height gives k < 0, so the ray meets the plane behind
            // the camera. Dividing a double by zero yields infinity, not an exception.
            k = -cameraPosition[2] / cameraVector[2];

            // not visible if mapping behind camera
            if (k < 0) {
                visible = false;
            } else {
                // calculate intersection with screen (= projection)
                x = cameraPosition[0] + (k * cameraVector[0]);
                y = cameraPosition[1] + (k * cameraVector[1]);

                // using pixel density of device's display
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();
                // At 160 dpi this is 160 * 39.37 ≈ 6299 px per meter, so an intersection 0.01 m
                // right of center lands about 63 px right of the screen center. The dpi comes from
                // setToDefaults on a new object, not from the window's display.
                final float xPxPerM = displayMetrics.xdpi * meterToInch;
                final float yPxPerM = displayMetrics.ydpi * meterToInch;
                final int halfWidth = screenWidth / 2;
                final int halfHeight = screenHeight / 2;
                // determine correct screen coordinates from real units
                screenCoordsOut[0] = (int) (x * xPxPerM) + halfWidth;
                screenCoordsOut[1] = (int) (y * yPxPerM) + halfHeight;

                // distance from the screen center, for comparison
                screenCoordsOut[2] = (int) (1000 * Math.sqrt((screenCoordsOut[0] - halfWidth) * (screenCoordsOut[0] - halfWidth) + (screenCoordsOut[1] - halfHeight)
                        * (screenCoordsOut[1] - halfHeight)));

                // Boundary check
                visible = (screenCoordsOut[0] >= 0 && screenCoordsOut[0] <= screenWidth && screenCoordsOut[1] >= 0 && screenCoordsOut[1] <= screenHeight);

            }

        } catch (final Exception e) {
            // This runs only on a runtime failure such as a too-short array, and the z slot keeps
            // its old value.
            screenCoordsOut[0] = -1;
            screenCoordsOut[1] = -1;
            visible = false;
        }

        return visible;
    }

    /**
     * Project geo point into current screen view.
     * 
     * @param screenWidth
     *            the screen width
     * @param screenHeight
     *            the screen height
     * @param targetAlt
     *            the altitude of the point
     * @param screenCoordsOut
     *            the screen coords out
     * @param showArrows
     *            the show arrows
     * @param bearing
     *            the bearing
     * @param rotatedScreenCoordsOut
     *            the rotated screen coords out
     * @param matrixRotate
     *            the matrix rotate
     * @param currentAltitude
     *            the current altitude
     * @param distInMiles
     *            the distance to the point in miles
     */
    protected boolean projectGeoPoint(final int screenWidth, final int screenHeight, final int targetLat, final int targetLon, int targetAlt, final int[] screenCoordsOut,
            final boolean showArrows, final double bearing, final int[] rotatedScreenCoordsOut, final float[] matrixRotate, final GeoPoint centerPoint,
            final double currentAltitude, final double distInMiles, final MapMarker mapMarker) {

        if (targetAlt != 0 && distInMiles < maxRangeMiles) {
            // if point is within the fade radius, and the altitude is not 0:
            // blend from the current altitude (at 0 m) towards the point's
            // altitude + 10 m (at 300 m), using
            // diff - ((300-x)^2/90000) * diff, where x is dist in meters
            final int oldAlt = targetAlt + 10;
            final double distInMeters = distInMiles * 1609.344;
            final double altDiff = oldAlt - currentAltitude;

            // The factor 1 - (300 - d)^2 / 90000 moves the altitude from the viewer's at d = 0 to
            // the target's + 10 at 300 m. Example: viewer 200 and target 250 give oldAlt 260 and
            // altDiff 60; at d = 150 the factor is 0.75, altDistance is 45, and targetAlt becomes
            // 245 after int truncation.
            final double altDistance = altDiff - (((altitudeThreshold - distInMeters) * (altitudeThreshold - distInMeters)) / fadeDistanceSq) * altDiff;
            targetAlt = (int) (currentAltitude + altDistance);

            Log.i("RB", "currentAltitude: " + currentAltitude + " distanceM: " + distInMeters + " oldAlt: " + oldAlt + " altDistance: " + altDistance + " altitude: " + targetAlt);

        }

        float[] viewVector;
        // Mapmarker already has calculated view vector
        if (mapMarker.viewVector != null) {
            viewVector = mapMarker.viewVector;
        } else {
            // create vector from our position to target
            viewVector = new float[4];

            // A target beyond 90 degrees of arc returns false here without caching anything, so it
            // is recomputed on every call.
            if (!computeRelativePosition(targetLat, targetLon, centerPoint.getLatitudeE6(), centerPoint.getLongitudeE6(), viewVector)) {
                return false;
            }

            final double curveOffset = calcCurvatureOffset(distInMiles, currentAltitude);

            // z is the target's height relative to the viewer, lowered by the curvature drop.
            viewVector[2] = (float) (targetAlt - curveOffset - currentAltitude);
            viewVector[3] = 1.0f;

            // save vector
            mapMarker.viewVector = viewVector;

        }
        // matrixRotate must hold 16 floats for Matrix.multiplyMV; the w = 1 set above lets its
        // translation apply.
        viewMatrix = multiplyMatrixVectorInto(matrixRotate, viewVector, viewMatrix);
        // The arrow coordinates come from the unrotated view vector and do not affect the return
        // value.
        if (showArrows) {
            // rotate axis to appropriate view
            rotateVector(viewVector, screenCoords, bearing);

            // rotate to android camera coordinates
            rotateScreenCoords(screenCoords, rotatedScreenCoordsOut);
        }

        // project geo point to mCamera screen
        return projectToScreen(viewMatrix, screenWidth, screenHeight, screenCoordsOut);

    }

    /**
     * Generate a 3x3 rotation matrix.
     * 
     * @param centerX
     *            x pivot point of rotation
     * @param centerY
     *            y pivot point of rotation
     * @param angle
     *            angle of rotation (in radian)
     * @return 3x3 rotation rotationMatrix
     */
    protected float[] createRotationMatrix(final int centerX, final int centerY, final float angle) {
        final float[] m = new float[9];

        final float cosA = (float) Math.cos(angle);
        final float sinA = (float) Math.sin(angle);

        m[0] = cosA;
        m[1] = sinA;
        m[2] = 0;

        m[3] = -sinA;
        m[4] = cosA;
        m[5] = 0;

        // Entries are stored column by column, and the last column is the translation that keeps
        // the pivot fixed. For angle π/2 and pivot (10, 0) the translation is (10, -10), and (10,
        // 0, 1) maps back to about (0 + 10, 10 - 10) = (10, 0).
        m[6] = centerX * (1 - cosA) + centerY * sinA;
        m[7] = centerY * (1 - cosA) - centerX * sinA;
        m[8] = 1;

        return m;
    }

    /**
     * Multiply matrix and vector.
     * 
     * @param m
     *            3x3 matrix (1-dim, size of 9)
     * @param v
     *            3x1 vector (size of 3)
     * @return the result (size of 3)
     */
    protected float[] multiplyMatrixVector(final float[] m, final float[] v) {
        final float[] result = new float[3];

        // With v[2] = 1 the third column adds the translation; with v[2] = 0 only the rotation
        // applies.
        result[0] = m[0] * v[0] + m[3] * v[1] + m[6] * v[2];
        result[1] = m[1] * v[0] + m[4] * v[1] + m[7] * v[2];
        result[2] = m[2] * v[0] + m[5] * v[1] + m[8] * v[2];

        return result;
    }

    protected float[] multiplyMatrixVectorInto(final float[] matrix, final float[] vector, final float[] rv) {
        final float[] result;

        // A non-null rv is refilled in place and needs at least 4 floats.
        if (rv != null) {
            result = rv;
        } else {
            result = new float[4];
        }
        Matrix.multiplyMV(result, 0, matrix, 0, vector, 0);

        return result;
    }

    /**
     * Rotate vector (2D, (x,y,z)) in xy-plane.
     * 
     * @param vIn
     *            vector to be rotated
     * @param vOut
     *            rotated vector
     * @param radAngle
     *            rotation angle in radian
     * @return result = rotated vector
     */
    protected int[] rotateVector(final float[] vIn, final int[] vOut, final double radAngle) {

        final double rcos = Math.cos(radAngle);
        final double rsin = Math.sin(radAngle);

        // Besides turning the vector, the formula swaps the axes: at angle 0, (3, 5, z) becomes
        // (5, 3, z). Values are truncated toward zero, so -2.9999 becomes -2.
        vOut[0] = (int) (vIn[0] * -rsin + vIn[1] * rcos);
        vOut[1] = (int) (vIn[0] * rcos + vIn[1] * rsin);
        vOut[2] = (int) vIn[2];

        return vOut;
    }

    /**
     * Camera coordinates --> Real sensor coordinates, (x,y,z) --> (y,-x,z)
     * 
     * @param in
     *            screen coordinates
     * @param out
     *            sensor coordinates
     * @return sensor coordinates
     */
    protected int[] rotateScreenCoords(final int[] in, final int[] out) {
        // in and out must be different arrays, or out[1] would read the value just written to
        // out[0]; (4, 7, 2) becomes (7, -4, 2).
        out[0] = in[1];
        out[1] = -in[0];
        out[2] = in[2];
        return out;
    }

}
