package com.library.api.response.app_response

import com.library.api.response.base.BaseObjectResponse

class BroadcastStatus {
    /** status is true when the broadcast may begin (or be watched) now. */
    class BroadcastValid(var status: Boolean? = null)

    class MainBroadcastValid : BaseObjectResponse<BroadcastValid>()
}
