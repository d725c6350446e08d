/*
 * Wraps the bound billing service in three flows. startSetup binds it and reports support through
 * a listener. queryInventory reads owned items and verifies each signature. launchPurchaseFlow
 * opens the buy screen and handleActivityResult finishes that purchase. All of them share
 * mService, which is set only once the connection arrives, so queries, purchases and consumption
 * need setup to have reported success first. The purchase flow keeps its request code, item type
 * and listener in fields between its two calls, so only one flow can be pending at a time. Every
 * outcome is reported as an IabResult, and failures found here carry negative codes.
 */
package com.galmevik.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3): setup, owned purchases, the
 * purchase flow and consumption. Every purchase must carry a signature that verifies against the
 * app's public key, or it is refused.
 */
public class IabHelper {
    // Google Play's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also used here when the service cannot be bound, yields no interface, or has not been set up
     * yet.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Used when the reply or the purchase JSON cannot be read: missing purchase data or a
     * JSONException.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Any single purchase that fails signature checking produces this code, both in queries and in
     * the purchase flow.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the first argument of every remote call, so the service answers as version 3.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle key for the status, read by getResponseCode from service replies and from the buy
     * screen's result extras alike.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * The data list and the signature list are parallel: entry i of the signature list signs entry
     * i of the data list.
     */
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * The application context, not the caller's, so the helper holds no Activity; it is used for
     * binding and for the package name sent with each call.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose; every
     * remote call reads it.
     */
    private IInAppBillingService mService;
    /**
     * Kept so that dispose unbinds the same connection that startSetup bound.
     */
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    // The purchase flow in progress
    private int mRequestCode;
    /**
     * Read by handleActivityResult to build the Purchase, so it must describe the flow that is
     * still pending.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase flow is pending; handleActivityResult and dispose clear it,
     * so each flow reports to its listener at most once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog)
            Log.d(mDebugTag, msg);
    }

    /** Binds Google Play's billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Built once and reused for both ways binding can fail: bindService refusing, or a
        // connection whose binder yields no interface.
        final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                // asInterface gives null for a null binder, and that case is reported as
                // unavailable rather than risking a call on null.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(unavailable);
                    return;
                }
                IabResult result;
                try {
                    // Any non-zero answer is passed on unchanged as the result code, with a
                    // generic message.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Billing v3 is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Later calls see the service as gone; nothing here binds again, so a new
                // startSetup is needed.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to that one package's service; BillingTest expects
        // setup to fail until such a service is installed.
        intent.setPackage("com.android.vending");
        // A false return means nothing matched and onServiceConnected will not run, so the failure
        // is reported at once, on the calling thread.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(unavailable);
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only when startSetup has bound something, so dispose is also callable before
        // setup or twice in a row.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // Clearing the listener makes any later handleActivityResult return false instead of
        // calling into a disposed owner.
        mPurchaseListener = null;
    }

    /** The owned in-app purchases; the sku and subscription arguments are not used. */
    public Inventory queryInventory(boolean querySkuDetails, ArrayList<String> moreItemSkus,
            ArrayList<String> moreSubsSkus) throws IabException {
        // This blocking method makes remote calls; before setup completes it fails with code 3 as
        // an exception rather than reaching the service.
        if (mService == null)
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        try {
            // A null continuation token asks for the owned list from its start.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            Inventory inv = new Inventory();
            // One bad signature fails the whole query, so a partly verified inventory is never
            // returned: with two items where only the second fails, the caller gets an exception,
            // not an inventory holding the first.
            for (int i = 0; i < data.size(); i++) {
                if (!Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i)))
                    throw new IabException(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
                // Stored under its sku, so a later purchase with the same sku replaces an earlier
                // one.
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i)));
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /** Runs queryInventory off the main thread and reports to the listener on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The handler is tied to the main looper here, so the listener runs on the main thread
        // whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // Starts as success; when the query throws, it becomes the exception's result and
                // inv stays null, so the listener gets either a result with an inventory or a
                // failure with null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(false, null, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /** Starts Google Play's buy screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        try {
            // extraData is sent as getBuyIntent's last argument; BillingTest expects it to reach
            // the buy screen as its developerPayload extra.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A refused buy intent ends the flow here with no state stored, so a later result
                // for this request code is not treated as this flow's.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // Stored just before the screen starts so handleActivityResult can match the returned
            // request code and know which item type to parse.
            mRequestCode = requestCode;
            mPurchasingItemType = itemType;
            mPurchaseListener = listener;
            // The empty fill-in Intent and zero flags leave the sender's own intent as it is; the
            // outcome comes back through the Activity's onActivityResult with this requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Ends the purchase flow; false when the result is not for the flow's request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for any other request code, or one with no flow pending, is left to the caller;
        // BillingTest sends a result under another code, gets false, and the pending flow stays
        // open for the cancel that follows.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        // No data reads as no purchase data, which is a bad response.
        if (data == null)
            data = new Intent();
        // getResponseCode reads a missing code as success, so a result with no extras is caught by
        // the purchaseData == null check instead.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        IabResult result;
        Purchase purchase = null;
        // The checks run in a fixed order: cancellation wins even when data is present, then a
        // non-zero code is passed on as it is, then a zero code with no data becomes
        // IABHELPER_BAD_RESPONSE, then the signature is checked, and parsing comes last.
        if (resultCode == Activity.RESULT_CANCELED)
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null)
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Problem purchasing item.");
        else if (!Security.verifyPurchase(mSignatureBase64, purchaseData, signature))
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        else {
            try {
                // Parsing happens only after the signature has verified, so a Purchase is built
                // only from verified data.
                purchase = new Purchase(mPurchasingItemType, purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // The listener is cleared before it is called, so the flow ends even if the listener
        // throws, and a flow started from inside the callback keeps its own listener.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consume(Purchase purchase) throws IabException {
        try {
            // Consumption goes by the purchase token; the sku appears only in the error messages.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /** A missing RESPONSE_CODE means success, as Google Play leaves it out then. */
    private static int getResponseCode(Bundle b) {
        // A null Bundle is treated like a missing code.
        Object code = b == null ? null : b.get(RESPONSE_CODE);
        // The cast accepts any boxed number, so an Integer 0 and a Long 6 both work; a value of
        // another type throws ClassCastException.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }
}
