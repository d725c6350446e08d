/*
 * Robolectric tests of the activity's billing entry points. The tests drive MestReNovaActivity and
 * observe it through ShadowMestReNovaActivity, which records each native callback with its
 * arguments. Each test resets that record and launches a fresh activity.
 * StandInBillingService.install makes a billing service available to bind, and own adds owned
 * purchases to it. Results reach the record through main-looper posts, so every check goes through
 * lastResult, which idles the looper first.
 */
package com.galmevik.mestrenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.galmevik.android.util.Base64;
import com.galmevik.android.util.Base64DecoderException;
import com.galmevik.android.util.IabResult;
import com.galmevik.android.util.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase JSON with the two fields that Purchase requires, plus the payload the activity is
     * expected to send with a purchase.
     */
    static final String PURCHASE = "{\"productId\":\"nmr.pro\",\"purchaseToken\":\"t1\",\"developerPayload\":\"native-payload\"}";

    MestReNovaActivity activity;

    @Before
    public void start() {
        // The recorder is static, so calls left by earlier tests are cleared before each launch.
        ShadowMestReNovaActivity.reset();
        activity = MestReNovaActivityTest.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** The result the native side was last given, after posted work has run. */
    static IabResult lastResult(String callback) {
        shadowOf(Looper.getMainLooper()).idle();
        Object[] args = ShadowMestReNovaActivity.last(callback);
        // args[0] is the IabResult given to the callback; null means the callback has not been
        // called yet.
        return args == null ? null : (IabResult) args[0];
    }

    @Test
    public void setupSucceedsOnlyWithGooglePlaysBillingService() {
        // With no billing service installed, the bind finds nothing and setup reports the
        // unavailable message.
        activity.onIabSetup();
        IabResult result = lastResult("onIabSetupFinishedJNI");
        assertFalse(result.isSuccess());
        assertTrue(result.toString(), result.toString().contains("unavailable"));

        StandInBillingService.install();
        activity.onIabSetup();
        assertTrue(lastResult("onIabSetupFinishedJNI").isSuccess());
    }

    @Test
    public void queriesNoOwnedItemsFromAStoreThatWasNotPaid() throws Exception {
        StandInBillingService.install();
        activity.onIabSetup();
        lastResult("onIabSetupFinishedJNI");
        activity.onQueryInventory();
        // The inventory query runs on a background thread, so the test polls for up to about two
        // seconds, 200 tries of 10 ms, with the main looper idled on each check through
        // lastResult.
        for (int i = 0; i < 200 && lastResult("onQueryInventoryFinishedJNI") == null; i++)
            Thread.sleep(10);
        assertTrue(lastResult("onQueryInventoryFinishedJNI").isSuccess());
        // args[1] is the Inventory; with nothing owned, looking up the sku gives null.
        Inventory inventory = (Inventory) ShadowMestReNovaActivity.last("onQueryInventoryFinishedJNI")[1];
        assertNull(inventory.getPurchase("nmr.pro"));
    }

    @Test
    public void buyingRefusesCancelledAndUnverifiedPurchasesAndConsumesNothing() {
        StandInBillingService.install();
        activity.onIabSetup();
        lastResult("onIabSetupFinishedJNI");

        // no purchase has run in this session yet
        MestReNovaActivity.fInventory = null;
        // fInventory has just been cleared, so consuming has no purchase to find and reports that
        // to the native side.
        activity.onIabConsume("nmr.pro");
        assertTrue(lastResult("onIabConsumeFinishedJNI").toString().contains("Unable to find purchase"));

        activity.onIabPurchase("nmr.pro");
        // Sends the captured buy intent so the activity it starts can be checked.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The buy screen must receive both the sku and the payload the activity passes as
        // extraData.
        assertEquals("nmr.pro", buy.getStringExtra("sku"));
        assertEquals("native-payload", buy.getStringExtra("developerPayload"));
        // Another request code is not the helper's, so it returns false and the pending flow stays
        // open for the cancel below.
        assertFalse(MestReNovaActivity.mHelper.handleActivityResult(MestReNovaActivity.DROPBOXREQUEST, Activity.RESULT_OK, null));

        activity.onActivityResult(MestReNovaActivity.IABPURCHASEREQUEST, Activity.RESULT_CANCELED, null);
        // A cancel ends the flow with a failed result and hands no purchase to the native side.
        assertTrue(lastResult("onIabPurchaseFinishedJNI").toString().contains("canceled"));
        assertNull(ShadowMestReNovaActivity.last("onIabPurchaseFinishedJNI")[1]);

        // The key in onCreate is a placeholder, so no signature verifies.
        activity.onIabPurchase("nmr.pro");
        // A complete result with code 0 still fails, because its signature does not verify against
        // the app's key, so no Purchase is handed over.
        activity.onActivityResult(MestReNovaActivity.IABPURCHASEREQUEST, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertTrue(lastResult("onIabPurchaseFinishedJNI").toString().contains("verification failed"));
        assertNull(ShadowMestReNovaActivity.last("onIabPurchaseFinishedJNI")[1]);

        activity.onIabConsume("nmr.pro");
        // A refused purchase leaves nothing to consume.
        assertTrue(lastResult("onIabConsumeFinishedJNI").toString().contains("Unable to find purchase"));
    }

    @Test
    public void ownedPurchasesThatDoNotVerifyFailTheQuery() {
        // The service already owns an item whose signature does not verify; the test expects the
        // purchase to report that failure and never request the buy intent sender.
        StandInBillingService.install().own(PURCHASE, "c2lnbmF0dXJl");
        activity.onIabSetup();
        lastResult("onIabSetupFinishedJNI");
        activity.onIabPurchase("nmr.pro");
        assertTrue(lastResult("onIabPurchaseFinishedJNI").toString().contains("verification failed"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void badBase64IsRefused() {
        // The underscores are outside the standard Base64 alphabet, so the decoder rejects this
        // text.
        assertThrows(Base64DecoderException.class, () -> Base64.decode("YOUR_BASE64_ENCODED_PUBLIC_KEY"));
    }
}
