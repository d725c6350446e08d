// Part of the stand-in for Dropbox's Core API v1 SDK (not served; its server is gone): a failed request.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropboxException(String message) {
        super(message);
    }
}
