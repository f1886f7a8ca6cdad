/*
 * JSON body for getUserProfile, naming the user whose profile is wanted.
 */
package com.library.api.request.app_request;

public class GetUserProfileRequest {
    private final String user_id;

    public GetUserProfileRequest(String user_id) {
        this.user_id = user_id;
    }
}
