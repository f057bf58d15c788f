/*
 * Binds Campaign items into item_campaign rows for a RecyclerView, and can size each row relative
 * to the display. createHolder sizes the row once, when its holder is made. ViewHolder.populate
 * fills the avatar, name, phone and a colored status label on each bind. onBindViewHolder attaches
 * a click listener that passes the clicked position and item to the listener inherited from
 * ClickableAdapter.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each ratio is a fraction of the display size read from UserDataManager. A value of zero or less,
 * including the default -1, leaves that dimension as the layout inflated it.
 */
class CampaignAdapter @JvmOverloads constructor(
    private val itemWidthRatio: Float = -1f,
    private val itemHeightRatio: Float = -1f
) : ClickableAdapter<Campaign>() {

    /**
     * The display size is read once, when the adapter is constructed, and every row this adapter
     * creates uses that size.
     */
    private val screenWidth: Int = UserDataManager.displayWidth
    private val screenHeight: Int = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int) = R.layout.item_campaign

    /**
     * Sizing happens here rather than on bind, so a recycled row keeps the size it got when its
     * holder was made. For example, a width ratio of 0.8 on a 1080 px wide display gives 864 px.
     */
    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Campaign> {
        val holder = ViewHolder(v)
        val layoutParams = holder.itemView.layoutParams
        if (itemWidthRatio > 0f) {
            layoutParams.width = (screenWidth * itemWidthRatio).toInt()
        }
        if (itemHeightRatio > 0f) {
            layoutParams.height = (screenHeight * itemHeightRatio).toInt()
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Campaign>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The position is read when the click happens, so the callback gets the item at its
        // current place in the list; a row being removed or rebound has none and is ignored.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ViewHolder constructor(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Campaign>(itemView) {

        override fun populate(data: Campaign) {
            super.populate(data)
            val item = itemView
            Glide.with(item)
                .load("")
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .into(item.findViewById<CircleImageView>(R.id.ivAvatar))


            val contactName: VectorSupportTextView = item.findViewById(R.id.tvContactName)
            contactName.text = data.name

            val phoneNumber: VectorSupportTextView = item.findViewById(R.id.tvPhoneNumber)
            phoneNumber.text = data.phone

            // Status values 0, 1 and 2 each get their own fixed label and background drawable. Any
            // other value leaves tvStatus as a previous bind left it.
            when(data.callStatus) {
                0 -> {
                    val status: VectorSupportTextView = item.findViewById(R.id.tvStatus)
                    status.text = "Chưa gọi"
                    status.background = status.context.resources.getDrawable(R.drawable.bg_blue_corner)
                }
                1 -> {
                    val status: VectorSupportTextView = item.findViewById(R.id.tvStatus)
                    status.text = "Đã gọi - Thất bại"
                    status.background = status.context.resources.getDrawable(R.drawable.bg_red_corner)
                }
                2 -> {
                    val status: VectorSupportTextView = item.findViewById(R.id.tvStatus)
                    status.text = "Đã gọi - Thành công"
                    status.background = status.context.resources.getDrawable(R.drawable.bg_green_corner)
                }
            }
        }
    }
}
