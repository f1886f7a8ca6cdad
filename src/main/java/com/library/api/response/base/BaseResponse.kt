package com.library.api.response.base

/** Common part of every answer of the app's server: its status code and message. */
open class BaseResponse {
    var statusCode: Int = 0
    var message: String? = null
}
