/*
 * Asks for location, camera and microphone together, reports the outcome to the caller through the
 * result code, and finishes either way.
 */
package com.pridavan.dosl_live_streaming.request_permission

import android.Manifest
import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pridavan.dosl_live_streaming.utils.common.PermissionUtils

/**
 * Asks for the location, camera and microphone permissions that are missing, then returns
 * RESULT_OK when all are held.
 */
class RequestPermissionActivity : AppCompatActivity() {
    private val permissionUtils = PermissionUtils()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When nothing is missing it finishes at once with OK; otherwise the request is pending
        // and the screen waits for onRequestPermissionsResult.
        if (permissionUtils.checkMissingPermission(this, REQUEST_PERMISSIONS, *PERMISSIONS)) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, counts as refused, and so does any
        // single denial.
        setResult(if (grantResults.isNotEmpty() && permissionUtils.checkGrantResults(grantResults)) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 301
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
