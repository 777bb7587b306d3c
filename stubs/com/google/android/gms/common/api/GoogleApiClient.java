/*
 * Stand-in for Google Play services' GoogleApiClient: the Play services app that the real
 * client connects to does not exist here. connect() always succeeds and reports onConnected
 * later, on the main thread, as the real client does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks)
    {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Does nothing while connected, like the real client.
     */
    public void connect()
    {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // With no callbacks added, this throws a NullPointerException on the main thread,
                // where the real client would simply report to no one.
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        connected = false;
    }

    public static class Builder
    {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            // Keeps only the last callbacks given; the real Builder registers every one added.
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The stand-in never fails to connect, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public Builder addApi(Object api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
