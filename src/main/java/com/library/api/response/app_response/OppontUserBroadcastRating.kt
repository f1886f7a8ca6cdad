package com.library.api.response.app_response

import com.google.gson.annotations.SerializedName
import com.library.api.response.base.BaseResponse

/** The other party's rating, and whether the signed-in user has blocked them. */
class OppontUserBroadcastRating : BaseResponse() {
    class BroadcastRatingData(var avgRating: Double? = null, var totalRatings: Int? = null, var isBlock: Boolean = false)

    @SerializedName("data")
    var broadcastRatingData: BroadcastRatingData? = null
}
