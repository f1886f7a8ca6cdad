/*
 * Gives every screen the API, network, preference and date helpers from the app component, one
 * reusable progress dialog, dialog and keyboard helpers, and a CompositeSubscription for its
 * requests. A screen is on the event bus only between onResume and onPause, so events posted while
 * it is paused do not reach it. Server errors reach the user through handleHttpError, which reads
 * the message from the error body. onDestroy here only dismisses the loader; clearing
 * mCompositeSubscription is left to each subclass.
 */
package com.pridavan.dosl_live_streaming.utils.base

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.library.General
import com.library.api.ApiManager
import com.library.api.response.base.BaseResponse
import com.library.ui.listener.ViewController
import com.library.ui.widget.CustomProgressDialog
import com.library.util.datetime.DateTimeUtils
import com.library.util.network.NetworkUtils
import com.library.util.preference.PrefUtils
import com.google.gson.Gson
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.utils.common.PermissionUtils
import com.pridavan.dosl_live_streaming.utils.common.ValidationUtils
import com.pridavan.dosl_live_streaming.utils.imagepicker.ImagePickerDialogListener
import retrofit2.HttpException
import rx.subscriptions.CompositeSubscription

/**
 * Base of the app's screens: the app-wide helpers, the loader and dialogs, and the event bus,
 * on which the screen is registered while it is shown so that its @Subscribe methods run.
 */
abstract class DOSLActivity : AppCompatActivity(), ViewController {

    /**
     * Read from the app component when the screen instance is created, so the component must exist
     * before any screen is built.
     */
    protected val mApiManager: ApiManager = General.getInstance().appComponent.provideApiManager()
    protected val mNetworkUtils: NetworkUtils = General.getInstance().appComponent.provideNetworkUtils()
    protected val mPrefUtils: PrefUtils = General.getInstance().appComponent.providePrefUtils()
    protected val dateTimeUtils: DateTimeUtils = General.getInstance().appComponent.provideDateTimeUtils()
    protected val mPermissionUtils = PermissionUtils()
    protected val mValidationUtils = ValidationUtils()
    protected val mCompositeSubscription = CompositeSubscription()
    /**
     * Created on the first showLoader call and reused, so repeated calls change the text of one
     * dialog instead of stacking new ones.
     */
    private var mLoader: CustomProgressDialog? = null

    override fun onResume() {
        super.onResume()
        // Registered on resume and unregistered before super.onPause, so each resume is paired
        // with one pause.
        General.getInstance().appComponent.provideBus().register(this)
    }

    override fun onPause() {
        General.getInstance().appComponent.provideBus().unregister(this)
        super.onPause()
    }

    override fun showLoader(msg: String) {
        if (mLoader == null) {
            mLoader = CustomProgressDialog(this)
        }
        mLoader?.setCustomDialogMsg(msg)
        // Not shown while the screen is finishing; if the dialog is already showing, only its text
        // changes.
        if (!isFinishing && mLoader?.isShowing == false) {
            mLoader?.show()
        }
    }

    override fun hideLoader() {
        // A loader that was never created, or is already hidden, is left alone.
        if (mLoader?.isShowing == true) {
            mLoader?.dismiss()
        }
    }

    override fun showAlert(msg: String?) {
        AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.btn_ok, null).show()
    }

    override fun showError(msg: String?) {
        showAlert(msg)
    }

    fun showSnackBarMessage(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    /** Shows the message that the error's body carries, else the HTTP status message. */
    fun handleHttpError(exception: HttpException) {
        // Each step falls back to null, and the HTTP status message comes last: a 400 whose body
        // is {"message":"Bad email"} shows Bad email, while a body that is not JSON or has no
        // message shows the status message.
        val body = try {
            exception.response()?.errorBody()?.string()
        } catch (e: Exception) {
            null
        }
        val message = try {
            Gson().fromJson(body, BaseResponse::class.java)?.message
        } catch (e: Exception) {
            null
        }
        showAlert(message ?: exception.message())
    }

    fun showCustomDialog(title: String, positiveText: String, negativeText: String, listener: ImagePickerDialogListener) {
        AlertDialog.Builder(this).setTitle(title)
            .setPositiveButton(positiveText) { dialog, _ -> listener.positiveButtonClick(dialog) }
            .setNegativeButton(negativeText) { dialog, _ -> listener.negativeButtonClick(dialog) }
            .show()
    }

    fun showBothButtonAlertDialog(context: Context?, message: String, positiveText: String, negativeText: String, callbacks: AlertDialogCallbacks) {
        // The negative button only dismisses; the callbacks hear only the positive one.
        AlertDialog.Builder(context ?: this).setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> callbacks.positiveButtonClick() }
            .setNegativeButton(negativeText, null)
            .show()
    }

    fun showAlertDialog(context: Context?, message: String, positiveText: String, callbacks: AlertDialogCallbacks) {
        // Not cancelable, so the dialog closes only through its one button, which calls the
        // callback.
        AlertDialog.Builder(context ?: this).setMessage(message).setCancelable(false)
            .setPositiveButton(positiveText) { _: DialogInterface, _: Int -> callbacks.positiveButtonClick() }
            .show()
    }

    /** Hands on the device's last known location; needs the location permission. */
    fun getCurrentLocationLatLng(callback: GetLastKnowLocationSuccessfully) {
        // Without fine location the callback is never called, so the caller gets no answer at all.
        if (!mPermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the newest fix among the enabled providers by its time; when no provider has one,
        // the callback gets null.
        val location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        callback.getCurrentLocationSuccessfully(location)
    }

    fun hideKeyBoard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyBoard(view: View) {
        // Focus comes first, since the keyboard is shown for the focused view.
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onDestroy() {
        // Dismisses the loader before the window goes, even while a request is still pending.
        hideLoader()
        super.onDestroy()
    }

    interface AlertDialogCallbacks {
        fun positiveButtonClick()
    }

    interface GetLastKnowLocationSuccessfully {
        fun getCurrentLocationSuccessfully(location: Location?)
    }
}
