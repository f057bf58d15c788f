/*
 * Lists hotline numbers for outgoing calls as clickable rows, each optionally sized as a fraction
 * of the screen. createHolder fixes a row's size once, when the holder is made, and
 * onBindViewHolder sends clicks to the shared listener with the clicked Hotline.
 */
package com.mimenix.fastcall.ui.callpopup

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

class CallOutNumberAdapter(
    private var itemWidthRatio: Float = -1F,
    private var itemHeightRatio: Float = -1F
) : ClickableAdapter<Hotline>() {
    /**
     * Screen size is read once, when the adapter is built, so later changes in UserDataManager do
     * not resize rows.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Hotline> {
        return ViewHolder(v).apply {
            itemView.layoutParams.apply {
                // A ratio of zero or below, such as the default -1, keeps the layout's own size; a
                // screen width of 1080 with a ratio of 0.5 gives a row 540 pixels wide.
                if (itemWidthRatio > 0F) width = (screenWidth * itemWidthRatio).toInt()
                if (itemHeightRatio > 0F) height = (screenHeight * itemHeightRatio).toInt()
            }
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Hotline>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            // The position is read at click time, so a moved row reports its current index, and a
            // row already removed (NO_POSITION) is ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_call_out_number
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Hotline>(itemView) {
        override fun populate(data: Hotline) {
            super.populate(data)
            // A null hotline shows as an empty string, followed by the partner name in
            // parentheses.
            itemView.findViewById<VectorSupportTextView>(R.id.tvPhoneNumberOut).text =
                "${data.hotLine ?: ""} (${data.partnerName})"
        }
    }
}
