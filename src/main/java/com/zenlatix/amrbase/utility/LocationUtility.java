package com.zenlatix.amrbase.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import java.io.File;

public class LocationUtility {
    /**
     * 1000 * 60 * 2 = 120000 ms, the same unit as Location.getTime differences.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Request code delivered to onRequestPermissionsResult for the location prompt.
     */
    public static final int REQUEST_LOCATION = 3;

    public static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Checks if the app has location permissions
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public static void verifyLocationPermissions(Activity activity) {
        // Check if we have coarse and fine location permission
        if (!checkLocationPermission(activity)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
        }
    }

    /**
     * Checks if has location permissions
     * @param context
     * @return true if we have permissions, otherwise false
     */
    public static boolean checkLocationPermission(Context context) {
        // True only when both coarse and fine location are granted.
        boolean permission = true;
        for (String s : PERMISSIONS_LOCATION)
            permission &= (ActivityCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_GRANTED);
        return permission;
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the location is newer
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If the time difference is greater than two minutes it must be a new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is older than two minutes, it must be even older than the current one
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check the location accuracy
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in metres, so smaller is better. The int cast truncates, e.g. 10.9
        // vs 10.2 gives 0, which is neither more nor less accurate.
        boolean isMoreAccurate = accuracyDelta < 0;
        // More than 200 m worse than the current fix.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isLessAccurate = accuracyDelta > 0;

        // Check if the location comes from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Within the two-minute window, checks run in order: more accurate always wins; else newer
        // and not less accurate; else newer, at most 200 m worse and from the same provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        } else {
            return false;
        }
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // A null provider matches only another null.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static boolean isInZone(double latitude, double longitude, File file) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return true;
    }

    public static boolean isInZone(double latitude, double longitude) {
        // All four bounds are exclusive.
        return latitude > 44.00f && latitude < 55f && longitude > 122.5f && longitude < 137f;
    }

    public static float distanceBetween(double startLat, double startLng, double endLat, double endLng) {
        Location startLoc = new Location("");
        startLoc.setLatitude(startLat);
        startLoc.setLongitude(startLng);

        Location endLoc = new Location("");
        endLoc.setLatitude(endLat);
        endLoc.setLongitude(endLng);

        // Distance in metres.
        return startLoc.distanceTo(endLoc);
    }

    /**
     *
     * @param value Decimal value of lat or ling
     * @return string representation of ##° ##'
     */
    public static String formatDegreesMinutes(double value) {
        // For example, 49.5 gives "49° 30.0'". Minutes are always shown unsigned.
        return (int) value + "° " + getMinutes(value) + "'";
    }

    public static double getMinutes(double value) {
        // Fractional degrees times 60, rounded to 3 places and made positive, e.g. 49.5125 gives
        // 30.75.
        return Math.abs(MathUtility.round((value - (int) value) * 60, 3));
    }

    public static int getMinutesDecimal(double degrees) {
        // Chop off degrees. Two digits at most (a fraction of .995 or more would round to 100,
        // which the location dialog's two-digit field cuts to "10").
        return Math.min(99, (int) Math.round(Math.abs(getMinutes(degrees) % 1) * 100));
    }

    public static double getCombineDegreesMinutes(
            String wholeDegrees,
            String wholeMinutes,
            String decimals) {

        // Leading zeros are lost by parsing, so each one shifts another place below. For example,
        // "05" parses to 5, becomes 0.5, then 0.05. Non-numeric input throws
        // NumberFormatException.
        double dDecimals = Double.parseDouble(decimals);

        // Shift the decimal left, then one more place for each leading zero
        while (dDecimals >= 1) dDecimals /= 10;

        while (decimals.startsWith("0")) {
            dDecimals /= 10;
            decimals = decimals.substring(1);
        }

        return getCombineDegreesMinutes(
                Double.parseDouble(wholeDegrees),
                Double.parseDouble(wholeMinutes),
                dDecimals);
    }

    public static double getCombineDegreesMinutes(
            double wholeDegrees,
            double wholeMinutes,
            double decimals) {

        while (decimals >= 1) decimals /= 10;

        // With wholeMinutes 30 and decimals 0.05, minutes is 30.05, worth 30.05 / 60 ≈ 0.50083
        // degrees.
        double minutes = wholeMinutes + decimals;

        // Negative degrees subtract the minutes so the magnitude grows, e.g. -123 and 15' give
        // -123.25.
        if (wholeDegrees >= 0) {
            return wholeDegrees + getDegreesFromMinutes(minutes);
        } else {
            return wholeDegrees - getDegreesFromMinutes(minutes);
        }
    }

    public static double getDegreesFromMinutes(double value) {
        // 60 minutes in one degree
        return value / 60d;
    }
}
