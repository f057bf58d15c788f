/*
 * Shows the user's call history as a paged, searchable, pull-to-refresh list, and places a call
 * when a row is tapped. firstLoad and loadMore build a LoadMoreRequest and hand it to
 * CallHistoryViewModel. Results come back through its dataReturned LiveData, where the observer
 * marks the first row of each date as a section header. The shared reloadData flag then decides
 * whether the page replaces or extends the adapter's list. Search, refresh and the call-end
 * broadcast all lead to firstLoad, while EndlessRecyclerViewScrollListener drives loadMore.
 * firstLoad needs both scrollListener and viewModel to be set, so the first load is issued at the
 * end of onActivityCreated.
 */
package com.mimenix.fastcall.ui.callhistory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BackpressConsumable
import com.mimenix.fastcall.base.BaseSearchActionBarFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.CallHistory
import com.mimenix.fastcall.extensions.asDateFromTimeFirst
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.main.MainViewModel
import com.mimenix.fastcall.widget.AppToolbar
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.GridRecyclerView
import com.mimenix.fastcall.widget.VectorSupportEditText

class CallHistoryFragment : BaseSearchActionBarFragment(), BackpressConsumable,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stops the swipe spinner at once and restarts paging from the first page; the observers also
     * clear the spinner when data or an error arrives.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        firstLoad()
    }

    companion object {
        /**
         * Builds the fragment with the given Bundle as its arguments.
         */
        fun newInstance(params: Bundle): CallHistoryFragment {
            val fragment = CallHistoryFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun contentLayoutRes(): Int {
        return R.layout.content_search_swipable_recyclerview
    }

    /**
     * Stores the key so that later loadMore pages keep the same filter, then restarts from the
     * first page.
     */
    override fun triggerSearch(key: String) {
        searchKey = key
        firstLoad()
    }

    /**
     * Clearing the key and reloading brings the list back to the unfiltered history.
     */
    override fun searchReset() {
        searchKey = ""
        firstLoad()
    }

    override fun dismissSearch() {
        activity?.onBackPressed()
    }

    /**
     * The back press counts as consumed exactly when hideKeyboard returns true.
     */
    override fun onBackPressConsumed(): Boolean {
        return this.hideKeyboard()
    }

    private lateinit var mainViewModel: MainViewModel
    private lateinit var viewModel: CallHistoryViewModel
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Current filter, sent with every page request; an empty key means no filter.
     */
    private var searchKey = ""
    private val adapter = CallHistoryAdapter()
    private var listCallHistory: MutableList<CallHistory> = mutableListOf()

    /**
     * Reloads from the first page whenever a broadcast with the call-end action arrives, so a call
     * that has just ended shows up; it is registered in onViewCreated and unregistered in
     * onDestroyView.
     */
    private val broadcastEnd: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            firstLoad()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //registerReceiver
        activity?.registerReceiver(broadcastEnd, IntentFilter("com.mimenix.fastcall.CALL_END"))

        //setupToolbars
        setupToolbars()
        setUpHeader()

        //setup recyclerview
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Passes the page number the listener reports to loadMore; resetState in firstLoad
        // restarts that count.
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadMore(page)
            }
        }
        val recyclerView: GridRecyclerView = requireView().findViewById(R.id.view_recyclerview)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)

        // Tapping a row calls its customer. A global phone number goes through MainViewModel, and
        // the current user's own SIP id only shows a toast. Any other id ends the current SDK call
        // before the trimmed id is dialled.
        adapter.listener = object : ClickableAdapter.BaseAdapterAction<CallHistory> {
            override fun click(position: Int, data: CallHistory, code: Int) {
                //makeCall
                requireView().findViewById<VectorSupportEditText>(R.id.view_search_field).hideKeyboard()
                if (Toolbox.isGlobalPhoneNumber(data.customer!!)) {
                    mainViewModel.onClickCallNumber(data.customer ?: "")
                } else {
                    if (data.customer == UserDataManager.currentUserSip) {
                        toast("Không thể gọi đến chính mình")
                    } else {
                        SDKFastCall.hangUp()
                        SDKFastCall.callTo(data.customer?.trim().toString())
                    }
                }
            }
        }

        val searchField: VectorSupportEditText = requireView().findViewById(R.id.view_search_field)
        // The search action only hides the keyboard and consumes the event; the query itself
        // reaches the list through triggerSearch.
        searchField.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    requireView().findViewById<VectorSupportEditText>(R.id.view_search_field).hideKeyboard()

                    true
                }

                else -> {
                    false
                }
            }
        }

        //swipe and reload data
        val swipe: SwipeRefreshLayout = requireView().findViewById(R.id.swipe)
        swipe.setOnRefreshListener(this)
        swipe.setBackgroundColor(swipe.context.resources.getColor(R.color.colorTransparent))
    }

    /**
     * Hides the contact row and shows the search bar of the shared content layout.
     */
    private fun setUpHeader() {
        val layoutContact: LinearLayout = requireView().findViewById(R.id.lnlContact)
        layoutContact.visibility = View.GONE
        val constraintSearchView: ConstraintLayout = requireView().findViewById(R.id.constraintSearchView)
        constraintSearchView.visibility = View.VISIBLE
    }

    private fun setupToolbars() {
        val toolbar: AppToolbar = requireView().findViewById(R.id.toolbar)
        toolbar.setTitleColor(R.color.colorPrimaryText)
        toolbar.setCustomTitle("Cuộc gọi gần đây")
        toolbar.showDivider(false)
        toolbar.setBackgroundToolbarDrawable(R.color.md_white_1000)
        toolbar.showStatusBar(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //obtain viewModel
        mainViewModel = obtainViewModel(MainViewModel::class.java, true)
        viewModel = obtainViewModel(CallHistoryViewModel::class.java, false)

        // On error, reports it through resolveError and stops the swipe spinner.
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            it?.run {
                resolveError(it)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }
        })

        viewModel.dataReturned.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false

            // A null list shows the empty layout only on a fresh load, so a later page that
            // returns nothing leaves the rows already shown in place.
            it?.let {
                //calculate section titles
                if (reloadData) {
                    // The empty layout is shown or hidden only on a fresh load; appended pages
                    // never change it.
                    if (it.isEmpty()) {
                        requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.GONE
                    }

                    // Every row gets its date title first, and the header pass runs once, at the
                    // last index, after all titles are set. For each row it scans from the top and
                    // marks the first row that has the same title, unless that row is already
                    // marked. Example: titles A, A, B mark rows 0 and 2 as headers.
                    it.forEachIndexed { index, callHistory ->
                        callHistory.titleParent = callHistory.timeEnd?.asDateFromTimeFirst() ?: ""
                        if (index == it.lastIndex) {
                            for (i in 0 until it.size)
                                for (j in 0 until it.size) {
                                    if (it[i].titleParent == it[j].titleParent && it[j].isParent) {
                                        break
                                    }
                                    if (it[i].titleParent == it[j].titleParent) {
                                        it[j].isParent = true;break
                                    }
                                }
                        }
                    }
                    // replaceAll swaps in the whole page, which matches the adapter.clear done in
                    // firstLoad.
                    adapter.replaceAll(it)
                } else {
                    // Appended pages use the same header pass, but a row is marked only when no
                    // row already in the adapter is a header with that title. A date that carries
                    // over from the previous page therefore gets no second header. Example: the
                    // adapter holds a header for A, and new titles A, B mark only the B row.
                    it.forEachIndexed { index, callHistory ->
                        callHistory.titleParent = callHistory.timeEnd?.asDateFromTimeFirst() ?: ""
                        if (index == it.lastIndex) {
                            for (i in 0 until it.size)
                                for (j in 0 until it.size) {
                                    if (it[i].titleParent == it[j].titleParent && it[j].isParent) {
                                        break
                                    }
                                    if (it[i].titleParent == it[j].titleParent) {
                                        // mark as section header only if the adapter has no header with this title yet
                                        for (x in 0 until adapter.data.size) {
                                            if (adapter.getItem(x).isParent
                                                && adapter.getItem(x).titleParent == it[j].titleParent) {
                                                break
                                            }
                                            // Reaching the last adapter index without finding a
                                            // matching header means this title is new to the list.
                                            if (x == adapter.data.size - 1) {
                                                it[j].isParent = true
                                                break
                                            }
                                        }
                                        break
                                    }
                                }
                        }

                    }
                    adapter.addAll(it)
                }
            } ?: run {
                if (reloadData) requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.VISIBLE
            }
        })
        firstLoad()
    }

    /**
     * Sets reloadData so the observer replaces rather than appends, empties the adapter and resets
     * the scroll listener's page count. It then requests page 1 with the current search key.
     */
    private fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()
        val request = LoadMoreRequest()
        request.limit = Const.PAGE_LIMIT
        request.offset = 1
        request.searchKey = searchKey
        viewModel.getListCallHistory(request)
    }

    /**
     * Requests the page after the one the listener reports, so a reported 1 gives offset 2. It
     * keeps the search key and switches the observer to append mode.
     */
    fun loadMore(currentCount: Int) {
        reloadData = false
        val request = LoadMoreRequest()
        request.offset = currentCount + 1
        request.limit = Const.PAGE_LIMIT
        request.searchKey = searchKey
        viewModel.getListCallHistory(request)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so any exception here is swallowed.
        try {
            activity?.unregisterReceiver(broadcastEnd)
        } catch (e: Exception) {
            //no implement
        }
    }
}
