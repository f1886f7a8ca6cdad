/*
 * Binds a paged list of broadcasts into rows that show the other party's name and picture, a local
 * date and time, and up to three action buttons. For each row, onBindViewHolder fills the text and
 * calls mangeGhostModeUI for the name and picture. It then runs a first set of visibility rules
 * for start and cancel, based on isSchedule, customStatus, the stored "user_id" and the live
 * status. broadcastButtonUI then makes a second pass that can override those rules and controls
 * the watch-live button. Clicks are forwarded to the two listeners, which the setters can replace
 * at any time.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pridavan.dosl_live_streaming.R
import com.library.General
import com.library.api.ApiConfig
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.ui.listener.ItemClickListener
import com.library.util.preference.PrefUtils

/**
 * The context is used both to inflate rows and as the Glide request context. Both listener fields
 * are read at click time, so the setters below also affect rows that are already bound.
 */
class ScheduledAdapter(
    var context: Context,
    var mItemClickListener: ItemClickListener<BroadCastListModel>,
    private var mStartCancelBroadcast: BroadcastStartCancle
) :
    PagedListAdapter<BroadCastListModel, ScheduledAdapter.UpcomingListViewHolder>(DIFF_CALLBACK) {

    /**
     * Fetched once per adapter and used to turn the UTC timestamps into local time before
     * formatting.
     */
    private val dateTimeUtils = General.getInstance().appComponent.provideDateTimeUtils()
    /**
     * Only isBroadcaster reads this field; the other user checks fetch PrefUtils from the app
     * component on each call.
     */
    private val mPrefUtils: PrefUtils = General.getInstance().appComponent.providePrefUtils()

    /**
     * Passing false for attachToRoot leaves attaching the row to the RecyclerView, while parent
     * still supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingListViewHolder {
        return UpcomingListViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_upcoming, parent, false)
        )
    }

    /**
     * Rows are recycled, so every branch below must set each button's visibility again. Any button
     * a branch leaves untouched keeps whatever state the previous row gave it, unless
     * broadcastButtonUI sets it later.
     */
    override fun onBindViewHolder(holder: UpcomingListViewHolder, position: Int) {
        //get data from model
        val broadcastModel = getItem(position)
        // set data in layout
        holder.upcomingHolderName.text = "${broadcastModel?.user?.firstName} ${broadcastModel?.user?.lastName}"

        // Runs before the button rules; it only touches the name visibility and the picture, so
        // the order does not affect the buttons.
        mangeGhostModeUI(broadcastModel, holder)

        // check Scheduled
        if (broadcastModel?.isSchedule!!) {
            // Status 3 hides both buttons up front, and neither owner branch below shows anything
            // for 3, because they only act on statuses 1 and 2.
            if (broadcastModel.customStatus == 3) {
                holder.upcomingStart.visibility = View.GONE
                holder.upcomingCancle.visibility = View.GONE
            }

            // checking user is owner or not
            if (General.getInstance().appComponent.providePrefUtils().getString("user_id")
                    .equals(broadcastModel.user?.broadcasterId, true)
            ) {
                // The two checks run one after the other. Example with status 1: the first check
                // shows cancel and hides start, then the second check's else hides start again,
                // leaving only cancel. With status 2, only start remains.
                if (broadcastModel.customStatus == 1) {
                    holder.upcomingCancle.text = context.getString(R.string.cancel)
                    holder.upcomingCancle.visibility = View.VISIBLE
                    holder.upcomingStart.visibility = View.GONE
                } else {
                    holder.upcomingCancle.visibility = View.GONE
                }

                if (broadcastModel.customStatus == 2) {
                    holder.upcomingStart.visibility = View.VISIBLE
                    holder.upcomingCancle.visibility = View.GONE
                } else {
                    holder.upcomingStart.visibility = View.GONE
                }
            } else {
                // For a scheduled broadcast the current user does not own, status 1 still shows
                // cancel with the cancel label, the same as for the owner.
                if (broadcastModel.customStatus == 1) {
                    holder.upcomingCancle.text = context.getString(R.string.cancel)
                    holder.upcomingCancle.visibility = View.VISIBLE
                    holder.upcomingStart.visibility = View.GONE
                } else {
                    holder.upcomingCancle.visibility = View.GONE
                }

                // In this branch, status 2 never shows start. When the stream is live, the cancel
                // button is reused with the watch-now label; otherwise it is hidden.
                if (broadcastModel.customStatus == 2) {
                    if (broadcastModel.status?.equals("live", true)!!) {
                        holder.upcomingStart.visibility = View.GONE
                        holder.upcomingCancle.text = context.getString(R.string.text_watch_now)
                        holder.upcomingCancle.visibility = View.VISIBLE
                    } else {
                        holder.upcomingCancle.visibility = View.GONE
                    }
                }

            }

        } else {
            // if the current user is the viewer
            if (General.getInstance().appComponent.providePrefUtils()
                    .getString("user_id")
                    .equals(broadcastModel.user?.viewerId, true)
            ) {

                // An unscheduled broadcast whose viewer is the current user never offers start;
                // cancel serves only as a watch button while the stream is live.
                holder.upcomingStart.visibility = View.GONE

                // if viewer
                if (General.getInstance().appComponent.providePrefUtils()
                        .getString("user_id")
                        .equals(broadcastModel.user?.viewerId, true)
                ) {
                    // check if live or not
                    if (broadcastModel.status?.equals("live", true)!!) {
                        // The label is reset here because a recycled row may still carry the
                        // cancel text.
                        holder.upcomingCancle.visibility = View.VISIBLE
                        holder.upcomingCancle.text = context.getString(R.string.text_watch_now)
                    } else {
                        holder.upcomingCancle.visibility = View.GONE
                    }
                }

            } else {
                // For any other user of an unscheduled broadcast, cancel is always hidden and
                // start depends only on status 2.
                holder.upcomingCancle.visibility = View.GONE
                if (broadcastModel.customStatus == 2) {
                    holder.upcomingStart.visibility = View.VISIBLE
                } else {
                    holder.upcomingStart.visibility = View.GONE
                }
            }
        }
        // This runs after the visibility rules above and overrides them. Where it sets nothing (a
        // null item, or a viewer whose stream is not live), the earlier state of start and cancel
        // stays. Like the earlier checks, it ignores the case of "live", so a live stream always
        // reaches the watch-live button here.
        broadcastButtonUI(broadcastModel, holder)

        // check Scheduled time
        if (broadcastModel.isSchedule) {
            // The pattern gives an abbreviated month name, an unpadded day and a four-digit year;
            // the time below uses a 12-hour clock with an AM/PM marker.
            holder.upcomingDate.text =
                dateTimeUtils.convertUTCDateTimeToLocal(broadcastModel.requestedScheduleTime.toString())
                    .toString("MMM d, yyyy")
            holder.upcomingTime.text =
                dateTimeUtils.convertUTCDateTimeToLocal(broadcastModel.requestedScheduleTime.toString())
                    .toString("h:mm a")
        } else {
            // Unscheduled rows show the creation time instead, so createdAt must be present; the
            // !! throws otherwise.
            holder.upcomingDate.text =
                dateTimeUtils.convertUTCDateTimeToLocal(broadcastModel.createdAt!!)
                    .toString("MMM d, yyyy")
            holder.upcomingTime.text =
                dateTimeUtils.convertUTCDateTimeToLocal(broadcastModel.createdAt!!)
                    .toString("h:mm a")
        }

        //click events
        holder.upcomingStart.setOnClickListener {
            // The item is fetched at the holder's position when the button is clicked, so rows
            // moved since binding act on their own broadcast.
            mStartCancelBroadcast.startBroadcast(getItem(holder.adapterPosition))
        }

        // The same button carries either the cancel or the watch-now label depending on the rules
        // above, but a click always calls cancelBroadcast.
        holder.upcomingCancle.setOnClickListener {
            mStartCancelBroadcast.cancelBroadcast(getItem(holder.adapterPosition))
        }

        // Only this button reaches watchLiveBroadcast, and only broadcastButtonUI ever makes it
        // visible.
        holder.upcomingWatchLive.setOnClickListener {
            mStartCancelBroadcast.watchLiveBroadcast(getItem(holder.adapterPosition))
        }

        // A tap anywhere on the row reports both the current position and the item found at that
        // position.
        holder.mainUpcoming.setOnClickListener {
            mItemClickListener.onItemClicked(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    /**
     * Second visibility pass. Here the user ids are compared with exact ==, whereas
     * onBindViewHolder compares them ignoring case. Trace for a scheduled, live row with status 2
     * whose viewer is the current user: the first pass showed cancel as "watch now", and this pass
     * hides it and shows watch live instead.
     */
    private fun broadcastButtonUI(
        broadcastModel: BroadCastListModel?,
        holder: UpcomingListViewHolder
    ) {
        // With no item, all three buttons keep whatever visibility they already had. Otherwise
        // watch live shows only where the rules below show it.
        if (broadcastModel == null) return
        // Reset first so that a recycled row never keeps a watch-live button its new item does not
        // earn.
        holder.upcomingWatchLive.visibility = View.GONE

        // Unscheduled rows change the buttons only for a live stream seen by its viewer, or for
        // status 2 seen by anyone else. In every other case, start and cancel keep their state
        // from the first pass.
        if (!broadcastModel.isSchedule) {
            // if the current user is the viewer
            if (General.getInstance().appComponent.providePrefUtils()
                    .getString("user_id") == broadcastModel.user?.viewerId
            ) {
                // check if live or not
                if (broadcastModel.status.equals("live", true)) {
                    holder.upcomingStart.visibility = View.GONE
                    holder.upcomingCancle.visibility = View.GONE
                    holder.upcomingWatchLive.visibility = View.VISIBLE
                }
            } else {
                if (broadcastModel.customStatus == 2) {
                    holder.upcomingStart.visibility = View.VISIBLE
                    holder.upcomingCancle.visibility = View.GONE
                    holder.upcomingWatchLive.visibility = View.GONE
                }
            }

        } else {
            // For scheduled rows the status decides all three buttons, except for a viewer under
            // status 2, whose case is handled inside that branch.
            when (broadcastModel.customStatus) {
                0 -> {
                    holder.upcomingStart.visibility = View.GONE
                    holder.upcomingCancle.visibility = View.GONE
                    holder.upcomingWatchLive.visibility = View.GONE
                }

                // Cancel keeps the label the first pass set for status 1, which is the cancel
                // string.
                1 -> {
                    holder.upcomingStart.visibility = View.GONE
                    holder.upcomingCancle.visibility = View.VISIBLE
                    holder.upcomingWatchLive.visibility = View.GONE
                }

                3 -> {
                    holder.upcomingStart.visibility = View.GONE
                    holder.upcomingCancle.visibility = View.GONE
                    holder.upcomingWatchLive.visibility = View.GONE
                }

                2 -> {
                    if (General.getInstance().appComponent.providePrefUtils()
                            .getString("user_id") == broadcastModel.user?.viewerId
                    ) {

                        // A viewer whose stream is not live keeps the start and cancel
                        // visibility set earlier in onBindViewHolder.
                        if (broadcastModel.status.equals("live", true)) {
                            holder.upcomingStart.visibility = View.GONE
                            holder.upcomingCancle.visibility = View.GONE
                            holder.upcomingWatchLive.visibility = View.VISIBLE
                        }

                    } else {
                        holder.upcomingStart.visibility = View.VISIBLE
                        holder.upcomingCancle.visibility = View.GONE
                        holder.upcomingWatchLive.visibility = View.GONE
                    }
                }


                else -> {
                    // Any status other than 0 to 3 hides every action.
                    holder.upcomingStart.visibility = View.GONE
                    holder.upcomingCancle.visibility = View.GONE
                    holder.upcomingWatchLive.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each view is looked up once, when the holder is created, and then reused on every bind.
     */
    class UpcomingListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var upcomingHolderPic = itemView.findViewById<AppCompatImageView>(R.id.iv_upcoming_holder_pic)
        var upcomingHolderName = itemView.findViewById<AppCompatTextView>(R.id.tv_upcoming_holder_name)
        var upcomingTime = itemView.findViewById<AppCompatTextView>(R.id.tv_upcoming_time)
        var upcomingDate = itemView.findViewById<AppCompatTextView>(R.id.tv_upcoming_date)
        var upcomingStart = itemView.findViewById<AppCompatButton>(R.id.btn_upcoming_start)
        var upcomingCancle = itemView.findViewById<AppCompatButton>(R.id.btn_upcoming_cancle)
        var upcomingWatchLive = itemView.findViewById<AppCompatButton>(R.id.btn_upcoming_watch_live)
        var mainUpcoming = itemView.findViewById<ConstraintLayout>(R.id.cl_upcoming_main)
    }

    companion object {
        /**
         * Rows match by id. A matched row is rebound only when the model's equals reports a
         * change.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<BroadCastListModel> =
            object : DiffUtil.ItemCallback<BroadCastListModel>() {
                override fun areItemsTheSame(
                    oldItem: BroadCastListModel,
                    newItem: BroadCastListModel
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: BroadCastListModel,
                    newItem: BroadCastListModel
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }

    /**
     * With a null item or user, the left side is null, so this is true only when getString also
     * returns null.
     */
    private fun isBroadcaster(broadCastListResponse: BroadCastListModel?): Boolean =
        broadCastListResponse?.user?.broadcasterId == mPrefUtils.getString("user_id")


    /**
     * The broadcaster sees the viewer's ghost flag, and everyone else sees the broadcaster's. A
     * set flag hides the name and shows the launcher icon instead of a profile picture. The second
     * condition is the negation of the first, so exactly one branch runs.
     */
    private fun mangeGhostModeUI(
        broadCastListResponse: BroadCastListModel?,
        viewHolder: UpcomingListViewHolder
    ) {

        if (isBroadcaster(broadCastListResponse)) {

            if (broadCastListResponse?.viewer_ghost_mode!!) {
                viewHolder.upcomingHolderName.visibility = View.GONE
                // RoundedCorners takes its radius in pixels, so the corner size changes with
                // screen density.
                Glide.with(context).load(R.mipmap.ic_launcher_rounded)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(viewHolder.upcomingHolderPic)
            } else {
                viewHolder.upcomingHolderName.visibility = View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse, viewHolder)
            }

        } else if (!isBroadcaster(broadCastListResponse)) {

            if (broadCastListResponse?.broadcaster_ghost_mode!!) {
                viewHolder.upcomingHolderName.visibility = View.GONE
                Glide.with(context).load(R.mipmap.ic_launcher_rounded)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(viewHolder.upcomingHolderPic)
            } else {
                viewHolder.upcomingHolderName.visibility = View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse, viewHolder)
            }

        }
    }

    private fun displayNormalUserProfilePic(
        broadCastListResponse: BroadCastListModel?,
        viewHolder: UpcomingListViewHolder
    ) {
        // TextUtils.isEmpty is true for both null and "", so a missing picture name falls back to
        // the bundled userprofile drawable. Otherwise the URL is formed by appending the file name
        // to the GET_PROFILE_IMAGE prefix.
        if (!TextUtils.isEmpty(broadCastListResponse?.user?.profile_picture)) {
            Glide.with(context)
                .load(ApiConfig.API_SERVER.GET_PROFILE_IMAGE + broadCastListResponse?.user?.profile_picture)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(viewHolder.upcomingHolderPic)
        } else {
            Glide.with(context).load(R.drawable.userprofile)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(viewHolder.upcomingHolderPic)
        }
    }

    /**
     * A null argument throws at the !!, so callers must pass a listener.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener<BroadCastListModel>?) {
        mItemClickListener = itemClickListener!!
    }

    fun setStartCancelBroadcast(broadcastStartCancel: BroadcastStartCancle) {
        mStartCancelBroadcast = broadcastStartCancel
    }

    /**
     * Each callback receives the item looked up at the clicked row's position when the click
     * happens. The parameter type allows null.
     */
    interface BroadcastStartCancle {
        fun startBroadcast(broadcastModel: BroadCastListModel?)
        fun cancelBroadcast(broadcastModel: BroadCastListModel?)
        fun watchLiveBroadcast(broadcastModel: BroadCastListModel?)
    }

}
