/*
 * Shows one contact's detail screen under a toolbar whose title and call button come from a
 * Contact parsed from the "json" argument. The contact is parsed in onCreate, which runs before
 * onViewCreated, so setupToolbars can read it. The detail tabs are then placed in the content
 * container with the same arguments.
 */
package com.mimenix.fastcall.ui.contact.customer

import android.os.Bundle
import android.view.View
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseActionBarFragment
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.widget.AppToolbar

class CustomerDetailFragmentActionBar : BaseActionBarFragment() {
    private var contact: Contact? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "json" argument an empty string is parsed, for which Gson returns null, leaving
        // contact null and the title empty.
        contact = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Contact::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbars()
        childFragmentManager.beginTransaction()
            .replace(R.id.view_main_content, CustomerDetailFragment.newInstance(arguments ?: Bundle()), "ContactDetailFragment")
            .commit()
    }

    private fun setupToolbars() {
        // The title falls back from customerName to name, phone, numberPhone, then an empty
        // string, taking the first non-null value.
        requireView().findViewById<AppToolbar>(R.id.toolbar).setCustomTitle(contact?.customerName ?: contact?.name ?: contact?.phone ?: contact?.numberPhone ?: "")
        requireView().findViewById<AppToolbar>(R.id.toolbar).setTitleColor(R.color.colorPrimaryText)
        requireView().findViewById<AppToolbar>(R.id.toolbar).showDivider(false)
        requireView().findViewById<AppToolbar>(R.id.toolbar).setBackgroundToolbarDrawable(R.color.md_white_1000)
        requireView().findViewById<AppToolbar>(R.id.toolbar).showStatusBar(true)
        requireView().findViewById<AppToolbar>(R.id.toolbar).leftButton(R.drawable.ic_longleft)
        requireView().findViewById<AppToolbar>(R.id.toolbar).setLeftButtonClickListener {
            activity?.finish()
        }
        requireView().findViewById<AppToolbar>(R.id.toolbar).rightButton(R.drawable.ic_button_call)
        requireView().findViewById<AppToolbar>(R.id.toolbar).setRightButtonClickListener {
            // Only a phone that is not empty after trimming acts. One of 10 or more trimmed
            // characters ends any current call before dialing, and a shorter one shows a toast
            // instead.
            if (contact?.phone?.trim()?.isNotEmpty() == true) {
                if (contact?.phone?.trim()!!.length > 9) {
                    SDKFastCall.hangUp()
                    SDKFastCall.callTo(contact?.phone?.trim().toString())
                } else {
                    toast("Số điện thoại phải lớn hơn 10 ký tự")
                }
            }
        }
    }

    override fun contentLayoutRes(): Int = R.layout.fragment_single_content

    companion object {
        fun newInstance(params: Bundle): CustomerDetailFragmentActionBar {
            return CustomerDetailFragmentActionBar().apply {
                arguments = params
            }
        }
    }
}
