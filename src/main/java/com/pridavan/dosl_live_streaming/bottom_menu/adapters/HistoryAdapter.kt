/*
 * Turns paged broadcast-history records into list rows that show a user's name and picture, a date
 * and time, a tip label and an amount line. The DiffUtil callback lets PagedListAdapter match rows
 * by id and redraw any row whose model no longer equals the old one. For each row,
 * onBindViewHolder first calls mangeGhostModeUI. That method uses the stored "user_id" to decide
 * whether the signed-in user is the broadcaster, and it picks between the app icon and the profile
 * picture. The bind then fills in the date and time and chooses the amount text from the status
 * string. Tapping a row forwards the model to the item click listener.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.fragments.HistoryFragment
import com.library.General
import com.library.api.ApiConfig
import com.library.api.response.app_response.BroadCastListResponse.BroadCastListModel
import com.library.ui.listener.ItemClickListener
import com.library.util.datetime.DateTimeUtils
import com.library.util.preference.PrefUtils

import java.text.NumberFormat
import java.util.Locale

/**
 * Both helper properties are taken from General's app component when the adapter is built, so that
 * component must exist before this adapter is created.
 */
class HistoryAdapter(
    context: Context,
    private var mItemClickListener: ItemClickListener<BroadCastListModel>
) : PagedListAdapter<BroadCastListModel, HistoryAdapter.HistoryListViewHolder>(postDiffCallback) {

    /**
     * Inflation, colours, strings and every Glide load read this public var at bind time, so
     * assigning a new context affects only rows bound afterwards.
     */
    var context = context

    private val dateTimeUtils: DateTimeUtils = General.getInstance().appComponent.provideDateTimeUtils()
    private val mPrefUtils: PrefUtils = General.getInstance().appComponent.providePrefUtils()

    /**
     * getItem returns null for a paged placeholder that has not loaded yet, and then the row is
     * left exactly as it was.
     */
    override fun onBindViewHolder(holder: HistoryListViewHolder, position: Int) {
        val broadCastListResponse = getItem(position)
        if (broadCastListResponse != null) {
            mangeGhostModeUI(broadCastListResponse, holder)
            holder.historyUserName.text = broadCastListResponse.user?.firstName + " " +
                    broadCastListResponse.user?.lastName

            // The tip label appears only when the stored user_id is this broadcast's broadcaster
            // and the tip is above zero.
            if (broadCastListResponse.user?.broadcasterId?.equals(
                    General.getInstance().appComponent.providePrefUtils().getString("user_id")) == true
            ) {
                if (broadCastListResponse.tip > 0.0) {
                    holder.historyTipStatus.visibility = View.VISIBLE
                } else {
                    holder.historyTipStatus.visibility = View.GONE
                }
            } else {
                holder.historyTipStatus.visibility = View.GONE
            }

            // Scheduled records show requestedScheduleTime converted from UTC to local time. Other
            // records use createdAt with !!, so a non-scheduled record whose createdAt is null
            // throws here.
            if (broadCastListResponse.isSchedule) {
                holder.historyDate.text = dateTimeUtils.convertUTCDateTimeToLocal(
                    broadCastListResponse.requestedScheduleTime.toString())
                    .toString("MMM d, yyyy")
                holder.historyTime.text = dateTimeUtils.convertUTCDateTimeToLocal(
                    broadCastListResponse.requestedScheduleTime.toString())
                    .toString("h:mm a")
            } else {
                holder.historyDate.text = dateTimeUtils.convertUTCDateTimeToLocal(
                    broadCastListResponse.createdAt!!)
                    .toString("MMM d, yyyy")
                holder.historyTime.text = dateTimeUtils.convertUTCDateTimeToLocal(
                    broadCastListResponse.createdAt!!)
                    .toString("h:mm a")
            }

            // Each bind replaces the row's click listener. At click time it reads adapterPosition,
            // not the bound position, so the index reflects any later shifts in the list. The
            // model's broadcaststatus is set to "history" before the listener receives it.
            holder.mainHistory.setOnClickListener {
                broadCastListResponse.broadcaststatus = "history"
                mItemClickListener.onItemClicked(holder.adapterPosition, broadCastListResponse)
            }

            // With an empty status, or one not listed below, the row shows no amount.
            holder.historyAmountBold.visibility = View.GONE
            holder.historyAmountNormal.visibility = View.GONE
            holder.historyAmountStatus.visibility = View.GONE
            if (!TextUtils.isEmpty(broadCastListResponse.status)) {

                // Seconds times the combined per-second rate, e.g. 100 × (0.05 + 0.01) = 6.0.
                val totalBroadcastAmount =
                    broadCastListResponse.totalDuration * (broadCastListResponse.costPerSecond + broadCastListResponse.extraCostPerSecond)
                // The amount line depends on the status: completed states show a formatted bold
                // amount, and cancel states show a plain cancelled message.
                when (broadCastListResponse.status) {
                    "completed_by_interrupt", "completed" -> {
                        holder.historyAmountBold.visibility = View.VISIBLE
                        holder.historyAmountNormal.visibility = View.GONE

                        if (broadCastListResponse.user != null) {
                            // When the record's broadcasterId equals its userId, the amount is
                            // labelled as paid. It counts only costPerSecond plus any tip, leaving
                            // out extraCostPerSecond. For example, 100 s × 0.05 gives "$5.00", and
                            // a tip of 2.0 makes it "$7.00".
                            if (broadCastListResponse.user?.broadcasterId == broadCastListResponse.user?.userId) {
                                holder.historyAmountBold.setTextColor(ContextCompat.getColor(context, R.color.color_red_divider))
                                // The US currency format is used whatever the device locale, so
                                // amounts always look like "$5.00".
                                val formatter = NumberFormat.getCurrencyInstance(Locale.US)
                                holder.historyAmountBold.text = if (broadCastListResponse.tip > 0.0) {
                                    formatter.format(broadCastListResponse.totalDuration * broadCastListResponse.costPerSecond + broadCastListResponse.tip)
                                } else {
                                    formatter.format(broadCastListResponse.totalDuration * broadCastListResponse.costPerSecond)
                                }
                                holder.historyAmountStatus.visibility = View.VISIBLE
                                holder.historyAmountStatus.text = context.getString(R.string.text_amount_paid)
                            } else {
                                // Otherwise the amount is labelled as earned: the combined total,
                                // minus a share, plus any tip.
                                holder.historyAmountBold.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.colorPrimary
                                    )
                                )
                                val formatter = NumberFormat.getCurrencyInstance(Locale.US)
                                // The share is 10% when the viewer both wanted and watched the
                                // advertisement, and 25% otherwise. With a total of 6.0 that gives
                                // 0.60 or 1.50, so the earned amount is "$5.40" or "$4.50" before
                                // any tip.
                                val spentAmount = if (broadCastListResponse.isAdvertiseWantToWatch && broadCastListResponse.isAdvertiseWatched) {
                                    ((totalBroadcastAmount * 10) / 100)
                                } else {
                                    ((totalBroadcastAmount * 25) / 100)
                                }

                                holder.historyAmountBold.text = if (broadCastListResponse.tip > 0.0) {
                                    formatter.format(totalBroadcastAmount - spentAmount + broadCastListResponse.tip)
                                } else {
                                    formatter.format (totalBroadcastAmount - spentAmount)
                                }

                                holder.historyAmountStatus.visibility = View.VISIBLE
                                holder.historyAmountStatus.text = context.getString(R.string.text_amount_earned)
                            }
                        }
                    }

                    "cancel_by_system", "cancel_by_viewer", "cancel_by_broadcaster" -> {
                        // Cancelled broadcasts swap to the normal-weight view with the cancelled
                        // text and hide the status label, so no amount appears.
                        holder.historyAmountBold.visibility = View.GONE
                        holder.historyAmountNormal.visibility = View.VISIBLE
                        holder.historyAmountNormal.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        holder.historyAmountNormal.text = context.getString(R.string.text_canceled_broadcast)
                        holder.historyAmountStatus.visibility = View.GONE
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The broadcaster is identified by comparing the record's broadcasterId with the stored
     * "user_id". A null broadcasterId never matches a stored string, so such records count as
     * viewer records.
     */
    private fun isBroadcaster(broadCastListResponse: BroadCastListModel): Boolean {
        return broadCastListResponse.user?.broadcasterId ==
                mPrefUtils.getString("user_id") // if false then mean its viewer
    }

    /**
     * The two outer branches are exact opposites, so exactly one of them runs on every bind. The
     * broadcaster honours the viewer's ghost flag, and a viewer honours the broadcaster's ghost
     * flag. In ghost mode the name is hidden and the rounded launcher icon replaces the picture.
     * Otherwise the name is made visible again, which matters because recycled rows may have
     * hidden it.
     */
    private fun mangeGhostModeUI(broadCastListResponse: BroadCastListModel, holder: HistoryListViewHolder) {
        if (isBroadcaster(broadCastListResponse)) {
            if (broadCastListResponse.viewer_ghost_mode) {
                holder.historyUserName.visibility = View.GONE
                Glide.with(context)
                    .load(R.mipmap.ic_launcher_rounded)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .error(R.drawable.userprofile)
                    .placeholder(R.drawable.userprofile)
                    .into(holder.historyHolderPic)
            } else {
                holder.historyUserName.visibility = View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse, holder)
            }
        } else if (!isBroadcaster(broadCastListResponse)) {
            if (broadCastListResponse.broadcaster_ghost_mode) {
                holder.historyUserName.visibility = View.GONE
                Glide.with(context)
                    .load(R.mipmap.ic_launcher_rounded)
                    .error(R.drawable.userprofile)
                    .placeholder(R.drawable.userprofile)
                    .apply(RequestOptions().transform(RoundedCorners(10)))
                    .into(holder.historyHolderPic)
            } else {
                holder.historyUserName.visibility = View.VISIBLE
                displayNormalUserProfilePic(broadCastListResponse, holder)
            }
        }
    }

    /**
     * A non-empty profile_picture is appended to the GET_PROFILE_IMAGE base to form the URL. An
     * empty or null value loads the bundled userprofile drawable instead. Both paths round the
     * corners by 10 pixels and fall back to that drawable on error.
     */
    private fun displayNormalUserProfilePic(
        broadCastListResponse: BroadCastListModel,
        holder: HistoryListViewHolder
    ) {
        if (!TextUtils.isEmpty(broadCastListResponse.user?.profile_picture)) {
            Glide.with(context)
                .load(
                    ApiConfig.API_SERVER.GET_PROFILE_IMAGE + broadCastListResponse.user?.profile_picture
                )
                .error(R.drawable.userprofile)
                .placeholder(R.drawable.userprofile)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(holder.historyHolderPic)
        } else {
            Glide.with(context)
                .load(R.drawable.userprofile)
                .error(R.drawable.userprofile)
                .placeholder(R.drawable.userprofile)
                .apply(RequestOptions().transform(RoundedCorners(10)))
                .into(holder.historyHolderPic)
        }
    }

    /**
     * Only a HistoryFragment is accepted: any other listener type, or null, fails the cast at
     * runtime even though the parameter is nullable.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener<BroadCastListModel>?) {
        mItemClickListener = itemClickListener as HistoryFragment
    }

    /**
     * The inflater gets the parent so the row receives proper layout params. It passes false for
     * attach because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryListViewHolder {
        return HistoryListViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_updated_history, parent, false)
        )
    }

    /**
     * All child views are looked up once when the holder is created, so binding does no
     * findViewById calls. The layout must contain every one of these ids.
     */
    class HistoryListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var historyUserName: AppCompatTextView = itemView.findViewById(R.id.tv_history_holder_name)
        var historyHolderPic: AppCompatImageView = itemView.findViewById(R.id.tv_history_holder_pic)
        var mainHistory: LinearLayout = itemView.findViewById(R.id.ll_main_history)
        var historyTime: AppCompatTextView = itemView.findViewById(R.id.tv_history_time)
        var historyDate: AppCompatTextView = itemView.findViewById(R.id.tv_history_date)
        var historyAmountBold: AppCompatTextView = itemView.findViewById(R.id.tv_history_amount_bold)
        var historyAmountNormal: AppCompatTextView = itemView.findViewById(R.id.tv_history_amount_normal)
        var historyAmountStatus: AppCompatTextView = itemView.findViewById(R.id.tv_history_amount_status)
        var historyTipStatus: AppCompatTextView = itemView.findViewById(R.id.tv_tip_status)
    }

    companion object {
        /**
         * Rows are matched by id, so an updated record with the same id is redrawn in place.
         * Content equality uses the model's equals to decide whether a rebind is needed.
         */
        private val postDiffCallback = object : DiffUtil.ItemCallback<BroadCastListModel>() {
            override fun areItemsTheSame(oldItem: BroadCastListModel, newItem: BroadCastListModel): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: BroadCastListModel, newItem: BroadCastListModel): Boolean {
                return oldItem == newItem
            }
        }
    }

}
