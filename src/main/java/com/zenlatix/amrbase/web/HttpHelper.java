package com.zenlatix.amrbase.web;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.utility.Callback;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Http utility class
 */
public class HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public boolean getUseSecure() {
        return useSecure;
    }

    public void setUseSecure(boolean useSecure) {
        this.useSecure = useSecure;
    }

    /**
     * The user agent to be used in all http web requests
     */
    public String userAgent;
    /**
     * Boolean for all web requests to use https or http
     */
    public boolean useSecure;
    /**
     * Host address for all web requests
     */
    public String host;
    /**
     * Service path for all web requests
     */
    public String servicePath;

    /**
     * Constructor for http helper with the given settings.
     */
    protected HttpHelper(String userAgent, boolean useSecure, String host, String servicePath) {
        this.userAgent = userAgent;
        this.useSecure = useSecure;
        this.host = host;
        this.servicePath = servicePath;
    }

    private static HttpHelper singleton = null;

    /**
     * Gets http helper from memory singleton, throws if it doesn't currently exist
     *
     * @return Http helper
     */
    public static synchronized HttpHelper getSingleton() {
        if (singleton == null) {
            throw new InvalidParameterException();
        }
        return singleton;
    }

    /**
     * Gets http helper from memory singleton, create with the given settings if doesn't currently exist
     * if it does exist then update its values with user defined
     *
     * @return Http helper
     */
    public static synchronized HttpHelper getSingleton(String userAgent, boolean useSecure, String host, String servicePath) {
        if (singleton == null) {
            singleton = new HttpHelper(userAgent, useSecure, host, servicePath);
        } else {
            singleton.setUserAgent(userAgent);
            singleton.setUseSecure(useSecure);
            singleton.setHost(host);
            singleton.setServicePath(servicePath);
        }
        return singleton;
    }

    /**
     * Checks if Wifi is enabled or not and makes sure we can make Http requests if possible
     *
     * @return bool Wifi enabled or not
     */
    public static boolean checkWifiEnabled() {
        if (BaseApplication.getNetworkState()) return true;
        WifiManager wifiManager = BaseApplication.getWifiService();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * Url to download the application
     */
    public static Uri getApplicationUrl() {
        return HttpHelper.buildUrl("/getApp").build();
    }

    /**
     * Url to get the application version available on the server
     */
    public static Uri.Builder getApplicationVersionUrl() {
        return HttpHelper.buildUrl("/getAppVersion");
    }

    /**
     * Url to validate the login
     */
    public static Uri.Builder validLoginUrl() {
        return HttpHelper.buildUrl("/validLogin");
    }

    /**
     * Builds a url using the settings of the singleton helper
     *
     * @param additionalPath The url
     */
    public static Uri.Builder buildUrl(String additionalPath) {
        HttpHelper httpHelper = getSingleton();
        return buildUrl(
                httpHelper.useSecure,
                httpHelper.host,
                httpHelper.servicePath,
                additionalPath);
    }

    /**
     * Builds a url using http helper
     *
     * @return Uri builder based on https, host and path
     */
    public static Uri.Builder buildUrl(boolean useSecure, String host, String servicePath, String additionalPath) {
        Uri.Builder url = new Uri.Builder();
        url.scheme(useSecure ? "https" : "http")
                .authority(host)
                .appendEncodedPath(servicePath + additionalPath);
        String version = "";
        BaseApplication baseApplication = BaseApplication.getInstance();
        try {
            PackageInfo packageInfo = baseApplication.getPackageManager().getPackageInfo(baseApplication.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "failed to load ap version", e);
        }
        url.appendQueryParameter("appversion", version);

        if (UserData.getLoginName() != null && UserData.getLoginName().length() > 0) {
            url.appendQueryParameter("emp", UserData.getLoginName());
        }
        if (UserData.getTabletNumber() > 0) {
            url.appendQueryParameter("tablet", UserData.getTabletNumber() + "");
        }
        return url;
    }

    /**
     * false if we hit the connection timeout or gateway timed out http codes
     */
    public static boolean isServerAvailable() {
        int responseCode = testServerSync();
        return isServerAvailable(responseCode);
    }

    /**
     * false if we get an auth error from test user
     *
     * @return false if we get an auth error
     */
    public static boolean isAuthed() {
        return isAuthed(testServerSync());
    }

    /**
     * Asynchronous calls to test server, http code on post execute
     */
    public static void testServer(final Callback callback) {
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return testServerSync();
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                super.onPostExecute(responseCode);
                callback.call(responseCode);
            }
        };
        asyncTask.execute();
    }

    /**
     * Synchronous call to the get application version call which can work as a test server call
     *
     * @return the http code
     */
    public static int testServerSync() {
        HttpResult httpResult = runQuery(new HttpRequest(getApplicationVersionUrl().build()));
        return httpResult.getResponseCode();
    }

    /**
     * Test ran to see if credentials actually work where server is available
     *
     * @return the HttpResponse of the test
     */
    public static HttpResult testServerAuth() {
        return runQuery(new HttpRequest(validLoginUrl().build()));
    }

    /**
     * Gets the application version available on the server
     *
     * @return integer based version code, -1 if it could not be read
     */
    public static int getApplicationVersion() {
        int result = -1;
        HttpResult httpResult = runQuery(new HttpRequest(getApplicationVersionUrl().build()));
        try {
            result = Integer.parseInt(httpResult.getResponseBody().replace("\n", ""));
        } catch (Exception e) {
            Log.e(TAG, "getApplicationVersion", e);
        }
        return result;
    }

    /**
     * Pulls back list data for all different types from the rest service
     *
     * @param type      type of table lookup
     * @param signature signature for update lookup
     * @return the http response of the rest service request
     */
    public static HttpResult getList(String type, String signature) {
        Uri url = HttpHelper.buildUrl("/pullList")
                .appendQueryParameter("type", type)
                .appendQueryParameter("signature", signature)
                .build();
        return HttpHelper.runQuery(new HttpRequest(url));
    }

    /**
     * Adds username and password to connection
     */
    public static void addCredentials(HttpURLConnection conn) throws IllegalArgumentException {
        if (UserData.getUsername() == null || UserData.getPassword() == null || UserData.getUsername().length() == 0 || UserData.getPassword().length() == 0)
            throw new IllegalArgumentException("Invalid Credentials");
        conn.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString(
                        (UserData.getUsername() + ":" + UserData.getPassword()).getBytes(), Base64.NO_WRAP));
    }

    /**
     * Adds app auth to connection
     */
    public static void addAppAuth(HttpURLConnection connection) {
        if (BaseApplication.getAppId().length() > 0)
            connection.setRequestProperty("app-id", BaseApplication.getAppId());
        if (BaseApplication.getApiKey().length() > 0)
            connection.setRequestProperty("api-key", BaseApplication.getApiKey());
    }

    /**
     * Returns the mac address of wlan0 (wireless connection) or the old constant if there is none
     *
     * @return Mac address string
     */
    public static String getMacAddr() {
        String result = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMacAddr", e);
        }
        return result;
    }

    public static HttpURLConnection getConnection(Uri url) {
        return getConnection(url, null);
    }

    public static HttpURLConnection getConnection(Uri url, String authToken) {
        URL connectUrl = null;
        try {
            connectUrl = new URL(url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getConnection(connectUrl, authToken);
    }

    public static HttpURLConnection getConnection(URL url, String authToken) {
        HttpURLConnection conn = null;
        try {
            // Add in https support, credentials are only sent over https
            if (url.getProtocol().equalsIgnoreCase("https")) {
                conn = (HttpsURLConnection) url.openConnection();
                addCredentials(conn);
                if (UserData.getProfilePassword() != null && UserData.getProfilePassword().length() > 0) {
                    conn.setRequestProperty("pass", UserData.getProfilePassword());
                }
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(5000);

            addAppAuth(conn);

            if (authToken != null && authToken.length() > 0) {
                conn.setRequestProperty("authtoken", authToken);
            }

            String tablet = Build.MANUFACTURER + " " + Build.MODEL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // the bluetooth name is only added when coarse location is granted
                if (BaseApplication.getInstance().getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().getName() != null) {
                        tablet = tablet + " " + BluetoothAdapter.getDefaultAdapter().getName();
                    }
                }
            }

            conn.setRequestProperty("tablet", tablet);
            conn.setRequestProperty("SDK", Build.VERSION.SDK_INT + "");
        } catch (IllegalArgumentException illegalex) {
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return conn;
    }

    public static HttpResult runQuery(HttpRequest request) {
        HttpURLConnection connection = HttpHelper.getConnection(request.getUri(), request.getAuthToken());

        if (connection == null) {
            return new HttpResult(request.getUri(), HttpURLConnection.HTTP_UNAUTHORIZED);
        }

        try {
            if (request.getRequestBody() != null && request.getRequestBody().length() > 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                final byte[] body = request.getRequestBody().getBytes();
                connection.setFixedLengthStreamingMode(body.length);
                connection.getOutputStream().write(body);
            } else {
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            HttpResult result = new HttpResult(request.getUri(), connection.getResponseCode());
            // only the path is logged, the query holds credentials
            Log.d(TAG, result.getResponseCode() + " - " + request.getUri().getPath());
            if (result.getResponseCode() >= 200 && result.getResponseCode() < 400) {
                InputStream responseStream = connection.getInputStream();
                if(result.isGoodResponse()){
                    result.setResponseBody(convertStreamToString(responseStream));
                }
            }
            return result;
        } catch (FileNotFoundException filenotfoundex) {
            Log.e(TAG, "request failed", filenotfoundex);
            try {
                return new HttpResult(request.getUri(), connection.getResponseCode());
            } catch (IOException e) {
                return new HttpResult(request.getUri(), HttpURLConnection.HTTP_UNAUTHORIZED);
            }
        } catch (Exception ex) {
            Log.e(TAG, request.getUri().getPath(), ex);
            return new HttpResult(request.getUri(), HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
        } finally {
            connection.disconnect();
        }
    }

    // verifies host names with the platform's default verifier
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void installDefaultTrustManagers() {
        // Install the platform's default trust managers
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static boolean isAuthed(int responseCode) {
        return responseCode != HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public static boolean isServerAvailable(int responseCode) {
        return responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR && responseCode > 0;
    }
}
