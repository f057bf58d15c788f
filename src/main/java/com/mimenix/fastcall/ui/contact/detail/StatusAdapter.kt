/*
 * Shows a list of Status items, each as a title and a row of up to five star images, and reports
 * taps to the listener inherited from ClickableAdapter. createHolder can resize each item view to
 * a fraction of the display size read when the adapter is built. onBindViewHolder hands binding to
 * the base class, then attaches a click handler that looks up the holder's current position at tap
 * time. The inner ViewHolder's populate sets the title's visibility and the number of stars from
 * the item's isShowName, name and rank fields.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Status
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

/**
 * The two ratios are fractions of the display width and height; the default of -1 leaves both
 * dimensions as the layout defines them.
 */
class StatusAdapter(
    private var itemWidthRatio: Float = -1f,
    private var itemHeightRatio: Float = -1f
) : ClickableAdapter<Status>() {
    /**
     * The display size is read once, when the adapter is constructed, so every holder is sized
     * against those values even if the display size later changes.
     */
    private var screenWidth: Int = UserDataManager.displayWidth
    private var screenHeight: Int = UserDataManager.displayHeight

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Status> {
        val holder = ViewHolder(v)
        // Non-positive ratios keep the size from the layout
        holder.itemView.layoutParams.apply {
            // Example: with a width of 1080 and a ratio of 0.25, the item is 270 px wide; toInt
            // truncates any fraction.
            if (itemWidthRatio > 0) this.width = (screenWidth * itemWidthRatio).toInt()
            if (itemHeightRatio > 0) this.height = (screenHeight * itemHeightRatio).toInt()
        }
        return holder
    }

    /**
     * The layout must contain tvTitle and the five star ImageViews that populate looks up, or
     * those lookups return null and the assignments throw.
     */
    override fun getChildLayoutResource(viewType: Int): Int = R.layout.item_status

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Status>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The listener is replaced on every bind, so a recycled view never keeps the handler from
        // its previous item.
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than captured from the bind, so a
            // moved item reports where it is now. NO_POSITION (for example, a removed item) drops
            // the click.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                // When no listener is set, the safe call makes the tap do nothing.
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Status>(itemView) {
        override fun populate(data: Status) {
            super.populate(data)
            // INVISIBLE keeps the title's space, so rows with and without a name keep the same
            // layout.
            if (data.isShowName) {
                itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name
                itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).visibility = View.VISIBLE
            } else {
                itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).visibility = View.INVISIBLE
            }

            // Rank "0".."4" shows one to five stars; any other rank shows one star
            if (data.rank?.isNotEmpty() == true) {
                // Ranks are matched as exact strings, so values such as "01" or " 2" fall through
                // to the else branch.
                when (data.rank) {
                    "0" -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
                    }
                    "1" -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
                    }
                    "2" -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
                    }
                    "3" -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
                    }
                    "4" -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.VISIBLE
                    }
                    else -> {
                        itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
                    }
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivStarOne).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarTwo).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarThree).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarFour).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivStarFive).visibility = View.GONE
            }
        }
    }
}
