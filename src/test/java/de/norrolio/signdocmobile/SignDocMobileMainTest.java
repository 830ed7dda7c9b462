package de.norrolio.signdocmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SignDocMobileMainTest {

    @Test
    public void mainMenuShowsLicenceAndVersion() {
        TestProfiles.store(RuntimeEnvironment.getApplication(), "main", "http://127.0.0.1:9");
        SignDocMobileMain act = Robolectric.buildActivity(SignDocMobileMain.class).setup().get();
        assertEquals("License: Product", ((TextView) act.findViewById(R.id.main_licence)).getText().toString());
        assertEquals("Version 1.0", ((TextView) act.findViewById(R.id.main_version_name)).getText().toString());
        assertFalse(act.isFinishing());
    }
}
