/*
 * Feeds the paging library with broadcast rows of one type, fetched page by page from the server
 * and keyed by page number. Each page request goes through the API manager and is added to the
 * caller's subscription set, so the caller cancels pending pages by clearing that set. When a page
 * arrives, the paging callback gets the rows first, then onPageLoaded reports the page number and
 * row count. Server errors go to onError.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import android.os.Handler
import android.os.Looper
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.library.General
import com.library.api.response.app_response.BroadCastListResponse
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import retrofit2.HttpException
import rx.Observer
import rx.subscriptions.CompositeSubscription

/**
 * Pages of the broadcast list of one type (upcoming or history), page numbers from 1; a page
 * shorter than PAGE_SIZE is the last one.
 */
class BroadcastListDataSource(
    private val type: String,
    private val subscriptions: CompositeSubscription,
    private val onPageLoaded: (page: Int, count: Int) -> Unit,
    private val onError: (HttpException) -> Unit
) : PageKeyedDataSource<Int, BroadCastListModel>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, BroadCastListModel>) {
        // With 10 rows the next key is 2; with 7 rows it is null, and paging stops.
        load(1) { list -> callback.onResult(list, null, if (list.size < PAGE_SIZE) null else 2) }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, BroadCastListModel>) {
        // For example, page 3 with 10 rows asks for page 4 next.
        load(params.key) { list -> callback.onResult(list, if (list.size < PAGE_SIZE) null else params.key + 1) }
    }

    /**
     * Pages only go forward from 1, so there is never a page before.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, BroadCastListModel>) {}

    private fun load(page: Int, onResult: (List<BroadCastListModel>) -> Unit) {
        subscriptions.add(General.getInstance().appComponent.provideApiManager().getBroadcastListObservable(type, page, PAGE_SIZE)
            .subscribe(object : Observer<BroadCastListResponse.BroadCastListDataResponse> {
                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (e is HttpException) {
                        // Only HTTP errors reach the screen; any other error is only printed, and
                        // the page's callback is not called.
                        onError(e)
                    }
                }

                override fun onNext(response: BroadCastListResponse.BroadCastListDataResponse) {
                    // A missing data list counts as an empty page, which ends paging.
                    val list = response.data ?: emptyList()
                    onResult(list)
                    onPageLoaded(page, list.size)
                }
            }))
    }

    /** A paged list over this source whose pages are loaded and delivered on the main thread. */
    fun toPagedList(): PagedList<BroadCastListModel> {
        // Both executors post to the main looper, so loads start and list updates are delivered on
        // the UI thread. Placeholders are off, so the list grows as pages arrive.
        val mainThread = Handler(Looper.getMainLooper())
        return PagedList.Builder(this, PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(false).build())
            .setNotifyExecutor { mainThread.post(it) }
            .setFetchExecutor { mainThread.post(it) }
            .build()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
