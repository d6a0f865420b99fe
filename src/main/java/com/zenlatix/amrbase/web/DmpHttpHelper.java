package com.zenlatix.amrbase.web;

import android.net.Uri;

/**
 * The app's HttpHelper: getSingleton (inherited) sets up the shared helper, and TripHelper builds
 * the trip URLs of the server.
 */
public class DmpHttpHelper extends HttpHelper {

    protected DmpHttpHelper(String userAgent, boolean useSecure, String host, String servicePath) {
        super(userAgent, useSecure, host, servicePath);
    }

    public static class TripHelper {
        public static Uri.Builder getSaveUrl() {
            return HttpHelper.buildUrl("/saveTrip");
        }

        public static Uri.Builder getSubmitUrl() {
            return HttpHelper.buildUrl("/submitTrip");
        }

        public static Uri.Builder getEmailUrl(String emailList) {
            return HttpHelper.buildUrl("/emailTrip").appendQueryParameter("emailList", emailList);
        }

        public static Uri.Builder getDeleteUrl() {
            return HttpHelper.buildUrl("/deleteTrip");
        }
    }
}
