/*
 * Binds Tickets items to item_tickets rows in a RecyclerView and can size each row as a fraction
 * of the screen. createHolder sets the size once per holder, onBindViewHolder attaches the click
 * listener, and the inner ViewHolder's populate fills the views from the ticket. Each view is
 * written on every bind, with fallbacks for null or unknown values, so recycled rows don't keep an
 * earlier ticket's text or icons.
 */
package com.mimenix.fastcall.ui.ticket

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
 * A ratio of zero or less, including the default -1, leaves that dimension as the layout defines
 * it.
 */
class TicketsAdapter(
    private val itemWidthRatio: Float = -1F,
    private val itemHeightRatio: Float = -1F
) : ClickableAdapter<Tickets>() {

    /**
     * The screen size is read once at construction, so later changes in UserDataManager don't
     * resize rows that already exist.
     */
    private val screenWidth: Int = UserDataManager.displayWidth
    private val screenHeight: Int = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_tickets
    }

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Tickets> {
        ViewHolder(v).apply {
            val layoutParams = itemView.layoutParams
            // For example, a screen 1080 pixels wide with ratio 0.8 gives rows 864 pixels wide,
            // and toInt truncates any fraction.
            if (itemWidthRatio > 0F) {
                layoutParams.width = (screenWidth * itemWidthRatio).toInt()
            }
            if (itemHeightRatio > 0F) {
                layoutParams.height = (screenHeight * itemHeightRatio).toInt()
            }
            // This returns from createHolder itself, not just from apply, and hands back the sized
            // holder.
            return this
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Tickets>, position: Int) {
        super.onBindViewHolder(holder, position)

        // The position is read when the click happens rather than at bind time. A row that moved
        // since binding reports its current index, and a row being removed is ignored.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }

    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Tickets>(itemView) {

        override fun populate(data: Tickets) {
            super.populate(data)
            itemView.apply {
                findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name
                // It prefers the agent's username, then the agent's name, then fixed placeholder
                // text when both are null.
                findViewById<VectorSupportTextView>(R.id.tvContactName).text = data.agentUsername ?: data.agentName ?: "Không xác định"
                // It shows the customer's name, falling back to the phone number and then to the
                // same placeholder.
                findViewById<VectorSupportTextView>(R.id.tvPhoneNumber ).text = data.customerName ?: data.customerPhone ?: "Không xác định"

                // Reason codes: "1" outgoing call, "2" incoming call, "4" missed call
                val callIcon = when (data.reason) {
                    "1" -> R.drawable.ic_call_out
                    "2" -> R.drawable.ic_call_in
                    "4" -> R.drawable.ic_call_missed
                    else -> R.drawable.ic_ticket
                }

                // The icon is reloaded on every bind, which replaces any image left in a recycled
                // row.
                Glide.with(itemView).load(callIcon).into(findViewById<ImageView>(R.id.ivAvatar))

                // These four status codes set tvStatus text and background.
                when (data.status) {
                    "0" -> {
                        findViewById<VectorSupportTextView>(R.id.tvStatus).setText("Mới")
                        findViewById<VectorSupportTextView>(R.id.tvStatus).background =
                            resources.getDrawable(R.drawable.bg_tickets_status_new)
                    }
                    "1" -> {
                        findViewById<VectorSupportTextView>(R.id.tvStatus).setText("Đang xử lý")
                        findViewById<VectorSupportTextView>(R.id.tvStatus).background =
                            resources.getDrawable(R.drawable.bg_tickets_status_progress)
                    }
                    "2" -> {
                        findViewById<VectorSupportTextView>(R.id.tvStatus).setText("Chờ khách hàng")
                        findViewById<VectorSupportTextView>(R.id.tvStatus).background =
                            resources.getDrawable(R.drawable.bg_tickets_status_waiting)
                    }
                    "3" -> {
                        findViewById<VectorSupportTextView>(R.id.tvStatus).setText("Đã xử lý")
                        findViewById<VectorSupportTextView>(R.id.tvStatus).background =
                            resources.getDrawable(R.drawable.bg_tickets_status_done)
                    }
                    // Any other code clears the label, so a recycled row does not keep an earlier
                    // ticket's status.
                    else -> {
                        findViewById<VectorSupportTextView>(R.id.tvStatus).text = ""
                        findViewById<VectorSupportTextView>(R.id.tvStatus).background = null
                    }
                }

                // The stored priority is shown one higher, so priority 2 shows 3 and a null
                // priority shows 1. If the conversion throws, the star also shows 1.
                try {
                    findViewById<VectorSupportTextView>(R.id.tvStar)
                        .text = (((data.priority?.toInt() ?: 0) + 1).toString())
                } catch (e: Exception) {
                    findViewById<VectorSupportTextView>(R.id.tvStar).text = "1"
                }

                findViewById<VectorSupportTextView>(R.id.tvStar).drawableCompat(
                    0, 0, R.drawable.ic_star_active, 0)

                // A null creation time writes an empty string, which clears a recycled row's date.
                findViewById<VectorSupportTextView>(R.id.tvDateTime).text = data.createdTime?.asDateBulletTime() ?: ""
            }
        }
    }
}
