package com.library.api.response.app_response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A user found by name or email. */
@Parcelize
class GetSearchUser(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var profilePicture: String? = null,
    var broadcasterRating: Double? = null,
    var location: LocationData? = null
) : Parcelable
