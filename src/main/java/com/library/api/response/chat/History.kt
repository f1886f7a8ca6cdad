package com.library.api.response.chat

/** One message of a chat's history. */
class History {
    var message: String? = null
}
