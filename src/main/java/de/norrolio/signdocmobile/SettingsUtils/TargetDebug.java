/*
 * Target description that reports a debug licence, makes every setting editable, allows in-app
 * purchase and shows a EULA chosen by device language. Its pro and demo profiles are parsed from
 * fixed config links on each call, and each purchase-manager request gets a new list holding one
 * PurchaseManagerPlayStore.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.norrolio.signdocmobile.store.IPurchaseManager;
import de.norrolio.signdocmobile.store.PurchaseActivity;
import de.norrolio.signdocmobile.store.PurchaseManagerPlayStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TargetDebug implements ITargetInfo {
	
	@Override
	public String getLicenseString() {
		return "Debug";
	}

	@Override
	public boolean isSettingEditable( Context ctx, String id) {
		return true;
	}
	
	@Override
	public boolean isDebug() {
		return true; 
	}

	@Override
	public boolean allowInAppPurchase() {
		return true;
	}
	
	@Override
	public void startPurchaseActivity( Activity act, Intent intent) {
		// A null intent is replaced so callers can pass none. A given intent keeps its extras, but
		// its target class is overwritten.
		if ( intent == null ) 
			intent = new Intent();
		
		intent.setClass( act, PurchaseActivity.class);		
		// The result comes back to the activity's onActivityResult with request code 20.
		act.startActivityForResult(intent, 20);
	}
	
	@Override
	public String getProConfigLink() {

		return "signdocmobile://x-callback-url/setConfig?enableTimestamp=1&enableSignerName=1&profileIcon=ProSubscription_Icon&profileName=Pro+Subscription&linkid=236&appTitle=SignDoc+Mobile+Pro&sdwUrl=https%3A%2F%2Fconfig-server.example%2Fsdweb&portalUrl=http%3A%2F%2Fpro-portal.example&sig=ABbuChswLQIUefbi8WhqqS0uvBmVSFlVFdlC630CFQCG2ZcPOizpfl0Qjhv7oN_Rc0riaw";
		
	}
	
	@Override
	public boolean showEula() {
		return true;
	}

	@Override
	public String getEulaTextAsset() {
		String eulaTextAsset = "eula";
		// Only the language is compared, so any German locale gets eula_de.txt and every other
		// locale gets eula.txt.
		String lang = Locale.getDefault().getLanguage();
		if ( lang.compareTo("de") == 0)
			eulaTextAsset+="_de";
		eulaTextAsset+=".txt";

		return eulaTextAsset;
	}
	
	@Override
	public SDMConfigProfile getDemoProfile() {
		String demoConfig = "signdocmobile://x-callback-url/setConfig?profileIcon=DemoVersion_Icon&profileName=Promotion&linkid=237&appTitle=SignDoc+Mobile+Promotion&sdwUrl=https%3A%2F%2Fconfig-server.example%2Fsdweb&portalUrl=http%3A%2F%2Fdemo-portal.example&sig=ABbuChswLAIUTNZ3SqMIQRR6b3S-f57P8s5viJgCFDrVz_j92pO53XBzs5LcQ9_vaeYi";
		SDMConfigProfile newProfile = null;
		try {
			// On a parse failure the trace is printed and null is returned.
			newProfile = SDMConfigProfile.readConfigLink( demoConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newProfile;
	}
	
	@Override
	public de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile getProProfile( ) {
		SDMConfigProfile newProfile = null;
		try {
			// Parses getProConfigLink on every call; on failure it prints the trace and returns
			// null.
			newProfile = SDMConfigProfile.readConfigLink( getProConfigLink());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newProfile;
	}

	@Override
	public List<IPurchaseManager> getPurchaseManager(Activity act) {

		ArrayList<IPurchaseManager> stores = new ArrayList<IPurchaseManager>();
		// A fresh list on each call, holding only the store manager bound to act.
		stores.add( new PurchaseManagerPlayStore(act));

		return stores;
	}
}
