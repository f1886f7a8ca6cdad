/*
 * Shows upcoming broadcasts in a RecyclerView fed by a paged list from BroadcastListDataSource,
 * and handles the adapter's row, start, watch and cancel callbacks. The data source and every
 * request share one CompositeSubscription, which is cleared when the view is destroyed, so no
 * answer is handled after that. Start and watch take the same route: a status check, then a chat
 * session and BroadcasterActivity only when the status is true. The fragment borrows the loader,
 * alerts and HTTP error handling of its DOSLActivity, so it must be hosted by one.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.library.General
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.api.response.app_response.BroadcastStatus
import com.library.api.response.app_response.RespondProposal
import com.library.helper.chat.ChatSDK
import com.library.helper.chat.model.Chat
import com.library.ui.listener.ItemClickListener
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BroadcasterDetailsActivity
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.ScheduledAdapter
import com.pridavan.dosl_live_streaming.brodcastmodule.activities.BroadcasterActivity
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.fragment_list.*
import rx.subscriptions.CompositeSubscription

/**
 * Upcoming and live broadcasts, paged. Start and watch check the broadcast's status and open the
 * live screen; cancel answers the proposal and reloads the list; a row opens its details.
 */
class UpcomingFragment : Fragment(), ItemClickListener<BroadCastListModel>, ScheduledAdapter.BroadcastStartCancle {
    /**
     * Lives as long as the fragment, not its view, so it is cleared rather than unsubscribed in
     * onDestroyView and stays usable for the next view.
     */
    private val subscriptions = CompositeSubscription()
    private val apiManager = General.getInstance().appComponent.provideApiManager()
    private lateinit var adapter: ScheduledAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment is passed twice, as the row click listener and as the start/cancel handler.
        adapter = ScheduledAdapter(requireContext(), this, this)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter
        loadList()
    }

    /**
     * Builds a new paged list on each call, so calling it again, as cancel does, reloads from the
     * first page. Only page 1 touches the empty label: page 1 with count 0 shows it, page 1 with
     * count 5 hides it, and page 2 with count 0 leaves it unchanged. The label is read with ?. so
     * that a missing view is skipped.
     */
    private fun loadList() {
        adapter.submitList(BroadcastListDataSource(getString(R.string.upcoming_type), subscriptions,
            { page, count -> if (page == 1) tv_no_records?.visibility = if (count == 0) View.VISIBLE else View.GONE },
            { dosl().handleHttpError(it) }).toPagedList())
    }

    /**
     * Throws if the fragment is not attached to a DOSLActivity; every request and error path goes
     * through this cast.
     */
    private fun dosl() = activity as DOSLActivity

    override fun onItemClicked(position: Int, model: BroadCastListModel?) {
        // The model goes under the key broadcastmodel, while the live screen gets it under
        // BROADCAST_MODEL, so each key must match its receiver.
        startActivity(Intent(context, BroadcasterDetailsActivity::class.java).putExtra("broadcastmodel", model))
    }

    override fun startBroadcast(broadcastModel: BroadCastListModel?) {
        checkStatusAndOpenLive(broadcastModel)
    }

    override fun watchLiveBroadcast(broadcastModel: BroadCastListModel?) {
        checkStatusAndOpenLive(broadcastModel)
    }

    override fun cancelBroadcast(broadcastModel: BroadCastListModel?) {
        // Sends the word cancel with the row's type; the list is reloaded only from the answer
        // handler, so a failed cancel leaves the rows as they were.
        requestWithLoader(dosl(), subscriptions, apiManager.respondProposal(broadcastModel?.id, "cancel", broadcastModel?.type)) { _: RespondProposal.MainRespondProposal ->
            loadList()
        }
    }

    private fun checkStatusAndOpenLive(broadcastModel: BroadCastListModel?) {
        requestWithLoader(dosl(), subscriptions, apiManager.broadcastStatus(broadcastModel?.id)) { response: BroadcastStatus.MainBroadcastValid ->
            if (response.data?.status == true) {
                // The chat session starts with the stored user_id before the screen opens.
                ChatSDK.getInstance().startSession(General.getInstance().appComponent.providePrefUtils().getString("user_id"))
                val chat = Chat()
                chat.chatId = broadcastModel?.id
                // BroadcasterActivity reads stream_id and broadcaster_id as strings to show which
                // stream it joined.
                startActivity(Intent(context, BroadcasterActivity::class.java).putExtra("chat", chat)
                    .putExtra("BROADCAST_MODEL", broadcastModel)
                    .putExtra("broadcaster_id", broadcastModel?.user?.broadcasterId)
                    .putExtra("stream_id", broadcastModel?.id))
            } else {
                dosl().showAlert(response.message)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending request so that no answer updates the destroyed view.
        subscriptions.clear()
    }
}
