/*
 * Shows agents in a searchable, paged, pull-to-refresh list and opens a detail screen when one is
 * tapped. A search keystroke, a swipe refresh or result code 1 from the detail screen calls
 * firstLoad, which clears the list and requests offset 0. Scrolling near the end calls loadMore
 * for a further page. Both send a LoadMoreRequest to ContactViewModel, and the dataAgent observer
 * replaces or appends its results depending on the reloadData flag set by the last call.
 * setUpListAdapter must run before firstLoad, because firstLoad resets the scroll listener created
 * there.
 */
package com.mimenix.fastcall.ui.contact.agent

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.detail.ContactDetailActivity
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.GridRecyclerView
import com.mimenix.fastcall.widget.VectorSupportEditText

class AgentFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var viewModel: ContactViewModel
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Created with the fragment, so it outlives the view. firstLoad clears it before each fresh
     * load.
     */
    private val adapter = AgentAdapter()
    /**
     * Set on every text change and sent with both first-page and next-page requests, so paging
     * stays within the current search.
     */
    private var searchKey = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_agent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpListAdapter()

        view.findViewById<VectorSupportEditText>(R.id.edtSearch).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No debounce: typing "abc" sends three offset-0 requests, one per character.
                searchKey = s.toString()
                firstLoad()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigned here, after onViewCreated, so the firstLoad call at the end of this method has
        // both viewModel and scrollListener ready.
        viewModel = obtainViewModel(ContactViewModel::class.java, activityObserver = false)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                resolveError(it)
                // Stops the refresh spinner on error so it does not keep spinning.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }
        })
        viewModel.dataAgent.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing =
                false
            // When true, the result answers firstLoad: it replaces the list and toggles the empty
            // view. When false, it answers loadMore and is appended.
            if (reloadData) {
                if (it != null) {
                    // The empty view only changes on first-page loads. A null result leaves both
                    // the list and the empty view unchanged.
                    if (it.isEmpty()) {
                        requireView().findViewById<View>(R.id.view_empty_layout).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.view_empty_layout).visibility =
                            View.GONE
                    }
                    adapter.replaceAll(it)
                }
            } else {
                it?.let {
                    // A page containing an already shown agent is dropped entirely
                    it.forEach { newAgent ->
                        adapter.data.forEach { shownAgent ->
                            if (newAgent.username == shownAgent.username && newAgent.phone == shownAgent.phone) {
                                return@Observer
                            }
                        }
                    }
                    // Reached only when no incoming agent matched a shown one on both username and
                    // phone.
                    adapter.addAll(it)
                }
            }
        })
        firstLoad()
    }

    override fun onRefresh() {
        // The spinner is hidden at once, before any data arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing =
            false
        firstLoad()
    }

    private fun setUpListAdapter() {
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).layoutManager =
            layoutManager
        scrollListener = object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            // The page value from the scroll listener is passed straight through as the request
            // offset.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadMore(page)
            }
        }
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).addOnScrollListener(
            scrollListener
        )
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).adapter = adapter
        adapter.listener = (object :
            ClickableAdapter.BaseAdapterAction<Agent> {
            override fun click(position: Int, data: Agent, code: Int) {
                requireView().findViewById<VectorSupportEditText>(R.id.edtSearch).hideKeyboard()
                val intent =
                    Intent(requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).context, ContactDetailActivity::class.java)
                // The agent is serialized to JSON under "json" with type 1. Request code 1 is the
                // value onActivityResult checks for.
                intent.putExtra("json", Toolbox.gson.toJson(data))
                intent.putExtra("type", 1)
                activity?.startActivityForResult(intent, 1)
            }
        })

        requireView().findViewById<VectorSupportEditText>(R.id.edtSearch)
            .setOnEditorActionListener { textView, i, keyEvent ->
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    requireView().findViewById<VectorSupportEditText>(R.id.edtSearch).hideKeyboard()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setBackgroundColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).context.resources.getColor(
                R.color.colorTransparent
            )
        )
    }

    private fun firstLoad() {
        reloadData = true
        // Clearing the adapter and resetting the scroll listener together keep the listener's
        // paging count in step with the emptied list.
        adapter.clear()
        scrollListener.resetState()
        val loadMoreRequest = LoadMoreRequest()
        loadMoreRequest.limit = Const.PAGE_LIMIT
        // Offset 0 with Const.PAGE_LIMIT requests only the first page.
        loadMoreRequest.offset = 0
        loadMoreRequest.searchKey = searchKey
        viewModel.loadAgent(loadMoreRequest)
    }

    fun loadMore(currentCount: Int) {
        // Puts the dataAgent observer into append mode for the next result.
        reloadData = false
        val loadMoreRequest = LoadMoreRequest()
        loadMoreRequest.offset = currentCount
        loadMoreRequest.limit = Const.PAGE_LIMIT
        loadMoreRequest.searchKey = searchKey
        viewModel.loadAgent(loadMoreRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1 with result 1 reloads the list; any other result keeps the current list.
        if (requestCode == 1 && resultCode == 1) {
            firstLoad()
        }
    }

    companion object {
        fun newInstance(params: Bundle): AgentFragment {
            val fragment =
                AgentFragment()
            fragment.arguments = params
            return fragment
        }
    }

}
