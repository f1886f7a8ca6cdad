/*
 * Reply types for the trending calls. TrendingDataResponse is the only one with a typed list, of
 * AllTrendingRequest rows; the other four wrappers declare nothing beyond BaseResponse.
 */
package com.library.api.response.app_response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.library.api.response.base.BaseArrayResponse
import com.library.api.response.base.BaseResponse

class TrendingResponse {
    /**
     * Parsed from the broadcasterId key of AllTrendingRequest, which holds an object rather than
     * an id string.
     */
    @Parcelize
    class TrendingBroadcaster(var id: String? = null, var firstName: String? = null, var lastName: String? = null,
                              var profilePicture: String? = null, var isGhostModeOn: Boolean? = null) : Parcelable

    /** A trending request: a broadcaster's topic that viewers send proposals to. */
    @Parcelize
    class AllTrendingRequest(var id: String? = null, var message: String? = null, var broadcasterId: TrendingBroadcaster? = null,
                             var location: LocationData? = null) : Parcelable

    class PostMessageResponse : BaseResponse()
    class MyPostResponse : BaseResponse()
    class TrendingDataResponse : BaseArrayResponse<AllTrendingRequest>()
    class TrendingRequestValidateResponse : BaseResponse()
    class GetUpdatedTrendingCountResponse : BaseResponse()
}
