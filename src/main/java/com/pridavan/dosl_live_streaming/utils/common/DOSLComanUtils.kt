/*
 * Two static helpers that Java can call: whether a service class is among the running services,
 * and a place name for coordinates.
 */
package com.pridavan.dosl_live_streaming.utils.common

import android.app.ActivityManager
import android.content.Context
import android.location.Geocoder
import java.util.Locale

object DOSLComanUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches by class name; on newer Android getRunningServices reports only the caller's own
        // services.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    /** The place name at these coordinates through Android's Geocoder, or "" when none is known. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getLocationNameFromLatLng(context: Context, latitude: Double, longitude: Double): String {
        val address = Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
            ?: return ""
        // Prefers the first address line, then the locality.
        return address.getAddressLine(0) ?: address.locality ?: ""
    }
}
