/*
 * Describes the paid product build to the settings layer: which preferences a user may edit, the
 * EULA asset name, the demo and pro configuration profiles parsed from fixed signed config links,
 * and how a purchase is started. Three preferences become editable through an active purchase item
 * in the persisted profile, or else through enable flags in the active profile. Four others are
 * always editable. In-app purchase is reported as not allowed, yet a purchase activity and a Play
 * Store purchase manager are still supplied.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.norrolio.signdocmobile.store.IPurchaseManager;
import de.norrolio.signdocmobile.store.ItemPurchased;
import de.norrolio.signdocmobile.store.PurchaseActivity;
import de.norrolio.signdocmobile.store.PurchaseManagerPlayStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TargetProduct implements ITargetInfo {

    @Override
    public String getLicenseString() {
        return "Product";
    }

    @Override
    public boolean isSettingEditable(Context ctx, String id) {
        // id must be non-null, since compareTo is called on it. An active purchase unlocks the
        // signer name, signing time and start activity preferences outright. Without one, each of
        // them is editable only when the active profile's matching enable flag is true.
        boolean rc = false;
        ItemPurchased purchaseItem = SDMConfigProfileHelper.getInst().getPersistentActiveProfile(ctx).getPurchaseItem();
        if (ItemPurchased.isActive(purchaseItem)) {
            if (id.compareTo("signerNamePref") == 0)
                rc = true;
            else if (id.compareTo("showSigningTimePref") == 0)
                rc = true;
            else if (id.compareTo("startActivityPref") == 0)
                rc = true;
        } else {
            SDMConfigProfile config = SDMConfigProfileHelper.getInst().getActiveProfile(ctx);
            if (id.compareTo("signerNamePref") == 0 && isTrue(config.getEnableSignerName()))
                rc = true;
            else if (id.compareTo("showSigningTimePref") == 0 && isTrue(config.getEnableShowSignDate()))
                rc = true;
            else if (id.compareTo("startActivityPref") == 0 && isTrue(config.getEnableStartActivity()))
                rc = true;
        }

        // These four preferences are editable whether or not anything was purchased. This check
        // only ever sets rc to true, so it never undoes a true from above.
        if (id.compareTo("penThicknessPref") == 0)
            rc = true;
        else if (id.compareTo("resetPref") == 0)
            rc = true;
        else if (id.compareTo("useFileNameAsDocIdPref") == 0)
            rc = true;
        else if (id.compareTo("useNativeToolbarPref") == 0)
            rc = true;

        return rc;
    }

    /**
     * Treats a null flag as false, so a profile that never set the option keeps it locked.
     */
    private boolean isTrue(Boolean b) {
        return (b != null && b.booleanValue());
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean allowInAppPurchase() {
        return false;
    }

    @Override
    public void startPurchaseActivity(Activity act, Intent intent) {
        // A null intent is replaced by an empty one. setClass then points any supplied intent at
        // PurchaseActivity, so the caller's extras travel along.
        if (null == intent)
            intent = new Intent();

        intent.setClass(act, PurchaseActivity.class);
        // The result arrives in the caller's onActivityResult with request code 20.
        act.startActivityForResult(intent, 20);
    }

    @Override
    public String getProConfigLink() {
        return "signdocmobile://x-callback-url/setConfig?enableTimestamp=1" +
                "&enableSignerName=1" +
                "&profileIcon=ProSubscription_Icon" +
                "&profileName=Pro+Subscription" +
                "&linkid=236" +
                "&appTitle=SignDoc+Mobile+Pro" +
                "&sdwUrl=https%3A%2F%2Fsign-server.example%2Fsdweb" +
                "&portalUrl=http%3A%2F%2Fpro-portal.example" +
                "&sig=ABbuChswLQIUefbi8WhqqS0uvBmVSFlVFdlC630CFQCG2ZcPOizpfl0Qjhv7oN_Rc0riaw";
    }

    @Override
    public boolean showEula() {
        return true;
    }

    @Override
    public String getEulaTextAsset() {
        String eulaTextAsset = "eula";
        // Example: a device whose default language is German gets "eula_de.txt"; every other
        // language gets "eula.txt".
        if (Locale.getDefault().getLanguage().compareTo("de") == 0)
            eulaTextAsset += "_de";
        eulaTextAsset += ".txt";
        return eulaTextAsset;
    }

    @Override
    public SDMConfigProfile getDemoProfile() {
        String demoConfig = "signdocmobile://x-callback-url/setConfig?" +
                "profileIcon=DemoVersion_Icon" +
                "&profileName=Promotion" +
                "&linkid=237" +
                "&appTitle=SignDoc+Mobile+Promotion" +
                "&sdwUrl=https%3A%2F%2Fsign-server.example%2Fsdweb" +
                "&portalUrl=http%3A%2F%2Fdemo-portal.example" +
                "&sig=ABbuChswLAIUTNZ3SqMIQRR6b3S-f57P8s5viJgCFDrVz_j92pO53XBzs5LcQ9_vaeYi";

        SDMConfigProfile newProfile = null;
        // A link that fails to parse is only logged and null is returned, so callers must check
        // for null.
        try {
            newProfile = SDMConfigProfile.readConfigLink(demoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newProfile;
    }

    @Override
    public SDMConfigProfile getProProfile() {
        SDMConfigProfile newProfile = null;
        try {
            newProfile = SDMConfigProfile.readConfigLink(getProConfigLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newProfile;
    }

    @Override
    public List<IPurchaseManager> getPurchaseManager(Activity act) {
        ArrayList<IPurchaseManager> stores = new ArrayList<IPurchaseManager>();

        // One Play Store manager, bound to the given activity, in a new list on each call.
        stores.add(new PurchaseManagerPlayStore(act));

        return stores;
    }
}
