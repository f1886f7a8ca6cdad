/*
 * Runs a name-or-email search when the keyboard's search key is pressed and shows the results in
 * one list held by the adapter. Each search replaces the list under the activity's loader and then
 * notifies the adapter. The adapter reports a create-proposal tap to this fragment. The fragment
 * then opens the proposal screen with that user and, when present, the user's coordinates.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.library.General
import com.library.api.response.app_response.GetSearchUser
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.activity.CreateProposalActivity
import com.pridavan.dosl_live_streaming.bottom_menu.adapters.UsersSearchAdapter
import com.pridavan.dosl_live_streaming.utils.base.DOSLActivity
import kotlinx.android.synthetic.main.fragment_search_user.*
import rx.subscriptions.CompositeSubscription

/**
 * Finds users by name or email; a row opens a proposal to that user, with the user's position
 * when the user shares one.
 */
class SearchUserFragment : Fragment(), UsersSearchAdapter.SearchUserCreateProposalListner {
    private val subscriptions = CompositeSubscription()
    /**
     * Shared by reference with UsersSearchAdapter; each search clears and refills it.
     */
    private val users = ArrayList<GetSearchUser>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_search_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = UsersSearchAdapter(requireContext(), users)
        adapter.setSendProposalClickListener(this)
        rv_search_user.layoutManager = LinearLayoutManager(context)
        rv_search_user.adapter = adapter
        edt_search_user.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The query is trimmed, and an empty query is still sent.
                search(edt_search_user.text.toString().trim())
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
    }

    fun search(query: String) {
        requestWithLoader(activity as DOSLActivity, subscriptions,
            General.getInstance().appComponent.provideApiManager().searchUserByNameOrEmailResponseObservable(query)) { response ->
            users.clear()
            // Missing data yields an empty list, so an earlier search's results are cleared.
            users.addAll(response.data ?: emptyList())
            rv_search_user.adapter?.notifyDataSetChanged()
        }
    }

    override fun clickOnCreateProposal(getSearchUser: GetSearchUser) {
        val intent = Intent(context, CreateProposalActivity::class.java)
            .putExtra("is_from_search_user", true)
            .putExtra("SEARCH_USER", getSearchUser)
        val coordinates = getSearchUser.location?.coordinates
        // Coordinates come as longitude then latitude, so index 1 is sent as lat and index 0 as
        // lng. For example, [72.8, 19.0] gives lat "19.0" and lng "72.8". A list of any other size
        // sends no position.
        if (coordinates != null && coordinates.size == 2) {
            intent.putExtra("lat", coordinates[1].toString()).putExtra("lng", coordinates[0].toString())
        }
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a search still running once the view is gone; the set stays usable for a new
        // view.
        subscriptions.clear()
    }
}
