package de.norrolio.signdocmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.norrolio.signdocmobile.SettingsUtils.TargetHelper;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the end user license agreement until it is accepted. The acceptance is stored.
 */
public class Eula {
	private static final String PREF_EULA_ACCEPTED = "eula.accepted";

	public interface EulaObserver {
		void eulaAccepted();
	}

	private final Activity mActivity;

	public Eula(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Shows the EULA dialog when the target asks for it and it is not yet accepted. The observer,
	 * if any, is told once the EULA stands accepted.
	 */
	public void show(final EulaObserver observer) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (!TargetHelper.showEula(mActivity) || prefs.getBoolean(PREF_EULA_ACCEPTED, false)) {
			if (observer != null)
				observer.eulaAccepted();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.eula_dlg_title);
		builder.setCancelable(false);
		builder.setMessage(readAsset(TargetHelper.getEulaTextAsset(mActivity)));
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true).commit();
				dialog.dismiss();
				if (observer != null)
					observer.eulaAccepted();
			}
		});
		builder.show();
	}

	private String readAsset(String name) {
		try {
			InputStream is = mActivity.getAssets().open(name);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			SDMLog.printStackTrace(e);
			return "";
		}
	}
}
