/*
 * Tests the launcher activity. start() stores a profile with the given start page and an
 * unreachable server, adds optional intent data, and builds the activity. The tests cover the main
 * menu's licence and version texts, an EULA dialog that stops appearing once accepted, routing by
 * start page, and refusing config links whose signature does not verify.
 */
package de.norrolio.signdocmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignDocMobileMainTest {

    /**
     * The link carries no sig parameter; the second test case appends one that does not verify.
     */
    private static final String LINK = "signdocmobile://x-callback-url/setConfig?appTitle=Other&linkid=5";

    private SignDocMobileMain start(String startPage, String data) {
        Application app = RuntimeEnvironment.getApplication();
        TestProfiles.store(app, startPage, "http://127.0.0.1:9");
        Intent intent = new Intent(app, SignDocMobileMain.class);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return Robolectric.buildActivity(SignDocMobileMain.class, intent).setup().get();
    }

    @Test
    public void mainMenuShowsLicenceVersionAndEulaUntilAccepted() {
        SignDocMobileMain act = start("main", null);
        // Licence, version name and build number are read from the main menu's text fields.
        assertEquals("License: Product", ((TextView) act.findViewById(R.id.main_licence)).getText().toString());
        assertEquals("Version 1.0", ((TextView) act.findViewById(R.id.main_version_name)).getText().toString());
        assertEquals("Build 1", ((TextView) act.findViewById(R.id.main_version_code)).getText().toString());
        assertFalse(act.isFinishing());

        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertTrue(Shadows.shadowOf(eula).getMessage().toString().startsWith("End user license agreement"));
        // Accepting and idling the looper lets the acceptance be recorded before the second start.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog.reset();
        start("main", null);
        // A fresh instance shows no dialog, so the acceptance outlasts the activity that recorded
        // it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startPageRoutesToPortalOrFileScreen() {
        SignDocMobileMain act = start("portal", null);
        // Both the "portal" and "file" start pages finish the main activity and hand over to
        // another screen.
        assertTrue(act.isFinishing());
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(DocumentWebView.class.getName(), next.getComponent().getClassName());

        act = start("file", null);
        assertTrue(act.isFinishing());
        next = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(OpenDocumentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void configLinkWithoutValidSignatureIsRefused() {
        for (String link : new String[] { LINK, LINK + "&sig=AAAA" }) {
            try {
                // Parsing must throw for both links.
                SDMConfigProfileHelper.marshallConfigBean(link);
                fail(link);
            } catch (Exception expected) {
            }
            // the portal start gets no link to apply
            SignDocMobileMain act = start("portal", link);
            Intent next = Shadows.shadowOf(act).getNextStartedActivity();
            assertEquals(DocumentWebView.class.getName(), next.getComponent().getClassName());
            // The refused link is not passed on as the document screen's data.
            assertNull(next.getData());
        }
    }
}
