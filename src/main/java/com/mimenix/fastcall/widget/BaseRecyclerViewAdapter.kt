/*
 * Holds a mutable item list and keeps a RecyclerView in step with it: each edit method that
 * changes mData then sends the matching notify call, so positions and animations match the list.
 * Subclasses supply a layout per view type and a ViewHolder. onCreateViewHolder inflates that
 * layout and wraps it with createHolder, and onBindViewHolder hands the item at the position to
 * populate. Selection state is kept in checkedItems and checkedItemCount, which only subclasses
 * can assign.
 */
package com.mimenix.fastcall.widget

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T : Any> : RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder<T>>() {

    /**
     * Subclasses that write this list directly must send their own notify calls, since nothing
     * here watches it.
     */
    protected var mData = mutableListOf<T>()
    /**
     * Selection keyed by position; in this class only resetSelection clears it.
     */
    var checkedItems = SparseBooleanArray()
        protected set

    var checkedItemCount = 0
        protected set

    open val data: List<T>
        get() = mData

    @CallSuper
    open fun updateData(position: Int, newData: T) {
        // A bad position throws with the list size in the message, e.g. position 5 on 3 items
        // reports "request index [5], data length: 3".
        if (position < 0 || position >= mData.size)
            throw IndexOutOfBoundsException("request index [" + position
                    + "], data length: " + mData.size)

        mData[position] = newData
        notifyItemChanged(position)
    }

    @UiThread
    open fun updateData(newData: T, comparator: Comparator<T>) {
        // Replace every item the comparator reports as equal and notify its position
        mData.forEachIndexed { index, t ->
            if (comparator.compare(newData, t) == 0) {
                // Setting an element in place keeps the list size, so writing during
                // forEachIndexed leaves the iteration intact; several matches each get their own
                // change notice.
                this.mData[index] = newData
                notifyItemChanged(index)
            }
        }
    }

    @UiThread
    open fun replaceAll(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        // A whole-list swap gives no range information, so a full refresh is sent.
        notifyDataSetChanged()
    }

    @UiThread
    open fun addData(data: T) {
        mData.add(data)
        // After the add, the new item sits at the last index, size - 1.
        notifyItemInserted(mData.size - 1)
    }

    @UiThread
    open fun addData(index: Int, data: T) {
        mData.add(index, data)
        notifyItemInserted(index)
    }

    @UiThread
    open fun addAll(data: List<T>) {
        // The size is read before adding so the range starts at the first new item: 4 existing
        // plus 3 new notifies positions 4 to 6.
        val currentPos = mData.size
        mData.addAll(data)
        notifyItemRangeInserted(currentPos, data.size)
    }

    @UiThread
    open fun addAll(index: Int, data: List<T>) {
        mData.addAll(index, data)
        notifyItemRangeInserted(index, data.size)
    }

    @UiThread
    open fun remove(data: T): T? {
        // Only the first item equal by equals is removed; when none matches, null is returned and
        // nothing is notified.
        val pos = mData.indexOf(data)

        if (pos != -1) {
            val removed = mData.removeAt(pos)
            notifyItemRemoved(pos)
            return removed
        }

        return null
    }

    @UiThread
    open fun removeAll(from: Int) {
        if (from < mData.size) {
            // subList is a view of mData, so clearing it drops those items from the backing list;
            // the count is read first because the view is empty after clear. E.g. from 2 on 5
            // items removes 3 items starting at position 2.
            val elementsToRemove = mData.subList(from, mData.size)
            val removeCount = elementsToRemove.size
            elementsToRemove.clear()
            notifyItemRangeRemoved(from, removeCount)
        }
    }

    @UiThread
    open fun clear() {
        mData.clear()
        notifyDataSetChanged()
    }

    @UiThread
    open fun resetSelection() {
        checkedItems.clear()
        checkedItemCount = 0
        // Cleared selections can be at any position, so every row is rebound.
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): T {
        return mData[position]
    }

    @LayoutRes
    abstract fun getChildLayoutResource(viewType: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val childLayout = getChildLayoutResource(viewType)
        val v = LayoutInflater.from(parent.context).inflate(childLayout, parent, false)
        return createHolder(v, viewType)
    }

    abstract fun createHolder(v: View, viewType: Int): ViewHolder<T>

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        // The base populate does nothing, so holders must override it to show the item.
        holder.populate(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    open class ViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun populate(data: T) {

        }
    }
}
