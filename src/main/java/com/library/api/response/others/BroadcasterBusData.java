package com.library.api.response.others;

/**
 * A push notification about a proposal, posted on the app's event bus. Types: 2 the broadcaster
 * accepted, 3 rejected, 10 the proposal ended otherwise.
 */
public class BroadcasterBusData {
    private final int notification_type;
    private final String notification_title;

    public BroadcasterBusData(int notification_type, String notification_title) {
        this.notification_type = notification_type;
        this.notification_title = notification_title;
    }

    public int getNotification_type() {
        return notification_type;
    }

    public String getNotification_title() {
        return notification_title;
    }
}
