/*
 * Shows one agent's details under a custom toolbar. onCreate parses the agent from the "json"
 * argument. onViewCreated sets up the toolbar from that agent and embeds an AgentDetailFragment
 * built from the same argument bundle. The toolbar's right button places a call to the agent's
 * trimmed username, but only if it is present and differs from the current user's SIP name.
 */
package com.mimenix.fastcall.ui.contact.agent

import android.os.Bundle
import android.view.View

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActionBarFragment
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.widget.AppToolbar

class AgentDetailFragmentActionBar : BaseActionBarFragment() {

    /**
     * Set in onCreate, before onViewCreated reads it. Every use goes through safe calls, so a
     * missing agent gives an empty title and a call attempt that stops at the username check.
     */
    private var agent: Agent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key fall back to an empty string instead of null.
        val json = arguments?.getString("json") ?: ""
        agent = Toolbox.gson.fromJson(json, Agent::class.java)
    }

    override fun contentLayoutRes(): Int {
        return R.layout.fragment_single_content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbars()

        // The child gets the whole arguments bundle, so it sees the same "json" entry. Using
        // replace keeps a single detail fragment in the container.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.view_main_content,
                AgentDetailFragment.newInstance(arguments ?: Bundle()),
                "ContactDetailFragment"
            )
            .commit()
    }

    private fun setupToolbars() {
        val toolbar = requireView().findViewById<AppToolbar>(R.id.toolbar)
        // The title prefers the username, then the phone, then an empty string.
        toolbar.setCustomTitle(agent?.username ?: agent?.phone ?: "")
        toolbar.setTitleColor(R.color.colorPrimaryText)
        toolbar.showDivider(false)
        toolbar.setBackgroundToolbarDrawable(R.color.md_white_1000)
        toolbar.showStatusBar(true)
        toolbar.leftButton(R.drawable.ic_longleft)
        toolbar.setLeftButtonClickListener {
            // Back finishes the hosting activity instead of popping this fragment.
            activity?.finish()
        }
        toolbar.rightButton(R.drawable.ic_button_call)
        toolbar.setRightButtonClickListener {
            // A blank or whitespace-only username, or a null agent, shows a toast and places no
            // call.
            if (agent?.username?.trim().isNullOrEmpty()) {
                toast("Không tìm thấy tên người gọi đến")
                return@setRightButtonClickListener
            }
            if (agent?.username == UserDataManager.currentUserSip) {
                toast("Không thể gọi đến chính mình")
                return@setRightButtonClickListener
            }
            // Any ongoing call is hung up before dialing, so the new call takes its place.
            SDKFastCall.hangUp()
            SDKFastCall.callTo(agent?.username?.trim().toString())
        }

    }

    companion object {

        fun newInstance(params: Bundle) : AgentDetailFragmentActionBar {
            val fragment =
                AgentDetailFragmentActionBar()
            fragment.arguments = params
            return fragment
        }

    }
}
