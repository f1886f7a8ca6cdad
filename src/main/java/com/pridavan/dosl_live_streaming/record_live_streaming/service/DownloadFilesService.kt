/*
 * Downloads a recording off the main thread, then tells the server, and only after the server's
 * answer posts a DownloadProcessUpdate on the event bus. When started through onStartCommand, it
 * stops itself for that start id once the chain completes or fails. A failure in either step is
 * only logged, and then no update is posted. downloadFileFromServer can also be called directly;
 * it runs the same chain without stopping the service.
 */
package com.pridavan.dosl_live_streaming.record_live_streaming.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import com.library.General
import com.library.api.response.base.BaseResponse
import com.library.api.response.others.DownloadProcessUpdate
import com.pridavan.dosl_live_streaming.record_live_streaming.model.DownloadModel
import okhttp3.Request
import rx.Observable
import rx.Observer
import rx.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Downloads a recording with the app's HTTP client into the app's movies folder, tells the
 * server, and posts a DownloadProcessUpdate on the event bus.
 */
class DownloadFilesService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val details = intent?.getSerializableExtra(EXTRA_DOWNLOAD_DETAILS) as DownloadModel.DownloadDetails?
        if (details == null) {
            // Missing details end this start at once, with nothing downloaded.
            stopSelf(startId)
        } else {
            // stopSelf(startId) runs only when the chain ends, and it stops the service only if no
            // later start has arrived since.
            downloadFileFromServer(details) { stopSelf(startId) }
        }
        // The service is not restarted if the process is killed mid-download.
        return START_NOT_STICKY
    }

    fun startDownloadService(context: Context, details: DownloadModel.DownloadDetails) {
        context.startService(Intent(context, DownloadFilesService::class.java).putExtra(EXTRA_DOWNLOAD_DETAILS, details))
    }

    fun downloadFileFromServer(details: DownloadModel.DownloadDetails) {
        downloadFileFromServer(details) {}
    }

    /**
     * The download runs on the io scheduler, and the server update is chained only after the file
     * is written. No observeOn is set here, so the callbacks run on whichever thread delivers the
     * answer.
     */
    private fun downloadFileFromServer(details: DownloadModel.DownloadDetails, onDone: () -> Unit) {
        val component = General.getInstance().appComponent
        Observable.fromCallable { download(details) }
            .subscribeOn(Schedulers.io())
            .flatMap { component.provideApiManager().updateDownloadStream(details.streamId, details.userType.toString()) }
            .subscribe(object : Observer<BaseResponse> {
                override fun onCompleted() {
                    onDone()
                }

                override fun onError(e: Throwable) {
                    Timber.e(e, "Recording download failed")
                    onDone()
                }

                override fun onNext(response: BaseResponse) {
                    // recordingStatus is posted as given in the details.
                    component.provideBus().post(DownloadProcessUpdate(details.streamId, details.recordingName, details.recordingStatus))
                }
            })
    }

    private fun download(details: DownloadModel.DownloadDetails): File {
        val client = General.getInstance().appComponent.provideOkHttpClient()
        // A null folder throws here, and the chain ends in onError.
        val folder = General.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!
        // Named by recordingName, else by the last part of the url after '/': a url ending in
        // /rec/a.mp4 with no name gives a.mp4. A file already there with that name is overwritten.
        val file = File(folder, details.recordingName ?: details.url.substringAfterLast('/'))
        // execute blocks, which is why the callable runs on io; use closes the response whether
        // the copy succeeds or throws.
        client.newCall(Request.Builder().url(details.url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx answer throws before the file is opened, so nothing is written and the
                // server update is skipped.
                throw IOException("Download answered ${response.code()}")
            }
            file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
        }
        // localPath is set on the details object only after the copy completes.
        details.localPath = file.path
        return file
    }

    companion object {
        const val EXTRA_DOWNLOAD_DETAILS = "download_details"
    }
}
