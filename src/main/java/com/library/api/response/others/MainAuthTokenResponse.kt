package com.library.api.response.others

import com.library.api.response.base.BaseObjectResponse

/** Answer of the token refresh: data carries the new access token. */
class MainAuthTokenResponse : BaseObjectResponse<MainAuthTokenResponse.AuthToken>() {
    class AuthToken(var accessToken: String? = null)
}
