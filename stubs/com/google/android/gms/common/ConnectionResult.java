/*
 * Stand-in for Google Play services' ConnectionResult: the Play services app that the real
 * client talks to does not exist here. Only the members that the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
    private final int errorCode;

    public ConnectionResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
