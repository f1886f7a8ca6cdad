/*
 * Sets up app-wide state when the process starts. onCreate first stores the instance in a static
 * field, then builds the dependency component from an AppModule that wraps this Application, and
 * only then registers a connectivity receiver. The receiver reads the event bus and the network
 * helper from that component, so the component must exist before the receiver is registered.
 */
package com.library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.library.di.AppComponent;
import com.library.di.AppModule;
import com.library.di.DaggerAppComponent;
import com.library.util.network.NetworkChangeEvent;

/**
 * The application: holds the app-wide component and posts a NetworkChangeEvent on the event bus
 * whenever connectivity changes.
 */
public class General extends Application {

    /**
     * Stays null until onCreate runs, so getInstance is only usable after the Application has been
     * created.
     */
    private static General sInstance;
    private AppComponent mAppComponent;

    public static General getInstance() {
        return sInstance;
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Built before registerReceiver, because the receiver's callback dereferences
        // mAppComponent on every broadcast.
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The connected flag comes from the network helper at the moment of the broadcast,
                // not from the intent's extras, so a broadcast that reports no change still posts
                // the current state.
                mAppComponent.provideBus().post(new NetworkChangeEvent(mAppComponent.provideNetworkUtils().isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
