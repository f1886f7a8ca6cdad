package com.library.api.response.base

/** An answer whose data is a list. */
open class BaseArrayResponse<T> : BaseResponse() {
    var data: List<T>? = null
}
