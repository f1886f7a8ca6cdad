package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import retrofit2.HttpException
import rx.Observable
import rx.Observer
import rx.subscriptions.CompositeSubscription

/**
 * Runs a call for a list screen with the activity's loader; a server error shows its message, any
 * other failure the network message.
 */
fun <T> requestWithLoader(activity: DOSLActivity, subscriptions: CompositeSubscription, observable: Observable<T>, onNext: (T) -> Unit) {
    activity.showLoader(activity.getString(R.string.loading))
    subscriptions.add(observable.subscribe(object : Observer<T> {
        override fun onCompleted() {
            activity.hideLoader()
        }

        override fun onError(e: Throwable) {
            activity.hideLoader()
            if (e is HttpException) {
                activity.handleHttpError(e)
            } else {
                activity.showAlert(activity.getString(R.string.network_disconnected))
            }
        }

        override fun onNext(t: T) {
            onNext(t)
        }
    }))
}
