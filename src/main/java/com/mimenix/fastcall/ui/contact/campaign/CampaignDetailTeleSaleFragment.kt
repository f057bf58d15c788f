/*
 * Shows a campaign's telesale question list and lets the user fill in and save the answers. The
 * campaign arrives as JSON in the arguments, and a ContactDetailViewModel delivers the campaign
 * detail. The detail's script contents fill a TelesaleAdapter, and the Save button sends that
 * adapter's current rows back through the same view model. Each save outcome (success, emoji
 * rejected, nothing entered) closes the progress dialog and shows a toast, and a successful save
 * also reloads the detail so the list refreshes.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.paris.utils.setPaddingBottom
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActivity
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.domain.ressponse.CampaignDetail
import com.mimenix.fastcall.domain.ressponse.TelesaleScriptContent
import com.mimenix.fastcall.extensions.hideKeyboardForce
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import com.mimenix.fastcall.ui.contact.detail.TelesaleAdapter

class CampaignDetailTeleSaleFragment : BaseFragment() {
    /**
     * Parsed once in onCreate; only its id is used, to request the detail again after a successful
     * save.
     */
    private var campaign: Campaign? = null
    /**
     * Set by the detail observer and read by the Save button; while it is null, clicking Save does
     * nothing and no progress dialog opens.
     */
    var campaignDetail: CampaignDetail? = null
    private lateinit var viewModel: ContactDetailViewModel
    /**
     * Can be replaced when the detail carries a customer script, so code must read this field at
     * the moment of use rather than keep the old instance.
     */
    var adapter = TelesaleAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "json" argument the empty string is parsed, which Gson turns into null, leaving
        // campaign null and making firstLoad do nothing.
        campaign = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Campaign::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_campaign_telesale, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
            campaignDetail?.let {
                showProgressDialog()
                // Sends the detail id as a string, the detail's script id and the rows as
                // currently edited in the adapter.
                viewModel.saveCampaignTelesaleScript(it.id.toString(), it.telesaleScriptId, adapter.data)
                hideKeyboardForce()
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigned here, after onViewCreated, so the Save listener relies on this having run
        // before a click; every observer below is tied to viewLifecycleOwner.
        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)
        // Any error closes the progress dialog that Save opened, then resolveError handles it.
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            it?.let {
                hideProgressDialog()
                resolveError(it)
            }
        })

        viewModel.getCampaignDetailSuccess.observe(viewLifecycleOwner, Observer {


            if (it != null) {
                campaignDetail = it
                // The swap happens before the null checks below, so the new adapter is installed
                // even when the empty state ends up shown.
                it.customerTelesaleScript?.let {
                    // This swaps in a new adapter instance. The save button reads `adapter.data`
                    // at click time, so it saves from whichever adapter is current. The listener
                    // set here, like the first one, keeps the keyboard open for type "3" rows.
                    adapter = TelesaleAdapter(it)
                    requireView().findViewById<RecyclerView>(R.id.rvQuestion).adapter = adapter
                    adapter.listener = (object : ClickableAdapter.BaseAdapterAction<TelesaleScriptContent> {
                        override fun click(layoutPosition: Int, data: TelesaleScriptContent, id: Int) {
                            if (data.type != TelesaleAdapter.TYPE_ESSAY.toString()) {
                                this@CampaignDetailTeleSaleFragment.hideKeyboardForce()
                            }
                        }

                    })
                }
                // A missing script or missing script contents both show the empty view, hide the
                // question list and leave the observer early.
                val telesaleScript = it.telesaleScript?: kotlin.run {
                    requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
                    return@Observer
                }
                val scriptContents = telesaleScript.telesaleScriptContent?: kotlin.run {
                    requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.GONE
                    return@Observer
                }
                requireView().findViewById<View>(R.id.view_empty_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.VISIBLE
                // Fills the current adapter, which may be the one just built from the customer
                // script, with the script's contents, replacing whatever rows it held.
                adapter.replaceAll(scriptContents)

            }
        })

        // firstLoad requests the detail again, and the result comes back through
        // getCampaignDetailSuccess to rebuild the list.
        viewModel.saveTelesaleScriptSuccess.observe(viewLifecycleOwner, Observer {
            toast("Lưu thành công")
            firstLoad()
            hideProgressDialog()

        })

        viewModel.saveTelesaleContainsEmoji.observe(viewLifecycleOwner, Observer {
            hideProgressDialog()
            toast("Câu trả lời không được phép nhập Emoji")

        })

        viewModel.saveTelesaleScriptNoResult.observe(viewLifecycleOwner, Observer {
            hideProgressDialog()
            toast("Bạn chưa nhập thông tin telesale")

        })
    }

    /**
     * Changed only from onKeyboardHeightChanged: true while the reported height is above 150,
     * false otherwise.
     */
    private var isShow = false
    fun isShow() = isShow
    fun setShow(show: Boolean) {
        isShow = show
    }


    // Pads the layout by the keyboard height while the soft keyboard is shown
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Heights of 150 or less count as hidden; for example, 80 resets the bottom padding to 0,
        // while 700 pads the layout by 700.
        if (height > 150) {
            (activity as? BaseActivity)?.let { it.getNavBarHeight(it) }
            requireView().findViewById<LinearLayout>(R.id.linearLayout).setPaddingBottom(height)
            setShow(true)
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout).setPaddingBottom(0)
            setShow(false)
        }
    }

    private fun firstLoad() {

        campaign?.let {

            // Throws if the parsed campaign has no id.
            viewModel.getCampaignDetail(it.id!!)
        }
    }


    private fun setupRecyclerView() {
        // Installs the adapter built with no arguments; the detail observer may later put another
        // one on this same RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).adapter = adapter
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).setHasFixedSize(true)
        // Tapping a row whose type string differs from TYPE_ESSAY forces the keyboard closed.
        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<TelesaleScriptContent> {
            override fun click(layoutPosition: Int, data: TelesaleScriptContent, id: Int) {
                if (data.type != TelesaleAdapter.TYPE_ESSAY.toString()) {
                    this@CampaignDetailTeleSaleFragment.hideKeyboardForce()
                }
            }

        })


    }

    companion object {
        /**
         * The bundle should carry the campaign JSON under the key "json", which onCreate reads.
         */
        fun newInstance(params: Bundle): CampaignDetailTeleSaleFragment {
            val fragment = CampaignDetailTeleSaleFragment()
            fragment.arguments = params
            return fragment
        }
    }
}
