/*
 * Shows a telesale script as a list in which each item is a plain question, a single-choice
 * question or a free-text question, chosen by the item's type string. The choice and essay rows
 * fill in answers from the optional TelesaleScriptResult the first time they bind. After that they
 * write the user's input back into the item itself (check, checkedPosition, content), so the item
 * list holds the answers. Each choice row builds a nested TelesaleAnswerAdapter on every bind. A
 * pick in that nested list is reported to this adapter's listener with the outer row's position
 * and item.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.TelesaleScriptContent
import com.mimenix.fastcall.domain.ressponse.TelesaleScriptResult
import kotlinx.android.synthetic.main.item_telesale_question.view.*
import kotlinx.android.synthetic.main.item_telesale_question_choose.view.*
import kotlinx.android.synthetic.main.item_telesale_question_essay.view.*

class TelesaleAdapter(private val telesaleScriptResult: TelesaleScriptResult? = null) :
    ClickableAdapter<TelesaleScriptContent>() {
    companion object {
        const val TYPE_QUESTION = 1
        const val TYPE_CHOOSE = 2
        const val TYPE_ESSAY = 3
    }

    private var screenWidth = UserDataManager.displayWidth
    private var screenHeight = UserDataManager.displayHeight
    override fun getItemViewType(position: Int): Int {
        // Only "2" and "3" are recognised, so any other type, null included, shows as a plain
        // question; for example, type "5" gets the question layout.
        return when (getItem(position).type) {
            "2" -> TYPE_CHOOSE
            "3" -> TYPE_ESSAY
            else -> TYPE_QUESTION
        }
    }

    // This mapping must match getChildLayoutResource, because each holder reads views by the ids
    // of its own layout.
    override fun createHolder(v: View, viewType: Int): ViewHolder<TelesaleScriptContent> {
        return when (viewType) {
            TYPE_CHOOSE -> ChooseViewHolder(v)
            TYPE_ESSAY -> EssayViewHolder(v)
            else -> QuestionViewHolder(v)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder<TelesaleScriptContent>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved reports its current index, and a removed row reports nothing.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                listener?.click(holder.adapterPosition, getItem(holder.adapterPosition))
        }

    }

    override fun getChildLayoutResource(viewType: Int): Int {
        return when (viewType) {
            TYPE_CHOOSE -> R.layout.item_telesale_question_choose
            TYPE_ESSAY -> R.layout.item_telesale_question_essay
            else -> R.layout.item_telesale_question
        }
    }

    inner class QuestionViewHolder(itemView: View) : ViewHolder<TelesaleScriptContent>(itemView) {
        override fun populate(data: TelesaleScriptContent) {
            super.populate(data)
            itemView.tvQuestion.text = data.name ?: ""
            itemView.tvContent.text = data.content ?: ""
        }
    }

    inner class ChooseViewHolder(itemView: View) : ViewHolder<TelesaleScriptContent>(itemView) {
        override fun populate(data: TelesaleScriptContent) {
            super.populate(data)
            itemView.tvQuestionChoose.text = data.name ?: ""
            try {
                // Restore the answer already chosen for this question, if any, on the first bind
                // only: once the item is checked, a rebind keeps the user's choice.
                if (!data.check && telesaleScriptResult != null && !telesaleScriptResult.radio.isNullOrEmpty()) {
                    // The result's id is compared through toString because the item id is a
                    // string.
                    telesaleScriptResult.radio!!.forEach {
                        if (it.id.toString() == data.id) {
                            data.check = true
                            // The value holds the index of the chosen answer as text; a missing
                            // value gives -1, which the answer list treats as nothing chosen.
                            data.checkedPosition = (it.value ?: "-1").toInt()
                        }
                    }
                }
                val layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                // A fresh adapter is built from this item's checkedPosition, so a recycled row
                // shows this item's choice and not that of the row's previous item.
                val adapter = TelesaleAnswerAdapter(data.checkedPosition)
                adapter.replaceAll(data.answer)
                itemView.rvAnswer.layoutManager = layoutManager
                itemView.rvAnswer.adapter = adapter
                adapter.listener = object : BaseAdapterAction<String> {
                    // The choice is stored in the item before the report, so a later rebind of
                    // this row shows the same answer checked.
                    override fun click(position: Int, answer: String, code: Int) {
                        data.check = true
                        data.checkedPosition = position
                        listener?.click(adapterPosition, getItem(adapterPosition))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    inner class EssayViewHolder(itemView: View) : ViewHolder<TelesaleScriptContent>(itemView) {
        // The watcher of the item this row shows; a recycled row drops it before the next bind.
        private var watcher: TextWatcher? = null

        override fun populate(data: TelesaleScriptContent) {
            super.populate(data)
            itemView.tvQuestionEssay.text = data.name ?: ""
            // The previous item's watcher must go first; otherwise typing here would also
            // overwrite the content of the item this row showed before.
            itemView.edtReason.removeTextChangedListener(watcher)
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke replaces the item's content with the whole current text.
                    data.content = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
            itemView.edtReason.addTextChangedListener(watcher)
            // Restore the answer already written for this question, if any, on the first bind
            // only (check marks it done), so a rebind keeps the user's edit.
            if (!data.check && telesaleScriptResult != null && !telesaleScriptResult.text.isNullOrEmpty()) {
                telesaleScriptResult.text!!.forEach {
                    if (it.id.toString() == data.id) {
                        data.check = true
                        data.content = it.content ?: ""
                    }
                }
            }
            // The row shows this item's text, not that of the item it showed before. The watcher
            // is already attached, so this setText also writes the same text into data.content.
            itemView.edtReason.setText(data.content ?: "")
        }
    }
}
