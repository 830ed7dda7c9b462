/*
 * Drives the app under Robolectric the way a host would, with every choice taken from system
 * properties. It can store a profile and tablet settings, then builds the chosen activity from a
 * launcher intent, or a view intent when data is given. For each screen it prints the visible
 * texts, WebView URLs and the latest dialog and toast. It then follows the activity that screen
 * started, for up to three screens. Robolectric's dialog and toast records are static, so they are
 * cleared after each screen; otherwise a later screen would report an earlier one's messages.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Starts the app the way the host does (see README): optionally stores an active profile, builds
 * the manifest's launcher activity with optional intent data, follows the activities it starts
 * and prints what each screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The start page defaults to "main"; passing an empty value skips storing a profile
        // altogether.
        String startPage = System.getProperty("launch.startPage", "main");
        if (!startPage.isEmpty()) {
            TestProfiles.store(app, startPage, System.getProperty("launch.server", "http://127.0.0.1:8080"));
        }
        // the tablet mode's settings: the signature server's host and this terminal's id
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        prefs.putString("tabletserverUrlPref", System.getProperty("launch.tabletServer", ""));
        // commit() writes both tablet settings synchronously, so they are in place before the
        // first activity is built.
        prefs.putString("terminalIDPref", System.getProperty("launch.terminalId", "")).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // Without launch.activity, the first activity the package manager resolves for the
        // launcher intent is used.
        String wanted = System.getProperty("launch.activity", launchers.get(0).activityInfo.name);
        // A name with a leading dot is relative to the package, so ".Foo" becomes "<package>.Foo";
        // other names are used as full class names.
        intent.setClassName(app, wanted.startsWith(".") ? app.getPackageName() + wanted : wanted);
        String data = System.getProperty("launch.data", "");
        if (!data.isEmpty()) {
            // Data turns the intent into ACTION_VIEW, as when the app is opened with a link or a
            // file.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        // The loop ends after three screens, or earlier once a screen starts no further activity.
        for (int screens = 0; intent != null && screens < 3; screens++) {
            Activity act = build(intent);
            System.out.println("== " + act.getClass().getSimpleName() + (act.isFinishing() ? " (finished)" : ""));
            print(act.getWindow().getDecorView(), "  ");
            if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                System.out.println("  dialog: " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()
                        + ": " + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            ShadowAlertDialog.reset();
            // getNextStartedActivity takes the intent off the shadow's queue, so each started
            // activity is followed only once.
            intent = Shadows.shadowOf(act).getNextStartedActivity();
            if (intent != null) {
                System.out.println("  starts: " + intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the create, start and resume steps; idling the main looper then runs
            // work posted during them, so the printed views show its results.
            Activity act = Robolectric.buildActivity(cls, intent).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return act;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so launch() needs no throws clause for an activity name
            // that does not resolve.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first with one fixed indent; a hidden view is skipped together
     * with all of its children.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.webkit.WebView) {
            System.out.println(indent + "WebView: " + ((android.webkit.WebView) v).getUrl());
        }
        // Buttons and edit fields are TextViews too, so they are printed, but only when their text
        // is not empty.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
