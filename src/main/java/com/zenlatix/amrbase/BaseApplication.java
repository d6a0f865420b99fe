/*
 * Application subclass that keeps itself as a process-wide instance reached through static
 * getters, so code without a Context can read the API key, app id, authority and storage
 * directories. onCreate stores the instance and creates the AppExecutors. The constructor installs
 * the default data binding component before any layout is inflated. It also builds and caches a
 * Simple XML serializer that handles java.util.Date through DateTransform and, by default, offers
 * an empty item info list.
 */
package com.zenlatix.amrbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.multidex.MultiDexApplication;

import com.zenlatix.amrbase.businessobjects.ListItemInfo;
import com.zenlatix.amrbase.data.simplexml.DateTransform;
import com.zenlatix.amrbase.ui.binding.BindingComponent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class BaseApplication extends MultiDexApplication {
	// App Nfo
	public String mApiKey = "", mAppId = "";

	/**
	 * Each format uses a fixed Canadian locale, so text produced or parsed does not change with
	 * the device's locale.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.CANADA);
	public static final SimpleDateFormat timeFormatMinutes = new SimpleDateFormat("HH:mm", Locale.CANADA);
	public static final SimpleDateFormat timeFormatSeconds = new SimpleDateFormat("HH:mm:ss", Locale.CANADA);
	public static double KiloConversionFactor = 2.2046;
	protected static BaseApplication sInstance;

	protected String mAuthority;

    /**
     * Runs for every construction, including the fallback instance that getInstance creates before
     * onCreate, so data binding always has a default component.
     */
    public BaseApplication() {
		DataBindingUtil.setDefaultComponent(new BindingComponent());
    }

	protected String backupExt;
	private Serializer serializer;

	private AppExecutors mAppExecutors;

	@Override
	public void onCreate() {
		super.onCreate();

		// Static getters read this field, so they only reach the running application after
		// onCreate has run.
		sInstance = this;

		mAppExecutors = new AppExecutors();
	}

	public static String getApiKey() {
		return getInstance().mApiKey;
	}

	public static void setApiKey(String apiKey) {
		getInstance().mApiKey = apiKey;
	}

	public static String getAppId() {
		return getInstance().mAppId;
	}

	public static void setAppId(String appId) {
		getInstance().mAppId = appId;
	}

	public static String getAuthority() {
		return getInstance().mAuthority;
	}

	/**
	 * A null or empty extension falls back to "xml", the format the serializer writes.
	 */
	public static String getBackupExt() {
		BaseApplication app = getInstance();
		if (app.backupExt == null || app.backupExt.length() == 0) return "xml";
		return app.backupExt;
	}

	public void setBackupExt(String value) {
		this.backupExt = value;
	}

	public static WifiManager getWifiService() {
		return (WifiManager) getInstance().getApplicationContext().getSystemService(WIFI_SERVICE);
	}

	/**
	 * Returns true only when at least one network reports available and none reports connected.
	 * For example, Wi-Fi available but not connected gives true, while any connected network gives
	 * false, as does having no available network.
	 */
	public static boolean getNetworkState() {
		boolean available = false, connected = false;
		final ConnectivityManager connectivityManager = ((ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
		final android.net.NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
		for (int i = 0; i < networks.length; i++) {
			if (networks[i].isAvailable()) available = true;
			if (networks[i].isConnected()) connected = true;
		}
		if (available) return !connected;
		return false;
	}

	public static File getAppStorage() {
		return getInstance().getFilesDir();
	}

	/**
	 * getExternalFilesDir(null) gives the app-specific external directory; mkdir creates only that
	 * last level if it is missing.
	 */
	public static File getAppStorageExternal() {
		final File ret = getInstance().getExternalFilesDir(null);
		ret.mkdir();
		return ret;
	}

    /**
     * Returns the instance stored by onCreate; before that, it constructs a plain one that
     * onCreate never runs on, so its mAppExecutors stays null.
     */
    public static @NonNull BaseApplication getInstance() {
		if (sInstance == null) {
			sInstance = new BaseApplication();
		}
        return sInstance;
    }

	public static AppExecutors getAppExecutors() {
		return getInstance().mAppExecutors;
	}

	/**
	 * Built on the first call and cached for later calls. The Format writes the given XML
	 * declaration at the top of each document.
	 */
	public Serializer getSerializer() {
		if (serializer == null) {
			Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");

			// Returns a DateTransform only for java.util.Date; returning null for other types
			// leaves them to Simple XML's built-in transforms.
			Matcher matcher = new Matcher() {
				@Override
				public Transform match(Class type) throws Exception {
					Transform match = null;
					if (type.equals(Date.class)) {
						match = new DateTransform(type);
					}
					return match;
				}
			};
			serializer = new Persister(matcher, format);
		}
		return serializer;
	}

	/**
	 * The filter is a path relative to internal storage and may include subfolders, such as
	 * "backups/a.xml"; mkdirs creates any missing parents so the caller can write the file
	 * straight away.
	 */
	public File getFile(String filter) {
		File ret = new File(getAppStorage(), filter );
		ret.getParentFile().mkdirs();
		return ret;
	}

	/**
	 * The base version returns a new empty list on each call.
	 */
	public List<ListItemInfo> getItemInfos() {
		return new ArrayList<>();
	}
}
