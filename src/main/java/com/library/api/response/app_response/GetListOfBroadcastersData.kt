package com.library.api.response.app_response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A broadcaster near the device, one row of the nearby list. */
@Parcelize
class GetListOfBroadcastersData(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var profilePicture: String? = null,
    var isGhostModeOn: Boolean? = null,
    var totalRating: Int = 0,
    var broadcasterRating: Double = 0.0,
    var location: LocationData? = null
) : Parcelable
