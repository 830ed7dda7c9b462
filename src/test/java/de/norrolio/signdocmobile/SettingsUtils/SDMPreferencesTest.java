package de.norrolio.signdocmobile.SettingsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import de.norrolio.signdocmobile.TestProfiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferencesTest {

    private SDMPreferences prefs;

    @Before
    public void open() {
        TestProfiles.store(RuntimeEnvironment.getApplication(), "main", "http://127.0.0.1:9");
        SDMConfigProfileHelper.init(RuntimeEnvironment.getApplication());
        prefs = Robolectric.buildActivity(SDMPreferences.class).setup().get();
    }

    @Test
    public void editabilityFollowsTargetProduct() {
        // unpaid product: only the generally editable settings are enabled
        assertTrue(prefs.findPreference(SDMPreferences.PREF_PEN_THICKNESS).isEnabled());
        assertTrue(prefs.findPreference(SDMPreferences.PREF_RESET).isEnabled());
        assertTrue(prefs.findPreference(SDMPreferences.PREF_USE_NATIVETOOLBAR).isEnabled());
        assertFalse(prefs.findPreference(SDMPreferences.PREF_SDWSERVER_URL).isEnabled());
        assertFalse(prefs.findPreference(SDMPreferences.PREF_SIGNER_NAME).isEnabled());
        assertFalse(prefs.findPreference(SDMPreferences.PREF_START_ACTIVITY).isEnabled());
        // no config link: the expiry row is taken out
        assertEquals(null, prefs.findPreference(SDMPreferences.PREF_CONFIG_EXPIRY));
        assertEquals("http://127.0.0.1:9/sdweb", prefs.findPreference(SDMPreferences.PREF_SDWSERVER_URL).getSummary());
    }

    @Test
    public void penThicknessIsKeptAcrossOk() {
        Preference pen = prefs.findPreference(SDMPreferences.PREF_PEN_THICKNESS);
        for (int i = 0; i < 2; i++) {
            pen.getOnPreferenceClickListener().onPreferenceClick(pen);
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(10, PreferenceManager.getDefaultSharedPreferences(prefs).getInt(SDMPreferences.PREF_PEN_THICKNESS, -1));
        }
        assertEquals(Integer.valueOf(10), SDMConfigProfileHelper.getInst().getActiveProfile(prefs).getPenSize());
    }
}
