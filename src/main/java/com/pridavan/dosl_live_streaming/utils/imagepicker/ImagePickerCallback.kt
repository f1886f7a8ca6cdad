package com.pridavan.dosl_live_streaming.utils.imagepicker

import android.net.Uri

/** Told the outcome of picking an image; the image comes as a file Uri. */
interface ImagePickerCallback {
    fun onCompleteTakingImage(uri: Uri?, isCropped: Boolean)

    fun onErrorTakingImage(messageToShow: String, throwable: Throwable)

    fun onCancelTakingImage()
}
