/*
 * Watches scrolling and asks the subclass to load another page once the last visible item comes
 * within visibleThreshold of the end. The loading flag blocks repeat requests until the item count
 * grows past previousTotalItemCount. A shrinking count resets paging, and resetState does the same
 * on demand. Grid and staggered layouts scale the threshold by span count.
 */
package com.mimenix.fastcall.widget

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessRecyclerViewScrollListener(
        private val mLayoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {

    private var visibleThreshold = 5

    private var currentPage = 0

    private var previousTotalItemCount = 0

    private var loading = true

    private val startingPageIndex = 0

    /**
     * Returns the largest per-span last position; e.g. [7, 9, 8] gives 9, and an empty array gives
     * 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    init {
        when (mLayoutManager) {
            is StaggeredGridLayoutManager -> visibleThreshold *= mLayoutManager.spanCount
            is GridLayoutManager -> visibleThreshold *= mLayoutManager.spanCount
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val totalItemCount = mLayoutManager.itemCount
        val lastVisibleItemPosition: Int

        // Other layout managers report 0, so for them a load only triggers while the total count
        // is below the threshold.
        when (mLayoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = mLayoutManager
                        .findLastVisibleItemPositions(null)
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> lastVisibleItemPosition = mLayoutManager
                    .findLastVisibleItemPosition()
            is LinearLayoutManager -> lastVisibleItemPosition = mLayoutManager
                    .findLastVisibleItemPosition()
            else -> lastVisibleItemPosition = 0
        }

        // A count smaller than the last seen means the list shrank, so paging restarts; at 0
        // items, loading stays on until data arrives.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = startingPageIndex
            this.previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                this.loading = true
            }
        }

        // Growth in the count marks the requested page as arrived, which frees the next request.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // E.g. 20 items with threshold 5: last visible 16 gives 21 > 20 and requests a page, while
        // 15 gives 20 and does not.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, recyclerView)
            // Set after the callback so later scroll events wait for the count to grow.
            loading = true
        }
    }

    /**
     * Call this when the caller replaces the data itself, so counting starts again from the
     * starting page.
     */
    fun resetState() {
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        this.loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
