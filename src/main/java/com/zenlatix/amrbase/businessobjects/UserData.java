/*
 * Keeps the signed-in user's settings and profile as static accessors over one SharedPreferences
 * file named by prefSpace. InitUserData seeds a default for each key not yet stored. The typed get
 * and set pairs delegate to the getThing and setThing overloads, which open the file on every
 * call; each setter commits with apply. The full name, the profile-type checks and the admin check
 * are computed from stored keys on every call. The instance overrides of deserialize and save do
 * nothing, since no state lives in an object.
 */
package com.zenlatix.amrbase.businessobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.utility.Utility;

import java.util.Date;

import org.simpleframework.xml.Root;

@SuppressWarnings("WeakerAccess")
@Root(strict = false)
public class UserData extends Entity {

	/**
	 * Name of the preference file that every accessor here reads and writes.
	 */
	private static final String prefSpace = "UserData";
	
	/**
	 * Stored key names; renaming one leaves values already saved under the old name unreachable.
	 */
	private static final String TABLET_NUMBER = "TABLET_NUMBER";
	private static final String USERNAME = "Username";
	private static final String PASSWORD = "Password";
	private static final String AUTH_TOKEN = "AuthToken";
	private static final String EMAIL = "Email";
	private static final String LOGIN_NAME = "LoginName";
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String NOTIFY = "Notify";
	private static final String PROFILE_UID = "ProfileUid";
	private static final String VERSION_AVAILABLE = "VersionAvailable";
	private static final String PROFILE_PASSWORD = "ProfilePassword";
	private static final String IS_DEBUG_MODE = "IsDebugMode";
	private static final String LAST_SYNC = "LastSync";


	/**
	 * InitUserData does not seed this key, so until setProfileType runs, getThing returns null and
	 * getProfileType, along with every isX check, throws from Enum.valueOf.
	 */
	private static final String PROFILE_TYPE = "ProfileType";
		
	/**
	 * Stored by constant name, so a stored value must match a constant exactly; renaming a
	 * constant breaks values already stored.
	 */
	public enum ProfileType {
		Iphc,
		Skipper,
		Validator,
		Vessel,
		AtSeaObserver
	}

	/**
	 * Writes a default only for absent keys, so existing settings survive repeated calls, and
	 * commits all defaults in one apply. This matters for Notify: it is seeded true here, while
	 * getBoolThing falls back to false, so without this call getNotify reads false. String keys
	 * seeded with an empty string also read as empty instead of null.
	 */
	public static void InitUserData () {
		SharedPreferences pref = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (!pref.contains(TABLET_NUMBER))
			edit.putInt(TABLET_NUMBER, 0);
		if (!pref.contains(USERNAME))
			edit.putString(USERNAME, "");
		if (!pref.contains(PASSWORD))
			edit.putString(PASSWORD, "");
		if (!pref.contains(AUTH_TOKEN))
			edit.putString(AUTH_TOKEN, "");
		if (!pref.contains(EMAIL))
			edit.putString(EMAIL, "");
		if (!pref.contains(LOGIN_NAME))
			edit.putString(LOGIN_NAME, "");
		if (!pref.contains(FIRST_NAME))
			edit.putString(FIRST_NAME, "");
		if (!pref.contains(LAST_NAME))
			edit.putString(LAST_NAME, "");
		if (!pref.contains(NOTIFY))
			edit.putBoolean(NOTIFY, true);
		if (!pref.contains(PROFILE_UID))
			edit.putString(PROFILE_UID, "");
		if (!pref.contains(VERSION_AVAILABLE))
			edit.putInt(VERSION_AVAILABLE, 0);
		if (!pref.contains(PROFILE_PASSWORD))
			edit.putString(PROFILE_PASSWORD, "");
		if (!pref.contains(IS_DEBUG_MODE))
			edit.putBoolean(IS_DEBUG_MODE, false);
		if (!pref.contains(LAST_SYNC))
			edit.putLong(LAST_SYNC, 0);
		edit.apply();			
	}

	public static boolean isIphc() { return getProfileType() == ProfileType.Iphc; }
	public static boolean isSkipper() { return getProfileType() == ProfileType.Skipper; }
	public static boolean isValidator() { return getProfileType() == ProfileType.Validator; }
	public static boolean isVessel() { return getProfileType() == ProfileType.Vessel; }
	public static boolean isAtSeaObserver() { return getProfileType() == ProfileType.AtSeaObserver; }

	public static int getTabletNumber() { return getIntThing(TABLET_NUMBER); }
	public static void setTabletNumber(int value) { setThing(TABLET_NUMBER, value); }

	public static String getUsername() { return getThing(USERNAME); }
	public static void setUsername(String value) { setThing(USERNAME, value); }

	public static String getPassword() { return getThing(PASSWORD); }
	public static void setPassword(String value) { setThing(PASSWORD, value); }

	public static String getAuthToken() { return getThing(AUTH_TOKEN); }
	public static void setAuthToken(String value) { setThing(AUTH_TOKEN, value); }

	public static String getEmail() { return getThing(EMAIL); }
	public static void setEmail(String value) { setThing(EMAIL, value); }

	public static String getLoginName() { return getThing(LOGIN_NAME); }
	public static void setLoginName(String value) { setThing(LOGIN_NAME, value); }

	public static String getFullName() {
		String name = getFirstName() + " " + getLastName();
		if (isIphc())
			return name.trim().toUpperCase();
		else {
			if (isAtSeaObserver())
				name += " @Sea";
			return Utility.toTitleCase(name.trim());
		}
	}

	/**
	 * Maps a missing key to an empty string so getFullName never concatenates the text "null".
	 */
	public static String getFirstName() { return getThing(FIRST_NAME) == null ? "" : getThing(FIRST_NAME); }
	public static void setFirstName(String value) { setThing(FIRST_NAME, value); }

	public static String getLastName() { return getThing(LAST_NAME) == null ? "" : getThing(LAST_NAME); }
	public static void setLastName(String value) { setThing(LAST_NAME, value); }

	public static boolean getNotify() { return getBoolThing(NOTIFY); }
	public static void setNotify(boolean value) {
		UserData.setThing(NOTIFY, value);
	}

	public static String getProfileUid() { return getThing(PROFILE_UID); }
	public static void setProfileUid(String value) {
		UserData.setThing(PROFILE_UID, value);
	}

	public static int getVersionAvailable() { return getIntThing(VERSION_AVAILABLE); }
	public static void setVersionAvailable(int value) { UserData.setThing(VERSION_AVAILABLE, value);
	}

	public static String getProfilePassword() { return getThing(PROFILE_PASSWORD); }
	/**
	 * Null is stored as an empty string and other values are trimmed, so no surrounding whitespace
	 * is saved through this setter.
	 */
	public static void setProfilePassword(String value) {
		if (value == null)
			UserData.setThing(PROFILE_PASSWORD, "");
		else
			UserData.setThing(PROFILE_PASSWORD, value.trim());
	}

	/**
	 * Reads the stored milliseconds; before any sync is recorded the seeded or default 0 gives
	 * Date(0) rather than null.
	 */
	public static Date getLastSync() {
		return new Date(getLongThing(LAST_SYNC));
	}
	/**
	 * value must not be null, since its getTime is called; only the millisecond count is stored.
	 */
	public static void setLastSync(Date value) { UserData.setThing(LAST_SYNC, value.getTime());
	}

	/**
	 * Uses an inline key that InitUserData does not seed, so this reads as Date(0) until
	 * setLastFullSync runs.
	 */
	public static Date getLastFullSync() { return new Date(getLongThing("LastFullSync")); }
	public static void setLastFullSync(Date value) { UserData.setThing("LastFullSync", value.getTime()); }

	public static ProfileType getProfileType() { return Enum.valueOf(ProfileType.class, getThing(PROFILE_TYPE)); }
	/**
	 * A null type is ignored, leaving the previously stored type in place.
	 */
	public static void setProfileType(ProfileType value) {
		if (value != null) UserData.setThing(PROFILE_TYPE, value.toString());
	}

	public static boolean getIsDebugMode() { return getBoolThing(IS_DEBUG_MODE); }
	public static void setIsDebugMode(boolean value) {
		UserData.setThing(IS_DEBUG_MODE, value);
	}

	/**
	 * True when the stored username equals a fixed account name, ignoring case; a missing username
	 * gives false because equalsIgnoreCase on null returns false.
	 */
	public static boolean getIsAdmin() {
		return "sampleadmin".equalsIgnoreCase(getUsername());
	}

	/**
	 * Opens the store with MODE_MULTI_PROCESS, while the other overloads use MODE_PRIVATE; both
	 * name the same file. apply updates memory at once and writes to disk in the background.
	 */
	public static void setThing(String key, String value) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		// The value is not logged since it may be a password or token
		Log.d("UserData", "Setting thing " + key);
		edit.apply();
	}

	public static void setThing(String key, boolean value) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public static void setThing(String key, int value) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, value);
		edit.apply();
	}

	/**
	 * Unlike the string overload, logs the value as well as the key.
	 */
	public static void setThing(String key, long value) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(key, value);
		Log.d("UserData", "Setting thing " + key + ": " + value);
		edit.apply();
	}

	/**
	 * Returns null when the key was never stored; reading a key stored as another type makes
	 * getString throw ClassCastException.
	 */
	public static String getThing(String key) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	/**
	 * Missing keys read as false here, and as 0 in the int and long readers below.
	 */
	public static boolean getBoolThing(String key) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	public static int getIntThing(String key) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static long getLongThing(String key) {
		SharedPreferences settings = BaseApplication.getInstance().getApplicationContext().getSharedPreferences(prefSpace, Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	/**
	 * Always returns false, and save does nothing, because the data lives in preferences and the
	 * class has no instance fields.
	 */
	@Override
	public boolean deserialize(String serializedString) { return false; }

	@Override
	public void save() { }
}
