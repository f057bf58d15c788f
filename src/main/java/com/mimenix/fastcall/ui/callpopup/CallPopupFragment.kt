/*
 * Drives a bottom dialog for placing an outgoing call: a digit pad feeds a phone field, the
 * field's text drives a paged contact search, and a second dialog picks which hotline the call
 * goes out from. The flow starts in onActivityCreated, which subscribes to MainViewModel results
 * and asks for the root phone; that reply stores the hotline and requests the hotline list, whose
 * reply fills the picker and the caller label. A click signal from the view model opens the dial
 * dialog, which has to run before the search and paging helpers, because it creates the scroll
 * listener and the text watcher that call them. The chosen hotline id is kept in
 * UserDataManager.currentUserHotline, and the call itself is handed to SDKFastCall after
 * permission and length checks.
 */
package com.mimenix.fastcall.ui.callpopup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.Const
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseErrorSignal
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.ui.main.MainViewModel
import com.mimenix.fastcall.widget.EndlessRecyclerViewScrollListener
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView

/**
 * Relies on its host activity: MainViewModel is obtained in onActivityCreated, and when the host
 * is MainActivity both dialogs resize its bottom navigation on show and on dismiss.
 */
class CallPopupFragment : BaseFragment() {

    /**
     * These point at views inside the current dial dialog; they stay null until dialogCall first
     * runs and are re-pointed each time it builds a new dialog, so observers check them for null
     * before use.
     */
    private var tvCallOutNumber: VectorSupportTextView? = null
    private var rcvSuggestCustomer: RecyclerView? = null
    /**
     * Written by the digit pad, backspace, contact suggestions and delayed view-model results;
     * every change to its text also restarts the contact search.
     */
    var edtPhoneNumber: VectorSupportEditText? = null
    /**
     * Set in onActivityCreated; every observer and dialog callback that touches it depends on that
     * having run first.
     */
    lateinit var mainViewModel: MainViewModel

    companion object {
        /**
         * Stores the caller's bundle as the fragment arguments, which the fragment manager keeps
         * when it recreates the fragment.
         */
        fun newInstance(params: Bundle): CallPopupFragment {
            val fragment = CallPopupFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the outer layout is inflated here; the dial pad lives in a separate dialog layout
        // built by dialogCall.
        return inflater.inflate(R.layout.fragment_call, container, false)
    }

    /**
     * Empty-result view of the hotline picker; it is set only when showDialogCallOut builds that
     * dialog, so before then the hotline observer skips toggling it.
     */
    private var viewEmptyResultNotice: View? = null
    /**
     * Position delivered with the latest open-call signal, handed back through
     * onClickReturnPositionLater when the dial dialog closes.
     */
    private var positionOld = 0
    /**
     * Hotline from the root-phone reply; once set, it takes priority over the stored selection
     * whenever the caller label is filled.
     */
    private var hotline: Hotline? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every observer below uses this fragment as lifecycle owner, and the final step asks for
        // the root phone, which starts the chain root phone, then hotline list.
        mainViewModel = obtainViewModel(MainViewModel::class.java, true)
        mainViewModel.errorSignal.observe(this, object : Observer<BaseErrorSignal> {
            override fun onChanged(error: BaseErrorSignal?) {
                // Any error ends the wait begun by showProgressDialog, for example a failed
                // saveHotLine.
                hideProgressDialog()
            }
        })
        mainViewModel.onClickCallFragmentSuccess.observe(this, object : Observer<Int> {
            override fun onChanged(position: Int) {
                positionOld = position
                Log.e("123123123 onClickCall", "" + positionOld)
                // The root phone is refreshed on every open request, so the label and hotline list
                // reload behind the dialog; dialogCall itself ignores the request while its dialog
                // is already showing.
                mainViewModel.getRootPhone()
                // Takes its context from the fragment's root layout, so the fragment view must
                // exist; requireView throws otherwise.
                dialogCall(requireView().findViewById<ConstraintLayout>(R.id.constraintFragmentCall).context)
            }
        })
        mainViewModel.getHotlineSuccess.observe(this, object : Observer<List<Hotline>> {
            override fun onChanged(hotlines: List<Hotline>?) {
                // A null reply only shows the empty notice; a non-null list, even an empty one, is
                // pushed to the picker adapter at the end.
                if (hotlines != null) {
                    if (viewEmptyResultNotice != null) {

                        if (hotlines.isEmpty())
                            viewEmptyResultNotice!!.visibility = View.VISIBLE
                        else viewEmptyResultNotice!!.visibility = View.GONE
                    }
                    // The unfiltered list is kept from the first reply that has items; later
                    // replies do not replace it, though the picker adapter shows each new list
                    // until the picker is dismissed and restores this one.
                    if (listHotlineDefault.isEmpty())
                        listHotlineDefault = hotlines
                    if (this@CallPopupFragment.hotline != null) {
                        if (tvCallOutNumber != null)
                            tvCallOutNumber!!.setText(this@CallPopupFragment.hotline?.hotLine + " (" + this@CallPopupFragment.hotline?.partnerName + ")")
                    } else {
                        // Without a root hotline, the stored selection decides the label. Example:
                        // ids 5 and 7 with stored "7" labels hotline 7; with stored "9" the loop
                        // reaches index 1 unmatched, so the selection is reset to "5" and hotline
                        // 5 is shown.
                        if (hotlines.isNotEmpty()) {
                            if (UserDataManager.currentUserHotline != "") {
                                loop@ for (i in hotlines.indices) {
                                    if (hotlines[i].hotLineId.toString() == UserDataManager.currentUserHotline) {

                                        if (tvCallOutNumber != null)
                                            tvCallOutNumber!!.setText(hotlines[i].hotLine + " (" + hotlines[i].partnerName + ")")


                                        break@loop
                                    } else if (i == hotlines.size - 1) {
                                        UserDataManager.currentUserHotline =
                                            hotlines[0].hotLineId.toString()
                                        if (tvCallOutNumber != null)
                                            tvCallOutNumber!!.setText(hotlines[0].hotLine + " (" + hotlines[0].partnerName + ")")

                                    }
                                }
                            } else {
                                // With no stored selection, the first hotline becomes the
                                // selection, but the label is left untouched on this path.
                                UserDataManager.currentUserHotline =
                                    hotlines[0].hotLineId.toString()

                            }
                        }
                    }

                    adapter.replaceAll(hotlines)
                } else {
                    viewEmptyResultNotice?.visibility = View.VISIBLE
                }
            }
        })
        mainViewModel.getRootPhoneSuccess.observe(this, object : Observer<Hotline> {
            override fun onChanged(rootHotline: Hotline?) {
                if (rootHotline != null) {
                    // The root reply overwrites the stored selection, and the label shows empty
                    // text when the hotline number is null or empty.
                    hotline = rootHotline
                    UserDataManager.currentUserHotline = rootHotline.hotLineId.toString()
                    if (tvCallOutNumber != null)
                        tvCallOutNumber!!.setText(if (hotline?.hotLine?.isNotEmpty() == true) hotline?.hotLine + " (" + hotline?.partnerName + ")" else "")

                }
                // Requested whether or not a root hotline came back, so the hotline list always
                // follows this reply.
                mainViewModel.getHotLine("")
            }
        })
        mainViewModel.saveHotLineSuccess.observe(this, object : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                // Closes the progress dialog opened when a hotline was picked in
                // showDialogCallOut.
                hideProgressDialog()
            }
        })


        mainViewModel.onResultPhoneNumber.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // The field is set after a 500 ms delay; a null result clears it, and if
                // dialogCall has not run yet the text is dropped.
                Handler().postDelayed({
                    if ( edtPhoneNumber != null)  edtPhoneNumber!!.setText(t?:"")
                }, 500)
            }
        })

        mainViewModel.dataReturned.observe(this, object : Observer<List<Contact>> {
            override fun onChanged(contacts: List<Contact>?) {
                // reloadData is set by firstLoad and cleared by loadMore, so a reply replaces the
                // list for a new query and extends it for a later page.
                if (reloadData) {
                    if (contacts != null) {
                        suggestCustomerAdapter!!.replaceAll(contacts)
                    }
                } else {
                    if (contacts != null) {
                        // A page is appended only if none of its ids are already shown, so an
                        // overlapping page is dropped whole. Example: shown ids 1,2,3 and reply
                        // ids 3,4 add nothing; reply ids 4,5 are appended.
                        var isNewPage = true
                        loop@ for (i in suggestCustomerAdapter.data) {
                            for (j in contacts) {
                                if (i.id == j.id) {
                                    isNewPage = false
                                    break@loop
                                }
                            }

                        }
                        if (isNewPage)
                            suggestCustomerAdapter!!.addAll(contacts)
                    }
                }
                // Layout params are rebuilt on every reply; the 16 is a top margin in pixels.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                params.setMargins(0, 16, 0, 0)
                // With no suggestions, the list is hidden and view11 is shown in its place.
                if (suggestCustomerAdapter.data.size == 0) {
                    rcvSuggestCustomer?.visibility = View.GONE
                    requireView().findViewById<View>(R.id.view11)
                        ?.visibility = View.VISIBLE
                } else {
                    rcvSuggestCustomer?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.view11)
                        ?.visibility = View.GONE
                    // Up to three suggestions keep wrap-content height; more get a fixed height of
                    // 260 pixels, so the list scrolls instead of growing the dialog.
                    if (suggestCustomerAdapter!!.data.size <= 3) {
                        rcvSuggestCustomer?.layoutParams = params

                    } else {
                        rcvSuggestCustomer?.layoutParams = params
                        rcvSuggestCustomer?.layoutParams?.height = 260
                    }
                }
            }
        })
        mainViewModel.getRootPhone()

    }

    /**
     * Auto dismiss and outside taps are turned off, so only the close button or a dismiss call
     * ends this dialog.
     */
    private fun dialogCall(context: Context) {
        // A second request while the dialog is visible returns here, so a visible dialog is never
        // rebuilt.
        if (dialog != null && dialog!!.isShowing) return
        dialog =
            MaterialDialog.Builder(context).customView(R.layout.dialog_call, false)
                .autoDismiss(false).canceledOnTouchOutside(false).build()
        dialog?.view?.findViewById<View>(R.id.ivClose)
            ?.let { it?.setOnClickListener { dialog?.dismiss() } }
        // Each digit card appends its digit to the field; edtPhoneNumber is read at tap time, by
        // which point it has been assigned further down.
        dialog?.view?.findViewById<View>(R.id.cardNumber1)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "1") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber2)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "2") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber3)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "3") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber4)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "4") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber5)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "5") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber6)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "6") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber7)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "7") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber8)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "8") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber9)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "9") } }
        dialog?.view?.findViewById<View>(R.id.cardNumber0)
            ?.let { it?.setOnClickListener { setPhoneNumber(edtPhoneNumber!!, "0") } }
        dialog?.view?.findViewById<View>(R.id.cardBackSpace)
            ?.let {
                it?.setOnClickListener {
                    // Removes the last character, so "0912" becomes "091"; a one-character field
                    // is cleared and an empty one is left alone.
                    if (edtPhoneNumber!!.text.toString().length > 0)
                        if (edtPhoneNumber!!.text.toString().length == 1)
                            edtPhoneNumber?.setText("")
                        else {
                            edtPhoneNumber?.setText(
                                edtPhoneNumber?.text.toString().subSequence(
                                    0,
                                    edtPhoneNumber?.text.toString().length - 1
                                ).toString()
                            )
                        }


                }
                // A long press clears the whole number.
                it?.setOnLongClickListener {
                    edtPhoneNumber?.setText("")
                    true
                }
            }
        // The icon forwards its taps and long presses to the backspace card, so both act the same
        // way.
        dialog?.view?.findViewById<View>(R.id.ivBackSpace)?.let {
            val cardBackSpace = dialog?.view?.findViewById<View>(R.id.cardBackSpace)
            it?.setOnClickListener {
                cardBackSpace?.performClick()
            }
        }

        dialog?.view?.findViewById<View>(R.id.ivBackSpace)?.let {
            val cardBackSpace = dialog?.view?.findViewById<View>(R.id.cardBackSpace)
            it?.setOnLongClickListener {
                cardBackSpace?.performLongClick() == true
            }
        }
        dialog?.view?.findViewById<View>(R.id.btnCall)?.setOnClickListener {

            // From Android 6.0, if either phone state or audio is missing, phone state is
            // requested first with code 3, and onRequestPermissionsResult asks for audio once that
            // is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//Only for android 6.0 and up
            {
                if (!hasAudioPermission(it.context) || !hasPhonePermission(it.context)) {
                    requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 3)
                } else {
                    // Spaces are removed before validation, so "091 234 5678" is checked and
                    // dialled as "0912345678".
                    val number =
                        edtPhoneNumber?.text.toString().trim().replace(" ", "")
                    if (isRequiredFieldsValid(number)) {
                        Toolbox.currentCallNumber = number
                        SDKFastCall.callTo(number)
                    }
                }
            } else {
                // Below 6.0 there is no runtime permission step, so the number goes straight to
                // validation.
                val number =
                    edtPhoneNumber?.text.toString().trim().replace(" ", "")
                if (isRequiredFieldsValid(number)) {
                    Toolbox.currentCallNumber = number
                    SDKFastCall.callTo(number)
                }
            }
        }

        // These casts throw if the dialog layout lacks the views; they must run before any
        // observer or listener reads the fields.
        rcvSuggestCustomer =
            dialog?.view?.findViewById<View>(R.id.rcvSuggestCustomer) as RecyclerView
        tvCallOutNumber =
            dialog?.view?.findViewById<View>(R.id.tvCallOutNumber) as VectorSupportTextView
        edtPhoneNumber =
            dialog?.view?.findViewById<View>(R.id.edtPhoneNumber) as VectorSupportEditText
        var mLayoutManager: LinearLayoutManager
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The same adapter instance is reused by each new dialog, so earlier suggestions still
        // show when the dialog reopens.
        rcvSuggestCustomer?.adapter = suggestCustomerAdapter
        rcvSuggestCustomer?.layoutManager = mLayoutManager

        // Created here, before the text watcher below can call firstLoad, which resets it.
        scrollListener =
            object : EndlessRecyclerViewScrollListener(mLayoutManager) {

                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // The page number reported by the listener is passed to loadMore, where it
                    // becomes the request offset.
                    loadMore(page)
                }
            }
        rcvSuggestCustomer?.addOnScrollListener(scrollListener)
        // Tapping a suggestion writes its phone into the field, which restarts the search with
        // that phone as the key.
        suggestCustomerAdapter?.listener = object : ClickableAdapter.BaseAdapterAction<Contact> {
            override fun click(position: Int, data: Contact, code: Int) {
                edtPhoneNumber?.setText(data.phone)
            }
        }
        edtPhoneNumber?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // Each keystroke, pad tap or setText call restarts the search from offset 0.
                searchKey = s.toString()
                firstLoad()

            }
        })

        // On close, the host's bottom navigation is restored and the stored position is sent back
        // to the view model.
        dialog?.setOnDismissListener {
            if(activity is MainActivity)
            {
                (activity as MainActivity).hideHeightBottomNavigation()
            }
            mainViewModel.onClickReturnPositionLater(positionOld)
        }


        // Shown as a full-width sheet at the bottom with a transparent window, so only the custom
        // layout's own shape is visible.
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialog
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT))
        dialog?.setOnShowListener {
            if (activity is MainActivity) {
                (activity as MainActivity).showHeightBottomNavigation()
            }
        }
        dialog?.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.show()

        // Wired after show; tapping the caller row opens the hotline picker, which writes the
        // choice back into this dialog's label.
        dialog?.view?.findViewById<View>(R.id.constraintChosePhoneOut)
            ?.let {
                it?.setOnClickListener { view ->
                    tvCallOutNumber?.let { textView ->
                        showDialogCallOut(
                            textView,
                            view.context
                        )
                    }
                }
            }

        // Fills the label from state already loaded: the root hotline first, else the stored
        // selection in the cached list, else the first hotline. Unlike the observer, this path
        // never rewrites the stored selection.
        if (hotline != null) {
            tvCallOutNumber?.setText(hotline?.hotLine + " (" + hotline?.partnerName + ")")
        } else {
            if (listHotlineDefault!!.isNotEmpty()) {
                if (UserDataManager.currentUserHotline != "") {
                    loop@ for (i in listHotlineDefault!!.indices) {
                        if (listHotlineDefault!![i].hotLineId.toString() == UserDataManager.currentUserHotline) {
                            tvCallOutNumber?.setText(listHotlineDefault!![i].hotLine + " (" + listHotlineDefault!![i].partnerName + ")")
                            break@loop
                        } else if (i == listHotlineDefault!!.size - 1) {
                            tvCallOutNumber?.setText(listHotlineDefault!![0].hotLine + " (" + listHotlineDefault!![0].partnerName + ")")
                        }
                    }
                } else {
                    tvCallOutNumber?.setText(listHotlineDefault!![0].hotLine + " (" + listHotlineDefault!![0].partnerName + ")")
                }
            }
        }


    }

    /**
     * Owned by the fragment, so it outlives each dial dialog and is cleared only by firstLoad.
     */
    private var suggestCustomerAdapter: SuggestCustomerAdapter =
        SuggestCustomerAdapter()
    /**
     * Current search text from the phone field, read by both firstLoad and loadMore.
     */
    private var searchKey = ""
    /**
     * Initialized only in dialogCall; firstLoad would throw before then, but it is only reached
     * through the watcher added there.
     */
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Starts a fresh search: clears suggestions, resets paging and sets reloadData so the reply
     * replaces the list. An empty key sends no request and shows view11 instead.
     */
    private fun firstLoad() {
        reloadData = true
        suggestCustomerAdapter?.clear()
        scrollListener.resetState()
        val request = LoadMoreRequest()
        request.limit = Const.PAGE_LIMIT
        request.offset = 0
        request.searchKey = searchKey
        if (searchKey.length > 0) {
            mainViewModel.loadContact(request)
        } else {
            rcvSuggestCustomer?.visibility = View.GONE
            view?.findViewById<View>(R.id.view11)?.visibility = View.VISIBLE
        }
    }

    /**
     * Requests another page with the same key; reloadData false makes the reply go through the
     * duplicate check and append.
     */
    fun loadMore(currentCount: Int) {
        reloadData = false
        val request = LoadMoreRequest()
        request.offset = currentCount
        request.limit = Const.PAGE_LIMIT
        request.searchKey = searchKey
        if (searchKey.length > 0) {
            mainViewModel.loadContact(request)
        } else {
            rcvSuggestCustomer?.visibility = View.GONE
            view?.findViewById<View>(R.id.view11)?.visibility = View.VISIBLE
        }
    }


    /**
     * Appends the digit to the end of the current text, whatever the cursor position.
     */
    private fun setPhoneNumber(editText: VectorSupportEditText, number: String) {
        editText?.setText(editText?.text.toString() + number)
    }

    /**
     * Hotline picker dialog, rebuilt each time it opens and closed in onDestroyView.
     */
    private var dialogCallOut: MaterialDialog? = null

    /**
     * Shared by the hotline observer and the picker's search, so a new hotline list can replace
     * the shown items while the picker is open.
     */
    private val adapter: CallOutNumberAdapter =
        CallOutNumberAdapter()
    private var callOutNumber = ""
    /**
     * Unfiltered hotlines that the picker searches and restores on dismiss; empty until the first
     * hotline reply with items.
     */
    private var listHotlineDefault: List<Hotline> = mutableListOf()

    private fun showDialogCallOut(
        tvCallOutNumber: VectorSupportTextView,
        context: Context
    ) {
        // Ignored while the picker is open. Unlike the dial dialog, this one closes on outside
        // taps and on item picks.
        if (dialogCallOut != null && dialogCallOut!!.isShowing) return
        dialogCallOut =
            MaterialDialog.Builder(context)
                .customView(R.layout.dialog_list_search, false).autoDismiss(true)
                .canceledOnTouchOutside(true).build()

        // Dismissal undoes any search filter, so the next opening shows the full list.
        dialogCallOut?.setOnDismissListener {
            adapter.replaceAll(listHotlineDefault)
            if(activity is MainActivity)
            {
                (activity as MainActivity).hideHeightBottomNavigation()
            }
        }

        dialogCallOut?.view?.findViewById<VectorSupportTextView>(R.id.txtTitle)
            ?.setText("Sử dụng số")
        dialogCallOut?.view?.findViewById<VectorSupportEditText>(R.id.edtSetting)
            ?.addTextChangedListener(object : TextWatcher {
                // Filters the cached list, not the adapter: a hotline matches if its number
                // contains the text as typed or its partner name contains it ignoring case; a
                // hotline with a null number never matches.
                override fun afterTextChanged(s: Editable?) {
                    val listSearchHotline = mutableListOf<Hotline>()
                    for (i in listHotlineDefault) {
                        if (i.hotLine != null && ((i.hotLine?.contains(s.toString()) == true) || (i.partnerName?.toLowerCase()
                                ?.contains(s.toString().toLowerCase()) == true))
                        ) {
                            listSearchHotline.add(i)
                        }
                    }
                    adapter?.replaceAll(listSearchHotline)

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        // Kept in the field so the hotline observer toggles this same view while the picker
        // exists.
        viewEmptyResultNotice =
            dialogCallOut?.view?.findViewById<View>(R.id.viewEmptyResultNotice)
        dialogCallOut?.view?.findViewById<View>(R.id.ivClose)?.setOnClickListener { dialogCallOut?.dismiss() }
        val callOutNumberRecycleView =
            dialogCallOut?.view?.findViewById<RecyclerView>(R.id.rvItem)
        if (callOutNumberRecycleView != null) {
            callOutNumberRecycleView.adapter = adapter
            // The notice reflects what the adapter holds when the picker opens; later hotline
            // replies update it through the observer.
            if (adapter.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
            val linearLayoutManager =
                LinearLayoutManager(callOutNumberRecycleView.context)
            callOutNumberRecycleView.layoutManager =
                linearLayoutManager
            callOutNumberRecycleView.setHasFixedSize(true)
            // The choice is stored locally and on the label at once. The progress dialog is closed
            // by saveHotLineSuccess or errorSignal.
            adapter.listener = object : ClickableAdapter.BaseAdapterAction<Hotline> {
                override fun click(position: Int, data: Hotline, code: Int) {
                    showProgressDialog()
                    mainViewModel.saveHotLine(data)
                    UserDataManager.currentUserHotline = data.hotLineId.toString()

                    tvCallOutNumber.setText((data.hotLine ?: "") + " (" + data.partnerName + ")")
                    dialogCallOut?.dismiss()
                }
            }
        }

        dialogCallOut?.window?.attributes?.windowAnimations = R.style.BottomDialog
        dialogCallOut?.window?.setGravity(Gravity.BOTTOM)
        dialogCallOut?.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT))
        dialogCallOut?.setOnShowListener {
            if (activity is MainActivity) {
                (activity as MainActivity).showHeightBottomNavigation()
            }
        }
        dialogCallOut?.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogCallOut?.show()


    }


    /**
     * Each check compares against PERMISSION_GRANTED, so any other result counts as missing.
     */
    private fun hasAudioPermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasPhonePermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Code 2 answers the audio request and code 3 the phone state request; a denial, or an empty
     * result from a cancelled request, offers a dialog leading to the app's settings page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            2 -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val activity = activity
                activity?.let {

                    // The positive button opens this app's details page in system settings,
                    // addressed by its package name.
                    MaterialDialog.Builder(it)

                        .content("Hãy cấp quyền cho ứng dụng sử dụng Audio")

                        .positiveText("Đi tới cài đặt")

                        .onPositive { dialog, which ->

                            val intent =
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts(
                                        "package",
                                        this@CallPopupFragment.activity?.getPackageName(),
                                        null
                                    )
                                )

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            startActivity(intent)

                            dialog.dismiss()

                        }

                        .negativeText("Huỷ")

                        .show()

                }
            }
            3 -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val activity = activity
                activity?.let {

                    MaterialDialog.Builder(it)

                        .content("Hãy cấp quyền cho ứng dụng sử dụng Phone")

                        .positiveText("Đi tới cài đặt")

                        .onPositive { dialog, which ->

                            val intent =
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts(
                                        "package",
                                        this@CallPopupFragment.activity?.getPackageName(),
                                        null
                                    )
                                )

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            startActivity(intent)

                            dialog.dismiss()

                        }

                        .negativeText("Huỷ")

                        .show()

                }
            } else {

                // Phone state was granted, so the chain moves on to the audio request, whose
                // answer comes back here with code 2.
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 2)

            }
        }
    }

    /**
     * Rejects an empty number and one shorter than 10 characters, each with a toast; "091234567"
     * has 9 characters and fails, "0912345678" has 10 and passes.
     */
    private fun isRequiredFieldsValid(phoneNumber: String): Boolean {
        if (phoneNumber.trim().isEmpty()) {
            toast("Vui lòng nhập số khách hàng")
            return false
        } else if (phoneNumber.length < 10) {
            toast("Số điện thoại phải lớn hơn 10 ký tự")
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 1 and OK fills the field from the "phone" extra after 500 ms;
        // missing extras clear the field.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Handler().postDelayed({
                if(edtPhoneNumber !=null) edtPhoneNumber?.setText(data?.extras?.getString("phone") ?:"")
            }, 500)
        }
    }

    /**
     * Dial dialog, replaced on each build; its showing state is what lets dialogCall skip a second
     * build.
     */
    private var dialog: MaterialDialog? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Both dialogs hold the activity's context, so they close with the view.
        dialog?.dismiss()
        dialogCallOut?.dismiss()
    }
}
