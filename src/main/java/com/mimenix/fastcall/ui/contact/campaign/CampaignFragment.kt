/*
 * Shows a paged, searchable list of campaign records filtered by a chosen campaign type, and opens
 * a detail screen when a record is tapped. Every reload goes through firstLoad, which clears the
 * list, resets the endless-scroll listener and asks ContactViewModel for offset 0, while loadMore
 * asks for later offsets. The dataCampaign observer reads the reloadData flag to decide between
 * replacing and appending. Campaign types arrive through dataTypeCampaign, which selects the first
 * type and reloads, and the bottom dialog lets the user pick another. Both lateinit fields must be
 * set before firstLoad runs: scrollListener in onViewCreated and viewModel in onActivityCreated.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.domain.ressponse.TypeCampaign
import com.mimenix.fastcall.event.UpdateCampaignListEvent
import com.mimenix.fastcall.event.UpdateTypeCampaignEvent
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.detail.ContactDetailActivity
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.GridRecyclerView
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CampaignFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var viewModel: ContactViewModel
    private val adapter = CampaignAdapter()
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Record last tapped in the list; it is serialized to JSON into the detail intent once the
     * view model reports detail success.
     */
    private var campaign: Campaign? = null
    /**
     * Current text of the search box, sent with every page request.
     */
    private var searchKey = ""
    /**
     * Id of the selected campaign type, sent with every page request; it stays 0 until types load
     * or the user picks one.
     */
    internal var campaignId: Int = 0
    /**
     * Kept so that a tap while the dialog is already showing does not open a second one.
     */
    private var dialogCampaign: MaterialDialog? = null
    /**
     * Shared by the dialog's list and the dataTypeCampaign observer; an empty adapter stops the
     * dialog from opening.
     */
    private val typeCampaignAdapter = TypeCampaignAdapter()

    companion object {
        fun newInstance(params: Bundle) = CampaignFragment()
            .apply {
                arguments = params
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_campaign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpListAdapter()
        view.findViewById<VectorSupportTextView>(R.id.txtCampaign)
            .setOnClickListener {
                dialogCampaign(
                    view.findViewById<VectorSupportTextView>(R.id.txtCampaign).context,
                    view.findViewById(R.id.txtCampaign)
                )
            }
        view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            .addTextChangedListener(object : TextWatcher {
                // Every change, including clearing the box, restarts from the first page with no
                // debounce, so each keystroke sends a request.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchKey = s.toString()
                    firstLoad()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(ContactViewModel::class.java, false)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            it?.let {
                resolveError(it)
                // Stops the pull-to-refresh spinner so a failed request does not leave it
                // spinning.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing = false
            }
        })

        viewModel.dataCampaign.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing = false
            // When reloadData is true the page replaces the whole list and toggles the empty view;
            // otherwise it is appended. A null value leaves the list untouched.
            if (reloadData) {
                if (it != null) {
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
                if (it != null) {
                    // Skip a page whose items are already shown
                    for (shownCampaign in adapter.data) {
                        for (newCampaign in it)
                            if (shownCampaign.id == newCampaign.id)
                                return@Observer
                    }
                    adapter.addAll(it)
                }
            }
        })

        viewModel.dataTypeCampaign.observe(viewLifecycleOwner, Observer {
            typeCampaignAdapter.replaceAll(it)
            // An empty type list leaves campaignId and the label unchanged and triggers no reload.
            if (it.size > 0) {
                campaignId = it[0].id
                requireView().findViewById<VectorSupportTextView>(R.id.txtCampaign).text =
                    it[0].name
                firstLoad()
            }
        })

        viewModel.getCampaignDetailSuccess.observe(viewLifecycleOwner, Observer {
            // The intent carries the campaign field saved in the click handler, not the observed
            // value, plus type 2, the selected campaignId and request code 1.
            val intent = Intent(
                requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).context,
                ContactDetailActivity::class.java
            )
            intent.putExtra("json", Toolbox.gson.toJson(campaign))
            intent.putExtra("type", 2)
            intent.putExtra("campaign_id", campaignId)
            activity?.startActivityForResult(intent, 1)
        })

        viewModel.getCampaignDetailFail.observe(viewLifecycleOwner, Observer {
            toast("Tài khoản của bạn chưa được cấp quyền")
        })

        viewModel.getTypeCampaign("")

        // This first load uses the current campaignId, 0 at first; once types arrive, their
        // observer reloads again with the first type's id.
        firstLoad()
    }


    override fun onRefresh() {
        // The spinner is hidden at once; the refreshed rows appear later through the dataCampaign
        // observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing = false
        firstLoad()
    }

    private fun setUpListAdapter() {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).layoutManager =
            linearLayoutManager

        scrollListener =
            object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // The page value that the listener reports is passed straight through as the
                    // request offset.
                    loadMore(page)
                }
            }

        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview)
            .addOnScrollListener(scrollListener)

        requireView().findViewById<GridRecyclerView>(R.id.view_recyclerview).adapter = adapter

        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<Campaign> {
            override fun click(position: Int, data: Campaign, code: Int) {
                requireView().findViewById<VectorSupportEditText>(R.id.edtSearch).hideKeyboard()
                campaign = data
                // Throws if the tapped record has a null id.
                viewModel.getCampaignDetail(data.id!!)
            }
        })

        requireView().findViewById<VectorSupportEditText>(R.id.edtSearch)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The search action only hides the keyboard, because the text watcher has
                    // already started the search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        requireView().findViewById<VectorSupportEditText>(R.id.edtSearch).hideKeyboard()
                        return true
                    }
                    return false
                }
            })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(this)
        // Gives the refresh layout a transparent background colour taken from resources.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setBackgroundColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).context.resources
                .getColor(R.color.colorTransparent)
        )
    }

    /**
     * reloadData is set first so the observer replaces rather than appends; clearing the adapter
     * and resetting the scroll listener make later load-more offsets count from an empty list.
     */
    internal fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()
        viewModel.getListCampaign(LoadMoreRequest().apply {
            limit = Const.PAGE_LIMIT
            offset = 0
            searchKey = this@CampaignFragment.searchKey
            campaignId = this@CampaignFragment.campaignId
        })
    }

    /**
     * Setting reloadData to false makes the dataCampaign observer append this page after the rows
     * already shown.
     */
    fun loadMore(currentCount: Int) {
        reloadData = false
        viewModel.getListCampaign(LoadMoreRequest().apply {
            offset = currentCount
            limit = Const.PAGE_LIMIT
            searchKey = this@CampaignFragment.searchKey
            campaignId = this@CampaignFragment.campaignId
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads when the detail screen started with request code 1 returns result code 1.
        if (requestCode == 1 && resultCode == 1) {
            firstLoad()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<VectorSupportEditText>(R.id.edtSearch).hideKeyboard()
    }

    /**
     * Builds a new dialog on each call that gets past the two guards; with autoDismiss off it
     * closes only through the close button, an outside touch or a selection.
     */
    protected fun dialogCampaign(context: Context, edt: VectorSupportTextView) {
        if (dialogCampaign != null) {
            if (dialogCampaign!!.isShowing) {
                return
            }
        }

        if (typeCampaignAdapter.data.size == 0) {
            toast("Chưa có chiến dịch nào")
            return
        }

        dialogCampaign = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(true)
            .build()

        dialogCampaign?.let {
            // Paired with the show listener below: showing expands the host activity's
            // bottom-navigation height and dismissing hides it again, for either activity type.
            it.setOnDismissListener {
                if (activity != null) {
                    val act = activity
                    if (act is BaseSingleFragmentActivity) {
                        act.hideHeightBottomNavigation()
                    } else if (act is MainActivity) {
                        act.hideHeightBottomNavigation()
                    }
                }
            }

            // The dialog layout's search bar is hidden, so the type list is shown unfiltered.
            it.view.findViewById<View>(R.id.constraintSearchView).visibility = View.GONE

            it.view.findViewById<View>(R.id.ivClose).setOnClickListener { _ ->
                it.dismiss()
            }
            it.view.findViewById<VectorSupportTextView>(R.id.tvTitleDialog).text = "Chiến dịch"

            val rvItem = it.view.findViewById<RecyclerView>(R.id.rvItem)
            rvItem.adapter = typeCampaignAdapter
            rvItem.layoutManager =
                LinearLayoutManager(rvItem.context, LinearLayoutManager.VERTICAL, false)
            rvItem.setHasFixedSize(true)


            // The listener is replaced each time a dialog is built, so it refers to this dialog
            // and this label.
            typeCampaignAdapter.listener = (object :
                ClickableAdapter.BaseAdapterAction<TypeCampaign> {
                override fun click(position: Int, data: TypeCampaign, code: Int) {
                    // Selecting a type updates the id and the label, closes the dialog and reloads
                    // the list from offset 0.
                    campaignId = data.id
                    edt.text = data.name
                    it.dismiss()
                    firstLoad()
                }

            })

            val window = it.window
            // Full width, content height, anchored to the bottom with a transparent background and
            // the BottomDialog animation.
            window?.let {
                it.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                it.attributes.windowAnimations = R.style.BottomDialog
                it.setGravity(Gravity.BOTTOM)
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.setOnShowListener {
                if (activity != null) {
                    val act = activity
                    if (act is BaseSingleFragmentActivity) {
                        act.showHeightBottomNavigation()
                    } else if (act is MainActivity) {
                        act.showHeightBottomNavigation()
                    }
                }
            }

            it.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, a span that outlasts the view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateCampaignListEvent) {
        // An external list update reloads from the first page with the current filters.
        firstLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateTypeCampaignEvent) {
        // Refetching types sends the result through the dataTypeCampaign observer, which selects
        // the first type again and reloads, replacing any type the user had picked.
        viewModel.getTypeCampaign("")
    }
}
