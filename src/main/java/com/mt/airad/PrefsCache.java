/*
 * Wraps one app-private SharedPreferences file named "information" behind a lazily created
 * singleton bound to the first activity passed in. One Editor is reused, and each put is committed
 * at once.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Offers access to (and management of) application persistent storage.
 * 
 */
final class PrefsCache {
	private static PrefsCache instance = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private PrefsCache(Activity activity) {
		prefs = activity.getSharedPreferences("information",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	protected static PrefsCache getInstance(Activity activity) {
		if (instance == null) {
			instance = new PrefsCache(activity);
		}
		return instance;
	}

	protected final String getString(String key) {
		return prefs.getString(key, "");
	}

	// Stores the value by its type; returns false for unsupported types.
	protected final boolean putValue(String key, Object value) {
		// Dispatches on the boxed type, so a float argument stores a float and an int stores an
		// int. A Double or any other type stores nothing and returns false.
		boolean isSuccess = true;
		if (value instanceof String) {
			editor.putString(key, value.toString()).commit();
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value).commit();
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value).commit();
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value).commit();
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value).commit();
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	protected final int getInt(String key) {
		// Missing keys read as 0, and getFloat gives 0.0, so an absent key and a stored zero
		// cannot be told apart.
		return prefs.getInt(key, 0);
	}

	protected final float getFloat(String key) {
		return prefs.getFloat(key, (float) 0.0);
	}
}
