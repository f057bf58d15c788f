/*
 * Shows a searchable, paged, pull-to-refresh list of tickets, plus a bottom-sheet form for
 * creating a ticket. A search, a reset, a refresh, a detail screen returning OK, a call-end
 * broadcast and a successful save all go through firstLoad, which clears the list and asks for
 * offset 0. Scrolling near the end calls loadMore for the next page. The reloadData flag tells the
 * dataReturned observer whether to replace the list or append to it. The form's staff, customer
 * and channel pickers write their choices into accountChild, customerId and channelId, which the
 * validator and saveTicket then read.
 */
package com.mimenix.fastcall.ui.ticket

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BackpressConsumable
import com.mimenix.fastcall.base.BaseSearchActionBarFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.checkRegexLettersNumberOnly
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.contact.ContactAdapter
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.ui.ticket.detail.ChannelAdapter
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView
import kotlinx.android.synthetic.main.base_fragment_search.*
import kotlinx.android.synthetic.main.content_search_swipable_recyclerview.*

class TicketsFragment : BaseSearchActionBarFragment(), BackpressConsumable, SwipeRefreshLayout.OnRefreshListener {

    // Id of the customer chosen in the create form. 0 means none chosen, which
    // isRequiredSaveTicketFieldsValid rejects. It is reset to 0 each time the form is built.
    internal var customerId: Int = 0
    // Id of the chosen channel, reset to 0 with the form. The validator never checks it, so
    // saveTicket receives 0 when no channel was picked.
    internal var channelId: Int = 0
    // Picker and form dialogs are kept in fields so that a second tap while one is showing returns
    // early instead of stacking another dialog.
    private var dialogCustomer: MaterialDialog? = null
    private var dialogStaff: MaterialDialog? = null
    private var dialogChannel: MaterialDialog? = null
    // Created in onViewCreated. firstLoad calls resetState on it, so firstLoad must not run before
    // the view exists.
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    // Empty-result label of the picker dialog opened most recently. Each picker reassigns it when
    // opened, and all three lookup observers toggle this one reference. It is null until the first
    // picker opens.
    private var viewEmptyResultNotice: View? = null
    private var dialogCreateTickets: MaterialDialog? = null
    // Assigned in onActivityCreated. Every list request and lookup goes through it.
    internal lateinit var viewModel: TicketsViewModel
    // Sent with every page request, so pages appended by loadMore keep the filter of the first
    // page.
    private var searchKey: String = ""
    private val adapter = TicketsAdapter()
    // The staff and customer pickers use separate ContactAdapter instances, so each keeps its own
    // items and click listener.
    private val adapterStaff = ContactAdapter()
    private val adapterContact = ContactAdapter()
    // accountId of the chosen staff member. An empty string means none chosen and fails
    // validation.
    internal var accountChild: String = ""
    // First lookup result received while this list is still empty; normally that is the unfiltered
    // query from onActivityCreated. Dismissing the customer picker restores it into the adapter,
    // so the next open shows the full list again rather than the last search. The staff and
    // channel lists below follow the same rule.
    private var listContactDefault: List<Contact> = arrayListOf()
    private var listStaffDefault: List<Contact> = arrayListOf()
    private val adapterChannel = ChannelAdapter()
    private var listChannelDefault: List<Channel> = arrayListOf()

    // Stores the key before reloading, because firstLoad reads searchKey when it builds the
    // request.
    override fun triggerSearch(key: String) {
        searchKey = key
        firstLoad()
    }

    // Clears the filter and restarts from the first page.
    override fun searchReset() {
        searchKey = ""
        firstLoad()
    }

    // Leaves search through the activity's normal back handling.
    override fun dismissSearch() {
        activity?.onBackPressed()
    }

    // Reports the back press as consumed exactly when hideKeyboard returns true.
    override fun onBackPressConsumed(): Boolean {
        return this.hideKeyboard()
    }

    override fun contentLayoutRes(): Int {
        return R.layout.content_search_swipable_recyclerview
    }

    companion object {
        /**
         * Passes params through unchanged as the fragment arguments.
         */
        fun newInstance(params: Bundle): TicketsFragment {
            val fragment = TicketsFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reloads on the call-end action. The matching unregisterReceiver call is in
        // onDestroyView.
        activity?.registerReceiver(broadcastEnd, IntentFilter("com.mimenix.fastcall.CALL_END"))
        setupToolbars()
        setupDataStatus(4)
        setupDataRank(3, true)
        setUpHeader()
        // Default rank for new tickets. The create form sets the same "2" again each time it
        // opens.
        rankId = "2"
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The value onLoadMore supplies is passed unchanged to loadMore, which uses it as the
        // request offset.
        scrollListener = object : EndlessRecyclerViewScrollListener(manager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadMore(page)
            }
        }
        view_recyclerview.layoutManager = manager
        view_recyclerview.addOnScrollListener(scrollListener)
        view_recyclerview.adapter = adapter
        // A tapped ticket is serialized to JSON under the "json" extra. Request code 2 is what
        // onActivityResult checks before it reloads.
        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<Tickets> {
            override fun click(position: Int, data: Tickets, code: Int) {
                view_search_field.hideKeyboard()
                val context = view_recyclerview.context
                val intent = Intent(context, TicketDetailActivity::class.java)
                intent.putExtra("json", Toolbox.gson.toJson(data))
                this@TicketsFragment.startActivityForResult(intent, 2)
            }
        })
        // The keyboard's search action only hides the keyboard and returns true to consume the
        // event. Other actions return false so default handling still runs. The actual searching
        // arrives through triggerSearch.
        view_search_field.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                view_search_field.hideKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }
        swipe.setOnRefreshListener(this)
        // A transparent background lets the layout behind the refresh container show through.
        swipe.setBackgroundColor(swipe.context.resources.getColor(R.color.colorTransparent))
    }

    private fun setUpHeader() {
        lnlContact.visibility = View.GONE
        constraintSearchView.visibility = View.VISIBLE
    }

    private fun setupToolbars() {
        toolbar.setTitleColor(R.color.colorPrimaryText)
        toolbar.setCustomTitle("Tickets")
        toolbar.showDivider(false)
        toolbar.setBackgroundToolbarDrawable(R.color.md_white_1000)
        toolbar.showStatusBar(true)
        // The add button in the toolbar opens the create-ticket form.
        toolbar.rightButton(R.drawable.ic_add)
        toolbar.setRightButtonClickListener {
            dialogCreateTickets(it.context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop delivering when the view is
        // destroyed.
        viewModel = obtainViewModel(TicketsViewModel::class.java, false)
            .apply {
                // Clears the refresh spinner on error as well as on data, so a failed load does
                // not leave it spinning.
                errorSignal.observe(viewLifecycleOwner, Observer { error ->
                    error?.let {
                        resolveError(it)
                        swipe.isRefreshing = false
                    }
                })
                // reloadData picks the mode. For example, firstLoad sets it true, so a 20-item
                // page replaces the list. loadMore sets it false, so the next page is appended. A
                // null result on reload shows the empty layout, while a null result on append is
                // ignored.
                dataReturned.observe(viewLifecycleOwner, Observer { data ->
                    swipe.isRefreshing = false
                    if (reloadData) {
                        if (data != null) {
                            if (data.isEmpty()) {
                                view_empty_layout.visibility = View.VISIBLE
                            } else {
                                view_empty_layout.visibility = View.GONE
                            }
                            adapter.replaceAll(data)
                        } else {
                            view_empty_layout.visibility = View.VISIBLE
                        }
                    } else {
                        data?.let {
                            adapter.addAll(it)
                        }
                    }
                })
                // Staff search results. The notice is toggled only after a picker has set
                // viewEmptyResultNotice. The first result received becomes the default list that
                // is restored on dismiss.
                dataAccountChild.observe(viewLifecycleOwner, Observer { data ->
                    data?.let {
                        if (viewEmptyResultNotice != null) {
                            if (it.isEmpty()) {
                                viewEmptyResultNotice?.visibility = View.VISIBLE
                            } else {
                                viewEmptyResultNotice?.visibility = View.GONE
                            }
                        }
                        if (listStaffDefault.isEmpty()) {
                            listStaffDefault = data
                        }
                        adapterStaff.replaceAll(it)
                    } ?: kotlin.run {
                        viewEmptyResultNotice!!.visibility = View.VISIBLE
                    }
                })
                // Customer search results, handled the same way as staff: notice toggle, first
                // result kept as the default, adapter refreshed.
                getCustomerSuccess.observe(viewLifecycleOwner, Observer { data: List<Contact>? ->
                    data?.let {
                        if (viewEmptyResultNotice != null) {
                            if (it.isEmpty()) {
                                viewEmptyResultNotice?.visibility = View.VISIBLE
                            } else {
                                viewEmptyResultNotice?.visibility = View.GONE
                            }
                        }
                        if (listContactDefault.isEmpty()) {
                            listContactDefault = data
                        }
                        this@TicketsFragment.adapterContact.replaceAll(it)
                    } ?: kotlin.run {
                        viewEmptyResultNotice!!.visibility = View.VISIBLE
                    }
                })
                // Channel search results, handled the same way as the staff and customer lookups.
                getChannelSuccess.observe(viewLifecycleOwner, Observer { data: List<Channel>? ->
                    data?.let {
                        if (viewEmptyResultNotice != null) {
                            if (it.isEmpty()) {
                                viewEmptyResultNotice?.visibility = View.VISIBLE
                            } else {
                                viewEmptyResultNotice?.visibility = View.GONE
                            }
                        }
                        if (listChannelDefault.isEmpty()) {
                            listChannelDefault = data
                        }
                        this@TicketsFragment.adapterChannel.replaceAll(it)
                    } ?: kotlin.run {
                        viewEmptyResultNotice!!.visibility = View.VISIBLE
                    }
                })
                // The returned ticket is not used. A successful save only shows a toast and
                // reloads from the first page.
                saveTicketSuccess.observe(viewLifecycleOwner, Observer { data: TicketDetail? ->
                    toast("Tạo mới ticket thành công.")
                    firstLoad()
                })
            }

        // After the first page is requested, three unfiltered lookups fill the picker adapters and
        // their default lists before any picker is opened.
        firstLoad()
        viewModel.getCustomer("")
        viewModel.getChannel("")
        viewModel.getAccountChild("")
    }

    // Builds a new form dialog each time one is not already showing. autoDismiss(false) and no
    // outside-touch cancel mean the form closes only through the close icon or a create that
    // passes validation.
    private fun dialogCreateTickets(context: Context) {
        if (dialogCreateTickets?.isShowing == true) {
            return
        }
        dialogCreateTickets = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_create_tickets, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        // Dismissing the form calls hideHeightBottomNavigation on MainActivity, paired with
        // showHeightBottomNavigation in the show listener.
        dialogCreateTickets?.setOnDismissListener {
            (activity as? MainActivity)?.hideHeightBottomNavigation()
        }

        dialogCreateTickets?.apply dialog@{

            val ivClose = findViewById(R.id.ivClose)
            val tvCustomer = findViewById(R.id.tvCustomer) as VectorSupportTextView
            val tvStaff = findViewById(R.id.tvStaff) as VectorSupportTextView
            val tvStatus = findViewById(R.id.tvStatus) as VectorSupportTextView
            val tvPriority = findViewById(R.id.tvPriority) as VectorSupportTextView
            val constraintRank = findViewById(R.id.constraintRank) as ConstraintLayout
            val ivStarOne = findViewById(R.id.ivStarOne) as ImageView
            val ivStarTwo = findViewById(R.id.ivStarTwo) as ImageView
            val ivStarThree = findViewById(R.id.ivStarThree) as ImageView
            val ivStarFour = findViewById(R.id.ivStarFour) as ImageView
            val ivStarFive = findViewById(R.id.ivStarFive) as ImageView
            val tvTicketName = findViewById(R.id.tvTicketName) as VectorSupportEditText
            val tvChannel = findViewById(R.id.tvChannel) as VectorSupportTextView
            val btnCreateTicket = findViewById(R.id.btnCreateTicket) as AppCompatButton

            // Clears the previous form's choices so a new ticket never inherits them. A statusId
            // of -1 is the unselected value that the validator's statusId < 0 check rejects.
            accountChild = ""
            customerId = 0
            channelId = 0
            statusId = -1
            rankId = "2"

            ivClose.setOnClickListener {
                this@dialog.dismiss()
            }

            // Each picker receives the form's text view so the chosen item's label can be written
            // into it.
            tvStaff.setOnClickListener {
                dialogStaff(it.context, tvStaff)
            }

            tvCustomer.setOnClickListener {
                dialogCustomer(it.context, tvCustomer)
            }

            tvStatus.setOnClickListener {
                dialogStatus(it.context, tvStatus)
            }

            tvChannel.setOnClickListener {
                dialogChannel(it.context, tvChannel)
            }

            constraintRank.setOnClickListener {
                // The rank picker receives the priority label and the five star images; the third
                // argument is passed as null.
                dialogRank(it.context, tvPriority, null, ivStarOne, ivStarTwo, ivStarThree, ivStarFour, ivStarFive)
            }

            btnCreateTicket.setOnClickListener {
                // On success the request is sent and the form closes at once, without waiting for
                // the result. The list reload comes later from the saveTicketSuccess observer. On
                // failure the form stays open with the validator's toast.
                if (isRequiredSaveTicketFieldsValid(tvTicketName.text.toString())) {
                    viewModel.saveTicket(
                        customerId.toString(),
                        accountChild,
                        channelId,
                        tvTicketName.text.toString(),
                        statusId.toString(),
                        rankId
                    )
                    this@dialog.dismiss()
                }
            }

            // Full-width, content-height window anchored at the bottom with a transparent
            // background, so the custom layout draws its own sheet shape.
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setOnShowListener {
                (activity as? MainActivity)?.showHeightBottomNavigation()
            }

        }?.run {
            show()
        }
    }

    // Staff picker. Every keystroke calls getAccountChild with the whole field text. Results
    // arrive through the dataAccountChild observer into adapterStaff, which this dialog displays.
    internal fun dialogStaff(context: Context, tvAssign: VectorSupportTextView) {
        if (dialogStaff?.isShowing == true) {
            return
        }
        dialogStaff = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        // Restores the unfiltered staff list, so a search typed in one session is not shown the
        // next time the picker opens.
        dialogStaff?.setOnDismissListener {
            adapterStaff.replaceAll(listStaffDefault)
        }

        dialogStaff?.apply {
            val dialogView = this
            val ivClose = findViewById(R.id.ivClose)
            // Points the shared notice at this dialog's label so the lookup observers toggle the
            // right view.
            viewEmptyResultNotice = findViewById(R.id.txtChatEmpty)
            val tvTittle = findViewById(R.id.tvTittle) as VectorSupportTextView
            tvTittle.text = "Nhân viên"

            val searchField = findViewById(R.id.searchField) as VectorSupportEditText

            searchField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getAccountChild(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            ivClose.setOnClickListener {
                this@apply.dismiss()
            }
            val rvItem = findViewById(R.id.rvItem) as RecyclerView

            rvItem.adapter = adapterStaff
            // Sets the starting visibility from the items already loaded, because the observer
            // only updates it when new data arrives.
            if (adapterStaff.itemCount > 0) {
                viewEmptyResultNotice?.visibility = View.GONE
            } else {
                viewEmptyResultNotice?.visibility = View.VISIBLE
            }
            rvItem.layoutManager = LinearLayoutManager(rvItem.context, LinearLayoutManager.VERTICAL, false)
            rvItem.setHasFixedSize(true)
            // The listener is replaced on every open, so a click writes into the tvAssign passed
            // to this call.
            adapterStaff.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
                override fun click(position: Int, data: Contact, code: Int) {
                    accountChild = data.accountId ?: ""
                    // The label falls back from customerName to name, then to an empty string.
                    tvAssign.text = data.customerName ?: data.name ?: ""
                    dialogView.dismiss()
                }
            })

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }?.run {
            show()
        }
    }

    // Customer picker. It is built like the staff picker but queries getCustomer, and stores the
    // clicked contact's id rather than its accountId.
    internal fun dialogCustomer(context: Context, tvCustomer: VectorSupportTextView) {
        if (dialogCustomer?.isShowing == true) {
            return
        }
        dialogCustomer = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        // Restores the unfiltered customer list when the picker is dismissed.
        dialogCustomer?.setOnDismissListener {
            adapterContact.replaceAll(listContactDefault)
        }

        dialogCustomer?.apply {
            val dialogView = this
            val ivClose = findViewById(R.id.ivClose)
            val tvTittle = findViewById(R.id.tvTittle) as VectorSupportTextView
            tvTittle.text = "Khách hàng"

            val searchField = findViewById(R.id.searchField) as VectorSupportEditText
            viewEmptyResultNotice = findViewById(R.id.txtChatEmpty)

            searchField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getCustomer(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            ivClose.setOnClickListener {
                this@apply.dismiss()
            }
            val rvItem = findViewById(R.id.rvItem) as RecyclerView

            rvItem.adapter = adapterContact
            if (adapterContact.itemCount > 0) {
                viewEmptyResultNotice?.visibility = View.GONE
            } else {
                viewEmptyResultNotice?.visibility = View.VISIBLE
            }
            rvItem.layoutManager = LinearLayoutManager(rvItem.context, LinearLayoutManager.VERTICAL, false)
            rvItem.setHasFixedSize(true)
            adapterContact.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
                override fun click(position: Int, data: Contact, code: Int) {
                    customerId = data.id
                    // Only customerName is shown; a contact without one leaves the field blank
                    // even though customerId is set.
                    tvCustomer.text = data.customerName ?: ""
                    dialogView.dismiss()
                }
            })

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }?.run {
            show()
        }

    }

    // Channel picker, built the same way. Search calls getChannel, and a click stores the channel
    // id and name.
    internal fun dialogChannel(context: Context, tvChannel: VectorSupportTextView) {
        if (dialogChannel?.isShowing == true) {
            return
        }
        dialogChannel = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        // Restores the unfiltered channel list when the picker is dismissed.
        dialogChannel?.setOnDismissListener {
            adapterChannel.replaceAll(listChannelDefault)
        }

        dialogChannel?.apply {
            val dialogView = this
            val ivClose = findViewById(R.id.ivClose)
            val tvTittle = findViewById(R.id.tvTittle) as VectorSupportTextView
            tvTittle.text = "Kênh hỗ trợ"

            ivClose.setOnClickListener {
                dismiss()
            }

            val searchField = findViewById(R.id.searchField) as VectorSupportEditText
            viewEmptyResultNotice = findViewById(R.id.txtChatEmpty)

            searchField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getChannel(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            val rvItem = findViewById(R.id.rvItem) as RecyclerView

            rvItem.adapter = adapterChannel
            if (adapterChannel.itemCount > 0) {
                viewEmptyResultNotice?.visibility = View.GONE
            } else {
                viewEmptyResultNotice?.visibility = View.VISIBLE
            }
            rvItem.layoutManager = LinearLayoutManager(rvItem.context, LinearLayoutManager.VERTICAL, false)
            rvItem.setHasFixedSize(true)
            adapterChannel.listener = (object : ClickableAdapter.BaseAdapterAction<Channel> {
                override fun click(position: Int, data: Channel, code: Int) {
                    channelId = data.id
                    tvChannel.text = data.name
                    dialogView.dismiss()
                }
            })

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }?.run {
            show()
        }

    }

    // Checks run in order, and the first failure shows its toast and returns false. For example,
    // an empty name with no staff chosen reports only the name. Channel and rank are not checked.
    internal fun isRequiredSaveTicketFieldsValid(ticketName: String): Boolean {
        when {
            ticketName.isEmpty() -> {
                toast("Tên ticket không được để trống")
                return false
            }
            !ticketName.checkRegexLettersNumberOnly() -> {
                toast("Tên ticket không được nhập ký tự đặc biệt")
                return false
            }
            ticketName.checkEmoji() -> {
                toast("Tên ticket không nhập Emoji")
                return false
            }
            accountChild == "" -> {
                toast("Vui lòng chọn nhân viên")
                return false
            }
            customerId == 0 -> {
                toast("Vui lòng chọn khách hàng")
                return false
            }
            statusId < 0 -> {
                toast("Vui lòng chọn trạng thái")
                return false
            }
        }

        return true
    }

    // Stops the spinner immediately. The observers also clear it once data or an error arrives.
    override fun onRefresh() {
        swipe.isRefreshing = false
        firstLoad()
    }

    // reloadData must be set before the request so that the observer replaces the list instead of
    // appending. Clearing the adapter and resetting the scroll listener restart page counting from
    // zero.
    private fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()
        viewModel.loadTickets(LoadMoreRequest().apply {
            limit = Const.PAGE_LIMIT
            offset = 0
            searchKey = this@TicketsFragment.searchKey
        })
    }

    // reloadData set to false makes the observer append. The offset is whatever the scroll
    // listener passed in.
    fun loadMore(currentCount: Int) {
        reloadData = false
        viewModel.loadTickets(LoadMoreRequest().apply {
            offset = currentCount
            limit = Const.PAGE_LIMIT
            searchKey = this@TicketsFragment.searchKey
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the detail screen opened with request code 2 finishes with RESULT_OK.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            firstLoad()
        }
    }

    // Reloads the ticket list when a call ends
    private var broadcastEnd: BroadcastReceiver = object : BroadcastReceiver() {
        // The intent's contents are ignored. Any matching broadcast restarts paging from offset 0.
        override fun onReceive(context: Context?, intent: Intent) {
            firstLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Android throws IllegalArgumentException when the receiver is not registered. Any
            // exception here is swallowed so view teardown continues.
            activity?.unregisterReceiver(broadcastEnd)
        } catch (e: Exception) {
        }
    }
}
