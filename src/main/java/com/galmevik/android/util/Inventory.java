/*
 * A HashMap of purchases keyed by sku, filled by queryInventory; adding a second purchase with the
 * same sku replaces the first, and an unknown sku gives null.
 */
package com.galmevik.android.util;

import java.util.HashMap;
import java.util.Map;

/** The owned purchases, by sku. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
    public void addPurchase(Purchase p) { mPurchases.put(p.getSku(), p); }
    public void erasePurchase(String sku) { mPurchases.remove(sku); }
}
