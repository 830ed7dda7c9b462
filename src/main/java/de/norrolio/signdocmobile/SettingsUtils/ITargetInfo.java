package de.norrolio.signdocmobile.SettingsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.norrolio.signdocmobile.store.IPurchaseManager;
import de.norrolio.signdocmobile.store.ItemPurchased;

import java.util.List;

/** define application customization which can be edited by the app runner based on its stuff */
public interface ITargetInfo
{
    /**
     * Callback that receives the purchased item most recently reported to the observer.
     */
    public interface IPurchaseItemObserver {
        public void purchasedMostRecentItem(ItemPurchased aPurchasedItem);
    }

    /** is this a debug target? */
    public boolean isDebug();

    /** Is the setting editable or is it hidden for the user */
    public boolean isSettingEditable(Context aContext, String entry);

    /** allow an in-App purchase? */
    public boolean allowInAppPurchase();

    /** provide a profile which contains customized pro-settings */
    public SDMConfigProfile getProProfile();

    /** provide a profile which contains customized demo-settings */
    public SDMConfigProfile getDemoProfile();

    /** provide link to pro-config */
    public String getProConfigLink();

    /** request a list of IPurchaseManager to deal purchases */
    public List<IPurchaseManager> getPurchaseManager(Activity aActivity);

    /** if this method returns TRUE, the eula will be displayed. This eula can be edited by the app runner */
    public boolean showEula();

    /** The content of the eula is written in a asset file. This method provides the name of this asset */
    public String getEulaTextAsset();

    /** string to verifiy the licensing*/
    public String getLicenseString();

    /**
     * Keys and codes shared by whoever starts the purchase activity and whoever reads its result.
     * The string values are keys; the int values fall into two groups, 10 to 12 and 20 to 22.
     */
    public static final String PURCHASE_ACTIVITY_ITEM = "purchase_activity_item";
    public static final String PURCHASE_ACTIVITY_START = "purchase_activity_start";
    public static final String PURCHASE_ACTIVITY_RESULT = "PURCHASE_ACTIVITY_RESULT";
    public static final int PURCHASE_ACTIVITY_CONSUME_EXPIRED = 11;
    public static final int PURCHASE_ACTIVITY_START_FIRST_TIME = 10;
    public static final int PURCHASE_ACTIVITY_CHECK_SUB = 12;
    public static final int PURCHASE_ACTIVITY_REQUEST = 20;
    public static final int PURCHASE_ACTIVITY_PURCHASED = 21;
    public static final int PURCHASE_ACTIVITY_RELOAD = 22;

    /**
     * Key under which the time of the last subscription check is kept. The constant below gives
     * the spacing between checks, in hours.
     */
    public static final String PURCHASE_SUBSCRIPTION_CHECK_LAST = "PURCHASE_SUBSCRIPTION_CHECK_LAST";
    public static final long PURCHASE_SUBSCRIPTION_CHECK_DISTANCE_HRS = 1;

    /**
     * Opens the purchase flow described by aPurchaseIntent on top of aActivity.
     */
    public void startPurchaseActivity(final Activity aActivity, final Intent aPurchaseIntent);
}
