/*
 * Shows one contact's tickets as a paged vertical list that can be pulled to refresh. The contact
 * is parsed from JSON in the fragment arguments. Its id, together with an offset and the page
 * limit, goes into each LoadMoreRequest sent to the shared ContactDetailViewModel. Results arrive
 * through the dataReturned observer, where the reloadData flag decides whether the list is
 * replaced or a page is appended. A full reload starts from onActivityCreated, from a swipe and
 * from any UpdateTicketEvent; scrolling near the end asks for more, and tapping a row opens the
 * ticket detail.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.content.Intent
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
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.event.UpdateTicketEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.ticket.TicketsAdapter
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.GridRecyclerView
import com.mimenix.fastcall.widget.VectorSupportTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactDetailTicketFragment : BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Callers must put the contact's JSON under the "json" key, because onCreate parses it
         * from there.
         */
        fun newInstance(params: Bundle): ContactDetailTicketFragment {
            val fragment = ContactDetailTicketFragment()
            fragment.arguments = params
            return fragment
        }
    }

    private lateinit var viewModel: ContactDetailViewModel
    var contact: Contact? = null
    private val adapter = TicketsAdapter()
    /**
     * This is assigned in setupRecyclerView, and firstLoad resets it, so the view must exist
     * before any reload runs.
     */
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.content_swipable_recyclerview, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contact is parsed once per fragment instance; when no contact is available, the
        // requests below send id -1.
        contact = Toolbox.gson.fromJson(
            arguments?.getString("json") ?: "",
            Contact::class.java
        )
        // The fragment registers here and unregisters in onDestroy, so reload events are received
        // for the fragment's whole life, even while its view is being recreated.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Adds 12 px of top padding to both the swipe layout and the empty-result notice.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setPadding(0, 12, 0, 0)
        requireView().findViewById<VectorSupportTextView>(R.id.view_empty_result_notice).setPadding(0, 12, 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(this)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).adapter = adapter
        val linearLayoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).layoutManager = linearLayoutManager

        // When the user scrolls near the end, the listener's page value is forwarded to loadMore.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                loadMore(page)
            }
        }

        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).addOnScrollListener(scrollListener)

        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).setHasFixedSize(true)
        adapter.listener = object : ClickableAdapter.BaseAdapterAction<Tickets> {
            override fun click(position: Int, data: Tickets, code: Int) {
                // The tapped ticket is serialized to JSON under "json". The request is started on
                // the host activity, so the result with request code 2 goes to that activity, not
                // to this fragment.
                val intent = Intent(requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).context, TicketDetailActivity::class.java)
                intent.putExtra("json", Toolbox.gson.toJson(data))
                activity?.startActivityForResult(intent, 2)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)

        // Any error stops the refresh spinner before resolveError handles it; null values are
        // ignored.
        viewModel.errorSignal.observe(viewLifecycleOwner,
            Observer {
                val error = it ?: return@Observer
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                resolveError(error)
            }
        )

        // reloadData reflects the last request sent: true from firstLoad replaces the whole list,
        // and false from loadMore appends the page. On a reload, a null or empty list shows the
        // empty layout; because firstLoad already cleared the adapter, a null result leaves the
        // list empty.
        viewModel.dataReturned.observe(viewLifecycleOwner, Observer { list ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            if (reloadData) {
                if (list != null) {
                    if (list.isEmpty()) {
                        requireView().findViewById<View>(R.id.view_empty_layout)
                            .visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.view_empty_layout)
                            .visibility = View.GONE
                    }
                    this@ContactDetailTicketFragment.adapter.replaceAll(list)
                } else {
                    requireView().findViewById<View>(R.id.view_empty_layout)
                        .visibility = View.VISIBLE
                }
            } else {
                // When appending, a null page is dropped and the empty layout's visibility is left
                // as it was.
                list?.let { this@ContactDetailTicketFragment.adapter.addAll(it) }
            }
        })

        // Needs scrollListener and viewModel, and both are set by this point.
        firstLoad()
    }


    /**
     * Clears the list and resets the scroll listener's page state, then requests the first page at
     * offset 0.
     */
    private fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()
        val request = LoadMoreRequest()
        request.limit = Const.PAGE_LIMIT
        request.offset = 0
        request.id = contact?.id ?: -1
        viewModel.loadData(request)
    }

    /**
     * Keeps the current items; the value passed in becomes the request offset, and the observer
     * appends whatever comes back.
     */
    fun loadMore(currentCount: Int) {
        reloadData = false
        val request = LoadMoreRequest()
        request.offset = currentCount
        request.limit = Const.PAGE_LIMIT
        request.id = contact?.id ?: -1
        viewModel.loadData(request)
    }

    override fun onRefresh() {
        // Hides the spinner at once; the reload below does not show it again, so errors and
        // results only reset it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        firstLoad()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Events are delivered on the main thread, so the list can be reloaded directly; any ticket
     * update reloads from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateTicketEvent) {
        firstLoad()
    }
}
