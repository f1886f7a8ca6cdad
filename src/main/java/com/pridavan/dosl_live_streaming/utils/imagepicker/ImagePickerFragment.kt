/*
 * Despite its name it extends nothing: it is a plain helper bound to one activity and built
 * through newInstance. pendingRequest carries the chosen source across the permission round trip,
 * since start records it and a granted processPermissionResults calls start again with it. The
 * camera writes through a FileProvider Uri into a fixed cache file, and a gallery pick is copied
 * into another fixed cache file, so each new pick overwrites the last one. Request codes 201 to
 * 203 must not clash with the activity's own codes.
 */
package com.pridavan.dosl_live_streaming.utils.imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.pridavan.dosl_live_streaming.utils.common.PermissionUtils
import java.io.File

/**
 * Picks an image from the gallery or the camera for its activity, asking first for the
 * permissions that need. The activity forwards its results here; the image is handed back as a
 * file Uri in the app's cache.
 */
class ImagePickerFragment private constructor(private val activity: Activity, private val permissionUtils: PermissionUtils) {

    /**
     * 0 until the first pick; start treats any code but the camera's as a gallery pick.
     */
    private var pendingRequest = 0

    fun selectImageFromGallery(callback: ImagePickerCallback) {
        start(REQUEST_GALLERY, callback)
    }

    fun captureImageFromCamera(callback: ImagePickerCallback) {
        start(REQUEST_CAMERA, callback)
    }

    private fun start(request: Int, callback: ImagePickerCallback) {
        pendingRequest = request
        val permissions = if (request == REQUEST_CAMERA) arrayOf(Manifest.permission.CAMERA) else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // When a permission is missing it is requested and start returns, and the callback hears
        // nothing until the forwarded permission result.
        if (!permissionUtils.checkMissingPermission(activity, REQUEST_PERMISSIONS, *permissions)) {
            return
        }
        try {
            if (request == REQUEST_CAMERA) {
                // The authority is the package name plus .fileprovider and must match a provider
                // declared for the app; a mismatch throws and is reported through
                // onErrorTakingImage.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", cameraFile())
                // The write grant lets the camera app write the image into the cache file through
                // the content Uri.
                activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
            } else {
                activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
            }
        } catch (e: Exception) {
            callback.onErrorTakingImage(e.message ?: "", e)
        }
    }

    fun processPermissionResults(requestCode: Int, grantResults: IntArray, callback: ImagePickerCallback) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return
        }
        // Empty results, as on an interrupted request, count as denial and are reported as a
        // cancel.
        if (grantResults.isNotEmpty() && permissionUtils.checkGrantResults(grantResults)) {
            start(pendingRequest, callback)
        } else {
            callback.onCancelTakingImage()
        }
    }

    fun processActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ImagePickerCallback) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return
        }
        // A camera or gallery screen that was backed out of is reported as a cancel, not an error.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancelTakingImage()
            return
        }
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The camera's result carries no image; the image is the file whose Uri was passed
                // as EXTRA_OUTPUT.
                callback.onCompleteTakingImage(Uri.fromFile(cameraFile()), false)
            } else {
                // The picked content is copied into a file, which the upload then sends.
                val file = File(activity.cacheDir, "picked_image.jpg")
                // A null intent, Uri or stream throws here and is reported through
                // onErrorTakingImage.
                activity.contentResolver.openInputStream(data!!.data!!)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                callback.onCompleteTakingImage(Uri.fromFile(file), false)
            }
        } catch (e: Exception) {
            callback.onErrorTakingImage(e.message ?: "", e)
        }
    }

    /**
     * Request and result both call this, so both name the same file.
     */
    private fun cameraFile() = File(activity.cacheDir, "camera_image.jpg")

    companion object {
        const val REQUEST_GALLERY = 201
        const val REQUEST_CAMERA = 202
        const val REQUEST_PERMISSIONS = 203

        fun newInstance(activity: Activity, permissionUtils: PermissionUtils) = ImagePickerFragment(activity, permissionUtils)
    }
}
