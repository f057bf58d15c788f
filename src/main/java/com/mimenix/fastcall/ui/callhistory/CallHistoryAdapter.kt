/*
 * Shows call history in a RecyclerView using two row kinds, chosen by each item's isParent flag: a
 * date-group header row and a plain call row. getItemViewType picks the kind,
 * getChildLayoutResource maps it to a layout, and createHolder builds the matching holder,
 * optionally sizing it to a fraction of the display. Each holder's populate fills the contact
 * name, the start time and an icon for the call. Taps are wired at bind time and passed to the
 * inherited listener with the row's current position and item.
 */
package com.mimenix.fastcall.ui.callhistory

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.CallHistory
import com.mimenix.fastcall.extensions.asTime
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView
import java.util.Calendar

/**
 * Both ratios default to -1, which keeps the inflated layout size; a value above 0 scales the
 * display dimension, e.g. a width ratio of 0.5 on a 1080-pixel-wide display gives a 540-pixel row.
 */
class CallHistoryAdapter(private val itemWidthRatio:Float = -1f, private val itemHeightRatio:Float = -1f) : ClickableAdapter<CallHistory>() {

    companion object {
        const val TYPE_PARENT = 0
        const val TYPE_CHILD = 1
    }

    /**
     * The display size is read once, when the adapter is constructed.
     */
    private val screenWidth = UserDataManager.displayWidth
    private val screenHeight = UserDataManager.displayHeight

    override fun getItemViewType(position: Int): Int {
        // Only items with isParent true become header rows; every other item becomes a call row.
        return if (getItem(position).isParent) TYPE_PARENT else TYPE_CHILD
    }

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<CallHistory> {
        return when(viewType) {
            TYPE_PARENT -> ParentViewHolder(v).apply {
                // Both branches size the row the same way; a ratio of 0 or below leaves that
                // dimension unchanged.
                this.itemView.layoutParams.apply {
                    if (itemWidthRatio > 0) {
                        width = (screenWidth * itemWidthRatio).toInt()
                    }
                    // toInt truncates, so a ratio of 0.3 on a 1920-pixel-high display gives 576.
                    if (itemHeightRatio > 0) height = (screenHeight * itemHeightRatio).toInt()
                }
            }
            else -> ViewHolder(v).apply {
                this.itemView.layoutParams.apply {
                    if (itemWidthRatio > 0) {
                        width = (screenWidth * itemWidthRatio).toInt()
                    }
                    if (itemHeightRatio > 0) height = (screenHeight * itemHeightRatio).toInt()
                }
            }
        }

    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return when (viewType) {
            TYPE_PARENT -> R.layout.item_call_history_date
            else -> R.layout.item_call_history
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<CallHistory>, position: Int) {
        super.onBindViewHolder(holder, position)
        // A new listener is set on every bind and replaces the one left on a recycled view.
        holder.itemView.setOnClickListener {
            // Reads the position when clicked, not when bound, so rows moved since binding report
            // where they are now. A row being removed or refreshed has no position; its tap is
            // dropped.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ParentViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<CallHistory>(itemView) {
        override fun populate(data: CallHistory) {
            super.populate(data)
            with(itemView) {
                // Today's date as dd/MM/yyyy, compared with the group title
                val calender = Calendar.getInstance()
                val year: Int = calender.get(Calendar.YEAR)
                val month: Int = calender.get(Calendar.MONTH)
                val day: Int = calender.get(Calendar.DAY_OF_MONTH)
                // Calendar months are zero-based, so 1 is added before the value is padded; month
                // index 2 becomes "03".
                val monthString = if (month+1 < 10) "0${(month+1)}" else "${(month+1)}"
                // For day 5 and month index 2, this gives "05/" + "03/" + year.
                val titleParentStr = "${if (day < 10) "0$day" else "$day"}/$monthString/$year"
                // The match is exact, so the title shows "Hôm nay" only when titleParent uses this
                // same padded day/month/year form for today; otherwise the title is shown as it
                // is.
                findViewById<VectorSupportTextView>(R.id.tvDate).text = if (data.titleParent.equals(titleParentStr)) "Hôm nay" else data.titleParent
                findViewById<VectorSupportTextView>(R.id.tvContactName).text = data.customer ?: ""
                findViewById<VectorSupportTextView>(R.id.tvDuration).text = data.timeStart?.asTime()
                // A direction icon appears only for status NORMAL_CLEARING with type call-in or
                // call-out; any other status or type shows the missed-call icon.
                if (data.status == "NORMAL_CLEARING") {
                    when (data.type) {
                        "call-in" -> Glide.with(this).load(R.drawable.ic_call_in).into(findViewById<ImageView>(R.id.ivAvatar))
                        "call-out" -> Glide.with(this).load(R.drawable.ic_call_out).into(findViewById<ImageView>(R.id.ivAvatar))
                        else -> Glide.with(this).load(R.drawable.ic_call_missed).into(findViewById<ImageView>(R.id.ivAvatar))
                    }
                } else {
                    Glide.with(this).load(R.drawable.ic_call_missed).into(findViewById<ImageView>(R.id.ivAvatar))
                }
            }

        }
    }

    /**
     * This holder binds plain call rows with the same name, time and icon logic as the header, but
     * without the date title.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<CallHistory>(itemView) {
        override fun populate(data: CallHistory) {
            super.populate(data)
            itemView.run {
                findViewById<VectorSupportTextView>(R.id.tvContactName).text = data.customer ?: ""
                findViewById<VectorSupportTextView>(R.id.tvDuration).text = data.timeStart?.asTime()
                if (data.status == "NORMAL_CLEARING") {
                    when (data.type) {
                        "call-in" -> Glide.with(this).load(R.drawable.ic_call_in).into(findViewById<ImageView>(R.id.ivAvatar))
                        "call-out" -> Glide.with(this).load(R.drawable.ic_call_out).into(findViewById<ImageView>(R.id.ivAvatar))
                        else -> Glide.with(this).load(R.drawable.ic_call_missed).into(findViewById<ImageView>(R.id.ivAvatar))
                    }
                } else {
                    Glide.with(this).load(R.drawable.ic_call_missed).into(findViewById<ImageView>(R.id.ivAvatar))
                }

            }
        }
    }
}
