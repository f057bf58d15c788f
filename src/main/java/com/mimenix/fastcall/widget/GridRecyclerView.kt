/*
 * RecyclerView that, when it has an adapter and a GridLayoutManager, fills in grid
 * layout-animation parameters for each child. This lets a GridLayoutAnimationController stagger
 * children by row and column. In every other case it keeps RecyclerView's default parameters.
 */
package com.mimenix.fastcall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.GridLayoutAnimationController

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class GridRecyclerView constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : RecyclerView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun attachLayoutAnimationParameters(child: View?, params: ViewGroup.LayoutParams?, index: Int, count: Int) {
        val lm = layoutManager
        if (adapter != null && lm is GridLayoutManager) {
            // Null params are left untouched.
            if (params != null) {

                var layoutParams: GridLayoutAnimationController.AnimationParameters? = params.layoutAnimationParameters as GridLayoutAnimationController.AnimationParameters?

                // If there are no animation parameters, create new ones and attach them to
                // the LayoutParams.
                if (layoutParams == null) {
                    layoutParams = GridLayoutAnimationController.AnimationParameters()
                    params.layoutAnimationParameters = layoutParams
                }

                val columns = lm.spanCount
                layoutParams.count = count
                layoutParams.index = index
                layoutParams.columnsCount = columns
                // A last row that is not full still counts as a row.
                layoutParams.rowsCount = (count + columns - 1) / columns

                // Positions are counted from the last child, so the short row is the first one,
                // right-aligned. With count 10 and 3 columns there are 4 rows: index 9 (inverted
                // 0) is column 2, row 3, and index 0 (inverted 9) sits alone at column 2, row 0.
                val invertedIndex = count - 1 - index
                layoutParams.column = columns - 1 - invertedIndex % columns
                layoutParams.row = layoutParams.rowsCount - 1 - invertedIndex / columns
            }

        } else {
            // Without an adapter or a grid layout, RecyclerView's own parameters apply.
            super.attachLayoutAnimationParameters(child, params, index, count)
        }
    }
}
