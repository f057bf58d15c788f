/*
 * Shows Contact items as rows inflated from item_contact. Each row can be sized to a fraction of
 * the display size held by UserDataManager. createHolder sets the size once per holder, and
 * onBindViewHolder fills the row through the inner ViewHolder's populate and attaches a click
 * handler that forwards the row's current position and item to the inherited listener.
 */
package com.mimenix.fastcall.ui.contact

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Fractions of the display width and height; the -1 defaults, and likewise zero or any negative
 * value, keep the size from the inflated layout.
 */
class ContactAdapter(
    private val itemWidthRatio: Float = -1f,
    private val itemHeightRatio: Float = -1f
) : ClickableAdapter<Contact>() {
    private var screenWidth: Int = UserDataManager.displayWidth
    private var screenHeight: Int = UserDataManager.displayHeight

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<Contact> {
        return ViewHolder(v).also {
            it.itemView.apply {
                val layoutParams: ViewGroup.LayoutParams = this.layoutParams
                if (itemWidthRatio > 0) {
                    // Example: a 1080 px wide display with itemWidthRatio 0.3 gives 324 px; toInt
                    // truncates any fraction.
                    layoutParams.width = (screenWidth * itemWidthRatio).toInt()
                }
                if (itemHeightRatio > 0) {
                    layoutParams.height = (screenHeight * itemHeightRatio).toInt()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Contact>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not at bind time, so a row moved since
            // binding reports its current index. A row being removed (NO_POSITION) is ignored, and
            // with no listener set the click does nothing.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_contact
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Contact>(itemView) {

        override fun populate(data: Contact) {
            super.populate(data)
            itemView.apply {
                Glide.with(this).load(data.avatar)
                    .placeholder(R.drawable.ic_avatar)
                    .error(R.drawable.ic_avatar)
                    .into(findViewById<CircleImageView>(R.id.ivAvatar))
                // Shows customerName when present, otherwise name; a null phone becomes an empty
                // string, so a reused row does not keep the previous contact's number.
                findViewById<VectorSupportTextView>(R.id.tvContactName).text = data.customerName ?: data.name
                findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text = data.phone ?: ""
            }
        }
    }
}
