/*
 * Shows a question's answer texts as a single-choice list, with the initially checked index given
 * at construction. A click records the clicked index, reports it to the listener and redraws every
 * row, so only one answer stays checked.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import kotlinx.android.synthetic.main.item_telesale_answer.view.*

class TelesaleAnswerAdapter(private var positionCheck: Int = -1) :
    ClickableAdapter<String>() {
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight
    // Stays -1 until the first click in this list; from then on it decides which row is checked
    // instead of positionCheck.
    internal var lastCheckedPosition = -1

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<String> {
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: BaseRecyclerViewAdapter.ViewHolder<String>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        holder.itemView.rbAnswer.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            lastCheckedPosition = holder.adapterPosition
            listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
            // The full redraw is what unchecks the previously checked row, because each row's
            // checked state is only set in populate.
            notifyDataSetChanged()
        }

    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_telesale_answer
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<String>(itemView) {
        override fun populate(data: String) {
            super.populate(data)
            itemView.rbAnswer.text = data
            // A click in this list wins over the initially given selection
            if (lastCheckedPosition != -1) {
                // For example, after a click on index 2, row 2 is checked and all others are
                // unchecked, whatever positionCheck holds.
                itemView.rbAnswer.isChecked = position == lastCheckedPosition
            } else if (positionCheck != -1) {
                itemView.rbAnswer.isChecked = position == positionCheck
            }
        }

    }
}
