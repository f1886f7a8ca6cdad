/*
 * Hosts the main tabs in one fragment container. Selecting a menu item swaps in a new fragment,
 * except the profile item, which opens another screen and leaves the selection unchanged. The
 * search link stacks the search fragment over the current tab, and switching tabs pops it first.
 * At startup the activity selects a tab, which runs the selection listener, and then asks for
 * location permission. If that permission is granted while the nearby tab is shown, the tab is
 * rebuilt so it can load.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.fragments.HistoryFragment
import com.pridavan.dosl_live_streaming.bottom_menu.fragments.NearByFragment
import com.pridavan.dosl_live_streaming.bottom_menu.fragments.SearchUserFragment
import com.pridavan.dosl_live_streaming.bottom_menu.fragments.UpcomingFragment
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.activity_bottom_navigation.*

/**
 * The main screen: a bottom menu of nearby broadcasters, upcoming broadcasts, history and the
 * profile; the toolbar opens the user search. Opened after a scheduled proposal, it shows the
 * upcoming tab.
 */
class BottomNavigationActivity : DOSLActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bottom_navigation)
        toolbar_main.title = ""
        setSupportActionBar(toolbar_main)
        // Added to the back stack, so Back returns to the tab underneath.
        tv_search_user.setOnClickListener {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, SearchUserFragment()).addToBackStack(null).commit()
        }
        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_profile -> {
                    startActivity(Intent(this, EditProfileActivity::class.java))
                    // Returning false keeps the current tab highlighted, since the profile is a
                    // separate activity.
                    false
                }
                else -> {
                    showTab(item.itemId)
                    true
                }
            }
        }
        // This is set after the listener is attached, so the listener builds the first tab. A
        // proposal flow opens on upcoming, and any other launch opens on nearby.
        bottom_navigation.selectedItemId = if (intent.getBooleanExtra("isfrom_create_proposal", false)) R.id.nav_upcoming else R.id.nav_nearby
        mPermissionUtils.checkMissingPermission(this, REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    // Each call builds a new fragment, so a tab reloads its data every time it is chosen.
    private fun showTab(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.nav_upcoming -> UpcomingFragment()
            R.id.nav_history -> HistoryFragment()
            else -> NearByFragment()
        }
        // Drops the search fragment if it was pushed; with an empty back stack this does nothing.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        // The title comes from the chosen menu item, so it always matches the tab.
        tv_toolbar_title.text = bottom_navigation.menu.findItem(itemId).title
        tv_back_button.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The nearby list needs the location: it is loaded again once the permission is given.
        if (requestCode == REQUEST_LOCATION && mPermissionUtils.checkGrantResults(grantResults) && bottom_navigation.selectedItemId == R.id.nav_nearby) {
            showTab(R.id.nav_nearby)
        }
    }

    companion object {
        /**
         * The request code that ties the permission answer to the location request made in
         * onCreate.
         */
        private const val REQUEST_LOCATION = 401
    }
}
