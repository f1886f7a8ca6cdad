package com.library.api;

/**
 * An error answered by the server in its body (status code and message) rather than by HTTP.
 */
public class CustomApiError extends Exception {
    private final int statusCode;

    public CustomApiError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
