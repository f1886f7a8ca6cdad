/*
 * Shows past broadcasts through a paged adapter fed by BroadcastListDataSource, with the history
 * type string as the server's type. The first page's count toggles the no-records text, and HTTP
 * errors go to the host activity. The fragment's subscription set is cleared when its view is
 * destroyed, which cancels page requests still running.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.ui.listener.ItemClickListener
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.BroadcasterDetailsActivity
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.HistoryAdapter
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.fragment_list.*
import rx.subscriptions.CompositeSubscription

/** Past broadcasts, paged; a row opens its details in history mode. */
class HistoryFragment : Fragment(), ItemClickListener<BroadCastListModel> {
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = HistoryAdapter(requireContext(), this)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter
        // Only page 1 decides whether the no-records text shows; later pages leave it as it is.
        adapter.submitList(BroadcastListDataSource(getString(R.string.history_type), subscriptions,
            { page, count -> if (page == 1) tv_no_records?.visibility = if (count == 0) View.VISIBLE else View.GONE },
            { (activity as DOSLActivity).handleHttpError(it) }).toPagedList())
    }

    override fun onItemClicked(position: Int, model: BroadCastListModel) {
        // The row's model and a history flag go to the details screen as extras.
        startActivity(Intent(context, BroadcasterDetailsActivity::class.java).putExtra("broadcastmodel", model).putExtra("isfrom_history", true))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses clear rather than unsubscribe, so the same set accepts new requests if the view is
        // created again.
        subscriptions.clear()
    }
}
