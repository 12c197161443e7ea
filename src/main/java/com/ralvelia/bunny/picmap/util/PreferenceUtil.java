/*
 * Stores one boolean under key ADS in the private "PREF" shared preferences; getAds returns false
 * when unset or on any exception, and setAds writes asynchronously through apply, ignoring errors.
 */
package com.ralvelia.bunny.picmap.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static final String TAG = "PreferenceUtil";

	private static final String PREF = "PREF";
	private static final String PREF_ADS  = "ADS";

	public static boolean getAds(Context context){
		boolean result = false;
		try {
			result = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(PREF_ADS, false);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setAds(Context context, boolean isPurchased){
		try {
			SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(PREF_ADS, isPurchased);
			editor.apply();
		} catch (Exception e) {
		}
	}

}
