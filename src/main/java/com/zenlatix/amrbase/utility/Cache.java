package com.zenlatix.amrbase.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of named values behind one shared instance. Every static member goes through
 * getSingleton(), so all callers share one map.
 */
public class Cache {
	private static Cache singleton;
	private final Context context;
	private final Map<String, Object> cache;

    private Cache(Context c) {
        this.context = c;
		this.cache = new HashMap<>();
	}

	/**
	 * The first call fixes the context and later arguments are ignored. If getSingleton() with no
	 * argument runs first, the instance keeps a null context for good.
	 */
	public static synchronized Cache getSingleton(Context c) {
		if (singleton == null)
			singleton = new Cache(c);
		return singleton;
	}

	/**
	 * Removes all values from the cache
	 */
	public static void clear() {
		Cache.getSingleton().cache.clear();
	}

	/**
	 * Caches a value with a given name
	 *
	 * @param name
	 * @param value
	 */
	public static void setCacheItem(String name, Object value) {
		Cache.getSingleton().cache.put(name, value);
	}

	/**
	 * Retrieves a value from the cache given its name
	 * 
	 * @param name
	 * @return
	 */
	public static Object getCacheItem(String name) {
		return Cache.getSingleton().cache.get(name);
	}

	/**
	 * Removes all values from the cache whose name starts with the given prefix
	 * 
	 * @param name
	 */
	public static void removeCacheItemStartingWith(String name) {
		// Matching keys are collected first and removed in a second pass. Removing from the map
		// while iterating its key set would throw ConcurrentModificationException.
		List<String> keys = new ArrayList<>();
		for (String key : Cache.getSingleton().cache.keySet()) {
			if (key.startsWith(name)) {
				keys.add(key);
			}
		}
		for (String key : keys) {
			Cache.getSingleton().cache.remove(key);
		}
	}

	/**
	 * Retrieves a value from the cache given its name and removes it
	 *
	 * @param name
	 * @return
	 */
	public static Object removeCacheItem(String name) {
		return Cache.getSingleton().cache.remove(name);
	}

	public static Cache getSingleton() {
		return getSingleton(null);
	}

    public static String getString(int resId, Object... formatArgs) {
        // Returns "" for a non-positive resource ID or when the instance was created without a
        // context.
        if (resId > 0 && Cache.getSingleton().context != null)
            return Cache.getSingleton().context.getString(resId, formatArgs);
        return "";
    }
}
