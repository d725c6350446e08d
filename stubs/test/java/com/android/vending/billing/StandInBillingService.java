// Stand-in for Google Play's store behind the in-app billing service (a billing service, not
// rebuilt). It answers unpaid: billing is supported, but it owns nothing unless a test's own call
// hands it a purchase, and its buy intent leads nowhere: the host delivers the outcome through
// onActivityResult.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class StandInBillingService extends IInAppBillingService.Stub {
    private final ArrayList<String> mPurchaseData = new ArrayList<String>();
    private final ArrayList<String> mSignatures = new ArrayList<String>();

    /** Makes a new store answer the app's bind of Google Play's billing service. */
    public static StandInBillingService install() {
        StandInBillingService store = new StandInBillingService();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "StandInBillingService"), store);
        return store;
    }

    /** A test's own call: the store now owns this purchase. */
    public void own(String purchaseData, String signature) {
        mPurchaseData.add(purchaseData);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions get 3 (billing unavailable) here, though Google Play supports them.
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle result = new Bundle();
        // Always 0, so an item already owned never gets 7 as it would from Google Play.
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy,
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        // The type and continuation token are ignored, and no INAPP_PURCHASE_ITEM_LIST is
        // returned, unlike Google Play.
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mPurchaseData));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mSignatures));
        return result;
    }

    /** 0 when the store owned the purchase with that token, else 8 (item not owned). */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < mPurchaseData.size(); i++) {
            try {
                if (new JSONObject(mPurchaseData.get(i)).getString("purchaseToken").equals(purchaseToken)) {
                    mPurchaseData.remove(i);
                    mSignatures.remove(i);
                    return 0;
                }
            } catch (JSONException e) {
                // not a purchase of this token
            }
        }
        return 8;
    }
}
