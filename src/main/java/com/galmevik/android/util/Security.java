/*
 * Rebuilds the RSA public key from its Base64 X.509 form on every call, then checks the Base64
 * signature over the UTF-8 bytes of the purchase JSON. Every failure, from missing input to bad
 * Base64 or a key that will not parse, is logged and returned as false, so callers only ever get a
 * yes or no.
 */
package com.galmevik.android.util;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks that purchase data was signed by Google Play with the app's key (SHA1withRSA). */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /** True only when the signature over signedData verifies against the Base64 X.509 public key. */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty covers both null and empty, so a result missing its signature extra
        // fails here instead of throwing.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The JSON string is hashed exactly as received, so any change to it, even in
            // whitespace, makes verification fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature));
        } catch (Base64DecoderException | GeneralSecurityException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
