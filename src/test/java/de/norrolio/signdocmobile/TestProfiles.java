package de.norrolio.signdocmobile;

import android.content.Context;
import android.preference.PreferenceManager;

import de.norrolio.signdocmobile.SettingsUtils.SessionSettings;

/**
 * Stores an active profile the way the app keeps it (PREF_SDM_ACTIVE_PROFILE), pointing at this
 * machine.
 */
public class TestProfiles {
    public static void store(Context ctx, String startPage, String server) {
        SessionSettings.getInstance().clearDocSession();
        String json = "{\"SDWebUrl\":\"" + server + "/sdweb\",\"PortalUrl\":\"" + server + "/portal\","
                + "\"AppTitle\":\"Test\",\"StartPage\":\"" + startPage + "\",\"PenSize\":10,\"LinkId\":1}";
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("PREF_SDM_ACTIVE_PROFILE", json).commit();
    }
}
