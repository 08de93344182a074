/*
 * Provides a random per-install UUID token, kept in a static field and in private preferences.
 * getDeviceToken tries the field, then storage, and creates and saves a new token only when both
 * are empty, so the same value survives restarts.
 */
package com.valnevio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceTokenManager {
	
	public static final String TAG = "DeviceTokenManager";
	
	private static final String PREFERENCES_FILE_NAME = "device_token_prefs";
	private static final String STORAGE_KEY_DEVICE_TOKEN = "dev_tok";
	
	private static String deviceToken;

	public static String getDeviceToken(Context context) {
		if (deviceToken == null) {
			deviceToken = loadDeviceToken(context);
		}
		
		if (deviceToken == null) {
			deviceToken = createDeviceToken();
			storeDeviceToken(context);
		}
		
		return deviceToken;
	}
	
	private static String loadDeviceToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(STORAGE_KEY_DEVICE_TOKEN, null);
	}
	
	private static void storeDeviceToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(STORAGE_KEY_DEVICE_TOKEN, deviceToken);
		// commit writes synchronously, so the token is on disk before getDeviceToken returns.
		editor.commit();
	}
	
	private static String createDeviceToken() {
		return UUID.randomUUID().toString();
	}
	
}
