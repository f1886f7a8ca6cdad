package com.library.api.response.app_response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A GeoJSON point: coordinates are longitude first, then latitude. */
@Parcelize
class LocationData(var coordinates: List<Double>? = null) : Parcelable
