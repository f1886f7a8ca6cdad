/*
 * Lets the user edit their first and last name and optionally replace their profile picture, then
 * sends the change to the server. On creation it sets up the toolbar and click handlers, and it
 * fetches the current profile to prefill the fields and the image. Tapping the picture opens a
 * gallery or camera choice run by ImagePickerFragment, and activity and permission results are
 * passed back to it. A picked image is kept in uploadFile. Update checks both names, then sends
 * the multipart request with or without the picture. Every request is added to
 * mCompositeSubscription, which onDestroy clears.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import com.pridavan.dosl_live_streaming.utils.imagepicker.ImagePickerCallback
import com.pridavan.dosl_live_streaming.utils.imagepicker.ImagePickerDialogListener
import com.pridavan.dosl_live_streaming.utils.imagepicker.ImagePickerFragment
import com.library.api.ApiConfig
import com.library.api.response.app_response.BottomMenuResponse
import com.library.ui.widget.CustomTypefaceSpan

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.HttpException

import rx.Observer

import timber.log.Timber

class EditProfileActivity : DOSLActivity(), ImagePickerCallback, View.OnClickListener {


    /**
     * Created in initComponent during onCreate, so it exists before onActivityResult or
     * onRequestPermissionsResult pass results to it.
     */
    private lateinit var mImagePickerFragment: ImagePickerFragment
    /**
     * Created in initComponent; onDestroy is the only other place it is used.
     */
    private lateinit var mNotificationVibrationHandler: Handler
    /**
     * Stays null until the picker reports a finished image, and null selects the update without a
     * picture. Once set, it is never cleared, so an error or a cancelled later pick still uploads
     * the earlier image.
     */
    private var uploadFile: File? = null
    /**
     * Initialize activity
     *
     * @param savedInstanceState, instance of the bundle containing activity data
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initComponent, because the synthetic view properties
        // it uses look up views in this layout.
        setContentView(R.layout.activity_edit_profile)
        initComponent()
        setToolbar()
    }



    /**
     * Initialize all the components
     */
    private fun initComponent() {
        mNotificationVibrationHandler = Handler()
        mangeToolBar()
        mImagePickerFragment = ImagePickerFragment.newInstance(this, mPermissionUtils)
        iv_user_profile_pic.setOnClickListener(this@EditProfileActivity)
        btn_update.setOnClickListener(this@EditProfileActivity)
        tv_back_button.setOnClickListener(this@EditProfileActivity)
        // Runs last, after the listeners are attached, so the fields can be prefilled while the
        // loader shows.
        getCurretUserDataAPI()
    }

    /**
     * Manage tool bar visibility
     */
    private fun mangeToolBar() {
        fl_toolbar.visibility = View.VISIBLE
        tv_toolbar_title.visibility = View.VISIBLE
        iv_dosl_home.visibility = View.GONE
        tv_search_user.visibility = View.GONE
        tv_back_button.visibility = View.VISIBLE
    }

    /**
     * Fills only the fields whose server value is non-empty, so an empty name leaves the edit text
     * as it is. The image URL is GET_PROFILE_IMAGE with profilePicture appended, so a value
     * "a.jpg" loads that base followed by "a.jpg". An empty value shows the bundled userprofile
     * drawable instead. Both images get rounded corners of radius 10.
     */
    fun setCurrentUserData(getuserData:BottomMenuResponse.GetUserProfile)
    {
        if (!TextUtils.isEmpty(getuserData.getUserProfileData.firstName))
        {
            edt_first_name.setText(getuserData.getUserProfileData.firstName)
        }

        if (!TextUtils.isEmpty(getuserData.getUserProfileData.lastName))
        {
            edt_last_name.setText(getuserData.getUserProfileData.lastName)
        }

        if (!TextUtils.isEmpty(getuserData.getUserProfileData.profilePicture))
        {
            Glide.with(this).load(ApiConfig.API_SERVER.GET_PROFILE_IMAGE+getuserData.getUserProfileData.profilePicture).apply(RequestOptions().transform(RoundedCorners(10))).into(iv_user_profile_pic)
        }
        else
        {
            Glide.with(this).load(R.drawable.userprofile).apply(RequestOptions().transform(RoundedCorners(10))).into(iv_user_profile_pic)
        }
    }



    private fun setToolbar() {
        // The title is upper-cased and set in the custom font. The toolbar's own title is then
        // blanked, so only tv_toolbar_title shows text.
        val strTitle = getSpannableText(getString(R.string.text_edit_profile).toUpperCase())
        toolbar_main!!.title = ""
        tv_toolbar_title.text = strTitle
        setSupportActionBar(toolbar_main)
    }

    private fun openCameraGalleryDialog() {
        val title = getString(R.string.text_select_image_header)
        val positiveText = getString(R.string.gallery)
        val negativeText = getString(R.string.camera)

        // The dialog's positive button opens the gallery and its negative button opens the camera.
        // Both pass this activity as the callback for the result.
        showCustomDialog(title, positiveText, negativeText, object : ImagePickerDialogListener {
            override fun positiveButtonClick(dialog: DialogInterface) {
                mImagePickerFragment.selectImageFromGallery(this@EditProfileActivity)
            }

            override fun negativeButtonClick(dialog: DialogInterface) {
                mImagePickerFragment.captureImageFromCamera(this@EditProfileActivity)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker handles the request codes it started and reports back through this activity's
        // ImagePickerCallback methods.
        mImagePickerFragment.processActivityResult(requestCode, resultCode, data, this)
    }

    override fun onCompleteTakingImage(uri: Uri?, isCropped: Boolean) {
        // The picked image is previewed at once, and the same path is stored for upload.
        Glide.with(this).load(File(uri?.path)).apply(RequestOptions().transform(RoundedCorners(10))).into(iv_user_profile_pic)
        uploadFile = File(uri?.path)

    }

    /**
     * Errors and cancels are ignored. uploadFile keeps any earlier value.
     */
    override fun onErrorTakingImage(messageToShow: String, throwable: Throwable) {

    }

    override fun onCancelTakingImage() {

    }

    override fun onClick(v: View?) {

        // Branches compare the clicked view by equality with each view field.
        when {
            v == iv_user_profile_pic -> {
                openCameraGalleryDialog()
            }

            v == btn_update -> {
                // Checks run in this order: first name empty, first name against a minimum of 2,
                // last name empty, last name against a minimum of 2. The first failing check shows
                // its snackbar and stops. A first name of "  " trims to empty and gets the
                // empty-name message.
                if (TextUtils.isEmpty(edt_first_name.text.toString().trim()))
                {
                    showSnackBarMessage(v!!, getString(R.string.validation_empty_first_name))
                }
                else if (mValidationUtils.isMinLengthNotSatisfied(edt_first_name.text.toString().trim(), 2))
                {
                    showSnackBarMessage(v!!, getString(R.string.validation_minimum_characters_first_name))
                }
                else if (TextUtils.isEmpty(edt_last_name.text.toString().trim()))
                {
                    showSnackBarMessage(v!!, getString(R.string.validation_empty_last_name))
                }
                else if (mValidationUtils.isMinLengthNotSatisfied(edt_last_name.text.toString().trim(), 2))
                {
                    showSnackBarMessage(v!!, getString(R.string.validation_lastname_valid))
                }
                else
                {
                    // A picked image sends the picture part as well. Otherwise only the names are
                    // sent.
                    if (uploadFile!=null)
                    {
                        callUpdateProfileWithImage(edt_first_name.text?.trim().toString(),edt_last_name.text?.trim().toString(),uploadFile)
                    }
                    else
                    {
                        callUpdateProfileWithoutImage(edt_first_name.text?.trim().toString(),edt_last_name.text?.trim().toString())
                    }

                }
            }

            v == tv_back_button -> {
                onBackPressed()
            }
        }
    }




/*
API's
 */

    private fun getCurretUserDataAPI()
    {
        // When offline, no request is made, and a snackbar is shown on the root layout.
        if (mNetworkUtils.isConnected()) {
            showLoader(getString(R.string.loading))
            // The subscription is kept in mCompositeSubscription so onDestroy can clear it. onNext
            // prefills the screen, and onCompleted or onError hides the loader. Only an
            // HttpException goes to handleHttpError; any other error is just printed.
            mCompositeSubscription.add(mApiManager.userProfileResponseObservable
                    .subscribe(object : Observer<BottomMenuResponse.GetUserProfile> {
                        override fun onCompleted() {
                            hideLoader()
                        }

                        override fun onError(exception: Throwable) {
                            exception.printStackTrace()
                            hideLoader()
                            if (exception is HttpException) {
                                handleHttpError(exception)
                            }
                        }

                        override fun onNext(getUserDataResponse: BottomMenuResponse.GetUserProfile) {
                            Timber.d("callSimpleApi onNext() called with: \n getUserResponse = [$getUserDataResponse]")

                            setCurrentUserData(getUserDataResponse)
                        }
                    }))
        } else {
            showSnackBarMessage(cl_edit_profile, getString(R.string.network_disconnected))
        }
    }

    private fun callUpdateProfileWithImage(first_name:String,last_name:String,uploadFile: File?) {

        if (mNetworkUtils.isConnected()) {
            showLoader(getString(R.string.loading))

            // The names are sent as multipart text parts with the multipart/form-data media type.
            val firstName = RequestBody.create(MediaType.parse("multipart/form-data"), first_name)
            val lastName = RequestBody.create(MediaType.parse("multipart/form-data"), last_name)

            var requestFile = RequestBody.create(MediaType.parse("image/*"), uploadFile)
            var body = MultipartBody.Part.createFormData("profile_picture", uploadFile?.name, requestFile)
            mCompositeSubscription.add(mApiManager.editProfileWithImageResponseObservable(firstName,lastName, body)
                    .subscribe(object : Observer<BottomMenuResponse.GetUserProfile> {
                        override fun onCompleted() {
                            hideLoader()
                        }

                        override fun onError(exception: Throwable) {
                            exception.printStackTrace()
                            hideLoader()
                            if (exception is HttpException) {
                                handleHttpError(exception)
                            }
                        }

                        // On success it shows the server's message and returns RESULT_OK to the
                        // caller before closing. callUpdateProfileWithoutImage does the same.
                        override fun onNext(editProfileResponse: BottomMenuResponse.GetUserProfile) {
                            Timber.d("callSimpleApi onNext() called with: \n getUserResponse = [$editProfileResponse]")
                            showAlert(editProfileResponse.message)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }))
        } else {
            showSnackBarMessage(cl_edit_profile, getString(R.string.network_disconnected))
        }
    }

    /**
     * Same flow as callUpdateProfileWithImage, but it calls the endpoint that takes only the two
     * name parts.
     */
    private fun callUpdateProfileWithoutImage(first_name:String,last_name:String) {
        if (mNetworkUtils.isConnected()) {
            showLoader(getString(R.string.loading))
            val firstName = RequestBody.create(MediaType.parse("multipart/form-data"), first_name)
            val lastName = RequestBody.create(MediaType.parse("multipart/form-data"), last_name)

            mCompositeSubscription.add(mApiManager.editProfileWithoutImageResponseObservable(firstName,lastName)
                    .subscribe(object : Observer<BottomMenuResponse.GetUserProfile> {
                        override fun onCompleted() {
                            hideLoader()
                        }

                        override fun onError(exception: Throwable) {
                            exception.printStackTrace()
                            hideLoader()
                            if (exception is HttpException) {
                                handleHttpError(exception)
                            }
                        }

                        override fun onNext(editProfileResponse: BottomMenuResponse.GetUserProfile) {
                            Timber.d("callSimpleApi onNext() called with: \n getUserResponse = [$editProfileResponse]")
                            showAlert(editProfileResponse.message)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }))
        } else {
            showSnackBarMessage(cl_edit_profile, getString(R.string.network_disconnected))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the picker go on with camera or gallery access once the permission answer arrives.
        mImagePickerFragment.processPermissionResults(requestCode, grantResults, this)
    }

    private fun getSpannableText(text: String): SpannableString {
        val font = ResourcesCompat.getFont(applicationContext, R.font.muli_semi_bold)
        val spannableString = SpannableString(text)
        // One span covers the whole string, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from taking the font.
        spannableString.setSpan(CustomTypefaceSpan("", font), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the subscriptions drops pending requests, so their callbacks no longer run
        // against this finished activity's views.
        mCompositeSubscription.clear()
        mNotificationVibrationHandler.removeCallbacks(null)
    }
}
