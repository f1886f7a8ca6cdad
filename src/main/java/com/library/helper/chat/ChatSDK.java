package com.library.helper.chat;

/**
 * The chat of a live stream. The chat service itself is a host that can't run here: a session
 * only records whose it is.
 */
public class ChatSDK {
    private static final ChatSDK sInstance = new ChatSDK();
    private String mUserId;

    public static ChatSDK getInstance() {
        return sInstance;
    }

    public void startSession(String userId) {
        mUserId = userId;
    }

}
