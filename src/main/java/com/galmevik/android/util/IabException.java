/*
 * Pairs an exception message with an IabResult of the same code and text, so a caught failure can
 * be passed on as an ordinary result.
 */
package com.galmevik.android.util;

/** Thrown by the synchronous IabHelper calls; carries the failed IabResult. */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;
    private final IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() { return mResult; }
}
