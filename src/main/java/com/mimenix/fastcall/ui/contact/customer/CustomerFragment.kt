/*
 * Shows a searchable, paged list of customer contacts that it loads through ContactViewModel.
 * firstLoad clears the adapter, resets the endless scroll listener and asks for offset 0, while
 * loadMore asks for later offsets when the listener fires. The reloadData flag tells the
 * dataCustomer observer whether to replace the list or append to it. Typing, pull-to-refresh,
 * result code 1 from the detail screen and an UpdateContactEvent all restart from the first page.
 * setUpListAdapter has to run before firstLoad, because firstLoad resets scrollListener.
 */
package com.mimenix.fastcall.ui.contact.customer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.event.UpdateContactEvent
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.contact.ContactAdapter
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.detail.ContactDetailActivity
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener

import kotlinx.android.synthetic.main.fragment_customer.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnRefreshListener so that the swipe layout can be given this fragment directly in
 * setUpListAdapter.
 */
class CustomerFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private val adapter = ContactAdapter()
    private lateinit var viewModel: ContactViewModel
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Every request, first page or later, carries this text, so paging stays within the same
     * filter.
     */
    private var searchKey: String = ""

    companion object {
        fun newInstance(params: Bundle): CustomerFragment {
            val fragment = CustomerFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the default bus stops holding this fragment
        // once it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpListAdapter()

        requireView().edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Each keystroke restarts from the first page: typing "ab" sends two offset-0
            // requests, first with "a", then with "ab".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchKey = s.toString()
                firstLoad()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // firstLoad below calls the view model, so it must be assigned before that call.
        viewModel = obtainViewModel(ContactViewModel::class.java, false)

        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            it?.let {
                resolveError(it)
                // Stops the spinner on failure too, not only when data arrives.
                requireView().swipe.isRefreshing = false
            }
        })

        // One observer serves both first-page and later-page results, and reloadData, set by
        // whichever request ran last, picks the branch.
        viewModel.dataCustomer.observe(viewLifecycleOwner, Observer {
            requireView().swipe.isRefreshing = false
            // The empty-state layout is only toggled on a fresh load; an empty later page leaves
            // it unchanged.
            if (reloadData) {
                it?.let { customers ->
                    if (customers.isEmpty()) {
                        requireView().view_empty_layout.visibility = View.VISIBLE
                    } else {
                        requireView().view_empty_layout.visibility = View.GONE
                    }
                    adapter.replaceAll(customers)
                }
            } else {
                it?.let { customers ->
                    // Drop the whole page if any of its contacts is already listed
                    for (customer in adapter.data) {
                        for (newCus in customers) {
                            if (customer.id == newCus.id) {
                                return@Observer
                            }
                        }
                    }
                    adapter.addAll(customers)
                }
            }
        })

        firstLoad()
    }

    override fun onRefresh() {
        // Hides the built-in indicator at once; the observers also set it false when the result or
        // an error arrives.
        requireView().swipe.isRefreshing = false
        firstLoad()
    }

    private fun setUpListAdapter() {
        val linearLayoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().view_recyclerview.layoutManager = linearLayoutManager

        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // The page value from the scroll listener is passed straight through and becomes
                // the request offset.
                loadMore(page)
            }
        }

        requireView().view_recyclerview.addOnScrollListener(scrollListener)

        requireView().view_recyclerview.adapter = adapter

        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
            override fun click(position: Int, data: Contact, code: Int) {

                requireView().edtSearch.hideKeyboard()

                val context = requireView().view_recyclerview.context
                val intent = Intent(context, ContactDetailActivity::class.java)
                // The contact goes to the detail screen as JSON with type 0, and request code 1 is
                // matched again in onActivityResult.
                intent.putExtra("json", Toolbox.gson.toJson(data))
                intent.putExtra("type", 0)
                startActivityForResult(intent, 1)
            }
        })

        // The search key only hides the keyboard, since filtering already runs on each text
        // change; returning true consumes the action.
        requireView().edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                requireView().edtSearch.hideKeyboard()
                return@OnEditorActionListener true
            }
            false
        })

        requireView().swipe.setOnRefreshListener(this)
        requireView().swipe.setBackgroundColor(requireView().swipe.context.resources.getColor(R.color.colorTransparent))
    }

    private fun firstLoad() {
        // Set before the request so that the observer replaces the list instead of appending to
        // it.
        reloadData = true
        adapter.clear()
        // Resetting lets the endless listener fire load-more again for the new, empty list.
        scrollListener.resetState()
        val request = LoadMoreRequest()
        request.limit = Const.PAGE_LIMIT
        request.offset = 0
        request.searchKey = searchKey
        viewModel.loadCustomer(request)
    }

    fun loadMore(currentCount: Int) {
        reloadData = false
        val request = LoadMoreRequest()
        // The caller's value is used as the offset unchanged, with the same page size as
        // firstLoad.
        request.offset = currentCount
        request.limit = Const.PAGE_LIMIT
        request.searchKey = searchKey
        viewModel.loadCustomer(request)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads only when the detail screen started with request code 1 returns result code 1;
        // other results leave the list alone.
        if (requestCode == 1 && resultCode == 1) {
            firstLoad()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because firstLoad changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateContactEvent) {
        firstLoad()
    }

}
