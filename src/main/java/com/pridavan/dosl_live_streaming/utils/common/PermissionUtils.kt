/*
 * Wraps ContextCompat checks and ActivityCompat requests; the outcome of a request arrives later
 * in the activity's onRequestPermissionsResult, where checkGrantResults reads it.
 */
package com.pridavan.dosl_live_streaming.utils.common

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Checks and requests runtime permissions. */
class PermissionUtils {

    /**
     * True only when every permission is granted; with no permissions passed it returns true.
     */
    fun checkPermission(activity: Activity, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /** True when all are held; otherwise asks for the missing ones under requestCode. */
    fun checkMissingPermission(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return false
    }

    /**
     * An empty array gives true, so the callers check isNotEmpty before calling it.
     */
    fun checkGrantResults(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
