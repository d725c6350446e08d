// Stand-in for the Dropbox SDK's sign-in activity (a sign-in service, not rebuilt): when it runs,
// it issues a fresh access token and finishes at once.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    /** The token of the last sign-in, until a session takes it. */
    static String sToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every launch signs in, without any user step.
        sToken = UUID.randomUUID().toString();
        finish();
    }
}
