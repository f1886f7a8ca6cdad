package com.library.helper.chat.model

/** The signed-in user as the sign-in answers it. */
class User {
    var id: String? = null
    var accessToken: String? = null
    var firstName: String? = null
    var lastName: String? = null
}
