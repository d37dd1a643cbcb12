/*
 * Stand-in for Google Play services common (not served as a jar): the outcome of a failed
 * connection. The stand-in client never fails, so nothing makes one here.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
