/*
 * Shows support channels as clickable rows that reuse the item_status layout with its star icons
 * hidden. It can size each row as a fraction of the display dimensions taken from UserDataManager
 * when the adapter is built. A click hands the row's current position and item to the inherited
 * listener.
 */
package com.mimenix.fastcall.ui.ticket.detail

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

/**
 * A ratio of zero or below, such as the default -1, keeps the layout's own size on that axis.
 */
class ChannelAdapter(
    private var itemWidthRatio: Float = -1.0f,
    private var itemHeightRatio: Float = -1.0f
) : ClickableAdapter<Channel>() {
    /**
     * These sizes are read once at construction, so later display changes do not resize new rows.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_status
    }

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Channel> {
        val holder = ViewHolder(v)
        val layoutParams = holder.itemView.layoutParams
        if (itemWidthRatio > 0) {
            // For example, a width of 1080 pixels and a ratio of 0.3 give rows 324 pixels wide.
            // toInt truncates any fraction.
            layoutParams.width = (screenWidth * itemWidthRatio).toInt()
        }
        if (itemHeightRatio > 0) {
            layoutParams.height = (screenHeight * itemHeightRatio).toInt()
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Channel>, position: Int) {
        super.onBindViewHolder(holder, position)

        // The position is read at click time, not bind time, so a row that moved after binding
        // still reports its current item. NO_POSITION, as for a row being removed, sends no click.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }

    }


    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Channel>(itemView) {
        /**
         * The shared item_status layout has five star images that channels do not use, so all of
         * them are hidden. A null name shows as empty text.
         */
        override fun populate(data: Channel) {
            super.populate(data)
            with(itemView) {
                itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name ?: ""
                itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
            }
        }
    }
}
