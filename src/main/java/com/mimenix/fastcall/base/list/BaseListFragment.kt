/*
 * Sets up a paged list screen with swipe-to-refresh. onViewCreated connects the RecyclerView to
 * the subclass adapter, a layout manager and an endless-scroll listener, and registers this
 * fragment as the refresh listener. onActivityCreated obtains the view model, observes its error
 * and data LiveData, and then calls initLoading. Each data result goes to populateData and then
 * finishLoading. Each error hides the progress dialog, goes to resolveError and stops the refresh
 * spinner.
 */
package com.mimenix.fastcall.base.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.domain.BaseErrorSignal
import com.mimenix.fastcall.widget.BaseRecyclerViewAdapter
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener

import kotlinx.android.synthetic.main.content_swipable_recyclerview.view.*

abstract class BaseListFragment<DATA, ITEM : Any> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Assigned only in onActivityCreated, so code running in onViewCreated must not read it.
    protected lateinit var viewModel: BaseListViewModel<DATA>
    protected lateinit var adapter: BaseRecyclerViewAdapter<ITEM>
    // Created in onViewCreated; firstLoad resets it so page counting starts over after a refresh.
    protected lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_swipable_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = itemAdapter()
        this.view!!.view_recyclerview.adapter = adapter
        this.view!!.view_recyclerview.setHasFixedSize(true)
        val linearLayoutManager = layoutManager(view.context)
        this.view!!.view_recyclerview.layoutManager = linearLayoutManager
        // Requests the next page when the list is scrolled towards its end
        scrollListener =
                object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        // The listener's page number becomes loadMore's currentCount argument.
                        loadMore(page)
                    }
                }
        this.view!!.view_recyclerview.addOnScrollListener(scrollListener)
        this.view!!.swipe.setOnRefreshListener(this)
    }

    abstract fun itemAdapter(): BaseRecyclerViewAdapter<ITEM>

    abstract fun obtainViewModel(): BaseListViewModel<DATA>

    abstract fun initLoading()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel()
        viewModel.errorSignal.observe(viewLifeCycleOwner!!, object : Observer<BaseErrorSignal> {
            override fun onChanged(t: BaseErrorSignal?) {
                // Null signals are ignored, and the spinner is switched off only when it is
                // showing.
                t?.let {
                    hideProgressDialog()
                    resolveError(t)
                    if (view!!.swipe.isRefreshing) {
                        view!!.swipe.isRefreshing = false
                    }
                }
            }
        })

        viewModel.dataReturned.observe(viewLifeCycleOwner!!, object : Observer<DATA> {
            override fun onChanged(t: DATA?) {
                t?.let {
                    // populateData runs before finishLoading, so the spinner stops only after the
                    // new items are handed over.
                    populateData(t)
                    finishLoading()
                }
            }
        })
        // Called last, so both observers are registered before the first request can post a
        // result.
        initLoading()
    }

    abstract fun populateData(data: DATA)

    // The returned manager is also passed to the endless-scroll listener.
    open fun layoutManager(context: Context): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onRefresh() {
        firstLoad()
    }
    // Reached from swipe refresh. It sets reloadData, empties the adapter and resets the scroll
    // listener, but issues no request itself.
    open fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()
    }

    // The base version only clears reloadData and issues no request.
    open fun loadMore(currentCount: Int) {
        reloadData = false
    }

    // Also runs after every non-null data result.
    open fun finishLoading() {
        view!!.swipe.isRefreshing = false
    }
}
