/*
 * Posts notifications on one channel: a plain message, a multi-line notification whose lines build
 * up per id, and an update notice that opens a package. The singleton holds only mLastMessage, the
 * lines last shown for each id; the multi-line variant prepends new lines to these while that
 * notification is still showing. makeChannel runs before every post because on API 26 and later a
 * notification needs an existing channel; creating a channel that already exists with the same id
 * leaves it in place.
 */
package com.zenlatix.amrbase.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class NotificationUtility {
    /**
     * Created lazily on first use, without synchronization; it is the only holder of the line
     * history.
     */
    private static NotificationUtility sInstance = null;

    private static final String CHANNEL = "CHANNEL";
    private static final String NOTIFICATION = "NOTIFICATION";

    /**
     * Keyed by notification id; entries are replaced on each post and never removed.
     */
    private final Map<Integer, String[]> mLastMessage = new HashMap<>();

    public static NotificationUtility getInstance() {
        if (sInstance == null)
            sInstance = new NotificationUtility();
        return sInstance;
    }

    /**
     * Every call uses the same channel id, so all three kinds of notification share one channel
     * and its settings.
     */
    private static void makeChannel(Context context) {
// Create the NotificationChannel, but only on API 26+ because
// the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL, "Default", importance);
// Register the channel with the system; you can't change the importance
// or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sets only a title and icon, with no tap action.
     */
    public static void ShowNotification(Context context, CharSequence message, int notificationId, @DrawableRes int icon) {
        makeChannel(context);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL)
                        .setSmallIcon(icon)
                        .setContentTitle(message);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // notificationId is a unique integer to get notification id
        if (nm != null)
            nm.notify(notificationId,
                    builder.build());
    }

    public static void ShowNotification(
            Context context,
            CharSequence title,
            CharSequence subText,
            String[] info,
            int notificationId,
            @DrawableRes int icon,
            Class<?> classActivityLaunch) {
        makeChannel(context);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Prepend the new lines to the ones of a notification still showing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nm != null) {

            // getActiveNotifications is read only on Android 7 and later here; on older versions
            // the lines are never merged.
            StatusBarNotification[] notifications = nm.getActiveNotifications();
            for (StatusBarNotification s : notifications)
                if (s.getId() == notificationId && getInstance().mLastMessage.containsKey(notificationId)) {
                    // New lines go first: new ["c"] with stored ["b","a"] becomes ["c","b","a"].
                    // Stored lines are used only while that notification is still showing, so a
                    // dismissed or tapped one starts over.
                    info =
                            Stream.concat(
                                    Arrays.stream(info),
                                    Arrays.stream(Objects.requireNonNull(getInstance().mLastMessage.get(notificationId)))).toArray(String[]::new);
                    break;
                }
        }

        // Stores the merged array, so the next post builds on every line shown so far. info must
        // hold at least one line, because info[0] is the collapsed text.
        getInstance().mLastMessage.put(notificationId, info);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL)
                        .setSmallIcon(icon)
                        .setContentText(info[0])
                        .setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(TextUtils.join("\n", info));
        // The summary appends the line count, e.g. subText "Alerts" with three lines gives "Alerts
        // (3)".
        bigTextStyle.setSummaryText(subText + " (" + info.length + ")");
        builder.setStyle(bigTextStyle);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, classActivityLaunch);

        // The context may not be an activity, so NEW_TASK is needed, and CLEAR_TASK makes the
        // tapped activity start a fresh task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The launched activity receives the notification id under the "NOTIFICATION" extra.
        resultIntent.putExtra(NOTIFICATION, notificationId);

        // FLAG_CANCEL_CURRENT replaces a matching pending intent (same activity and request code
        // 0) instead of reusing it. FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);

        // notificationId is a unique integer to get notification id
        if (nm != null)
            nm.notify(notificationId, builder.build());
    }

    public static void ShowUpdateNotification(Context context, Uri uri, @StringRes int appName, @DrawableRes int icon) {
        makeChannel(context);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL)
                        .setSmallIcon(icon)
                        .setContentTitle("Update")
                        .setContentText("New version of " + context.getString(appName) + " available.");

        //Open package for download
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the package with a read grant, and the extra marks it as not coming from an
        // unknown source.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

        // FLAG_UPDATE_CURRENT keeps a matching pending intent but refreshes its extras with this
        // intent's.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        // The fixed id 1 means a new update notice replaces the one already shown.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 1 is the id of the update notification
        notificationManager.notify(1, builder.build());

    }
}
