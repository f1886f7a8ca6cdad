/*
 * JSON body for the history call, choosing one chat by chat_id.
 */
package com.library.api.request.chat;

public class ChatHistoryRequest {
    private String chat_id;
}
