package com.library.api.response.base

/** An answer whose data is one object. */
open class BaseObjectResponse<T> : BaseResponse() {
    var data: T? = null
}
