package com.pridavan.dosl_live_streaming

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.io.IOException

/** The device's geocoding service in tests: it knows the places that the test gives it. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        private val places = ArrayList<Address>()

        /** When set, the service fails as it does on a device that can't reach it. */
        var unavailable = false

        fun setPlaces(addresses: List<Address>) {
            places.clear()
            places.addAll(addresses)
        }

        @JvmStatic
        @Implementation
        fun isPresent() = true

        @JvmStatic
        @Resetter
        fun reset() {
            places.clear()
            unavailable = false
        }
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (unavailable) throw IOException("Service not available") else places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults)

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        places.filter { it.getAddressLine(0).contains(locationName, ignoreCase = true) }.take(maxResults)
}
