/*
 * Button callbacks for showCustomDialog, each handed the dialog that was clicked.
 */
package com.pridavan.dosl_live_streaming.utils.imagepicker

import android.content.DialogInterface

interface ImagePickerDialogListener {
    fun positiveButtonClick(dialog: DialogInterface)

    fun negativeButtonClick(dialog: DialogInterface)
}
