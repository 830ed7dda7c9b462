/*
 * Tabbed screen whose two tabs host the recent-documents and all-documents activities, plus a menu
 * dialog for preferences, help and about. The nav bar's menu button and the hardware menu key open
 * that dialog. On creation it shows the EULA and clears the document session before it builds the
 * tabs. The home button replaces this screen with DocumentWebView. The static onBackPressedHelper
 * lets any activity leave according to the active profile's start activity.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBarNav;
import com.markupartist.android.widget.ActionBarNav.Btn_Id;

import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.SDMPreferences;
import de.norrolio.signdocmobile.SettingsUtils.SessionSettings;
import de.norrolio.signdocmobile.utils.CustomMenuItem;
import de.norrolio.signdocmobile.utils.CustomMenuItem.CustomMenuAdapter;

/**
 * Activity which shows recently opened and all available documents
 *
 */
public class OpenDocumentActivity extends TabActivity implements
        ActionBarNav.NavListener {

	/**
	 * Id passed to showDialog; onCreateDialog builds the menu only for this id and returns null
	 * for any other.
	 */
	private static final int DIALOG_CONTEXT_MENU_ID = 11;

    /**
	 * Initializes the Recent/All tabhost.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opendocument);

        ActionBarNav navBar = (ActionBarNav) findViewById(R.id.actionbar_nav);
        navBar.setHomeIsUp(true);
        navBar.setButtonVisible(Btn_Id.BTN_MENU, true);
        navBar.setListener(this);
        navBar.setTitle(getString(R.string.open_document));

        final Eula eula = new Eula(this);
        eula.show(null);

        // Runs on every creation of this screen, before either tab's activity is started.
        SessionSettings.getInstance().clearDocSession();

        TabHost tabHost = getTabHost();

        Intent intent;
        TabHost.TabSpec spec; // Resusable TabSpec for each tab

        // The recent tab is added first, so TabHost makes it the current tab when the screen
        // opens.
        intent = new Intent().setClass(this, FileRecentActivity.class);
        spec = tabHost.newTabSpec("recent_documents").setContent(intent);
        // A custom TextView indicator is used so the tab can have its own background drawable,
        // bold text and grey colour; the second tab repeats the same styling.
        TextView tv = new TextView(getApplicationContext());
        tv.setText(R.string.open_document_recent_documents);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.opendocument_tab_btn));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(getResources().getColor(R.color.grey06));
        spec.setIndicator(tv);

        tabHost.addTab(spec);

        intent = new Intent().setClass(this, FileListActivity.class);
        spec = tabHost.newTabSpec("documents").setContent(intent);
        tv = new TextView(getApplicationContext());
        tv.setText(R.string.open_document_all_documents);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.opendocument_tab_btn));
        tv.setTextColor(getResources().getColor(R.color.grey06));
        spec.setIndicator(tv);
        tabHost.addTab(spec);

    }

    @Override
    protected final Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        Builder builder = null;

        switch (id) {
            case DIALOG_CONTEXT_MENU_ID:

                // The click handler maps positions 0, 1 and 2 to these items, so reordering this
                // array means changing that switch as well.
                CustomMenuItem[] menuItems = new CustomMenuItem[]{
                        new CustomMenuItem(
                                getString(R.string.edit_preferences),
                                R.drawable.prefs_32x32),
                        new CustomMenuItem(getString(R.string.show_help),
                                R.drawable.help_32x32),
                        new CustomMenuItem(getString(R.string.show_about),
                                R.drawable.about_32x32)};

                ListAdapter adapter = new CustomMenuAdapter(this,
                        android.R.layout.select_dialog_item,
                        android.R.id.text1, menuItems);

                // Activity's managed dialogs call onCreateDialog only the first time an id is
                // shown and reuse that dialog on later showDialog calls.
                builder = new Builder(this);
                builder.setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int item) {
                                Intent menu_activity = null;
                                switch (item) {
                                    case 0: // Preferences
                                        // The intent is built with the application context but
                                        // started from this activity, so it needs no new-task
                                        // flag; positions outside 0 to 2 start nothing.
                                        menu_activity = new Intent(
                                                getApplicationContext(),
                                                SDMPreferences.class);
                                        startActivity(menu_activity);
                                        break;
                                    case 1: // Help
                                        menu_activity = new Intent(
                                                getApplicationContext(),
                                                HelpActivity.class);
                                        startActivity(menu_activity);
                                        break;
                                    case 2: // About
                                        menu_activity = new Intent(
                                                getApplicationContext(),
                                                AboutActivity.class);
                                        startActivity(menu_activity);
                                        break;
                                }
                            }
                        });

                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

	/**
	 * Back handling shared with other activities: if the active profile starts at the portal, the
	 * caller finishes and DocumentWebView is brought forward, otherwise the caller just finishes.
	 */
	public static void onBackPressedHelper(Activity act) {
		SDMConfigProfile profile = SDMConfigProfileHelper.getInst()
				.getActiveProfile(act);
        if (SDMConfigProfile.e_StartActivity.e_start_portal == profile
				.getStartActivity()) {
			Intent portalActivity = new Intent(
					act.getApplicationContext(),
                    DocumentWebView.class);
			// started from the application context, so a new task is required
			portalActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Brings an existing DocumentWebView in the task to the front instead of stacking a
			// second instance.
			portalActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The caller is finished before the portal starts, so going back from the portal does
			// not return to it.
			act.finish();
			act.getApplicationContext().startActivity(portalActivity);
		} else {
			act.finish();
		}
	}

    @Override
    public void navButtonPresssed(Btn_Id id) {
        switch (id) {
            case BTN_HOME:
                // Home always goes to DocumentWebView, whatever start activity the profile sets,
                // unlike onBackPressedHelper.
                Intent intent = new Intent(this, DocumentWebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses both the closing and
                // the opening transition, so the swap looks instant.
                overridePendingTransition(0, 0);
                startActivity(intent);
                break;
            case BTN_MENU:
                showDialog(DIALOG_CONTEXT_MENU_ID);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed and opens the same dialog as BTN_MENU; every other key goes to
        // the default handling.
        boolean eventHandled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showDialog(DIALOG_CONTEXT_MENU_ID);
            eventHandled = true;
        } else {
            eventHandled = super.onKeyUp(keyCode, event);
        }
        return eventHandled;
    }
}
