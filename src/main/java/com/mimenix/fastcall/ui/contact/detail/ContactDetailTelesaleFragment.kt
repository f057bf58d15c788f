/*
 * Shows a contact's telesale script as a vertical list of questions, lets the user answer them,
 * and saves the answers through ContactDetailViewModel. The contact starts as JSON from the "json"
 * argument. Each contact-detail result replaces it, may rebuild the adapter from the customer's
 * saved answers, and fills the list with the script's questions. A save click shows a progress
 * dialog, which the error, success, emoji and no-result observers hide again. A successful save
 * reloads the contact detail, so that same observer refreshes the list.
 */
package com.mimenix.fastcall.ui.contact.detail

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
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.TelesaleScriptContent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.hideKeyboardForce

class ContactDetailTelesaleFragment : BaseFragment() {

    private lateinit var viewModel: ContactDetailViewModel

    /**
     * This is a var because the detail observer swaps in a new adapter; the save click reads
     * whichever adapter is current.
     */
    var adapter: TelesaleAdapter = TelesaleAdapter()

    /**
     * Starts as the parsed argument and is then replaced by each fetched contact, so later saves
     * and reloads use the fetched ids.
     */
    var contact: Contact? = null


    /**
     * Only records whether keyboard padding is applied; nothing in this class reads it.
     */
    var isShow : Boolean = false
    companion object {
        fun newInstance(params: Bundle): ContactDetailTelesaleFragment {
            val fragment = ContactDetailTelesaleFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later use goes through a null check, so a missing or unparsable argument leaves
        // the save and reload actions doing nothing.
        contact = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Contact::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_telesale, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // A tap with no contact does nothing. The viewModel is assigned in onActivityCreated,
        // which runs after onViewCreated and before the user can tap.
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
            contact?.let {
                showProgressDialog()
                // Ids are sent as strings, along with the adapter's current data, which holds the
                // answers entered in the list.
                viewModel.saveTelesaleScript(
                    it.id.toString(),
                    it.telesaleScriptId.toString(),
                    adapter.data
                )
                hideKeyboardForce()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                hideProgressDialog()
                resolveError(it)
            }
        })
        viewModel.getContactDetailSuccess.observe(viewLifecycleOwner, Observer {

            if (it != null) {
                // Later saves and reloads now use the fetched contact's id and telesaleScriptId.
                contact = it
                if (contact?.customerTelesaleScript != null) {
                    // A new adapter replaces the one attached in setupRecyclerView, so it must be
                    // attached and given the same listener again.
                    adapter = TelesaleAdapter(contact?.customerTelesaleScript)
                    requireView().findViewById<RecyclerView>(R.id.rvQuestion).adapter = adapter
                    adapter.listener = (object : ClickableAdapter.BaseAdapterAction<TelesaleScriptContent>{
                        override fun click(position: Int, data: TelesaleScriptContent, code: Int) {
                            if (data.type!=TelesaleAdapter.TYPE_ESSAY.toString()) {
                                hideKeyboardForce()
                            }
                        }
                    })
                }

                // The question content comes from the script, not from the customer's answers;
                // with no content, the empty layout is shown instead of the list.
                val telesaleScriptContent = it.telesaleScript?.telesaleScriptContent
                if (telesaleScriptContent != null) {
                    requireView().findViewById<View>(R.id.view_empty_layout).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility =
                        View.VISIBLE
                    // This fills whichever adapter is current, including one just built from the
                    // customer's saved answers.
                    adapter.replaceAll(telesaleScriptContent)
                } else {
                    requireView().findViewById<View>(R.id.view_empty_layout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility =
                        View.GONE
                }
            }
        })
        viewModel.saveTelesaleScriptSuccess.observe(viewLifecycleOwner, Observer {
            toast("Lưu thành công")
            // The reload fires getContactDetailSuccess again, which redraws the list with the
            // saved answers.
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
     * When contact is null, no request is made and the list stays as it is.
     */
    private fun firstLoad() {
        contact?.let {
            viewModel.getContactDetail(it.id)
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).adapter = adapter
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvQuestion).setHasFixedSize(true)
        // The type field is compared with the string form of TYPE_ESSAY. Tapping any non-essay
        // item hides the keyboard; essay items keep it open for typing.
        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<TelesaleScriptContent>{
            override fun click(position: Int, data: TelesaleScriptContent, code: Int) {
                if (data.type!=TelesaleAdapter.TYPE_ESSAY.toString()) {
                    hideKeyboardForce()
                }
            }
        })
    }


    /**
     * For example, a height of 800 pads the bottom by 800 and sets isShow to true. A height of 150
     * or less removes the padding.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Keyboard is considered shown above this height; pad the content so it stays visible
        if (height > 150) {
            if (activity is BaseActivity) {
                (activity as BaseActivity).getNavBarHeight(activity as BaseActivity)
            }

            requireView().findViewById<LinearLayout>(R.id.linearLayout)
                .setPaddingBottom(height)
            isShow = true

        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout)
                .setPaddingBottom(0)
            isShow = false
        }
    }
}
