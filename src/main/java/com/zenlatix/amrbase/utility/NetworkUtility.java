/*
 * Answers connectivity questions through ConnectivityManager. isConnected checks only the active
 * network, while the Wi-Fi and mobile checks scan every network the manager reports for a
 * connected one of the requested type.
 */
package com.zenlatix.amrbase.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkUtility {

    /**
     * Checks if has network connection
     * @param context App context
     * @return true if we have network access, otherwise false
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int connectType) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isConnected(connMgr, connectType);
    }

    /**
     * Returns true at the first connected network of the type, so with Wi-Fi and mobile both up
     * both checks answer true; an empty network list gives false.
     */
    private static boolean isConnected(ConnectivityManager connMgr, int connectType) {
        Network[] networks = connMgr.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo info = connMgr.getNetworkInfo(network);
            if (info != null &&
                    info.getType() == connectType &&
                    info.isConnected())
                return true;
        }

        return false;
    }
}
