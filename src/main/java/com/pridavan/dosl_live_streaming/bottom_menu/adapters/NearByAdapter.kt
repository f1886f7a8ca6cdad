/*
 * Binds broadcaster entries into rating rows for a RecyclerView, on a base adapter that supplies
 * the inflater, context and backing list. Each row shows the full name, a total-ratings line and a
 * star rating. Ghost mode decides the picture and the name: ghost-mode users get a hidden name and
 * the launcher icon, and other users get their server profile image or a default. After each bind
 * the row reports its laid-out height and the list size to the listener passed in.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

import android.content.Context
import android.text.TextUtils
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
import com.library.api.response.app_response.GetListOfBroadcastersData
import com.library.ui.base.BaseRecyclerViewAdapter

/**
 * The list and context go to the base adapter, and onSingleRowHeightGotListener is called once for
 * every bind.
 */
class NearByAdapter(
    nearByList: ArrayList<GetListOfBroadcastersData>, context: Context?, var isMileDisplay: Boolean, var onSingleRowHeightGotListener: OnSingleRowHeightGotListener
) : BaseRecyclerViewAdapter<GetListOfBroadcastersData, NearByAdapter.NearByListViewHolder>(context, nearByList) {

    /**
     * Each view is looked up once, when a row is inflated, and reused on every later bind of that
     * row.
     */
    class NearByListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nearByUserName: AppCompatTextView = itemView.findViewById(R.id.tv_upcoming_holder_name)

        val nearProposalRequest: AppCompatTextView = itemView.findViewById(R.id.ctv_proposal_request)

        val nearByDistance: AppCompatTextView = itemView.findViewById(R.id.tv_near_by_distance)

        val nearByUserProfilePic: AppCompatImageView = itemView.findViewById(R.id.tv_near_by_user_pic)

        val nearByUserRating: AppCompatRatingBar = itemView.findViewById(R.id.rv_near_by_user_rating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearByListViewHolder {
        val view = inflater.inflate(R.layout.row_near_by_rating, parent, false)
        return NearByListViewHolder(view)
    }

    /**
     * The holder is declared nullable, but the !! makes a null holder throw NullPointerException.
     */
    override fun bind(holder: NearByListViewHolder?, model: GetListOfBroadcastersData) {
        holder!!.nearByUserName.apply {
            text = "${model.firstName} ${model.lastName}"

            // A null isGhostModeOn counts as not in ghost mode.
            (model.isGhostModeOn ?: false).let {
                visibility = if (it) View.GONE else View.VISIBLE
            }
        }

        holder.nearByDistance.apply {
            // The distance view shows the rating count followed by the ratings string resource, so
            // a totalRating of 12 shows "12" directly followed by that text.
            text=model.totalRating.toString()+this@NearByAdapter.context.getString(R.string.ratings)
        }
        // A null isGhostModeOn loads the user's own picture, as for a user not in ghost mode.
        (model.isGhostModeOn ?: false).let {

            // Ghost-mode users always show the launcher icon, whatever their profilePicture holds.
            if (it) {
                Glide
                    .with(context)
                    .load(R.mipmap.ic_launcher_rounded)
                    .error(R.drawable.userprofile)
                    .apply(RequestOptions().transform(RoundedCorners(10)))

                    .into(holder.nearByUserProfilePic)
            } else {
                // TextUtils.isEmpty is true for both null and "", so either one falls through to
                // the default drawable.
                if (!TextUtils.isEmpty(model.profilePicture)) {

                    val url = ApiConfig.API_SERVER.GET_PROFILE_IMAGE + model.profilePicture
                    Glide
                        .with(context)
                        .load(url)
                        .error(R.drawable.userprofile)
                        .apply(RequestOptions().transform(RoundedCorners(10)))

                        .into(holder.nearByUserProfilePic)
                } else {
                    Glide
                        .with(context)
                        .load(R.drawable.userprofile)
                        .error(R.drawable.userprofile)
                        .apply(RequestOptions().transform(RoundedCorners(10)))

                        .into(holder.nearByUserProfilePic)
                }
            }

        }

        holder.nearByUserRating.rating = model.broadcasterRating.toFloat()

        // Posting defers the read until the row has been laid out. Read directly in bind, a
        // freshly inflated row can still report a height of 0.
        holder.itemView.post {
            val height = holder.itemView.height

            onSingleRowHeightGotListener.onSingleRowHeightGot(height, list.size)
        }
    }

}
