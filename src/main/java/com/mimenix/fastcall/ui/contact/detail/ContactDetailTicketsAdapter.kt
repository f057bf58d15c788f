/*
 * Binds ticket rows for a RecyclerView and lets callers size each row as a fraction of the
 * display. createHolder applies the optional width and height ratios once for each new holder, and
 * onBindViewHolder attaches the click handler. The inner ViewHolder fills in the title, customer,
 * call icon, status label, priority star and creation time from a Tickets item. Missing values
 * fall back to a fixed placeholder text or an empty string, so a recycled row never shows an
 * earlier ticket's data in those fields.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.asDateBulletTime
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

/**
 * A ratio of zero or below, such as the -1 defaults, keeps the size set by the row layout.
 */
class ContactDetailTicketsAdapter(
    private val itemWidthRatio: Float = -1f,
    private val itemHeightRatio: Float = -1f
) : ClickableAdapter<Tickets>() {

    /**
     * The display size is read once, when the adapter is built, so later changes do not affect the
     * rows it creates.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int) = R.layout.item_tickets

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Tickets> {
        val holder = ViewHolder(v)
        val params = holder.itemView.layoutParams
        // For example, a display width of 1080 with a ratio of 0.5 gives rows 540 px wide; the
        // value is truncated to an integer.
        if (itemWidthRatio > 0) {
            params.width = (screenWidth * itemWidthRatio).toInt()
        }
        if (itemHeightRatio > 0) {
            params.height = (screenHeight * itemHeightRatio).toInt()
        }
        return holder
    }

    override fun onBindViewHolder(
        holder: BaseRecyclerViewAdapter.ViewHolder<Tickets>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // The handler is replaced on every bind and reads adapterPosition when the click happens.
        // Clicks on a row that has no position (NO_POSITION) are ignored, and a row that has moved
        // reports its current position.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ViewHolder(itemView: View) :
        BaseRecyclerViewAdapter.ViewHolder<Tickets>(itemView) {
        override fun populate(data: Tickets) {
            super.populate(data)
            itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text =
                data.name
            // Shows the customer name if present, otherwise the customer phone, otherwise the
            // placeholder text.
            itemView.findViewById<VectorSupportTextView>(R.id.tvContactName).text =
                data.customerName
                    ?: data.customerPhone ?: "Không xác định"
            itemView.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text =
                data.agentUsername
                    ?: data.agentName ?: "Không xác định"
            // Status "1" picks the outgoing-call icon and "2" the incoming-call icon; any other
            // value, including null, shows the missed-call icon.
            when (data.status) {
                "1" -> {
                    Glide.with(itemView)
                        .load(R.drawable.ic_call_out)
                        .into(itemView.findViewById<ImageView>(R.id.ivAvatar))
                }
                "2" -> {
                    Glide.with(itemView)
                        .load(R.drawable.ic_call_in)
                        .into(itemView.findViewById<ImageView>(R.id.ivAvatar))
                }
                else -> {
                    Glide.with(itemView)
                        .load(R.drawable.ic_call_missed)
                        .into(itemView.findViewById<ImageView>(R.id.ivAvatar))
                }
            }
            // "0", "1" and "2" set the status label and its background.
            when (data.supportChanel) {
                "0" -> {
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus).text =
                        "Mới"
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus)
                        .background = itemView.resources.getDrawable(R.drawable.bg_tickets_status_new)
                }
                "1" -> {
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus).text =
                        "Đang xử lý"
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus)
                        .background = itemView.resources.getDrawable(R.drawable.bg_tickets_status_progress)
                }
                "2" -> {
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus).text =
                        "Đóng"
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus)
                        .background = itemView.resources.getDrawable(R.drawable.bg_tickets_status_done)
                }
                // Any other value clears the label, so a recycled row does not keep an earlier
                // ticket's status.
                else -> {
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus).text = ""
                    itemView.findViewById<VectorSupportTextView>(R.id.tvStatus).background = null
                }
            }
            itemView.findViewById<VectorSupportTextView>(R.id.tvStar).text =
                data.priority.toString()
            itemView.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).visibility =
                View.GONE
            itemView.findViewById<VectorSupportTextView>(R.id.tvStar).visibility =
                View.GONE
            // Only priority "1" gets the active star; any other value, including null, gets the
            // plain star.
            if (data.priority != "1") {
                itemView.findViewById<VectorSupportTextView>(R.id.tvStar)
                    .drawableCompat(0, 0, R.drawable.ic_star, 0)
            } else {
                itemView.findViewById<VectorSupportTextView>(R.id.tvStar)
                    .drawableCompat(0, 0, R.drawable.ic_star_active, 0)
            }
            // createdTime is formatted by asDateBulletTime; when the time is missing, the field is
            // set to empty rather than keeping the previous row's text.
            itemView.findViewById<VectorSupportTextView>(R.id.tvDateTime).text =
                data.createdTime?.asDateBulletTime()
                    ?: ""
        }
    }
}
