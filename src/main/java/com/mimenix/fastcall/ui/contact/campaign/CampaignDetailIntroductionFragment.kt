/*
 * Shows a campaign contact's name, phone number and call status, and lets the user dial the
 * number. onCreate parses the Campaign from the "json" argument. onActivityCreated then asks
 * ContactDetailViewModel for that campaign's detail by id, and the observed result fills the views
 * through updateUI. The fragment is registered with EventBus from onCreate to onDestroy. An
 * UpdateCampaignEvent repeats the same request, and its result comes back through the same
 * observer.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.domain.ressponse.CampaignDetail
import com.mimenix.fastcall.event.UpdateCampaignEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel

import kotlinx.android.synthetic.main.fragment_campaign_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CampaignDetailIntroductionFragment : BaseFragment() {

    companion object {
        fun newInstance(bundle: Bundle) =
            CampaignDetailIntroductionFragment().apply {
                arguments = bundle
            }
    }

    private var campaign: Campaign? = null
    private lateinit var viewModel: ContactDetailViewModel
    /**
     * Holds the latest detail delivered by the view model.
     */
    private var campaignDetail : CampaignDetail ? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        campaign = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Campaign::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_campaign_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDataRank(4, false)
        setupDataStatus(3)
        tvPhoneNumber.setOnClickListener {
            // The phone text is set by updateUI, so a tap before any detail arrives finds empty
            // text and does nothing. The length rule is the same one the toolbar call button uses.
            if (tvPhoneNumber.text.trim().isNotEmpty()) {
                if (tvPhoneNumber.text.trim().length > 9) {
                    SDKFastCall.hangUp()
                    SDKFastCall.callTo(tvPhoneNumber.text.trim().toString())
                } else {
                    toast("Số điện thoại phải lớn hơn 10 ký tự")
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)
        // The observer is bound to viewLifecycleOwner, so it stops once the view is destroyed.
        // Null values are skipped.
        viewModel.getCampaignDetailSuccess.observe(viewLifecycleOwner, {
            if (it != null) {
                campaignDetail = it
                updateUI(it)
            }
        })
        campaign?.let {
            // No request is made when campaign is null, and the `!!` throws if the campaign has no
            // id.
            viewModel.getCampaignDetail(it.id!!)
        }
    }

    private fun updateUI(data: CampaignDetail) {
        this.campaignDetail = data
        data.let {
            tvName.text = it.name
            tvPhoneNumber.text = it.phone
            // callStatus values "0", "1" and "2" select the label and a blue, red or green
            // background. Any other value leaves the previous text and background in place.
            when(it.callStatus) {
                "0" -> {
                    tvStatus.text = "Chưa gọi"
                    tvStatus.setBackgroundDrawable(tvStatus.context.resources.getDrawable(R.drawable.bg_blue_corner))
                }
                "1" -> {
                    tvStatus.text = "Đã gọi - Thất bại"
                    tvStatus.setBackgroundDrawable(tvStatus.context.resources.getDrawable(R.drawable.bg_red_corner))
                }
                "2" -> {
                    tvStatus.text = "Đã gọi - Thành công"
                    tvStatus.setBackgroundDrawable(tvStatus.context.resources.getDrawable(R.drawable.bg_green_corner))
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivery on the main thread lets the view model call, and the UI update that follows, run on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateCampaignEvent) {
        // This relies on viewModel having been assigned in onActivityCreated. The refreshed detail
        // reaches the screen through the getCampaignDetailSuccess observer.
        campaign?.let { viewModel.getCampaignDetail(it.id!!) }
    }
}
