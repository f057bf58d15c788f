/*
 * Shows one campaign contact inside a toolbar frame, with the detail content hosted as a child
 * fragment. onCreate parses the "json" argument into a Campaign, and onViewCreated sets up the
 * toolbar from it and then embeds CampaignDetailFragment with the same arguments. The left toolbar
 * button finishes the host activity. The right button ends any current call and then dials the
 * campaign's trimmed phone number.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.os.Bundle
import android.view.View

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActionBarFragment
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.widget.AppToolbar

class CampaignDetailFragmentActionBar : BaseActionBarFragment() {

    /**
     * Stays null when no campaign was parsed, which is why every read in setupToolbars uses safe
     * calls.
     */
    private var campaign : Campaign ? = null
    override fun contentLayoutRes() = R.layout.fragment_single_content

    companion object {
        fun newInstance(params: Bundle): CampaignDetailFragmentActionBar {
            val fragment = CampaignDetailFragmentActionBar()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to an empty string. Parsing happens here so the result
        // exists before onViewCreated builds the toolbar.
        campaign = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Campaign::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbars()
        // The whole argument bundle is passed on, so the child sees the same "json" string.
        childFragmentManager.beginTransaction()
            .replace(R.id.view_main_content, CampaignDetailFragment.newInstance(arguments ?: Bundle()), "ContactDetailFragment")
            .commit()
    }

    private fun setupToolbars() {
        val toolbar = requireView().findViewById<AppToolbar>(R.id.toolbar)
        // The title prefers the name, then the phone, then empty text.
        toolbar.setCustomTitle(campaign?.name ?: campaign?.phone ?: "")
        toolbar.setTitleColor(R.color.colorPrimaryText)
        toolbar.showDivider(false)
        toolbar.setBackgroundToolbarDrawable(R.color.md_white_1000)
        toolbar.showStatusBar(true)
        toolbar.leftButton(R.drawable.ic_longleft)
        toolbar.setLeftButtonClickListener { activity?.finish() }
        toolbar.rightButton(R.drawable.ic_button_call)
        toolbar.setRightButtonClickListener {
            // A blank or null phone does nothing. For example, " 0912345678 " trims to 10
            // characters, passes the length check and is dialled as "0912345678", while a
            // 9-character number shows the toast instead.
            if (campaign?.phone?.trim()?.isNotEmpty() == true) {
                if (campaign?.phone?.trim()?.length ?: 0 > 9) {
                    // Any current call is ended before the new one is placed.
                    SDKFastCall.hangUp()
                    SDKFastCall.callTo(campaign?.phone?.trim().toString())
                } else {
                    toast("Số điện thoại phải lớn hơn 10 ký tự")
                }
            }
        }
    }
}
