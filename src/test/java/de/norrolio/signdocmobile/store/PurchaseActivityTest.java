/*
 * Starts the purchase activity under Robolectric against a billing manager whose owned items the
 * test supplies through PurchaseManagerPlayStore.OWNED. It checks the toasts, the list of
 * purchasable items, the stored store preference and which settings a purchase makes editable.
 * Each test begins from a stored non-pro profile and ends by clearing OWNED.
 */
package de.norrolio.signdocmobile.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import de.norrolio.signdocmobile.R;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfile;
import de.norrolio.signdocmobile.SettingsUtils.SDMConfigProfileHelper;
import de.norrolio.signdocmobile.SettingsUtils.TargetProduct;
import de.norrolio.signdocmobile.TestProfiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void profile() {
        TestProfiles.store(app, "main", "http://127.0.0.1:9");
    }

    @After
    public void unpaid() {
        // OWNED is reached through the class rather than an instance, so without this clear one
        // test's purchases would still be there in the next.
        PurchaseManagerPlayStore.OWNED.clear();
    }

    /**
     * A null reason starts the activity without the purchase_activity_start extra; idling after
     * setup runs posted work before toasts and views are inspected.
     */
    private PurchaseActivity start(Integer reason) {
        Intent intent = new Intent(app, PurchaseActivity.class);
        if (reason != null) {
            intent.putExtra("purchase_activity_start", reason);
        }
        PurchaseActivity act = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** Test code alone makes the billing stand-in answer paid. */
    private static ItemPurchased owned(ItemDetails.ItemType type, long endOffsetMs) {
        ItemPurchased item = new ItemPurchased();
        item.mSku = "pro_upgrade";
        item.mTitle = "Pro";
        item.mDesription = "Pro settings";
        item.mItemType = type;
        item.mPurchaseTime = new Date();
        item.mPurchaseState = ItemPurchased.PurchaseState.PURCHASED;
        // endOffsetMs sets the validity end relative to now: 0 ends it now, -1000 one second ago,
        // 3600 * 1000 one hour ahead.
        item.mValidityPeriod.mEndTime = new Date(System.currentTimeMillis() + endOffsetMs);
        return item;
    }

    @Test
    public void unpaidRestoreFindsNothingAndSetsNoProProfile() {
        // With start extra 10 and nothing owned, the activity must toast that no purchases were
        // found, finish, and leave the active profile non-pro.
        PurchaseActivity act = start(10);
        assertEquals("No purchases found", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertFalse(SDMConfigProfileHelper.getInst().getActiveProfile(app).isProProfile());
    }

    @Test
    public void purchaseAttemptReportsTheBillingFailure() {
        PurchaseActivity act = start(null);
        ViewGroup items = (ViewGroup) act.findViewById(R.id.purchasableItemslinearLayout);
        // One purchasable item is listed, and clicking it must report the billing failure as a
        // toast.
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidSubscriptionIsShownAndUnlocksItsSettings() {
        // Offset 0 sets the subscription's end time to the moment of creation.
        PurchaseManagerPlayStore.OWNED.add(owned(ItemDetails.ItemType.SUBSCRIPTION, 0));
        PurchaseActivity act = start(null);
        assertEquals("License from Play Store.", ((TextView) act.findViewById(R.id.purchase_notificationText)).getText().toString());
        assertEquals("play", PreferenceManager.getDefaultSharedPreferences(app).getString(PurchaseActivity.IN_APP_ACTIVE_STORE, ""));

        TargetProduct target = new TargetProduct();
        // Before the purchase is put on the profile the setting is locked; once the profile is
        // persisted with it, signerNamePref and showSigningTimePref become editable while
        // webserverUrlPref stays locked.
        assertFalse(target.isSettingEditable(app, "signerNamePref"));
        SDMConfigProfile profile = SDMConfigProfileHelper.getInst().getActiveProfile(app);
        profile.setPurchaseItem(owned(ItemDetails.ItemType.SUBSCRIPTION, 0));
        SDMConfigProfileHelper.getInst().setPersistentActiveProfile(profile, app);
        assertTrue(target.isSettingEditable(app, "signerNamePref"));
        assertTrue(target.isSettingEditable(app, "showSigningTimePref"));
        assertFalse(target.isSettingEditable(app, "webserverUrlPref"));
    }

    @Test
    public void expiredConsumableIsNotActive() {
        ItemPurchased expired = owned(ItemDetails.ItemType.CONSUMABLE, -1000);
        // An end one second in the past is inactive; an end one hour ahead is active.
        assertFalse(ItemPurchased.isActive(expired));
        assertTrue(ItemPurchased.isActive(owned(ItemDetails.ItemType.CONSUMABLE, 3600 * 1000)));
        // the store's expired item is consumed and the items to buy are offered again
        PurchaseManagerPlayStore.OWNED.add(expired);
        PurchaseActivity act = start(null);
        assertTrue(PurchaseManagerPlayStore.OWNED.isEmpty());
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.purchasableItemslinearLayout)).getChildCount());
    }
}
