/*
 * Describes the project build: only the pen thickness preference is editable, in-app purchase is
 * off, starting a purchase does nothing and no purchase managers are offered. The demo profile is
 * parsed from a fixed signed link and then has the native toolbar and file-name-as-document-id
 * options switched off. The EULA asset name follows the default locale the same way as in the
 * product build.
 */
package de.norrolio.signdocmobile.SettingsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.norrolio.signdocmobile.store.IPurchaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TargetProject implements ITargetInfo {

    @Override
    public String getLicenseString() {
        return "Project";
    }

    @Override
    public boolean isSettingEditable(Context ctx, String id) {
        boolean rc = false;
        // Only penThicknessPref yields true. The explicit false branches and any unknown id leave
        // rc false, and the context is not consulted. id must be non-null.
        if (id.compareTo("penThicknessPref") == 0)
            rc = true;
        else if (id.compareTo("resetPref") == 0)
            rc = false;
        else if (id.compareTo("useFileNameAsDocIdPref") == 0)
            rc = false;
        else if (id.compareTo("useNativeToolbarPref") == 0)
            rc = false;

        return rc;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean allowInAppPurchase() {
        return false;
    }

    /**
     * Does nothing, so no purchase screen opens in this build.
     */
    @Override
    public void startPurchaseActivity(Activity act, Intent intent) {
    }

    @Override
    public String getProConfigLink() {
        return "";
    }

    @Override
    public boolean showEula() {
        return true;
    }

    @Override
    public String getEulaTextAsset() {
        String eulaTextAsset = "eula";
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
        try {
            newProfile = SDMConfigProfile.readConfigLink(demoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied after parsing, so the demo profile has these two options off regardless of the
        // parsed values.
        newProfile.setUseNativeToolbar(false);
        newProfile.setUseFilenameAsDocID(false);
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
        // Returns a new, empty list on each call, so callers iterating the stores find none.
        ArrayList<IPurchaseManager> stores = new ArrayList<IPurchaseManager>();
        return stores;
    }
}
