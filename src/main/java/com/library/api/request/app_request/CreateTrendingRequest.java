/*
 * JSON body for createTrendingRequest, carrying a single message key.
 */
package com.library.api.request.app_request;

public class CreateTrendingRequest {
    private String message;
}
