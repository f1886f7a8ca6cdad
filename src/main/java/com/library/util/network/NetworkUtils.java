/*
 * Answers whether the device has a connected active network, using the system connectivity service
 * fetched once when the class is injected.
 */
package com.library.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {
    private final ConnectivityManager mConnectivityManager;

    @Inject
    NetworkUtils(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, so the answer is false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
