/*
 * Shows a list of Services as item_services rows whose title carries a checked or blank box,
 * depending on isCheck. createHolder may scale the row to fractions of the screen, populate writes
 * the name and the box icon, and the click handler passes the live position and item to the
 * inherited listener.
 */
package com.mimenix.fastcall.ui.contact

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

class ServicesAdapter(
        private var itemWidthRatio: Float = -1f,
        private var itemHeightRatio: Float = -1f
) : ClickableAdapter<Services>() {

    /**
     * Captured at construction. A height ratio of 0.1 on a 2000-pixel screen gives rows 200 high,
     * and toInt drops any fraction.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int) = R.layout.item_services

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Services> {
        val holder = ViewHolder(v)
        val layoutParams = holder.itemView.layoutParams

        // Non-positive ratios keep the size from the layout
        if (itemWidthRatio > 0) {
            layoutParams.width = (screenWidth * itemWidthRatio).toInt()
        }
        if (itemHeightRatio > 0) {
            layoutParams.height = (screenHeight * itemHeightRatio).toInt()
        }

        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Services>, position: Int) {
        super.onBindViewHolder(holder, position)
        // A new handler is set on each bind and replaces the one from the row's previous item.
        // Clicks while the position is NO_POSITION do nothing.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Services>(itemView) {
        override fun populate(data: Services) {
            super.populate(data)
            itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name ?: ""

            // The box icon goes in the first of the four drawable arguments, and the other three
            // are 0. It is recomputed only on bind, so a changed isCheck shows once the row is
            // bound again.
            itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).drawableCompat(
                if (data.isCheck)
                    R.drawable.ic_baseline_check_box_24
                else
                    R.drawable.ic_baseline_check_box_outline_blank_24,
                0,
                0,
                0
            )
        }
    }

}
