// Part of the stand-in for Dropbox's Core API v1 SDK (not served; its server is gone): the session,
// linked while it holds an OAuth 2 access token, signed in through the stand-in AuthActivity.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private String mToken;

    /** The stand-in sign-in needs neither the app's keys nor the access type. */
    public AndroidAuthSession(AppKeyPair appKeys, AccessType accessType) {
    }

    /**
     * Any non-null token counts as linked; no server ever checks it.
     */
    public void setOAuth2AccessToken(String token) { mToken = token; }
    public String getOAuth2AccessToken() { return mToken; }
    public boolean isLinked() { return mToken != null; }
    public void unlink() { mToken = null; }

    /** Starts the sign-in; its outcome is read with authenticationSuccessful once the app resumes. */
    public void startOAuth2Authentication(Context context) {
        AuthActivity.sToken = null;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    public boolean authenticationSuccessful() { return AuthActivity.sToken != null; }

    public void finishAuthentication() throws IllegalStateException {
        if (AuthActivity.sToken == null)
            throw new IllegalStateException("Sign-in did not succeed.");
        mToken = AuthActivity.sToken;
        AuthActivity.sToken = null;
    }
}
