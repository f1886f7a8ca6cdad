/*
 * Models for broadcast lists and single broadcast details, parsed from server JSON.
 * BroadCastListModel is the row type, with the user, location, trending and job objects nested
 * inside it. Each nested type is @Parcelize too, because the generated Parcelable code must be
 * able to write every constructor property. BroadCastListModel is a data class but its nested
 * types are plain classes, so equals compares those by reference, and two parses of the same row
 * are not equal.
 */
package com.library.api.response.app_response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.google.gson.annotations.SerializedName
import com.library.api.response.base.BaseArrayResponse
import com.library.api.response.base.BaseResponse

class BroadCastListResponse {

    /** The two parties of a broadcast, seen from the signed-in user; wallet is the user's balance. */
    @Parcelize
    class BroadcastUser(
        var broadcasterId: String? = null,
        var viewerId: String? = null,
        var userId: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var profile_picture: String? = null,
        var wallet: Double? = null
    ) : Parcelable

    /**
     * Nested inside Category, which itself sits inside TrendingData.
     */
    @Parcelize
    class Icon(var name: String? = null) : Parcelable

    @Parcelize
    class Category(var name: String? = null, var icon: Icon? = null) : Parcelable

    /**
     * created_at keeps the server's text as is; no date parsing happens here.
     */
    @Parcelize
    class TrendingData(var id: String? = null, var message: String? = null, var created_at: String? = null,
                       var category: Category? = null) : Parcelable

    @Parcelize
    class JobData(var id: String? = null, var message: String? = null) : Parcelable

    /** One broadcast (a proposal once sent). Durations are in seconds, costs in dollars per second. */
    @Parcelize
    data class BroadCastListModel(
        var id: String? = null,
        var user: BroadcastUser? = null,
        var description: String? = null,
        var broadcastLocationName: String? = null,
        var broadcastLocation: LocationData? = null,
        var type: String? = null,
        var status: String? = null,
        var broadcaststatus: String? = null,
        var customStatus: Int = 0,
        var isSchedule: Boolean = false,
        var requestedScheduleTime: String? = null,
        var createdAt: String? = null,
        var requestedDuration: Int = 0,
        var totalDuration: Int = 0,
        var costPerSecond: Double = 0.0,
        var extraCostPerSecond: Double = 0.0,
        var tip: Double = 0.0,
        var isAdvertiseWantToWatch: Boolean = false,
        var isAdvertiseWatched: Boolean = false,
        var viewer_ghost_mode: Boolean = false,
        var broadcaster_ghost_mode: Boolean = false,
        var trendingData: TrendingData? = null,
        var jobData: JobData? = null,
        var recordingStatus: Int? = null,
        var recordingName: String? = null,
        var isBroadcasterRecordingDownloaded: Boolean = false,
        var isViewerRecordingDownloaded: Boolean = false,
        var isViewerRequestRecordingDownloaded: Boolean = false
    ) : Parcelable

    /**
     * Reply of getBroadcastList. Subclassing with a concrete type argument keeps
     * BroadCastListModel in the class's generic signature, so a reflective parser can resolve the
     * element type.
     */
    class BroadCastListDataResponse : BaseArrayResponse<BroadCastListModel>()

    /**
     * Reply of getBroadcastDetails. When the reply has no data key, the field keeps an empty
     * BroadCastListModel rather than null.
     */
    class BroadcastDetailResponse : BaseResponse() {
        @SerializedName("data")
        var getBroadCastListListData = BroadCastListModel()
    }
}
