package de.norrolio.signdocmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class DeviceIDHelper {
	private static final String PREF_NAME = "DeviceIDHelper";
	private static final String RANDOM_STRING_NAME = "rand_device_id";
	
	private static final String RANDOM_PREFIX = "rand-";
	
	public static String getDeviceID(Context ctx) {
		String android_id = Settings.Secure.getString(ctx.getContentResolver(), 
                					         Settings.Secure.ANDROID_ID); 

		if (android_id == null || android_id.length() == 0) {
			// No permanent ID, so look for/generate one.

			// Get any previously generated random ID.
			String prevRandom = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(RANDOM_STRING_NAME, "");

			if (prevRandom.length() == 0) {
				// First access ever, so generate a random ID and persist.
				// This means the ID is tied to the app installation only.

				SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();  

				android_id = randGen();

				editor.putString(RANDOM_STRING_NAME, android_id);
				editor.commit(); 
			}
			else {
				android_id = prevRandom;
			}
		}

		return android_id;
	}

	private static String randGen() {
		return RANDOM_PREFIX+System.currentTimeMillis();
	}
}
