/*
 * Parcelable holder that passes a broadcaster's name, picture and location between screens; ghost
 * mode stays private and is read only through is_ghost_mode.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.model

import android.os.Parcelable
import com.library.api.response.app_response.LocationData
import kotlinx.android.parcel.Parcelize

/** A broadcaster as the map's info window hands it on. */
@Parcelize
class BroadcasterData(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var profilePicture: String? = null,
    var location: LocationData? = null,
    private var isGhostMode: Boolean? = null
) : Parcelable {
    fun is_ghost_mode(): Boolean? = isGhostMode
}
