/*
 * Shows rows of icon text, a title and a value from a list of ScheduleForFutureModel. A tap on a
 * row goes to the one listener set through setItemClickListener. Holders look up their three views
 * once, so bind only sets text and the click handler.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.library.ui.base.BaseRecyclerViewAdapter
import com.library.ui.listener.ItemClickListener
import com.pridavan.dosl_live_streaming.R
import com.pridavan.dosl_live_streaming.bottom_menu.model.ScheduleForFutureModel

class ScheduleForFutureAdapter(list: ArrayList<ScheduleForFutureModel>, context: Context) :
    BaseRecyclerViewAdapter<ScheduleForFutureModel, ScheduleForFutureAdapter.ScheduleViewHolder>(context, list) {

    /**
     * Null until set; taps made before then do nothing.
     */
    private var itemClickListener: ItemClickListener<ScheduleForFutureModel>? = null

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: TextView = itemView.findViewById(R.id.tv_schedule_icon)
        val title: TextView = itemView.findViewById(R.id.tv_schedule_title)
        val value: TextView = itemView.findViewById(R.id.tv_schedule_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ScheduleViewHolder(inflater.inflate(R.layout.row_schedule_for_future, parent, false))

    override fun bind(holder: ScheduleViewHolder, model: ScheduleForFutureModel) {
        holder.icon.text = model.icon
        holder.title.text = model.broadcast_location_title
        holder.value.text = model.brodcast_location_value
        // The position is read at tap time, not bind time, so it stays current after moves. It is
        // NO_POSITION (-1) while the row is being removed. The model passed on is the one that was
        // bound.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClicked(holder.adapterPosition, model) }
    }

    fun setItemClickListener(itemClickListener: ItemClickListener<ScheduleForFutureModel>) {
        this.itemClickListener = itemClickListener
    }
}
