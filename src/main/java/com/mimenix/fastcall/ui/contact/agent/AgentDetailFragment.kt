/*
 * Shows one agent's details from a JSON string passed in the arguments under the key json, and
 * lets a tap on the phone number start a call. newInstance must be given that bundle.
 * onViewCreated parses it with Toolbox.gson into an Agent, writes name, phone, email and role into
 * the layout, and attaches the call handler. The handler checks the shown name, refuses to call
 * the current user's own SIP account, and otherwise calls SDKFastCall.hangUp and then callTo.
 */
package com.mimenix.fastcall.ui.contact.agent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.widget.VectorSupportTextView

class AgentDetailFragment : BaseFragment() {

    companion object {
        /**
         * The bundle built by the caller is stored as the fragment's arguments for onViewCreated
         * to read.
         */
        fun newInstance(params: Bundle): AgentDetailFragment {
            val fragment = AgentDetailFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_agent_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val agent = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Agent::class.java)
        // Only username falls back to an empty string; phone, email and accType are assigned as
        // parsed.
        this.view!!.findViewById<VectorSupportTextView>(R.id.tvName).text = agent.username ?: ""
        this.view!!.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text = agent.phone
        this.view!!.findViewById<VectorSupportTextView>(R.id.tvEmail).text = agent.email
        this.view!!.findViewById<VectorSupportTextView>(R.id.tvRole).text = agent.accType

        this.view!!.findViewById<VectorSupportTextView>(R.id.tvPhoneNumber)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    val tvName =
                        this@AgentDetailFragment.view!!.findViewById<VectorSupportTextView>(R.id.tvName)

                    // The call target is the trimmed text of tvName, which holds the agent's
                    // username, not the phone number that was tapped. A blank name shows a toast
                    // instead.
                    if (tvName.text.trim().isNotEmpty()) {
                        // Calling one's own account is not allowed
                        if (agent?.username == UserDataManager.currentUserSip) {
                            toast("Không thể gọi đến chính mình")
                        } else {
                            SDKFastCall.hangUp()
                            SDKFastCall.callTo(
                                this@AgentDetailFragment.view!!.findViewById<VectorSupportTextView>(R.id.tvName).text.trim().toString())
                        }
                    } else {
                        toast("Không tìm thấy tên người gọi đến")
                    }
                }
            })
    }

}
