/*
 * Shows a contact's notes in a paged list and lets the user add a new note to that contact.
 * onViewCreated sets up the list and the input. onActivityCreated then gets the shared
 * ContactDetailViewModel, observes its results for the note list, adds and errors, and requests
 * the first page. firstLoad and loadMore set reloadData just before each request, which tells the
 * list observer whether to replace or append. A successful add clears the input and reloads the
 * list from the start.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.paris.Paris
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.hideKeyboardForce
import com.mimenix.fastcall.extensions.requestFocusEditText
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import kotlinx.android.synthetic.main.fragment_contact_note.view.*

class ContactDetailNoteFragment : BaseFragment() {

    private lateinit var viewModel: ContactDetailViewModel
    private val adapter = ContactDetailNoteAdapter()
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private var contact: Contact? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the "json" argument is missing, an empty string is used instead. contact is nullable,
        // and each later use goes through ?. or falls back to an id of -1.
        val data = arguments?.getString("json") ?: ""
        contact = Toolbox.gson.fromJson(data, Contact::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        requireView().edtNote.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Switches the button's style on whether the field holds any text, whitespace
            // included. The stricter trimmed check runs only on tap.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    Paris.style(requireView().btnAddNote)
                        .apply(R.style.AppTheme_ActionButtonNoPadding)
                } else {
                    Paris.style(requireView().btnAddNote)
                        .apply(R.style.AppTheme_ActionButtonDisableNoPadding)
                }
            }
        })
        requireView().btnAddNote.setOnClickListener {
            val content = requireView().edtNote.text.toString()
            if (isRequiredFieldsValid(content)) {
                // Without a parsed contact, nothing is sent and no progress dialog appears.
                // Otherwise the dialog stays up until the add-success or error observer hides it.
                contact?.let {
                    showProgressDialog()
                    viewModel.addNoteCustomer(it.id.toString(), "", content)
                    hideKeyboardForce()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            // Any failed request closes the progress dialog before the error is handled, so a
            // failed add does not leave the dialog showing.
            it?.let {
                hideProgressDialog()
                resolveError(it)
            }
        })
        viewModel.getListNoteSuccess.observe(viewLifecycleOwner, Observer {
            // A first-page result replaces the list and shows the empty view when the list has no
            // items. A null first page shows the empty view over the already cleared adapter. A
            // later page is appended.
            if (reloadData) {
                it?.let {
                    if (it.isEmpty()) {
                        requireView().view_empty_layout.visibility = View.VISIBLE
                    } else {
                        requireView().view_empty_layout.visibility = View.GONE
                    }
                    adapter.replaceAll(it)
                } ?: let {
                    requireView().view_empty_layout.visibility = View.VISIBLE
                }
            } else {
                it?.let {
                    adapter.addAll(it)
                }
            }
        })
        viewModel.addNoteCustomerSuccess.observe(viewLifecycleOwner, Observer {
            // Clearing the text fires the TextWatcher, which gives the button its disabled style
            // again. firstLoad then refetches from offset 0.
            requireView().edtNote.setText("")
            firstLoad()
            hideProgressDialog()
        })
        firstLoad()
    }

    // Rejects content that is blank after trimming, such as "   ", or that checkEmoji flags.
    // Either failure shows a toast and moves focus back to the note field.
    private fun isRequiredFieldsValid(content: String): Boolean {
        if (content.trim().isEmpty()) {
            toast("Nội dung không được để trống")
            requestFocusEditText(requireView().edtNote)
            return false
        }
        if (content.checkEmoji()) {
            toast("Nội dung không được phép nhập Emoji")
            requestFocusEditText(requireView().edtNote)
            return false
        }
        return true
    }

    private fun setupRecyclerView() {
        requireView().rvNote.adapter = adapter
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().rvNote.layoutManager = layoutManager
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadMore(page)
            }
        }
        requireView().rvNote.addOnScrollListener(scrollListener)
        requireView().rvNote.setHasFixedSize(true)
        adapter.listener = object : ClickableAdapter.BaseAdapterAction<Note> {
            override fun click(position: Int, data: Note, code: Int) {
            }

        }
    }

    // Clears the adapter and resets the scroll listener together, then asks for Const.PAGE_LIMIT
    // notes starting at offset 0.
    private fun firstLoad() {
        reloadData = true
        adapter.clear()
        scrollListener.resetState()

        var loadMoreRequest = LoadMoreRequest()
        loadMoreRequest.limit = Const.PAGE_LIMIT
        loadMoreRequest.offset = 0
        loadMoreRequest.id = contact?.id ?: -1
        viewModel.getListNote(loadMoreRequest)
    }

    // Request the next page of notes; the observer appends the result to the adapter
    fun loadMore(currentCount: Int) {
        reloadData = false
        var loadMoreRequest = LoadMoreRequest()
        loadMoreRequest.offset = currentCount
        loadMoreRequest.limit = Const.PAGE_LIMIT
        loadMoreRequest.id = contact?.id ?: -1
        viewModel.getListNote(loadMoreRequest)
    }

    companion object {

        /**
         * The params Bundle becomes the fragment's arguments, and onCreate reads the "json" key
         * from it.
         */
        fun newInstance(params: Bundle): ContactDetailNoteFragment {
            val fragment = ContactDetailNoteFragment()
            fragment.arguments = params
            return fragment
        }
    }
}
