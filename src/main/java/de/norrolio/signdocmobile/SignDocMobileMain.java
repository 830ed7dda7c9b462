/*
 * Entry activity that prepares the profile helper and logging, repairs stored settings and checks
 * a config link passed through the app's custom URL scheme. It then builds the main menu and
 * either stays on it or finishes and forwards to the portal or the file screen, depending on the
 * active profile's start activity. The link survives only if it parses, has not expired and the
 * profile is not a pro profile; otherwise it is set to null so the portal never receives it.
 * Temporary files are deleted on creation and on every resume, and each menu button starts its
 * matching activity.
 */
package de.norrolio.signdocmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.SDMPreferences;
import de.norrolio.signdocmobile.SettingsUtils.TargetHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main Activity of the SignDocMobile Application. It is the entry point for the app.<br>
 * Depending on the active profile it shows the main menu or forwards to the
 * configured start activity.
 *
 */

public class SignDocMobileMain extends Activity implements
		View.OnClickListener {

	/**
	 * A stored webserver preference exactly equal to this value is removed at startup.
	 */
	private static final String OLD_WEBSERVER = "https://appstore.vendor.example/sdweb/";
	private static final String TAG = "SignDocMobileMain";

	// Menu Buttons
	private Button openDocButton;
	private Button openTemplateButton;
	private Button showHelpeButton;
	private Button prefButton;
	/**
	 * Link id that marks a demo profile; when the active profile carries it, the app switches to
	 * the pro profile.
	 */
	private static final int DEMO_CONFIGLINK_ID = 237;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any getInst() call, including the one on the next line.
		SDMConfigProfileHelper.init(this);
		SDMConfigProfile lastActiveProfile = SDMConfigProfileHelper.getInst()
				.getActiveProfile(this);

        // show the EULA only when the main menu is the start activity
        SDMConfigProfile.e_StartActivity startAct = lastActiveProfile.getStartActivity();
        if ( SDMConfigProfile.e_StartActivity.e_start_main == startAct ) {
            final Eula eula = new Eula(this);
            eula.show(null);
        }

        // initialize logging, pruning
		SDMLog.init(this);
		// Logging is prepared before pruning and before any SDMLog.i call further down.
		SDMLog.prune(this);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// In case the prefs webserverUrlPref for some reason point to the old
		// predefined webserver it will be deleted, so the new default can be
		// used
		if (prefs.getString("webserverUrlPref", "").compareTo(OLD_WEBSERVER) == 0) {
			SDMLog.i(TAG,
					"Configuration points to old webserver"
							+ OLD_WEBSERVER + "delete it, use new default");
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("webserverUrlPref");
			// commit() writes synchronously, so the removal is persisted before any later read.
			editor.commit();
		}

		// get configlink of active profile
		if (SignDocMobileMain.DEMO_CONFIGLINK_ID == SDMConfigProfileHelper.getInst()
		.getActiveProfile(this).getLinkID()) {
			SDMLog.i(TAG,
					"Configuration points demo config delete it, use pro version");
			SDMPreferences.setProProfile(this);
		}

		// Changes by custom URL-Scheme
		Uri URLSettingData = getIntent().getData();

		// Every part must match: scheme "signdocmobile", host "x-callback-url", and a path that
		// contains "setConfig" anywhere. Each null check comes before its equals call, so a URI
		// missing a part is skipped rather than throwing.
		if (URLSettingData != null
				&& URLSettingData.getScheme() != null
				&& URLSettingData.getScheme().equals(
						"signdocmobile")
				&& URLSettingData.getHost() != null
				&& URLSettingData.getHost().equals(
						"x-callback-url")
				&& URLSettingData.getPath() != null
				&& URLSettingData.getPath().contains(
						"setConfig")) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String configLoadedString = "";
			SDMConfigBean bean = null;

			try {
				String settingUri = URLSettingData.toString();
				// The whole URI string is parsed; if this returns null, no toast is shown and the
				// link is not cleared, so it is still forwarded.
				bean = SDMConfigProfileHelper
						.marshallConfigBean(settingUri);
                if (bean != null) {
					SDMLog.i(TAG, "settingUri : " + settingUri);
					// An expiry equal to the current time counts as expired because the test is
					// "not after now"; a bean with no expiry never expires.
					if (bean.getExpires() != null
							&& !bean.getExpires().after(new Date())) {
						// Message text is the first string, a space, the expiry in "yyyy.MM.dd
						// HH:mm:ss" form, a space and the second string.
						configLoadedString = getString(R.string.main_config_loadexpired_1);
						configLoadedString += " ";
						configLoadedString += sdf.format(bean.getExpires());
						configLoadedString += " ";
						configLoadedString += getString(R.string.main_config_loadexpired_2);
						Toast.makeText(this, configLoadedString,
								Toast.LENGTH_LONG).show();
						URLSettingData = null;
					} else {
						// A pro profile rejects config links, using the profile read at the start
						// of onCreate.
						if (lastActiveProfile.isProProfile()) {
							configLoadedString = getString(R.string.main_config_pro_active_disable_link);
							Toast.makeText(this, configLoadedString,
									Toast.LENGTH_LONG).show();
							URLSettingData = null;
						}
					}
				}
			} catch (Exception e) {
				// Any failure while parsing or checking the link is logged, and the link is
				// dropped.
				SDMLog.printStackTrace(e);
				URLSettingData = null;
			}
		}

        // load the view
        setContentView(R.layout.main);

		// Show Menue
		openDocButton = (Button) findViewById(R.id.openDoc);
		openDocButton.setOnClickListener(this);
		openTemplateButton = (Button) findViewById(R.id.openTemplate);
		openTemplateButton.setOnClickListener(this);
		showHelpeButton = (Button) findViewById(R.id.showHelp);
		showHelpeButton.setOnClickListener(this);
		prefButton = (Button) findViewById(R.id.editPreferences);
		prefButton.setOnClickListener(this);

		// Delete all files that are in the tmp-Directory
		FileListActivity.deleteTmpFiles(getApplicationContext());

		// Show License if possible
		String license_str = TargetHelper
				.getLicenseString(getApplicationContext());
		// The layout may lack this view, so the license line is written only when it is found.
		TextView versionLicType = (TextView) findViewById(R.id.main_licence);
		if (versionLicType != null) {
			versionLicType.setText(getString(R.string.main_menu_license) + ": "
					+ license_str);
		}

		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;

			// Show version name
			TextView versionNameField = (TextView) findViewById(R.id.main_version_name);
			if (versionNameField != null) {
				versionNameField.setText(getString(R.string.main_version_name)
						+ " " + versionName);
			}

			// Show version code
			TextView versionNumberField = (TextView) findViewById(R.id.main_version_code);
			if (versionNumberField != null) {
				versionNumberField.setText(getString(R.string.main_version_code)
						+ " " + versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version fields keep their layout text.
			SDMLog.printStackTrace(e);
		}

		// Only the portal start passes the config link on; the file start drops it, and the main
		// start stays on this menu.
		if (SDMConfigProfile.e_StartActivity.e_start_portal == startAct) {
			Intent loadDocActivity = new Intent(this,
					DocumentWebView.class);
			if (URLSettingData != null) {
				loadDocActivity.setData(URLSettingData);
			}
			// Finishing before starting keeps this menu out of the back stack.
			finish();
			this.startActivity(loadDocActivity);
		} else if (SDMConfigProfile.e_StartActivity.e_start_file == startAct) {
			Intent loadDocActivity = new Intent(this,
					OpenDocumentActivity.class);
			// Reuses an existing OpenDocumentActivity in the task instead of creating another one.
			loadDocActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			finish();
			this.startActivity(loadDocActivity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when the user returns from any activity started from this menu.
		FileListActivity.deleteTmpFiles(getApplicationContext());
	}

	public void onClick(View v) {
		// Identity comparison against the buttons stored in onCreate; a view that is none of them
		// is ignored.
		if (v == openDocButton) {
			Intent openDocActivity = new Intent(v.getContext(),
					OpenDocumentActivity.class);
			v.getContext().startActivity(openDocActivity);
		} else if (v == openTemplateButton) {
			Intent loadDocActivity = new Intent(v.getContext(),
					DocumentWebView.class);
			v.getContext().startActivity(loadDocActivity);
		} else if (v == prefButton) {
			final Intent prefActivity = new Intent(v.getContext(),
					SDMPreferences.class);
			v.getContext().startActivity(prefActivity);
		} else if (v == showHelpeButton) {
            final Intent activity = new Intent(v.getContext(),
                    HelpActivity.class);
            v.getContext().startActivity(activity);
        }
	}
}
