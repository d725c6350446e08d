/*
 * Parses a purchase's JSON once, in the constructor, and keeps the raw text next to the fields it
 * uses, so toString shows exactly what was received.
 */
package com.galmevik.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: read from its JSON data. */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // getString throws JSONException when productId or purchaseToken is missing, so every
        // constructed Purchase has both.
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
        // optString does not throw when developerPayload is absent, unlike the two required fields
        // above.
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
