/*
 * Decides at launch whether a sign-in is needed: a stored is_login flag skips straight to
 * BottomNavigationActivity, and otherwise the form is shown. A sign-in checks the email, then the
 * password, then connectivity, and stops at the first failure with a snackbar. It then shows the
 * loader and runs the login call on the base activity's shared subscription. A delivered user sets
 * is_login and replaces this screen with the main one, and any error hides the loader and ends in
 * an alert.
 */
package com.pridavan.dosl_live_streaming.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.library.api.request.app_request.LoginRequest
import com.library.helper.chat.model.User
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BottomNavigationActivity
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.HttpException
import rx.Observer

/**
 * The launcher: signs in with email and password, or goes straight on when signed in already.
 */
class LoginActivity : DOSLActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (mPrefUtils.getBoolean("is_login")) {
            openMainScreen()
            // Returns before setContentView, so the form is never inflated on this path.
            return
        }
        setContentView(R.layout.activity_login)
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        // The email is trimmed but the password is taken as typed, so a password made only of
        // spaces passes the empty check.
        val email = edt_email.text.toString().trim()
        val password = edt_password.text.toString()
        when {
            TextUtils.isEmpty(email) -> showSnackBarMessage(ll_login, getString(R.string.validation_empty_email))
            TextUtils.isEmpty(password) -> showSnackBarMessage(ll_login, getString(R.string.validation_empty_password))
            !mNetworkUtils.isConnected -> showSnackBarMessage(ll_login, getString(R.string.network_disconnected))
            else -> {
                hideKeyBoard(ll_login)
                showLoader(getString(R.string.loading))
                mCompositeSubscription.add(mApiManager.login(LoginRequest(email, password)).subscribe(object : Observer<User> {
                    override fun onCompleted() {
                        hideLoader()
                    }

                    override fun onError(e: Throwable) {
                        hideLoader()
                        // HTTP failures go through handleHttpError, which prefers the message in
                        // the error body; other failures, such as a failed connection, show their
                        // own message.
                        if (e is HttpException) {
                            handleHttpError(e)
                        } else {
                            showAlert(e.message)
                        }
                    }

                    override fun onNext(user: User) {
                        // The flag set here is what lets the next launch skip the form.
                        mPrefUtils.setBoolean("is_login", true)
                        openMainScreen()
                    }
                }))
            }
        }
    }

    private fun openMainScreen() {
        startActivity(Intent(this, BottomNavigationActivity::class.java))
        // finish keeps the login screen out of the back stack, so pressing back on the main screen
        // does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending login so its answer is not handled after the screen is gone.
        mCompositeSubscription.clear()
    }
}
