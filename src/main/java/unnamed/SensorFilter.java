/*
 * Smooths sensor arrays in place by exponential averaging: each call pulls len stored values
 * toward the new readings. The threshold variant instead resets the whole block to the raw
 * readings when any single value jumps too far. The filtered array carries state between calls, so
 * callers keep it and pass it back each time.
 */
package unnamed;

import android.util.Log;

/**
 * Collection of utility methods for noise filtering.
 * <p>
 * Includes a low-pass filter and a low-pass filter with a threshold.
 */
public class SensorFilter {

    /**
     * Low pass filter with coefficient alpha.
     * <p>
     * new = old + alpha * (data - old)
     * 
     * @param alpha
     *            the learning rate
     * @param filtered
     *            outputDataset
     * @param start
     *            offset for filtered data
     * @param data
     *            inputDataset with new values
     * @param offset
     *            offset for new data
     * @param len
     *            number of values to filter
     */
    public static void lowPassFilter(final float alpha, final float[] filtered, final int start, final float[] data, final int offset, final int len) {
        for (int i = 0; i < len; i++) {
            // Example: alpha 0.25, stored value 10 and reading 14 give 10 + 0.25 * 4 = 11. Alpha 1
            // copies the reading and alpha 0 keeps the old value.
            filtered[i + start] = filtered[i + start] + alpha * (data[i + offset] - filtered[i + start]);
        }
    }

    /**
     * Threshold dependent filter.
     * <p>
     * Does low pass filtering with coefficient alpha only if the absolute
     * difference of every new and old value is at most thresh.<br>
     * Otherwise just copies input to output.
     * 
     * @param alpha
     *            the learning rate
     * @param filtered
     *            outputDataset
     * @param start
     *            offset for filtered data
     * @param data
     *            inputDataset with new values
     * @param offset
     *            offset for new data
     * @param len
     *            number of values to filter
     * @param thresh
     *            maximum difference for filtering
     */
    public static void filterWithThreshold(final float alpha, final float[] filtered, final int start, final float[] data, final int offset, final int len, final float thresh) {
        boolean filter = true;
        for (int i = 0; i < len; i++) {
            final float val = filtered[i + start] - data[i + offset];
            // A single value off by more than thresh in either direction stops the scan and makes
            // the whole block be copied; a difference exactly equal to thresh is still filtered.
            // With thresh 5 and alpha 0.25, a stored 10 and a reading of 20 yield 20, not 12.5.
            if (val > thresh || -val > thresh) {
                Log.d("Filter", "copy " + (i + start));
                filter = false;
                break;
            }
        }

        if (filter) {
            lowPassFilter(alpha, filtered, start, data, offset, len);
        } else {
            // just copy data
            for (int i = 0; i < len; i++) {
                filtered[i + start] = data[i + offset];
            }
        }
    }

}
