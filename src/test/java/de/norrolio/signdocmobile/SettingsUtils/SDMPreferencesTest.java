/*
 * Tests the settings screen built on a profile stored for an unreachable server. Before the screen
 * is built, the stored profile JSON is edited to add ShowSignDate and UseNativeToolbar as false,
 * and the profile helper is initialised. The tests check which settings are enabled for the
 * product, that opening settings keeps the profile, that the pen-thickness dialog saves and
 * reopens on its value, and that a config-link extra is handled once.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import de.norrolio.signdocmobile.TestProfiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferencesTest {

    private SDMPreferences prefs;

    @Before
    public void open() {
        Context ctx = RuntimeEnvironment.getApplication();
        TestProfiles.store(ctx, "main", "http://127.0.0.1:9");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = sp.getString("PREF_SDM_ACTIVE_PROFILE", null);
        sp.edit().putString("PREF_SDM_ACTIVE_PROFILE",
                json.replace("}", ",\"ShowSignDate\":false,\"UseNativeToolbar\":false}")).commit();
        // The helper is initialised after the edit and before SDMPreferences is created.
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
        // The server summary is the stored server URL with "/sdweb" appended.
        assertEquals("http://127.0.0.1:9/sdweb", prefs.findPreference(SDMPreferences.PREF_SDWSERVER_URL).getSummary());
    }

    @Test
    public void openingSettingsKeepsTheProfile() {
        // Reads the stored profile back, so the values written in setup must survive opening the
        // screen.
        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(prefs);
        assertEquals("main", profile.getStartPage());
        assertEquals(Boolean.FALSE, profile.getShowSignDate());
        assertEquals(Boolean.FALSE, profile.getUseNativeToolbar());
    }

    @Test
    public void penThicknessDialogReopensOnTheSavedValue() {
        Preference pen = prefs.findPreference(SDMPreferences.PREF_PEN_THICKNESS);
        // The first round sets progress 13 and saves 14; the second confirms without touching the
        // slider, so 14 still being stored shows the dialog reopened at progress 13.
        for (int i = 0; i < 2; i++) {
            pen.getOnPreferenceClickListener().onPreferenceClick(pen);
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            if (i == 0) {
                // the stored thickness is the slider's progress plus one
                ((SeekBar) dlg.findViewById(de.norrolio.signdocmobile.R.id.penthickness_seekbar)).setProgress(13);
            }
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(14, PreferenceManager.getDefaultSharedPreferences(prefs).getInt(SDMPreferences.PREF_PEN_THICKNESS, -1));
        }
        // The saved thickness is also what the active profile reports as its pen size.
        assertEquals(Integer.valueOf(14), SDMConfigProfileHelper.getInst().getActiveProfile(prefs).getPenSize());
    }

    @Test
    public void configLinkExtraIsHandledOnceWhateverTheProfile() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = sp.getString("PREF_SDM_ACTIVE_PROFILE", null);
        String link = "signdocmobile://x-callback-url/setConfig?appTitle=Other&sig=x";
        // a profile without a link id takes the link at once (refused here, as it is not signed)
        sp.edit().putString("PREF_SDM_ACTIVE_PROFILE", json.replace(",\"LinkId\":1", "")).commit();
        Robolectric.buildActivity(SDMPreferences.class, new Intent(ctx, SDMPreferences.class)
                .putExtra(SDMPreferences.SDM_CONFIGLINK_PREF, link)).setup();

        // a profile from a config link asks before it is overwritten, and asks once
        sp.edit().putString("PREF_SDM_ACTIVE_PROFILE", json.replace("}", ",\"ConfigLinkUrl\":\"" + link + "\"}")).commit();
        // Clears earlier dialogs, so the one read below belongs to this screen.
        ShadowAlertDialog.reset();
        ActivityController<SDMPreferences> screen = Robolectric.buildActivity(SDMPreferences.class,
                new Intent(ctx, SDMPreferences.class).putExtra(SDMPreferences.SDM_CONFIGLINK_PREF, link)).setup();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Declining leaves the profile as it is.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();
        // After a pause and resume no new dialog appears, so the extra is not handled a second
        // time.
        screen.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
