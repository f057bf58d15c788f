/*
 * Shows a list of Agents as item_contact rows with an avatar, username and phone number. Rows can
 * be scaled to fractions of the screen in createHolder. populate fills each row through Glide and
 * two text views, and a click on a row hands the current position and Agent to the inherited
 * listener.
 */
package com.mimenix.fastcall.ui.contact.agent

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.VectorSupportTextView
import de.hdodenhof.circleimageview.CircleImageView

class AgentAdapter(
    private var itemWidthRatio: Float = -1f,
    private var itemHeightRatio: Float = -1f
) : ClickableAdapter<Agent>() {

    /**
     * Both are read once per adapter. A ratio of 0 or below leaves the layout's own dimension in
     * place; for example, the default -1 keeps both.
     */
    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight

    override fun getChildLayoutResource(viewType: Int) = R.layout.item_contact

    override fun createHolder(
        v: View,
        viewType: Int
    ): BaseRecyclerViewAdapter.ViewHolder<Agent> {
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

    /**
     * Each bind sets a new handler on the itemView, replacing the one from the row's previous
     * item. The position is read when the click happens.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Agent>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter.ViewHolder<Agent>(itemView) {
        override fun populate(data: Agent) {
            super.populate(data)

            // The avatar view is given ic_avatar both as placeholder and as error image.
            Glide.with(itemView)
                .load("")
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar).into(itemView.findViewById<CircleImageView>(R.id.ivAvatar))

            itemView.findViewById<VectorSupportTextView>(R.id.tvContactName).text =
                data.username

            // A null phone shows an empty string, while username is assigned as it is.
            itemView.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text =
                data.phone ?: ""
        }
    }

}
