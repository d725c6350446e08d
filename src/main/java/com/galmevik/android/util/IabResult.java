/*
 * An immutable code and message. Only code 0 counts as success. toString puts the message first,
 * so the tests match results by their text.
 */
package com.galmevik.android.util;

/**
 * Outcome of an in-app billing call: a response code (0 is success; Google Play's codes are
 * positive, IabHelper's own are negative) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
