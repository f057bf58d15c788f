/*
 * Shows a list of Enterprises as rows of the item_status layout, each showing the name with all
 * five star icons hidden. createHolder can resize each row from the screen size, populate fills
 * the row, and onBindViewHolder sets a click handler that reports the row's current position and
 * item to the listener inherited from ClickableAdapter.
 */
package com.mimenix.fastcall.ui.contact

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

class EnterpriseAdapter(
        private var itemWidthRatio: Float = -1f,
        private var itemHeightRatio: Float = -1f
) : ClickableAdapter<Enterprises>() {

    /**
     * Read once when the adapter is built, and every holder created later is sized from these
     * values. For example, a width of 1080 with itemWidthRatio 0.5 gives rows 540 wide.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_status
    }

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Enterprises> {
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

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Enterprises>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The handler reads adapterPosition at click time rather than the bound position, so a row
        // that has moved since binding reports its new index. A click while the position is
        // NO_POSITION is ignored.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, (getItem(holder.adapterPosition)))
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Enterprises>(itemView) {
        override fun populate(data: Enterprises) {
            super.populate(data)
            itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name ?: ""

            // Enterprise rows show no stars: all five are set to GONE on every bind, whatever the
            // layout gives them.
            itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
        }
    }

}
