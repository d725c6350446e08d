/*
 * Wraps the basic java.util.Base64 decoder and turns its IllegalArgumentException on malformed
 * input into a checked Base64DecoderException with the same message.
 */
package com.galmevik.android.util;

/** Decodes standard Base64, as Google Play writes keys and signatures. */
public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
