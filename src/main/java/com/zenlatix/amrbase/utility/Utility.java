/*
 * The date helpers work in the device's default time zone through Calendar, and the date
 * formatters give an empty string for any date isSet rejects. writeFile, readFile, readInputStream
 * and parseDate log failures under TAG and return false, "", partial text or null instead of
 * throwing. parseDate reads with DateTransform's format, so it accepts what that transform writes.
 */
package com.zenlatix.amrbase.utility;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.zenlatix.amrbase.data.simplexml.DateTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for dates, files, strings and numbers shared by the app.
 */
public class Utility {
    private static final String TAG = "Utility";

    /**
     * Dates before 2000 stand for "not set", as DateSelect does.
     */
    public static final long UNSET_BEFORE = 946080000000L;

    public static boolean isSet(Date date) {
        // Null and any time before UNSET_BEFORE both count as unset, so callers need a single
        // test.
        return date != null && date.getTime() >= UNSET_BEFORE;
    }

    public static Date startOfDay(Date date) {
        // The default time zone decides where midnight falls; the Date passed in is not changed.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date nearestMinuteNow() {
        return nearestMinute(new Date());
    }

    /**
     * Rounds to the nearest whole minute: 10:15:29 gives 10:15, 10:15:30 gives 10:16.
     */
    public static Date nearestMinute(Date date) {
        long minute = 60 * 1000L;
        // Half a minute is added before the integer division truncates: 10:15:29.999 plus 30 s is
        // 10:15:59.999, which truncates to 10:15.
        return new Date((date.getTime() + minute / 2) / minute * minute);
    }

    /**
     * Rounds a minute to the nearest multiple of interval: 7 by 5 gives 5, 8 by 5 gives 10.
     */
    public static int getRoundedMinute(int minute, int interval) {
        // Intervals of 1, 0 or below return the minute unchanged, which also keeps the division
        // below from dividing by zero.
        if (interval <= 1) return minute;
        // Math.round rounds halves up, and the result can reach 60: 58 by 5 gives 11.6, rounded to
        // 12, times 5 is 60.
        return Math.round(minute / (float) interval) * interval;
    }

    public static Date getRoundedMinute(Date date, int interval) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int minute = cal.get(Calendar.MINUTE);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The minute is zeroed and the rounded value added rather than set, so a result of 60
        // rolls over into the next hour.
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.MINUTE, getRoundedMinute(minute, interval));
        return cal.getTime();
    }

    /**
     * "SetHaul" gives "Set Haul".
     */
    public static String splitOnCamelCase(String text) {
        // The first alternative splits a lower-case letter or digit from a capital; the second
        // splits a run of capitals from the word after it, so "HTTPServer" gives "HTTP Server".
        return text.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only the first character and each one after whitespace is upper-cased, the rest
            // lower-cased: "sET hAUL" gives "Set Haul".
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion; the children's results
        // are ignored, and the folder's own delete fails if any child remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Writes text to dir/relativePath, making the folders on the way; false on any failure.
     */
    public static boolean writeFile(File dir, String relativePath, String text) {
        try {
            File file = new File(dir, relativePath);
            File parent = file.getParentFile();
            // False only when missing folders can't be made; an existing file is overwritten.
            if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile " + relativePath, e);
            return false;
        }
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readFile(File file) {
        try {
            // readInputStream closes the stream; a missing file throws FileNotFoundException, an
            // IOException, and so gives "".
            return readInputStream(new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "readFile " + file, e);
            return "";
        }
    }

    /**
     * The stream's text, or what was read before a failure; closes the stream.
     */
    public static String readInputStream(InputStream inputStream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (inputStream == null) return "";
        try (InputStream in = inputStream) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "readInputStream", e);
        }
        // The bytes are decoded with the default charset, which on Android is UTF-8, the charset
        // writeFile writes.
        return bytes.toString();
    }

    public static boolean isIntParsable(String text) {
        try {
            // Text with spaces, a decimal point or a value outside int range is not parsable, and
            // null counts as not parsable too.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDoubleParsable(String text) {
        try {
            // parseDouble allows surrounding whitespace, exponents, "NaN" and "Infinity", so all
            // of these count as parsable.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int compare(int left, int right) {
        return Integer.compare(left, right);
    }

    public static int compare(Boolean left, Boolean right) {
        // false sorts before true.
        return left.compareTo(right);
    }

    public static String[] reverse(String[] items) {
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Fills a new array from the end; the input array is left as it is.
            result[i] = items[items.length - 1 - i];
        }
        return result;
    }

    public static String[] concat(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        // The second array's items start right after the last item of the first.
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static String getSimpleDate(Date date) {
        // Unset dates, null included, give an empty string rather than a formatted date.
        return isSet(date) ? new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA).format(date) : "";
    }

    public static String getSimpleDateTime(Date date) {
        return isSet(date) ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CANADA).format(date) : "";
    }

    public static int dpToPx(Context context, int dp) {
        // The density scales the value and the result is rounded to whole pixels: 10 dp at density
        // 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Reads a date in the form the XML files and the server use; null when it can't be read.
     */
    public static Date parseDate(String text) {
        try {
            // Null or text in any other format makes read throw, and that ends here as null.
            return new DateTransform(Date.class).read(text);
        } catch (Exception e) {
            Log.e(TAG, "parseDate " + text, e);
            return null;
        }
    }

    /**
     * Gear ids are letters rising with the index: 0 gives 'A', 1 gives 'B'.
     */
    public static char getChar(int index) {
        // Indices past 25 run on past 'Z': 26 gives '['.
        return (char) ('A' + index);
    }

    public static int getCharIndex(char c) {
        // The inverse of getChar: 'C' gives 2.
        return c - 'A';
    }
}
