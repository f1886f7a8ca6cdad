/*
 * Keeps the chosen latitude, longitude and name in three fields that only setLocation changes, so
 * the returned values match the name on screen. Done is refused until a name has been set. After
 * that, the three values go back to the caller with a flag marking this screen as their source.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.app.Activity
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import com.pridavan.dosl_live_streaming.utils.common.DOSLComanUtils
import kotlinx.android.synthetic.main.activity_location_schedule.*
import java.io.IOException
import java.util.Locale

/**
 * Picks the place of a scheduled broadcast: it starts at the lat/lng it is handed, finds a place
 * by name through Android's Geocoder, and returns lat, lng and the place's name.
 */
class LocationScheduleActivity : DOSLActivity() {
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Null until a place is set; the done button checks it.
     */
    private var locationName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_schedule)
        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            val latitude = intent.getDoubleExtra("lat", 0.0)
            val longitude = intent.getDoubleExtra("lng", 0.0)
            // The name is looked up from the given coordinates, so the screen opens showing where
            // it starts.
            setLocation(latitude, longitude, DOSLComanUtils.getLocationNameFromLatLng(this, latitude, longitude))
        }
        edt_location_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchLocation(edt_location_search.text.toString().trim())
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        btn_location_done.setOnClickListener {
            if (locationName.isNullOrEmpty()) {
                showSnackBarMessage(ll_location_schedule, getString(R.string.please_select_location))
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("lat", latitude).putExtra("lng", longitude)
                    .putExtra("intent_location_name", locationName).putExtra("isfrom_location_schedule", true))
                finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    fun searchLocation(name: String) {
        // Only the best match is asked for. An IOException from the lookup is treated the same as
        // finding no match.
        val address = try {
            Geocoder(this, Locale.getDefault()).getFromLocationName(name, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        if (address == null) {
            showSnackBarMessage(ll_location_schedule, getString(R.string.location_not_found))
        } else {
            // Falls back to the typed text when the address has no first line.
            setLocation(address.latitude, address.longitude, address.getAddressLine(0) ?: name)
        }
    }

    private fun setLocation(latitude: Double, longitude: Double, name: String) {
        this.latitude = latitude
        this.longitude = longitude
        locationName = name
        tv_location_name.text = name
    }
}
