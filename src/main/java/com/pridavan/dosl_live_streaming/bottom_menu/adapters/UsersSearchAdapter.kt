/*
 * Turns a list of searched users into RecyclerView rows with the name, a rounded profile picture
 * and the broadcaster rating, and passes row taps to a listener. The listener is stored by
 * setSendProposalClickListener and read only when a row is tapped, so it must be set before the
 * first tap. The list must be non-null whenever the RecyclerView asks for the item count.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pridavan.dosl_live_streaming.R
import com.library.api.ApiConfig
import com.library.api.response.app_response.GetSearchUser

class UsersSearchAdapter(val context: Context, private var users: ArrayList<GetSearchUser>?) : RecyclerView.Adapter<UsersSearchAdapter.UsersListViewHolder>() {
    /**
     * If this is never set, the first row tap throws UninitializedPropertyAccessException.
     */
    private lateinit var searchUserCreateProposalListner: SearchUserCreateProposalListner

    class UsersListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUsername: AppCompatTextView = itemView.findViewById(R.id.tv_serach_user_name)
        val ivUserProfilePic: AppCompatImageView = itemView.findViewById(R.id.tv_serach_user_profile_pic)
        val tvCreateProposal: AppCompatTextView = itemView.findViewById(R.id.ctv_proposal_request)
        val ratingSearcher: AppCompatRatingBar=itemView.findViewById(R.id.rating_bar_serach_user)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_search_user, parent, false)
        return UsersListViewHolder(view)
    }

    override fun onBindViewHolder(holder: UsersListViewHolder, position: Int) {
        // With a null list, user is null and the name and picture steps are skipped.
        val user = users?.get(position)
        if (user != null) {
            // Names are joined with a space only when lastName is present. Ann with no lastName
            // gives "Ann", and no firstName with lastName Lee gives " Lee".
            var userName = ""
            if (!TextUtils.isEmpty(user.firstName)) {
                userName = user.firstName.toString()
            }
            if (!TextUtils.isEmpty(user.lastName)) {
                userName = "$userName " + user.lastName
            }
            holder.tvUsername.text = userName

            if (!TextUtils.isEmpty(user.profilePicture)) {
                val url = ApiConfig.API_SERVER.GET_PROFILE_IMAGE + user.profilePicture

                // A failed load here sets no fallback image.
                Glide.with(context)
                    .load(url).apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(holder.ivUserProfilePic)
            } else {
                Glide.with(context)
                    .load(R.drawable.userprofile).apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(holder.ivUserProfilePic)
            }
        }

        // The listener receives the user bound at this position when the row was bound.
        holder.itemView.setOnClickListener {
            searchUserCreateProposalListner.clickOnCreateProposal(user!!)

        }
        // broadcasterRating is converted to Float for the RatingBar.
        holder.ratingSearcher.rating=user?.broadcasterRating!!.toFloat()

    }

    override fun getItemCount(): Int {
        return users!!.size
    }

    fun setSendProposalClickListener(serachSendProposal: SearchUserCreateProposalListner) {
        searchUserCreateProposalListner = serachSendProposal
    }


    /**
     * Callers implement this to receive the tapped row's GetSearchUser.
     */
    interface SearchUserCreateProposalListner {

        fun clickOnCreateProposal(getSearchUser: GetSearchUser)
    }
}
