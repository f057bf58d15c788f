/*
 * Shows suggested customers as clickable rows with a name and a phone number. Rows are optionally
 * sized against the screen, as in the hotline list, and a click passes the Contact at the clicked
 * position to the listener. Screen size is captured once, when the adapter is constructed.
 */
package com.mimenix.fastcall.ui.callpopup

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

class SuggestCustomerAdapter(
    private var itemWidthRatio: Float = -1F,
    private var itemHeightRatio: Float = -1F
) : ClickableAdapter<Contact>() {
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Contact> {
        return ViewHolder(v).apply {
            itemView.layoutParams.apply {
                // Only positive ratios override the layout; a screen height of 2000 with a ratio
                // of 0.1 gives a row 200 pixels high.
                if (itemWidthRatio > 0F) width = (screenWidth * itemWidthRatio).toInt()
                if (itemHeightRatio > 0F) height = (screenHeight * itemHeightRatio).toInt()
            }
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Contact>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the row is clicked, not when it is bound, and the click
            // is skipped once the row has left the adapter.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_suggest_customer
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Contact>(itemView) {
        override fun populate(data: Contact) {
            super.populate(data)
            // Shows customerName, and falls back to name when customerName is null.
            itemView.findViewById<VectorSupportTextView>(R.id.tvContactName).text =
                data.customerName ?: data.name
            // A null phone is shown as an empty string, so the text always overwrites what a
            // recycled row last displayed.
            itemView.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text =
                data.phone ?: ""
        }
    }
}
