// Part of the stand-in for Dropbox's Core API v1 SDK (not served; its server is gone): a signed-in session.
package com.dropbox.client2.session;

public interface Session {
    /** What the app may reach: DROPBOX is the whole account. */
    enum AccessType { DROPBOX }

    boolean isLinked();
}
