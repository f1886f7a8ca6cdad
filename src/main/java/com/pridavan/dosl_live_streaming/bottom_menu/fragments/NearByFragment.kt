/*
 * Asks the host activity for the last known location, then loads the broadcasters near it under a
 * loader and shows them. Results go into one list held by the adapter, which is cleared and
 * refilled on each load before the adapter is notified. Row taps do not go through the adapter:
 * each row gets a click handler as it attaches, and the tapped row's adapter position picks the
 * broadcaster passed to the proposal screen. With no location, the no-records text is shown.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.library.General
import com.library.api.response.app_response.GetListOfBroadcastersData
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.CreateProposalActivity
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.NearByAdapter
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.OnSingleRowHeightGotListener
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.fragment_list.*
import rx.subscriptions.CompositeSubscription

/**
 * Broadcasters near the device's last known location; a row opens a proposal to that
 * broadcaster.
 */
class NearByFragment : Fragment(), OnSingleRowHeightGotListener {
    private val subscriptions = CompositeSubscription()
    /**
     * Shared by reference with NearByAdapter; change it only together with a notify call.
     */
    private val broadcasters = ArrayList<GetListOfBroadcastersData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = NearByAdapter(broadcasters, requireContext(), false, this)
        // Handlers are set on attach because rows are recycled. The position is read at tap time,
        // so it matches the row's current item.
        rv_list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(row: View) {
                row.setOnClickListener {
                    val position = rv_list.getChildAdapterPosition(row)
                    // NO_POSITION comes while a row is being removed or just after the data
                    // changed; the tap is ignored then.
                    if (position != RecyclerView.NO_POSITION) {
                        startActivity(Intent(context, CreateProposalActivity::class.java)
                            .putExtra("get_list_of_broadcasters_data", broadcasters[position]))
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(row: View) {}
        })
        // Kept as a DOSLActivity so the loader and error handling can use it inside the callback.
        val activity = activity as DOSLActivity
        activity.getCurrentLocationLatLng(object : DOSLActivity.GetLastKnowLocationSuccessfully {
            override fun getCurrentLocationSuccessfully(location: Location?) {
                if (location == null) {
                    tv_no_records.visibility = View.VISIBLE
                } else {
                    loadBroadcasters(activity, location)
                }
            }
        })
    }

    private fun loadBroadcasters(activity: DOSLActivity, location: Location) {
        // Coordinates are sent as decimal text.
        requestWithLoader(activity, subscriptions, General.getInstance().appComponent.provideApiManager()
            .getListOfBroadcastersResponseObservable(location.latitude.toString(), location.longitude.toString(), 1)) { response ->
            broadcasters.clear()
            // Missing data counts as an empty list, which shows the no-records text.
            broadcasters.addAll(response.data ?: emptyList())
            rv_list.adapter?.notifyDataSetChanged()
            tv_no_records.visibility = if (broadcasters.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Rows are laid out at their own height; nothing here depends on it. */
    override fun onSingleRowHeightGot(height: Int, listSize: Int) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a nearby request still running once the view is gone.
        subscriptions.clear()
    }
}
