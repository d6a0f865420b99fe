/*
 * Rounds half up to a number of places, e.g. round(2.71828, 3) = 2.718.
 */
package com.zenlatix.amrbase.utility;

public class MathUtility {

    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return (double) Math.round(value * scale) / scale;
    }
}
