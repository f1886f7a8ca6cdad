package com.library.util.network;

/**
 * Posted on the event bus when the device's connectivity changes.
 */
public class NetworkChangeEvent {
    private final boolean isNetworkAvailable;

    public NetworkChangeEvent(boolean isNetworkAvailable) {
        this.isNetworkAvailable = isNetworkAvailable;
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }
}
