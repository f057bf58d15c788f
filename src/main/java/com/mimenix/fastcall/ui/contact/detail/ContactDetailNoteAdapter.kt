/*
 * Binds Note items into item_note rows that show the note content and its formatted creation time.
 * Each row can be sized as a fraction of the screen dimensions read from UserDataManager. Row taps
 * go to the ClickableAdapter listener with the tapped position and its note.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.extensions.asDateBulletTime
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import kotlinx.android.synthetic.main.item_note.view.*

class ContactDetailNoteAdapter(
    private val itemWidthRatio: Float = -1f,
    private val itemHeightRatio: Float = -1f
) : ClickableAdapter<Note>() {

    // The screen size is read once, when the adapter is built, and every row created later uses
    // these stored values.
    private val screenWidth = UserDataManager.displayWidth
    private val screenHeight = UserDataManager.displayHeight

    override fun createHolder(
        v: View,
        viewType: Int
    ): BaseRecyclerViewAdapter.ViewHolder<Note> {

        val holder = ViewHolder(v)
        val layoutParams = holder.itemView.layoutParams
        // A ratio of zero or below, such as the -1 default, leaves the layout's own size
        // unchanged. For example, a ratio of 0.5 on a 1080-pixel-wide screen gives 540-pixel rows.
        if (itemWidthRatio > 0)
            layoutParams.width = (screenWidth * itemWidthRatio).toInt()
        if (itemHeightRatio > 0)
            layoutParams.height = (screenHeight * itemHeightRatio).toInt()
        return holder
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewAdapter.ViewHolder<Note>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than at bind time, so a moved row reports
            // its current position and a removed row (NO_POSITION) is ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.apply { this.click(holder.adapterPosition, getItem(holder.adapterPosition)) }
        }
    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return R.layout.item_note
    }

    inner class ViewHolder(
        itemView: View
    ) : BaseRecyclerViewAdapter.ViewHolder<Note>(itemView) {

        override fun populate(data: Note) {
            super.populate(data)

            itemView.tvNote.text = data.content
            itemView.tvDateTime.text = data.createdTime?.asDateBulletTime()
        }
    }
}
