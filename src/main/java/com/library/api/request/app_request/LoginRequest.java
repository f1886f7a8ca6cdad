/*
 * JSON body for login, holding the credentials under the keys email and password.
 */
package com.library.api.request.app_request;

public class LoginRequest {
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
