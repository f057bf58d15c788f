/*
 * Supplies campaign-type list rows that show each item's name, can size themselves as a fraction
 * of the display, and report taps to the listener from ClickableAdapter. Sizing happens once when
 * a holder is created, and binding only refreshes the title and the click handler.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.TypeCampaign
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView

class TypeCampaignAdapter(
    private var itemWidthRatio: Float = -1F,
    private var itemHeightRatio: Float = -1F
) : ClickableAdapter<TypeCampaign>() {

    /**
     * Display size is read once when the adapter is constructed, so later changes in
     * UserDataManager do not resize rows.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun createHolder(v: View, viewType: Int): BaseRecyclerViewAdapter.ViewHolder<TypeCampaign> {
        return ViewHolder(v).apply {
            itemView.layoutParams.also {
                // A ratio of zero or below, including the -1 default, keeps the size from the
                // inflated layout; for example, width 1080 and ratio 0.4 give 432 pixels.
                if (itemWidthRatio > 0F) {
                    it.width = (screenWidth * itemWidthRatio).toInt()
                }
                if (itemHeightRatio > 0F) {
                    it.height = (screenHeight * itemHeightRatio).toInt()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<TypeCampaign>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            // Position is read at tap time rather than at bind time, and taps reporting
            // NO_POSITION, such as on a row being removed, are dropped.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_type_campaign
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<TypeCampaign>(itemView) {
        override fun populate(data: TypeCampaign) {
            super.populate(data)
            itemView.findViewById<VectorSupportTextView>(R.id.tvTitle).text = data.name
        }
    }

}
