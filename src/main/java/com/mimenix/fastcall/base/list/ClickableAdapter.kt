/*
 * Adapter base with an optional listener whose click receives a position, an item and a code that
 * defaults to -1.
 */
package com.mimenix.fastcall.base.list

import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter

open abstract class ClickableAdapter<T : Any>: BaseRecyclerViewAdapter<T>() {
    var listener: BaseAdapterAction<T>? = null

    interface BaseAdapterAction<T> {
        fun click(position: Int, data: T,code: Int = -1)
    }
}
