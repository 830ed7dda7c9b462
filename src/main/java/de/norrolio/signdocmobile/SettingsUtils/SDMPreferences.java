/*
 * Settings screen that shows the active configuration profile's values as preference summaries and
 * check states, lets the user edit single text values and the pen size in pop-up dialogs, and can
 * reset settings or apply a configuration link. Each onResume runs initView, which takes the
 * Intent stored by onNewIntent or the launching one, applies any config link URL extra once, then
 * binds each preference to the active profile and to TargetHelper's editability rule. Text and pen
 * size edits are written into the preference's SharedPreferences under its key, while resets and
 * config links replace the persistent active profile and then refresh the screen through
 * reInitialeViewFromProfile. A reset or an applied link fills mReturnIntent, which the home button
 * and the back key hand to the caller with RESULT_OK before finishing.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBarNav;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.signdocmobile.R;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.text.SimpleDateFormat;

/**
 * Main Activity for Settings screen (instance of PreferenceActivity).
 * 
 */
public class SDMPreferences extends PreferenceActivity implements ActionBarNav.NavListener {

	/**
	 * Tag passed to SDMLog when logging from this screen.
	 */
	static final String TAG									= "SDMPreferences";

	/**
	 * Stored values of the capture dialog location list (PREF_CAPTUREDLG_LOCATION); clearSettings
	 * and reInitialeViewFromProfile map the profile's vertical alignment onto these three, with
	 * center as the fallback for any other alignment.
	 */
	static final String PREF_CAPTUREDLG_LOC_TOP				= "top";
	static final String PREF_CAPTUREDLG_LOC_BOTTOM			= "bottom";
	static final String PREF_CAPTUREDLG_LOC_CENTER			= "center";

	/**
	 * Keys for the default SharedPreferences and for the preference entries looked up with
	 * findPreference.
	 */
	static final String PREF_ENABLE_LOGGING					= "enableLoggingPref";

	static final String PREF_ENABLE_SIGNER_NAME				= "enableSignerNamePref";

	static final String PREF_ENABLE_SHOW_SIGNING_TIME		= "enableShowSigningTimePref";

	public static final String PREF_SIGNER_NAME				= "signerNamePref";

	static final String PREF_SHOW_SIGNING_TIME				= "showSigningTimePref";

	/**
	 * Holds one of the PREF_CAPTUREDLG_LOC_* strings above.
	 */
	static final String PREF_CAPTUREDLG_LOCATION			= "signatureCaptureDialogVAlignPref";

	static final String PREF_APP_TITLE						= "appTitlePref";
	
	public static final String PREF_SDWSERVER_URL			= "webserverUrlPref";
	static final String PREF_SDWDMS_PLUGIN					= "webserverDmsPref";
	
	static final String PREF_HELP_URL						= "helpUrlPref";

	static final String PREF_PEN_THICKNESS					= "penThicknessPref";

	static final String PREF_RESET							= "resetPref";

	static final String PREF_IGNORESSS_VALIDITY				= "ignoreSslValidityPref";

	/**
	 * Holds one of the PREF_START_ACT_* values below; clearSettings writes the portal value.
	 */
	static final String PREF_START_ACTIVITY					= "startActivityPref";

	static final String PREF_START_ACT_PORTAL				= "portal";
	static final String PREF_START_ACT_MAIN					= "main";
	static final String PREF_START_ACT_FILE					= "file";

	static final String PREF_USEFILENAME_AS_DOCID			= "useFileNameAsDocIdPref";

	/**
	 * Preference that shows the config link's expiry; initExpiryField removes it from the screen
	 * when no expiry is stored.
	 */
	final static String PREF_CONFIG_EXPIRY	= "configExpiryPref";
	
	static final String PREF_PURCHASE_ID					= "purchaseIdPref";

	/**
	 * Still written by clearSettings from the default profile's update URL.
	 */
	static final String PREF_UPDATE_URL_DEPRECATED			= "apkUpdateUrlPref";
	
	/**
	 * Intent extra compared with SDM_CONFIG_LINK_PRO in initView; when it is absent it reads as 0.
	 */
	public static final String SDM_CONFIG_LINK_TYPE			= "SDM_CONFIG_LINK_TYPE";

	/**
	 * Used in two roles: as an Intent extra it carries a config link URL for initView, and as a
	 * SharedPreferences key it holds the config bean JSON that initExpiryField parses and
	 * clearSettings removes.
	 */
	public static final String SDM_CONFIGLINK_PREF			= "SDM_configlink";

	/**
	 * Intent extra naming a preference to open at once; initView only acts when it equals
	 * PREF_SIGNER_NAME.
	 */
	public static final String SDM_FIRST_FOCUS_FIELD		= "SDM_FIRST_FOCUS_FIELD";

	public static final int SDM_CONFIG_LINK_PRO				= 1;


	
	
	/**
	 * The maximum value of the pen thickness seek bar.
	 */
	final static int MAX_PEN_THICKNESS						= 19;

	/**
	 * Written by clearSettings with the default profile's link ID.
	 */
	public static final String PREF_CONFIGLINK_ID = "configLinkIDPref";

	public static final String PREF_PORTAL_URL = "portalUrlPref";
	public static final String PREF_USE_NATIVETOOLBAR="useNativeToolbarPref";

  /**
   * String to identify return intent extra when returning from PreferenceActivity.
   */
  public static final String PREFERENCE_ACTIVITY_RESULT = "result";

  /**
   * Preferences changed and app was reset.
   */
  public final static int PREFERENCE_ACTIVITY_RESET = 31;
	/**
	 * Request code for the preferences activity.
	 */
	public final static int PREFERENCE_ACTIVITY_REQUEST = 30;
  
	/**
	 * Dialog ID for affirmative (i.e YES/NO) resetting all settings back to default.
	 */
	final static int DIALOG_CONFIRM_RESET_ID = 1;
	

  /**
   * Stays null unless a reset or an applied config link replaced the profile; onSetResult passes
   * it as the result data, so otherwise the caller gets no data Intent.
   */
  private Intent mReturnIntent = null;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// With readAgain false the XML defaults are written only if they were never applied
		// before, so values already stored stay.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);
		
		// The custom layout carries the action bar; it must also contain the list view that
		// PreferenceActivity fills.
		setContentView(R.layout.preferences_layout);

		ActionBarNav mActionBar = (ActionBarNav) findViewById(R.id.actionbar_nav);
		// Home acts as up; its presses reach navButtonPresssed through the listener set below.
		mActionBar.setHomeIsUp(true);
		mActionBar.setTitle(getString(R.string.edit_preferences));
		mActionBar.setListener(this);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Only stores the Intent; the onResume that follows calls initView(null), which reads it
		// through getIntent.
		this.setIntent(newIntent);
	}

	
	private void initView(Intent curIntent){
	  
	  // Snapshot used to fill the view; the click handlers below re-read the active profile on
	  // each click, so they see changes made after this pass.
	  SDMConfigProfile curProfile = SDMConfigProfileHelper.getInst().getActiveProfile(this);

	  Intent useIntent = curIntent;
	  // onResume passes null, so the Activity's current Intent is used.
	  if (null==curIntent)
	    useIntent = getIntent();
	  
	  final String configLink = useIntent.getStringExtra(SDM_CONFIGLINK_PREF);
	  // the link is applied once, not again on each resume
	  useIntent.removeExtra(SDM_CONFIGLINK_PREF);
	  final String focusField = useIntent.getStringExtra(SDM_FIRST_FOCUS_FIELD);
	  // True only when the type extra equals SDM_CONFIG_LINK_PRO (1); a link of that type is never
	  // applied here.
	  boolean isConfigLink = (SDM_CONFIG_LINK_PRO==useIntent.getIntExtra(SDM_CONFIG_LINK_TYPE, 0));

	  if (null!=configLink && !isConfigLink){
	  	// Replacing an existing config link profile needs confirmation; the dialog is
	  	// asynchronous, so the rest of initView still binds the old profile and the Yes handler
	  	// refreshes the screen itself.
	  	if (curProfile.isConfigLinkProfile()){
	  		//show confirm dialog

	  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  		builder.setTitle(R.string.pref_confirm_overwrite_title)
	  		.setMessage(R.string.pref_confirm_overwrite_message)
	  		.setCancelable(false)
	  		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	  			// Yes applies the link and refreshes the view; No only closes the dialog, and
	  			// since the extra was already removed the link is then dropped.
	  			public void onClick(DialogInterface dialog, int id) {
	  				//Yes button clicked, do something
	  				SDMPreferences.this.setConfigurationByProfile(configLink);
	  				reInitialeViewFromProfile();
	  			}
	  		})
	  		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	  			public void onClick(DialogInterface dialog, int id) {
	  				//No button clicked
	  				dialog.cancel();
	  			}
	  		});
	  		AlertDialog alert = builder.create();
	  		alert.show();
	  	}
	  	else{
	  		// Applied without asking; when the read fails setConfigurationByProfile returns null
	  		// and the old profile is kept for this pass.
	  		SDMConfigProfile newProfile = setConfigurationByProfile(configLink);
	  		if (null!=newProfile)
	  			curProfile = newProfile;
	  	}
	  }


	  Preference webserverUrlPref = this.findPreference(SDMPreferences.PREF_SDWSERVER_URL);
		// Each text preference gets its value as summary, an enabled state from TargetHelper, and
		// a click handler that opens editStringPreference with the profile's current value.
		initPrefSummaryByValue(webserverUrlPref, curProfile.getSDWebUrl());
		webserverUrlPref.setEnabled(TargetHelper.isSettingEditable(this, SDMPreferences.PREF_SDWSERVER_URL));
		webserverUrlPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String curVal = SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getSDWebUrl();
				editStringPreference(preference, getString(R.string.pref_webserverUrlPref_title), getString(R.string.pref_webserverUrlPref_summary), curVal);
				return true;
			}
		});

		Preference webserverDMSPref = this.findPreference(SDMPreferences.PREF_SDWDMS_PLUGIN);
		initPrefSummaryByValue(webserverDMSPref, curProfile.getSDWebDms());
		webserverDMSPref.setEnabled(TargetHelper.isSettingEditable(this, SDMPreferences.PREF_SDWDMS_PLUGIN));
		webserverDMSPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String curVal = SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getSDWebDms();
				editStringPreference(preference, getString(R.string.pref_webserverDmsPref_title), getString(R.string.pref_webserverDmsPref_summary), curVal);
				return true;
			}
		});

		
		
		Preference portalPref = this.findPreference(PREF_PORTAL_URL);
		initPrefSummaryByValue(portalPref, curProfile.getPortalUrl());
		portalPref.setEnabled(TargetHelper.isSettingEditable(this, PREF_PORTAL_URL));
		portalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String curVal = SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getPortalUrl();
				editStringPreference(preference, getString(R.string.pref_portalUrlPref_title), getString(R.string.pref_portalUrlPref_summary), curVal);
				return true;
			}
		});

		Preference appTitlePref = this.findPreference(PREF_APP_TITLE);
		initPrefSummaryByValue(appTitlePref, curProfile.getAppTitle());
		appTitlePref.setEnabled(TargetHelper.isSettingEditable(this, PREF_APP_TITLE));
		appTitlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String curVal = SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getAppTitle();
				editStringPreference(preference, getString(R.string.pref_appTitlePref_title), getString(R.string.pref_appTitlePref_summary), curVal);
				return true;
			}
		});

		Preference reset = this.findPreference(PREF_RESET);
		// Opens the managed confirmation dialog built in onCreateDialog.
		reset.setEnabled(TargetHelper.isSettingEditable(this, PREF_RESET));
		reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_CONFIRM_RESET_ID);
				return true;
			}
		});


		final int penThickness = curProfile.getPenSize(); 
		Preference penThicknessPref = this.findPreference(PREF_PEN_THICKNESS);
		initPrefPenSummaryByValue(penThicknessPref, penThickness);
		penThicknessPref.setEnabled(TargetHelper.isSettingEditable(this, PREF_PEN_THICKNESS));
		penThicknessPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The current pen size comes from the active profile and is mapped onto the seek
				// bar by editPenThicknessPreference.
				editPenThicknessPreference(preference, getString(R.string.pref_PenThickness_title), getString(R.string.pref_PenThickness_summary), SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getPenSize());
				return true;
			}
		});

		Preference signerNamePref = this.findPreference(PREF_SIGNER_NAME);
		initPrefSummaryByValue(signerNamePref, curProfile.getSignerName());
		signerNamePref.setEnabled(TargetHelper.isSettingEditable(this, PREF_SIGNER_NAME));
		signerNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				String curVal = SDMConfigProfileHelper.getInst().getActiveProfile(SDMPreferences.this).getSignerName();
				editStringPreference(preference, 
				    getString(R.string.pref_signerNamePref_title), 
				    getString(R.string.pref_signerNamePref_summary), 
				    curVal);
				return true;
			}
		});

		CheckBoxPreference showSigningTimePref = (CheckBoxPreference) this.findPreference(PREF_SHOW_SIGNING_TIME);
		showSigningTimePref.setChecked(curProfile.getShowSignDate());
		showSigningTimePref.setEnabled(TargetHelper.isSettingEditable(this, PREF_SHOW_SIGNING_TIME));

		ListPreference startActPref = (ListPreference) this.findPreference(PREF_START_ACTIVITY);
		TargetHelper.isSettingEditable(this, PREF_START_ACTIVITY);
		// The start screen list is shown but not editable here; only reInitialeViewFromProfile
		// sets its value.
		startActPref.setEnabled(false);
		CheckBoxPreference usefileNamePref = (CheckBoxPreference)this.findPreference(PREF_USEFILENAME_AS_DOCID);
		usefileNamePref.setChecked(curProfile.getUseFilenameAsDocID());
		usefileNamePref.setEnabled(TargetHelper.isSettingEditable(this, PREF_USEFILENAME_AS_DOCID));

		final CheckBoxPreference useNativeToolbarPref = (CheckBoxPreference)findPreference(PREF_USE_NATIVETOOLBAR);
		useNativeToolbarPref.setChecked(curProfile.getUseNativeToolbar());
		useNativeToolbarPref.setEnabled(TargetHelper.isSettingEditable(this, PREF_USE_NATIVETOOLBAR));
		
		// Shows or removes the expiry preference depending on the stored config bean.
		initExpiryField();
    
		// compareTo returning 0 means the strings are equal; the signer name dialog then opens at
		// once by calling its click listener directly, as if the entry had been tapped.
		if(null != focusField && 0 == focusField.compareTo(PREF_SIGNER_NAME)){
			signerNamePref.getOnPreferenceClickListener().onPreferenceClick(signerNamePref);
		}
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Runs on first start and on each return, so values changed elsewhere are shown again;
	  // config link extras only take effect on the first pass, because they are removed from the
	  // Intent.
	  initView(null);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    SDMLog.init(this);// if settings are reset, we need to reconfigure the logging
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// showDialog calls this once per ID and reuses the built dialog on later calls; only
		// DIALOG_CONFIRM_RESET_ID builds one.
		Dialog dialog = null;
		switch (id){
		case DIALOG_CONFIRM_RESET_ID:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.pref_confirm_reset)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Yes button clicked, do something
					SDMPreferences.clearSettings(SDMPreferences.this);
					// clearSettings has already persisted the default profile, so the screen is
					// refreshed from it and the result is marked as reset for the caller.
					reInitialeViewFromProfile();
          mReturnIntent = new Intent();
          mReturnIntent.putExtra(PREFERENCE_ACTIVITY_RESULT, PREFERENCE_ACTIVITY_RESET);          
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//No button clicked
					dialog.cancel();
				}
			});
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Makes the pro profile the persistent active profile, keeping the
	 * non-critical settings of the currently active profile.
	 * 
	 * @param ctx Context
	 */
	public static void setProProfile(Context ctx){
		
		// Source of the non-critical values carried over into the pro profile.
		SDMConfigProfile lastProfile = SDMConfigProfileHelper.getInst().getActiveProfile(ctx);
		
		SDMConfigProfile proProfile = TargetHelper.getInstance(ctx).getProProfile();
		
		//copy all non-critical settings.
		proProfile.copyNonCritical(lastProfile);
		
		
		// The pro profile, now holding lastProfile's non-critical values, replaces it as the
		// persistent active profile.
		SDMConfigProfileHelper.getInst().setPersistentActiveProfile(proProfile, ctx);
		
	}
	
	/**
	 * Reads a profile from the config link URL, persists it as active, shows a toast and marks the
	 * result as reset. Any exception is printed and swallowed; the method returns null if the read
	 * failed, or the read profile if only a later step failed.
	 */
	private SDMConfigProfile setConfigurationByProfile(String configURL){
		SDMConfigProfile newProfile = null;
		try {

			newProfile = SDMConfigProfile.readConfigLink(configURL);
			SDMConfigProfileHelper.getInst().setPersistentActiveProfile(newProfile, this);
			Toast.makeText(this, R.string.pref_configlink_saved, Toast.LENGTH_SHORT).show();
			
          mReturnIntent = new Intent();
          mReturnIntent.putExtra(PREFERENCE_ACTIVITY_RESULT, PREFERENCE_ACTIVITY_RESET);          
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newProfile;
	}

	/**
	 * Init the preference with a single Summary as String.
	 * 
	 * @param preference
	 */
	private void initPrefSummaryByValue(Preference preference, String value) {

		// Starts empty, so the check below always passes and the summary becomes exactly value,
		// null included.
		String summary = "";
		
		if (summary.length() == 0) {
			summary = value;
		}

		preference.setSummary(summary);
	}

	/**
	 * Init the pen thickness preference with its summary text followed by the value.
	 * 
	 * @param preference
	 */
	private void initPrefPenSummaryByValue(Preference preference, int value) {

		// Text and number are joined with no separator, so a value of 5 appends "5" directly to
		// the summary string.
		String summary = getString(R.string.pref_PenThickness_summary) + Integer.toString(value);

		preference.setSummary(summary);
	}

	/**
	 * Use for special cases only. Clears all Preference settings back to their default values.
	 * 
	 * @param ctx - Context
	 */
	static void clearSettings(Context ctx) {

		SharedPreferences mAppSettings = PreferenceManager
		.getDefaultSharedPreferences(ctx);

		// The kind of the active profile decides what the settings are reset to.
		SDMConfigProfile lastActive = SDMConfigProfileHelper.getInst().getActiveProfile(ctx);
		
		// Fallback target: used as is when the active profile is not a pro profile, and also when
		// re-reading a pro profile's link throws.
		SDMConfigProfile defualtProfile = TargetHelper.getInstance(ctx).getProProfile();
		// A pro profile is reset to a fresh read of its own config link, keeping its purchase ID;
		// any other profile is removed from the helper's list and the TargetHelper pro profile
		// takes its place.
		if (lastActive.isProProfile()){
			try {
				defualtProfile = SDMConfigProfile.readConfigLink(lastActive.getConfigLinkUrl());
        defualtProfile.setPurchaseId(lastActive.getPurchaseId());
			} catch (Exception e) {
				SDMLog.printStackTrace(e);
			}
		}
		else{
			//we remove a config from the settings and the list.
			SDMConfigProfileHelper.getInst().removeProfile(lastActive);
		}

		//
		// Reset the settings to the values of the default profile
		//
		SharedPreferences.Editor settingFilesEditor = mAppSettings.edit();
		settingFilesEditor.putString(PREF_SDWSERVER_URL, defualtProfile.getSDWebUrl());
		settingFilesEditor.putString(PREF_PORTAL_URL, defualtProfile.getPortalUrl());
		settingFilesEditor.putString(PREF_APP_TITLE, defualtProfile.getAppTitle());
    settingFilesEditor.putString(PREF_UPDATE_URL_DEPRECATED, defualtProfile.getUpdateUrl());
    
		// Entries without a profile value are removed rather than set, so readers fall back to
		// their own default.
		settingFilesEditor.remove(PREF_SDWDMS_PLUGIN);
		settingFilesEditor.putBoolean(PREF_ENABLE_LOGGING, defualtProfile.getEnableLogging());
		settingFilesEditor.putBoolean(PREF_USEFILENAME_AS_DOCID, defualtProfile.getUseFilenameAsDocID());
		settingFilesEditor.putBoolean(PREF_IGNORESSS_VALIDITY, defualtProfile.getIgnoreSSLvalidity());
		
		// Drops the stored config bean JSON, so initExpiryField removes the expiry preference
		// afterwards.
		settingFilesEditor.remove(SDMPreferences.SDM_CONFIGLINK_PREF);
		settingFilesEditor.putInt(PREF_PEN_THICKNESS, defualtProfile.getPenSize());
		settingFilesEditor.putInt(PREF_CONFIGLINK_ID, defualtProfile.getLinkID());
		String locationValue;
		// Same mapping as in reInitialeViewFromProfile; any alignment not listed is stored as
		// center.
		switch(defualtProfile.getCaptureDialogAligment()){

		case SDMConfigProfile.VALIGNMENT_CENTER:
			locationValue = PREF_CAPTUREDLG_LOC_CENTER;
			break;

		case SDMConfigProfile.VALIGNMENT_TOP:
			locationValue = PREF_CAPTUREDLG_LOC_TOP;
			break;

		case SDMConfigProfile.VALIGNMENT_BOTTOM:
			locationValue = PREF_CAPTUREDLG_LOC_BOTTOM;
			break;

		default:
			locationValue = PREF_CAPTUREDLG_LOC_CENTER;
		}

		settingFilesEditor.putString(PREF_CAPTUREDLG_LOCATION, locationValue);
		settingFilesEditor.remove(PREF_HELP_URL);
    // These three are reset to fixed values rather than taken from the profile: empty signer name,
    // no signing time, and the portal start screen.
    settingFilesEditor.putString(PREF_SIGNER_NAME, "");
    settingFilesEditor.putBoolean(PREF_SHOW_SIGNING_TIME, false);    
    settingFilesEditor.putString(PREF_START_ACTIVITY, PREF_START_ACT_PORTAL);

    
		// commit writes synchronously, so the values are stored before the profile is made active
		// and before the caller refreshes the view.
		settingFilesEditor.commit();

		SDMConfigProfileHelper.getInst().setPersistentActiveProfile(defualtProfile, ctx);
	}

	
	/**
	 * Refreshes the screen after a reset or an applied config link. Unlike initView it also sets
	 * logging, SSL validity, alignment and start page, and takes the enabled state of signer name
	 * and signing time from the profile's own flags instead of TargetHelper.
	 */
	private void reInitialeViewFromProfile(){

		SDMConfigProfile activeConfig = SDMConfigProfileHelper.getInst().getActiveProfile(this);

		SDMLog.d(TAG, "reInitialeViewFromProfile called");

		Preference webserverUrlPref = this.findPreference(SDMPreferences.PREF_SDWSERVER_URL);
		initPrefSummaryByValue(webserverUrlPref, activeConfig.getSDWebUrl());

		Preference webserverDMSPref = this.findPreference(SDMPreferences.PREF_SDWDMS_PLUGIN);
		initPrefSummaryByValue(webserverDMSPref, activeConfig.getSDWebDms());

		Preference portalPref = this.findPreference(PREF_PORTAL_URL);
		initPrefSummaryByValue(portalPref, activeConfig.getPortalUrl());

		Preference appTitlePref = this.findPreference(PREF_APP_TITLE);
		initPrefSummaryByValue(appTitlePref, activeConfig.getAppTitle());

		Preference penThicknessPref = this.findPreference(PREF_PEN_THICKNESS);
		initPrefPenSummaryByValue(penThicknessPref, activeConfig.getPenSize());

		CheckBoxPreference enableLoggingPref = (CheckBoxPreference) this.findPreference(PREF_ENABLE_LOGGING);
		enableLoggingPref.setChecked(activeConfig.getEnableLogging());

		CheckBoxPreference useNativeToolbarPref = (CheckBoxPreference) this.findPreference(PREF_USE_NATIVETOOLBAR);
		useNativeToolbarPref.setChecked(activeConfig.getUseNativeToolbar());
		String locationValue;
		switch(activeConfig.getCaptureDialogAligment()){

		case SDMConfigProfile.VALIGNMENT_CENTER:
			locationValue = PREF_CAPTUREDLG_LOC_CENTER;
			break;

		case SDMConfigProfile.VALIGNMENT_TOP:
			locationValue = PREF_CAPTUREDLG_LOC_TOP;
			break;

		case SDMConfigProfile.VALIGNMENT_BOTTOM:
			locationValue = PREF_CAPTUREDLG_LOC_BOTTOM;
			break;

		default:
			locationValue = PREF_CAPTUREDLG_LOC_CENTER;
		}

		ListPreference captureDialogAlignmentPref = (ListPreference) this.findPreference(PREF_CAPTUREDLG_LOCATION);
		captureDialogAlignmentPref.setValue(locationValue);

		CheckBoxPreference useFilenameasdocidPref = (CheckBoxPreference) this.findPreference(PREF_USEFILENAME_AS_DOCID);
		useFilenameasdocidPref.setChecked(activeConfig.getUseFilenameAsDocID());
        
		CheckBoxPreference ignoreSsLvaliditylPref = (CheckBoxPreference) this.findPreference(PREF_IGNORESSS_VALIDITY);
		ignoreSsLvaliditylPref.setChecked(activeConfig.getIgnoreSSLvalidity());

		Preference signerNamePref = this.findPreference(PREF_SIGNER_NAME);
		signerNamePref.setEnabled(activeConfig.getEnableSignerName());		
		initPrefSummaryByValue(signerNamePref, activeConfig.getSignerName());

		CheckBoxPreference showSigningTimePref = (CheckBoxPreference) this.findPreference(PREF_SHOW_SIGNING_TIME);
		showSigningTimePref.setEnabled(activeConfig.getEnableShowSignDate());
		showSigningTimePref.setChecked(activeConfig.getShowSignDate());

		ListPreference startActPref = (ListPreference) this.findPreference(PREF_START_ACTIVITY);
		startActPref.setValue(activeConfig.getStartPage());
    
		initExpiryField();
	}
	
	private void initExpiryField(){
	  
		SharedPreferences mAppSettings = PreferenceManager.getDefaultSharedPreferences(this);
	  final Preference configExpiry = findPreference(PREF_CONFIG_EXPIRY);

	  boolean removeExpiry = true;

    	  // Empty when no config link has been stored; parsing is then skipped and the expiry
    	  // preference is removed.
    	  String configBeanJson = mAppSettings.getString(SDM_CONFIGLINK_PREF, "");
      	  if(0 != configBeanJson.length()){
    
      		  try {
    			// A parse failure is only logged, and the preference is removed as if no expiry
    			// existed.
    			SDMConfigBean bean = SDMConfigProfileHelper.marshallConfigBean(configBeanJson);
    			if ( null!=bean && null!=bean.getExpires()){
    			  removeExpiry = false;
    			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    			  // The expiry is shown in the yyyy-MM-dd pattern.
    			  configExpiry.setSummary(sdf.format(bean.getExpires()));
    			}
    		  } catch (Exception e) {
    			SDMLog.printStackTrace(e);
    		  }
      	  }
    	
	  // Once removed, findPreference returns null on later calls, which this check covers, so the
	  // preference does not come back while this screen instance lives.
	  if (null!=configExpiry && removeExpiry){
	    // The expiry preference is expected inside the "general_preferences" category.
	    PreferenceCategory penCategory = (PreferenceCategory)findPreference("general_preferences");
	    penCategory.removePreference(configExpiry);
	  }  	
	}

	/**
	 * Shows a single-line text dialog prefilled with value (null shown as empty). On OK the text
	 * is stored under the preference's key and set as its summary, without touching the profile
	 * objects; Cancel only hides the keyboard.
	 */
	private void editStringPreference(final Preference preference, String title, String message, String value) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);
		
		String curVal;
		if(value == null || value.isEmpty()){
			curVal = "";
		}
		else{
			curVal = value;
		}
		
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText(curVal);		
		alert.setView(input);
		
		/* force the softkeyboard to be displayed. */
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
		// buttons hide it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		//
		//--- Store the entered value ---
		//
		alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString();

				SharedPreferences.Editor prefEditor = preference.getEditor();
				// An empty entry is stored as an empty string, not removed.
				prefEditor.putString(preference.getKey(), value);

				//--- update the view control ---
				preference.setSummary(value);
				prefEditor.commit();

				// Hide the keyboard.
				InputMethodManager imm = (InputMethodManager) SDMPreferences.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Hide the keyboard.
				InputMethodManager imm = (InputMethodManager) SDMPreferences.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.show();
	}

	/**
	 * Shows a seek bar dialog for the pen size; progress runs 0 to MAX_PEN_THICKNESS (19) and is
	 * stored plus one, so stored sizes run from 1 to 20.
	 */
	private void editPenThicknessPreference(final Preference preference, String title, String message, int value) {

		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Light));
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setIcon(R.drawable.pen_only_24x24);
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.penthickness_dialog, null);
		final SeekBar input = (SeekBar) layout.findViewById(R.id.penthickness_seekbar);
		input.setMax(MAX_PEN_THICKNESS);
		// the stored thickness is the progress plus one, see the positive answer below
		input.setProgress(value - 1);

		alert.setView(layout);

		// All three callbacks are empty; the value is read only when OK is pressed.
		input.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		input.requestFocus();

		//
		//--- Positive Answer ---
		//
		alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				int value = input.getProgress();
				// Progress 19, the maximum, is stored as 20.
				value++;

				SharedPreferences.Editor prefEditor = preference.getEditor();
				prefEditor.putInt(preference.getKey(), value);

				//--- update the view control ---
				String summary = getString(R.string.pref_PenThickness_summary) + Integer.toString(value);
				preference.setSummary(summary);
				prefEditor.commit();
			}
		});

		//
		//--- Negative Answer ---
		//
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Hide the keyboard.
				InputMethodManager imm = (InputMethodManager) SDMPreferences.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});

		alert.show();
	}
	 @Override
	  public void navButtonPresssed(ActionBarNav.Btn_Id id) {
	    switch (id) {
	    case BTN_HOME:
	      onSetResult();
	      break;
	    default: // do nothing
	      break;
	    }
	  }
	  @Override
	  public void onBackPressed() {
	    onSetResult();
	  }
	  private void onSetResult() {
	    // RESULT_OK is sent even without changes; mReturnIntent is then null and carries no
	    // PREFERENCE_ACTIVITY_RESULT extra.
	    setResult(RESULT_OK, mReturnIntent);
	    finish();
	  }  
}
