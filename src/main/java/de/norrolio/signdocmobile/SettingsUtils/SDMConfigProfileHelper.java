/*
 * Keeps the app's active configuration profile as JSON in the default SharedPreferences and keeps
 * it in step with single preference edits. init must run first: it registers the singleton as a
 * change listener, stores the context that the listener and the multi-profile helpers read from
 * mCtx, and then checks whether the stored profile's config link has expired. getActiveProfile
 * prefers the in-memory SessionSettings profile and otherwise falls back to
 * getPersistentActiveProfile. When no profile is stored, that method builds, migrates and saves a
 * default one. Each watched preference change is copied into the stored profile, which is then
 * written back.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.norrolio.sdm_config.SDMConfigBean;
import de.norrolio.sdm_config.SDMConfigHelper;
import de.norrolio.signdocmobile.R;
import de.norrolio.signdocmobile.utils.SDMLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SDMConfigProfileHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "SDMConfigProfileHelper";

	private static SDMConfigProfileHelper mInst = null; 
	/**
	 * Set only by init; onSharedPreferenceChanged, readPersistentProfiles and
	 * writePersistentProfiles all read preferences through it, so they need init to have run.
	 */
	private static Context mCtx = null; 
	
	/**
	 * Preference key under which the active profile is stored as the JSON produced by
	 * SDMConfigProfile.getJson.
	 */
	private final static String PREF_SDM_ACTIVE_PROFILE = "PREF_SDM_ACTIVE_PROFILE" ;
	/**
	 * Comma-separated list of per-profile preference keys, written by writePersistentProfiles and
	 * split again by readPersistentProfiles.
	 */
	private final static String PREF_SDM_PROFILE_KEYS = "PREF_SDM_PROFILE_KEYS" ;
	
	/**
	 * Put in front of a link ID to form each per-profile key, e.g. link ID 236 becomes
	 * PREF_SDM_PROFILE_ID_PREFIX_236.
	 */
	private final static String PREF_SDM_PROFILE_ID_PREFIX = "PREF_SDM_PROFILE_ID_PREFIX_" ;
	public final static Integer CONFIGLINK_ID_DEMO = -1;  // ID of the demo version
	final static Integer CONFIGLINK_ID_NULL = -10;  // invalid ID
	
	private SDMConfigProfileHelper() {}
	
	public static SDMConfigProfileHelper getInst() {
	    if (mInst == null) 
	      mInst = new SDMConfigProfileHelper(); 
	    return mInst; 
	}
	
	/**
	 * start listening if preferences are beeing changed and changing persistance of the active Profile aswell,
	 * then check whether the persistent active Profile has expired
	 * @param ctx
	 */
	public static void init(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( ctx);
		prefs.registerOnSharedPreferenceChangeListener( getInst());
		mCtx = ctx;
		// Runs after mCtx is set because getPersistentActiveProfile may commit a default profile,
		// and that commit notifies this listener, whose handler reads mCtx.
		getInst().checkPersistenActiveExpired(ctx);
	
	}
	
	/**
	 * get the profile from session storage or if not available from persistent storage
	 * @param ctx
	 */
	public final SDMConfigProfile getActiveProfile(Context ctx) {
		SDMConfigProfile profile = null;
		profile = SessionSettings.getInstance().getConfigProfile();	
		// The session profile wins. The result is not copied into SessionSettings, so while the
		// session holds none, every call repeats the persistent lookup.
		if ( profile == null  ) {
			profile = getInst().getPersistentActiveProfile(ctx);
		}
		
		return profile;
	}
	
	/**
	 * always returns null
	 */
	public  List<SDMConfigProfile> getProfiles() {
		return null;
	}
	
	public  void addProfile( SDMConfigProfile profile) {
		
	} 
	
	public  void removeProfile( SDMConfigProfile profile) {
		
	}
	
	public  void editProfile( SDMConfigProfile profile) {
		
	}
	
	/**
	 * the current Profile is persisted
	 * @param profile
	 * @param ctx
	 */
	public  void setPersistentActiveProfile( SDMConfigProfile profile, Context ctx) {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		try {
			// A null profile or a serialisation failure throws here and is only logged, which
			// leaves the stored value unchanged.
			String serialized = profile.getJson();
			SharedPreferences.Editor prefEditor = sharePref.edit();
			prefEditor.putString(PREF_SDM_ACTIVE_PROFILE, serialized);
			// commit writes synchronously, so a following getPersistentActiveProfile sees the new
			// JSON; it also notifies registered listeners, this helper among them, of the changed
			// key.
			prefEditor.commit();
			
		} catch (Exception ex) {
			SDMLog.e("getPersistenActiveProfile", "getSerialized failed");
			SDMLog.printStackTrace(ex);
		}
	}
	
	
	public  SDMConfigProfile getPersistentActiveProfile(Context ctx) {
		SDMConfigProfile profile = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( ctx);
		
		// A missing key and an empty stored value both read as empty and take the default path
		// below.
		String lastActiveSerialed = prefs.getString( PREF_SDM_ACTIVE_PROFILE, "");
		
		if ( !lastActiveSerialed.isEmpty() ) {
			try {
				// A parse failure leaves profile null, so a corrupt entry is replaced by a freshly
				// built default instead of being kept.
				profile = SDMConfigProfile.readJson(lastActiveSerialed);
			} catch (Exception ex) {
				SDMLog.e("getPersistenActiveProfile", "readSerialized failed:"+lastActiveSerialed);
				SDMLog.printStackTrace(ex);
			}
		} else {
			SDMLog.e("getPersistenActiveProfile", "lastActiveSerialed empty");
		}
		
		if ( profile == null) {
			// we have no active profile yet
			SDMLog.e("getPersistenActiveProfile", "PersistentActiveProfile not found saving default");
			
			// The default starts as the target's pro profile; an older stored config link can
			// replace it.
			profile = TargetHelper.getInstance(ctx).getProProfile();
			
			// check for older configlinks
			String configStr = prefs.getString( "SDM_configlink", "");
			// The legacy SDM_configlink key is left in place, so this migration runs again
			// whenever no active profile is stored.
			if ( configStr.length() != 0 ) {
				SDMLog.i("getPersistenActiveProfile", "old configlink  found");
				try {
					SDMConfigBean bean = marshallConfigBean( configStr);
					if (bean != null) {
						// A link with no expiry date, or one later than now, becomes the profile;
						// an expired link keeps the pro profile and only logs its date.
						if ( bean.getExpires() == null || bean.getExpires().after(new Date()) ) {
							profile = SDMConfigProfile.readConfigLink(bean, configStr);	
						} else {
							SDMLog.i("getPersistenActiveProfile", " configlink  expired=" +bean.getExpires());
						}
					}
					
				} catch (Exception e) {
					// A decode failure keeps the pro profile.
					SDMLog.printStackTrace( e);
				}
			}
			
			// check for older settings and migrate them 
			final String PREF_PEN_THICKNESS = "penThicknessPref";
			if (prefs.contains(PREF_PEN_THICKNESS)) {
				int oldValue = prefs.getInt(PREF_PEN_THICKNESS, -1);
				// A stored pen size of -1 is skipped and the profile keeps its own size.
				if (-1 != oldValue) {
					SDMLog.i("getPersistenActiveProfile", "PREF_PEN_THICKNESS="+oldValue);
					profile.setPenSize(oldValue);
				}
			}	
			
			final String PREF_DEBUG_LOGGING = "enableLoggingPref";
			if (prefs.contains(PREF_DEBUG_LOGGING)) {
				boolean logging = prefs.getBoolean(PREF_DEBUG_LOGGING, profile.getEnableLogging());
				SDMLog.i("getPersistenActiveProfile", "PREF_ENABLE_LOGGING="+logging);
				profile.setEnableLogging(logging);
			}	
			
			// Saving the built profile means later calls read it from PREF_SDM_ACTIVE_PROFILE
			// instead of building and migrating again.
			setPersistentActiveProfile(profile, ctx);
		}
		
		return profile;
	}
	
	
	/**
	 * Rebuilds a map from link ID to profile out of the keys listed in PREF_SDM_PROFILE_KEYS.
	 * Entries that fail to parse are logged and skipped, and when two entries share a link ID the
	 * later one stays.
	 */
	private HashMap<Integer, SDMConfigProfile> readPersistentProfiles () {
		HashMap<Integer, SDMConfigProfile> mapProfiles = new HashMap<Integer, SDMConfigProfile>();	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mCtx);

		// String.split drops the trailing empty entry left by the final comma. An empty key list
		// still yields one empty key, whose value goes through readJson like any other, and any
		// failure there is logged and skipped.
		String[] keyList = prefs.getString(PREF_SDM_PROFILE_KEYS, "").split(",");
		for ( String aKey : keyList) {
			String aSerialziedProfile = prefs.getString( aKey, "");
			try {
				SDMConfigProfile profile = SDMConfigProfile.readJson(aSerialziedProfile);
				mapProfiles.put(profile.getLinkID(), profile);
			} catch (Exception ex) {
				SDMLog.e("readPersistentProfiles", "readSerialized failed:"+aSerialziedProfile);
				SDMLog.printStackTrace(ex);
			}
		}
		return mapProfiles;
	}
	
	/**
	 * Stores each profile under the prefix plus its map key and rewrites the key list. For
	 * example, IDs 236 and 237 give
	 * "PREF_SDM_PROFILE_ID_PREFIX_236,PREF_SDM_PROFILE_ID_PREFIX_237," in HashMap iteration order.
	 * A profile that fails to serialise is left out of the list. Per-profile keys no longer in the
	 * map stay stored but are no longer listed, so readPersistentProfiles ignores them.
	 */
	private void writePersistentProfiles (HashMap<Integer, SDMConfigProfile> mapProfiles) {
		SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		SharedPreferences.Editor prefEditor = sharePref.edit();
		
		StringBuilder buildKeys = new StringBuilder();
		Iterator<Map.Entry<Integer, SDMConfigProfile>> entries = mapProfiles.entrySet().iterator();
	    while ( entries.hasNext()) {
	        Map.Entry<Integer, SDMConfigProfile> entry = entries.next();
	        Integer aKey = entry.getKey();
	        String sKey = PREF_SDM_PROFILE_ID_PREFIX+aKey;
	        SDMConfigProfile value = entry.getValue();
	        
	        try {
				String serialized = value.getJson();
				prefEditor.putString(sKey, serialized);
				buildKeys.append( sKey);
				buildKeys.append( ",");
			} catch (Exception ex) {
				SDMLog.e("writePersistentProfiles", "getSerialized failed");
				SDMLog.printStackTrace(ex);
			}
	    }
	    
		// The key list and all profile strings go into one commit.
		prefEditor.putString( PREF_SDM_PROFILE_KEYS, buildKeys.toString());
		prefEditor.commit();
	}
	
	/**
	 * Clears all settings when the stored active profile carries a config link whose decoded
	 * expiry lies in the past or whose decoding fails; a profile without a link is not checked.
	 */
	private void checkPersistenActiveExpired(Context ctx) {
		SDMConfigProfile profile = getPersistentActiveProfile(ctx);
		
		/* check for configlink expire date */
		if ( profile!= null && profile.getConfigLinkUrl() != null && !profile.getConfigLinkUrl().isEmpty()) {
			boolean deleteStringSetting = true; //in a default case within the catch the setting will be deleted
			String expiredDate = "";
			try {
				// A decode that throws, or a null bean, ends in the catch with the flag still
				// true, so settings are cleared and the message shows no date.
				SDMConfigBean bean = marshallConfigBean(profile.getConfigLinkUrl());
					
				if (bean.getExpires() == null ){ //check if there is an expiringDate
					deleteStringSetting = false;
				} else if ( bean != null && bean.getExpires().after(new Date()) ) { // else if a date is specified, check if it has expired
					SDMLog.i(TAG, "Config expires : " + bean.getExpires() + " today: " + new Date());
					// everything is fine and do not delete the setting
					deleteStringSetting = false;	
				}else {
					// Only an expired link reaches here; its expiry, formatted with this pattern,
					// goes between the two message parts shown to the user.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
					expiredDate = dateFormat.format(bean.getExpires());
				}
					
			} catch (Exception e) {
				SDMLog.printStackTrace( e);
			}
			
			if ( deleteStringSetting) {
				// remove Links
				String msg = ctx.getString( R.string.main_config_expired_1);
				msg+= expiredDate;
				msg+= ctx.getString( R.string.main_config_expired_2);
				Toast.makeText( ctx, msg, Toast.LENGTH_LONG).show();
				SDMPreferences.clearSettings(ctx);
				
				removeProfile(profile);
			}
		}
	}
	
	/**
	 * Decodes a config link into an SDMConfigBean by passing the two fixed JSON strings below,
	 * unchanged, together with the link to SDMConfigHelper.createSDMConfigBean. Any exception it
	 * raises propagates, and both callers in this class catch it.
	 */
	public static SDMConfigBean marshallConfigBean( String configUri) throws Exception
	  { String rsaPrivate = "{"
	  		+ "\"y\":\"fvjF8u3gcKx36Ke7l2X0IDGbq0keIn4tqLs0Y8DYYAHM2UE3Gw04QV5MAA4BX8sFTQF68qkSA0oRudPjGNpiz6WAjQXypuBnjPgcyxXx5rJuPbjFGTiJE7YjNjCW6YWG3T70JO0KLDazyBpD0hnR0-kKKk_lHBZlInzVG9zzaEQ\","
	  		+ "\"p\":\"AP1_U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq_xfW6MPbLm1Vs14E7gB00b_JmYLdrmVClpJ-f6AR7ECLCT7up1_63xhv4O1fnxqimFQ8E-4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHH\","
	  		+ "\"q\":\"AJdgUI8VIwvMspK5gqLrhAvwWBz1\","
	  		+ "\"g\":\"APfhoIXWmz3ey7yrXDa4V7l5lK-7-jrqgvlXTAs9B4JnUVlXjrrUWU_mcQcQgYC0SRZxI-hMKBYTt88JMozIpuE8FnqLVHyNKOCjrh4rs6Z1kW6jfwv6ITVi8ftiegEkO8yk8b6oUZCJqIPf4VrlnwaSi2ZegHtVJWQBTDv-z0kq\","
	  		+ "\"size\":1024"
	  		+ "}";
	  	String dsaPrivate = "{"
	  			+ "\"name\":\"\","
	  			+ "\"purpose\":\"VERIFY\","
	  			+ "\"type\":\"DSA_PUB\","
	  			+ "\"versions\":[{"
	  			+ "\"exportable\":false,"
	  			+ "\"status\":\"PRIMARY\","
	  			+ "\"versionNumber\":1"
	  			+ "}],"
	  			+ "\"encrypted\":false"
	  			+ "}";
	    
	    return SDMConfigHelper.createSDMConfigBean( rsaPrivate, dsaPrivate, configUri);
	  }
	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharePref, String key) {	
		// Edits start from the stored profile, not the SessionSettings one. A session profile set
		// elsewhere therefore does not receive these changes and, while it is set, hides them from
		// getActiveProfile.
		SDMConfigProfile profile = getPersistentActiveProfile( mCtx);
		
		// Keys are matched by exact string equality. Each branch reads the new value with its own
		// fallback, e.g. penThicknessPref falls back to 10 and useNativeToolbarPref to true when
		// the key has been removed.
		if ( key.compareTo("webserverUrlPref") == 0 ) {
			profile.setSDWebUrl( sharePref.getString(key, ""));
		} else if ( key.compareTo("portalUrlPref") == 0) {
			profile.setPortalUrl( sharePref.getString(key, ""));
		} else if ( key.compareTo("appTitlePref") == 0) {
			profile.setAppTitle( sharePref.getString(key, ""));
		} else if ( key.compareTo("apkUpdateUrlPref") == 0) {
			profile.setUpdateUrl(  sharePref.getString(key, ""));
		} else if ( key.compareTo("webserverDmsPref") == 0) {
			profile.setSDWebDms( sharePref.getString(key, ""));
		} else if ( key.compareTo("enableLoggingPref") == 0) {
			profile.setEnableLogging( sharePref.getBoolean(key, false));
		} else if ( key.compareTo("useFileNameAsDocIdPref") == 0) {
			profile.setUseFilenameAsDocID(  sharePref.getBoolean(key, false));
		} else if ( key.compareTo("ignoreSslValidityPref") == 0) {
			profile.setIgnoreSSLvalidity( sharePref.getBoolean(key, false));
		} else if ( key.compareTo("startActivityPref") == 0) {
			profile.setStartPage( sharePref.getString(key, ""));
		} else if ( key.compareTo("penThicknessPref") == 0) {
			profile.setPenSize( sharePref.getInt(key, 10));
		} else if ( key.compareTo("signatureCaptureDialogVAlignPref") == 0) {
			// Any value other than top or bottom, including an empty or removed one, maps to
			// VALIGNMENT_CENTER; e.g. "bottom" gives VALIGNMENT_BOTTOM.
			String pos = sharePref.getString(key, "");
			int iPos = SDMConfigProfile.VALIGNMENT_CENTER;
			if ( pos.compareTo("center") == 0) {
				iPos = SDMConfigProfile.VALIGNMENT_CENTER;
			} else if ( pos.compareTo("top") == 0) {
				iPos = SDMConfigProfile.VALIGNMENT_TOP;
			} else if ( pos.compareTo("bottom") == 0) {
				iPos = SDMConfigProfile.VALIGNMENT_BOTTOM;
			}
			profile.setCaptureDialogAligment( iPos);
		} else if ( key.compareTo("helpUrlPref") == 0)  {
			profile.setHelpUrl( sharePref.getString(key, ""));
		} else if ( key.compareTo("useNativeToolbarPref") == 0)  {
			profile.setUseNativeToolbar( sharePref.getBoolean(key, true));
		} else if ( key.compareTo("configLinkIDPref") == 0)  {
			profile.setLinkID( sharePref.getInt(key, 0));
		} else if ( key.compareTo( "signerNamePref") == 0)  {
			profile.setSignerName( sharePref.getString(key, ""));
		} else if ( key.compareTo( "showSigningTimePref") == 0)  {
			profile.setShowSignDate( sharePref.getBoolean(key, false));
		} else if ( key.compareTo( "enableShowSigningTimePref") == 0)  {
			profile.setEnableShowSignDate( sharePref.getBoolean(key, false));
		} else if ( key.compareTo( "enableSignerNamePref") == 0)  {
			profile.setEnableSignerName( sharePref.getBoolean(key, false));
		} else if ( key.compareTo( "purchaseIdPref") == 0)  {
			profile.setPurchaseId( sharePref.getString(key, ""));
		} else {
			// Unrecognised keys, PREF_SDM_ACTIVE_PROFILE itself after a save among them, are only
			// logged, yet the profile is still written back.
			SDMLog.w("SDMConfigProfileHelper::onSharedPreferenceChanged", "unknown key:"+ key);
		}
		
		// save the settings
		setPersistentActiveProfile( profile, mCtx);
	}

}
