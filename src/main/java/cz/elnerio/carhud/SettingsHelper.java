/*
 * Reads and writes single values in one private SharedPreferences file, named when the helper is
 * built. Each key is passed as a string resource ID and resolved to that string's text, so the
 * stored key is the text, not the ID. Every call opens the preferences again, and every setter
 * commits before returning, so a helper built later reads the saved value.
 */
package cz.elnerio.carhud;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {

	private final Context context;

	private final String preferencesName;

	public SettingsHelper(final Context context, final String preferenceName) {
		this.context = context;
		this.preferencesName = preferenceName;
	}

	/**
	 * A missing value gives 0.
	 */
	public int getIntPreference(int preference) {
		return getIntPreference(preference, 0);
	}

	/**
	 * If the key holds a value of another type, SharedPreferences throws ClassCastException.
	 */
	public int getIntPreference(int preference, int defaultValue) {
		return context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).getInt(
				context.getResources().getString(preference), defaultValue);
	}

	/**
	 * A missing value gives false.
	 */
	public boolean getBooleanPreference(int preference) {
		return getBooleanPreference(preference, false);
	}

	public boolean getBooleanPreference(int preference, boolean defaultValue) {
		return context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).getBoolean(
				context.getResources().getString(preference), defaultValue);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getStringPreference(int preference) {
		return context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).getString(
				context.getResources().getString(preference), null);
	}

	/**
	 * The long is boxed, so the result is never null; an absent key gives 0.
	 */
	public Long getLongPreference(int preference) {
		return context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).getLong(
				context.getResources().getString(preference), 0);
	}

	/**
	 * commit writes to storage synchronously before returning, unlike apply.
	 */
	public void setIntPreference(int preference, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).edit();
		editor.putInt(context.getResources().getString(preference), value);
		editor.commit();
	}

	public void setBooleanPreference(int preference, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(context.getResources().getString(preference), value);
		editor.commit();
	}

	public void setStringPreference(int preference, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).edit();
		editor.putString(context.getResources().getString(preference), value);
		editor.commit();
	}

	public void setLongPreference(int preference, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				this.preferencesName, Context.MODE_PRIVATE).edit();
		editor.putLong(context.getResources().getString(preference), value);
		editor.commit();
	}
}
