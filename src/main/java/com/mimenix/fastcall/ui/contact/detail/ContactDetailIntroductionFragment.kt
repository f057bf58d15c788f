/*
 * Shows a contact's details, lets the user call its number, and edits the contact through a
 * bottom-sheet form. The contact comes in as JSON in the arguments, and is then reloaded by id
 * through ContactDetailViewModel; each detail result is drawn by updateUI. The edit form opens
 * three searchable picker dialogs for manager, enterprise and services. They share one view model
 * and reusable adapters, and each search sends a query whose LiveData result refills the matching
 * adapter. The picks are held in fragment fields (administrationId, enterprisesId,
 * listServicesCheck, rankId, statusId) until Save sends them to saveContact. A save result
 * triggers a fresh detail load.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.event.UpdateContactEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.asDate
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.checkRegexLettersNumberOnly
import com.mimenix.fastcall.extensions.requestFocusEditText
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.contact.ContactAdapter
import com.mimenix.fastcall.ui.contact.EnterpriseAdapter
import com.mimenix.fastcall.ui.contact.ServicesAdapter
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView
import org.greenrobot.eventbus.EventBus

/**
 * Needs a Bundle with a "json" string, through newInstance. The view model must be assigned in
 * onActivityCreated before any observer fires or any dialog saves or searches.
 */
class ContactDetailIntroductionFragment : BaseFragment() {

    companion object {
        /**
         * The "json" key in params is read back in onCreate and parsed as a Contact.
         */
        fun newInstance(params: Bundle) = ContactDetailIntroductionFragment().apply {
            arguments = params
        }
    }

    /**
     * The contact being shown and edited. It starts as the parsed argument and is replaced by
     * every non-null detail result, so the edit form is seeded from the latest server copy.
     */
    private var contact: Contact? = null
    lateinit var viewModel: ContactDetailViewModel
    /**
     * One notice shared by all three picker dialogs. Each dialog reassigns it when it opens, so
     * the list observers toggle the notice of whichever picker was opened last.
     */
    private var viewEmptyResultNotice: View? = null
    /**
     * Manager account id sent on save. It is seeded from contact.parentId when the edit form opens
     * and replaced by a manager pick.
     */
    var administrationId = ""
    /**
     * Enterprise id sent on save. It is seeded when the edit form opens and replaced by an
     * enterprise pick.
     */
    var enterprisesId = ""
    var adapterContact = ContactAdapter()
    /**
     * Unfiltered staff list, captured from the first non-empty dataAccountChild result. It is put
     * back into adapterContact after a pick or dismiss, so a search filter does not carry over.
     */
    var listStaffDefault = listOf<Contact>()

    private var dialogEnterprise: MaterialDialog? = null
    private var dialogCreateContact: MaterialDialog? = null
    private val adapterEnterprise = EnterpriseAdapter()
    private val adapterServices = ServicesAdapter()

    /**
     * Unfiltered enterprise and service lists, captured the same way as listStaffDefault from
     * their first non-empty results.
     */
    private var listEnterprisesDefault = listOf<Enterprises>()
    private var listServicesDefault = listOf<Services>()
    private var dialogServices: MaterialDialog? = null
    private var dialogManager: MaterialDialog? = null
    /**
     * Selection state for the services picker. It holds the default service objects themselves,
     * not copies, so setting isCheck here also changes listServicesDefault.
     */
    var listServicesCheck = mutableListOf<Services>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "json" argument, an empty string is handed to Gson.
        contact = Toolbox.gson.fromJson<Contact>(
            arguments?.getString("json") ?: "",
            Contact::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap on Edit builds and shows the edit form, unless one is already showing.
        requireView().findViewById<AppCompatButton>(R.id.btnEdit).setOnClickListener {
            dialogCreateContact(it.context)
        }
        setupDataRank(4, false)
        setupDataStatus(3)

        // Tapping the number dials it through SDKFastCall. A blank number is ignored.
        requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).setOnClickListener {
            if (requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text.trim().isNotEmpty()
            ) {
                // The trimmed number needs at least 10 characters: "0912345678" (10) is dialled,
                // while "12345" only shows a toast.
                if (requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text.trim().length > 9){
                    // hangUp is called before callTo on every dial.
                    SDKFastCall.hangUp()
                    SDKFastCall.callTo(requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text.trim().toString())
                }else {
                    toast("Số điện thoại phải lớn hơn 10 ký tự")
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers below use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again if the view is recreated.
        viewModel =
            obtainViewModel(ContactDetailViewModel::class.java, true)

        // Each detail result replaces contact and redraws the screen. This includes the reload
        // that follows a save.
        viewModel.getContactDetailSuccess.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                contact = it
                updateUI(it)
            }
        })
        // Staff search results. A non-null list refills adapterContact and shows the empty notice
        // only when the list has no items.
        viewModel.dataAccountChild.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (viewEmptyResultNotice != null) {
                    if (it.isEmpty()) viewEmptyResultNotice!!.visibility =
                        View.VISIBLE else viewEmptyResultNotice!!.visibility = View.GONE
                }
                // Only the first non-empty result is kept as the default. Later filtered results
                // never overwrite it, because a filtered list is non-empty only after the default
                // is set.
                if (listStaffDefault.isEmpty()) listStaffDefault = it
                adapterContact.replaceAll(it)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })
        // Enterprise search results, handled the same way as the staff results.
        viewModel.dataEnterprise.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (viewEmptyResultNotice != null) {
                    if (it.isEmpty()) viewEmptyResultNotice!!.visibility =
                        View.VISIBLE else viewEmptyResultNotice!!.visibility = View.GONE
                }
                if (listEnterprisesDefault.isEmpty()) listEnterprisesDefault = it
                adapterEnterprise.replaceAll(it)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })
        // Runs once per save result: it shows a toast, sets activity result code 1, reloads the
        // detail by the saved contact's id, and posts UpdateContactEvent on the default EventBus.
        viewModel.saveContactSuccess.observe(viewLifecycleOwner, Observer {
            toast("Cập nhật thành công")
            activity?.setResult(1)
            viewModel.getContactDetail(it.id)
            EventBus.getDefault().post(UpdateContactEvent())
        })

        // Loads the latest copy by id. The screen is filled only when getContactDetailSuccess
        // delivers.
        if (contact != null) {
            contact?.let { viewModel.getContactDetail(it.id) }
        } else {
            if (contact != null) {
                updateUI(contact!!)
            }
        }
        // Service search results. The default list is captured first; then each result row whose
        // id matches a checked entry in listServicesCheck is marked checked before the adapter is
        // refilled.
        viewModel.dataServices.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (viewEmptyResultNotice != null) {
                    if (it.isEmpty()) viewEmptyResultNotice!!.visibility =
                        View.VISIBLE else viewEmptyResultNotice!!.visibility = View.GONE
                }
                if (listServicesDefault.isEmpty()) listServicesDefault = it
                // Keep the services already selected checked in the new result list
                for (i in it) {
                    for (j in listServicesCheck) {
                        // Example: if id 5 is checked in listServicesCheck and a search returns
                        // ids 4 and 5, only row 5 comes back checked.
                        if (j.isCheck) {
                            if (i.id == j.id) {
                                i.isCheck = true
                            }
                        }
                    }
                }
                adapterServices.replaceAll(it)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })

        // Empty queries load the full lists. Their first non-empty results become the defaults the
        // pickers reset to.
        viewModel.getAccountChild("")
        viewModel.getEnterprise("")
        viewModel.getServices("")
    }

    /**
     * Fills the detail views from data and syncs rankId with its rank. A null customerName shows
     * as an empty name.
     */
    private fun updateUI(data: Contact) {
        contact = data
        requireView().findViewById<VectorSupportTextView>(R.id.tvName).text = data.customerName ?: ""
        requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text = data.phone
        requireView().findViewById<VectorSupportTextView>(R.id.tvCompanyName).text =
            data.enterprisesName
        requireView().findViewById<VectorSupportTextView>(R.id.tvDateTime).text =
            data.createdTime.asDate()
        // Status codes map to a label and a background: "0" new, "1" in progress, "2" closed. Any
        // other non-empty code, null, or empty status clears the label and leaves the background
        // as it was.
        if (data.status != null && data.status!!.isNotEmpty()) {
            when (data.status) {
                "0" -> {
                    requireView().findViewById<VectorSupportTextView>(R.id.tvStatus).apply {
                        text = "Mới"
                        background = this@ContactDetailIntroductionFragment.resources.getDrawable(R.drawable.bg_tickets_status_new)
                    }
                }
                "1" -> {
                    requireView().findViewById<VectorSupportTextView>(R.id.tvStatus).apply {
                        text = "Đang xử lý"
                        background = this@ContactDetailIntroductionFragment.resources.getDrawable(R.drawable.bg_tickets_status_progress)
                    }
                }
                "2" -> {
                    requireView().findViewById<VectorSupportTextView>(R.id.tvStatus).apply {
                        text = "Đóng"
                        background = this@ContactDetailIntroductionFragment.resources.getDrawable(R.drawable.bg_tickets_status_done)
                    }
                }
                else -> {
                    requireView().findViewById<VectorSupportTextView>(R.id.tvStatus).apply {
                        text = ""
                    }
                }
            }
        } else {
            requireView().findViewById<VectorSupportTextView>(R.id.tvStatus).apply {
                text = ""
            }
        }

        // The stored rank is zero-based, so the bar shows one more star: rank "2" gives 3 stars. A
        // null or empty rank shows 0 stars and sets rankId to "0" or the empty string. The rank
        // must parse as a number, or toFloat throws.
        if (data.rank != null && data.rank!!.isNotEmpty()) {
            requireView().findViewById<RatingBar>(R.id.ratingBar).rating =
                (data.rank?.toFloat() ?: 0f) + 1f
            rankId = data.rank ?: "0"
        } else {
            requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 0f
            rankId = data.rank ?: "0"
        }
    }

    /**
     * Builds the edit form as a new bottom sheet on each call. It seeds the fields from contact,
     * wires the pickers, and saves through the view model.
     */
    private fun dialogCreateContact(context: Context) {
        // A second tap while the form is open returns here, so two forms never stack.
        if (dialogCreateContact?.isShowing == true) return
        dialogCreateContact = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_create_contact, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()
        dialogCreateContact?.apply {
            val ivClose = view.findViewById<View>(R.id.ivClose)
            val edtName = view.findViewById<VectorSupportEditText>(R.id.edtName)
            val edtPhoneNumber =
                view.findViewById<VectorSupportEditText>(R.id.edtPhoneNumber)
            val edtEnterprises = view.findViewById<VectorSupportTextView>(R.id.edtEnterprises)
            val edtServices = view.findViewById<VectorSupportTextView>(R.id.edtServices)
            val edtAdministration = view.findViewById<VectorSupportTextView>(R.id.edtAdministration)
            val edtStatus = view.findViewById<VectorSupportTextView>(R.id.edtStatus)
            val constRank = view.findViewById<ConstraintLayout>(R.id.constRank)
            val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)

            val tvTitle = view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            val btnSave = view.findViewById<View>(R.id.btnSave)
            // On dismiss, hideHeightBottomNavigation is called when the host is a
            // BaseSingleFragmentActivity. This pairs with the show listener below.
            setOnDismissListener {
                if (activity != null && activity is BaseSingleFragmentActivity)
                    (activity as BaseSingleFragmentActivity).hideHeightBottomNavigation()
            }

            ivClose.setOnClickListener { dismiss() }
            tvTitle.text = "Cập nhật thông tin"
            edtServices.text = ""
            // Seeding, picker wiring and the Save handler are all set only when contact is
            // non-null.
            if (contact != null) {
                edtName.setText(contact?.customerName ?: "")
                edtPhoneNumber.setText(contact?.phone)
                edtEnterprises.text = contact?.enterprisesName
                administrationId = contact?.parentId ?: ""
                edtAdministration.text = contact?.parentName
                // An empty, null or "0" enterprise id falls back to UserDataManager.currentUserCP.
                // So a contact with enterprisesId "0" saves the current user's value unless
                // another enterprise is picked.
                enterprisesId = if (contact?.enterprisesId.isNullOrEmpty() || contact?.enterprisesId == "0"
                ) {
                    UserDataManager.currentUserCP.toString()
                }else contact?.enterprisesId.toString()
                // Rebuilds the selection from the unfiltered services with every check cleared, so
                // checks from an earlier opening of the form are dropped.
                listServicesCheck.clear()
                listServicesDefault.forEach {
                    it.isCheck = false
                    listServicesCheck.add(it)
                }

                // Same rank-to-stars rule as updateUI: rank "0" shows 1 star.
                if (!contact?.rank.isNullOrEmpty()) {
                    ratingBar.rating = (contact?.rank?.toFloat() ?: 0f) + 1f
                    rankId = contact?.rank ?: "0"
                } else {
                    ratingBar.rating = 0f
                    rankId = contact?.rank ?: "0"
                }
                // Marks each of the contact's services as checked by id. The label is built in the
                // contact's own order: services A and B give "A, B".
                val listServices = contact?.services ?: mutableListOf()
                if (listServices.isNotEmpty()) {
                    for (i in listServices.indices) {
                        for (j in listServicesCheck) {
                            if (listServices[i].id == j.id) {
                                j.isCheck = true
                                break
                            }
                        }
                        edtServices.text =
                            if (edtServices.text.isEmpty()) listServices[i].name else "${edtServices.text}, ${listServices[i].name}"
                    }
                }

                // A null status counts as 0. The status must be numeric, or toInt throws.
                statusId = (contact?.status ?: "0").toInt()
                when (contact?.status) {
                    "0" -> {
                        edtStatus.text = "Mới"
                    }
                    "1" -> {
                        edtStatus.text = "Đang xử lý"
                    }
                    "2" -> {
                        edtStatus.text = "Đóng"
                    }
                    else -> edtStatus.text = ""
                }
                // The enterprise, services and manager pickers write their picks into the field
                // views and the matching fragment fields.
                edtEnterprises.setOnClickListener {
                    dialogEnterprise(
                        edtEnterprises.context,
                        edtEnterprises
                    )
                }
                edtServices.setOnClickListener {
                    dialogServices(
                        edtServices.context,
                        edtServices
                    )
                }
                edtAdministration.setOnClickListener {
                    dialogManager(
                        edtAdministration.context,
                        edtAdministration
                    )
                }
                constRank.setOnClickListener {
                    // Passes this form's ratingBar, with every other argument null.
                    dialogRank(
                        constRank.context, null, ratingBar, null, null, null, null, null
                    )
                }
                edtStatus.setOnClickListener { dialogStatus(edtStatus.context, edtStatus) }
                // A save happens only when isRequiredFieldsValid passes. The result comes back
                // through saveContactSuccess, not here.
                btnSave.setOnClickListener {
                    if (isRequiredFieldsValid(edtName, edtPhoneNumber)) {
                        val name = edtName.text.toString().trim()
                        val phone = edtPhoneNumber.text.toString().trim()
                        val serviceId = mutableListOf<String>()
                        // Only checked entries are sent: with ids 3 and 7 checked out of 3, 5 and
                        // 7, serviceId is ["3", "7"].
                        for (i in listServicesCheck.indices) {
                            if (listServicesCheck[i].isCheck) serviceId.add(listServicesCheck[i].id.toString())
                        }
                        viewModel.saveContact(
                            contact!!.id,
                            name,
                            phone,
                            rankId,
                            administrationId,
                            enterprisesId,
                            serviceId,
                            statusId.toString()
                        )
                        // The form closes as soon as the request is sent, without waiting for the
                        // save result.
                        dismiss()
                    }
                }
            }

            // Full width, content height, pinned to the bottom with a transparent window
            // background, so the layout draws its own sheet shape.
            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // On show, showHeightBottomNavigation is called when the host is a
            // BaseSingleFragmentActivity.
            setOnShowListener {
                if (activity != null && activity is BaseSingleFragmentActivity)
                    (activity as BaseSingleFragmentActivity).showHeightBottomNavigation()
            }
            show()
        }
    }

    /**
     * Opens the manager picker for the edit form. edt receives the picked name and
     * administrationId receives the account id.
     */
    fun dialogManager(context: Context, edt: VectorSupportTextView) {
        if (dialogManager?.isShowing == true) return
        dialogManager = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogManager?.apply {
            setOnDismissListener {
                // Puts the unfiltered staff list back, so the next opening does not start filtered
                // by the last search.
                adapterContact.replaceAll(listStaffDefault)
            }
            val ivClose = view.findViewById<View>(R.id.ivClose)
            ivClose.setOnClickListener {
                dismiss()
            }
            val tvTitle = view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            // Points the shared notice at this dialog, so dataAccountChild results toggle its
            // empty state.
            viewEmptyResultNotice = findViewById(R.id.group_empty_result_notice)
            val edtSearch = view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                // Every text change sends a staff query. The results arrive through the
                // dataAccountChild observer, which refills adapterContact.
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getAccountChild(s.toString())
                }
            })
            tvTitle.text = "Người quản lý"
            view.findViewById<RecyclerView>(R.id.rvItem).apply {
                adapter = adapterContact
                // The starting notice state comes from what the adapter already holds, before any
                // search runs.
                if (adapterContact.itemCount > 0) {
                    viewEmptyResultNotice?.visibility = View.GONE
                } else viewEmptyResultNotice?.visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(true)
                // The listener is replaced on each opening. So taps always write to this call's
                // edt, and the adapter is shared across openings.
                adapterContact.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
                    override fun click(position: Int, data: Contact, code: Int) {
                        // A null accountId clears the manager id. The label prefers customerName,
                        // then name, then an empty string.
                        administrationId = data.accountId ?: ""
                        edt.text = data.customerName ?: data.name ?: ""
                        adapterContact.replaceAll(listStaffDefault)
                        dismiss()
                    }
                })
            }
            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            show()
        }
    }

    /**
     * Opens the enterprise picker, which works like the manager picker. A pick sets enterprisesId
     * and the label.
     */
    fun dialogEnterprise(context: Context, tvEnterprises: VectorSupportTextView) {
        if (dialogEnterprise?.isShowing == true) return
        dialogEnterprise = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()
        dialogEnterprise?.apply {
            setOnDismissListener {
                // Puts the unfiltered enterprise list back after a search.
                adapterEnterprise.replaceAll(listEnterprisesDefault)
            }
            val ivClose = view.findViewById<View>(R.id.ivClose)
            val tvTitle = view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            tvTitle.text = "Doanh nghiệp"
            val edtSearch = view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            // Points the shared notice at this dialog for dataEnterprise results.
            viewEmptyResultNotice = findViewById(R.id.group_empty_result_notice)
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                    // Each text change sends an enterprise query, answered through the
                    // dataEnterprise observer.
                    viewModel.getEnterprise(s.toString())
                }
            })
            ivClose.setOnClickListener {
                dismiss()
            }
            view.findViewById<RecyclerView>(R.id.rvItem).apply {
                adapter = adapterEnterprise
                if (adapterEnterprise.itemCount > 0) {
                    viewEmptyResultNotice?.visibility = View.GONE
                } else viewEmptyResultNotice?.visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(true)
                adapterEnterprise.listener = (object :
                    ClickableAdapter.BaseAdapterAction<Enterprises> {
                    override fun click(position: Int, data: Enterprises, code: Int) {
                        // The id is stored as text, matching what saveContact receives.
                        enterprisesId = data.id.toString()
                        tvEnterprises.text = data.name
                        dismiss()
                    }
                })
            }
            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            show()
        }
    }

    /**
     * Opens the services picker. Unlike the other pickers, a tap toggles a check and keeps the
     * dialog open, and the label is rebuilt after every toggle.
     */
    fun dialogServices(context: Context, tvServices: VectorSupportTextView) {
        if (dialogServices?.isShowing == true) return
        dialogServices = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()
        dialogServices?.apply {
            setOnDismissListener {
                // Dismiss shows listServicesCheck again, not listServicesDefault. These are the
                // same objects, so the checks made during this opening stay visible.
                adapterServices.replaceAll(listServicesCheck)
            }
            val ivClose = view.findViewById<View>(R.id.ivClose)
            val tvTitle = view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            tvTitle.text = "Dịch vụ"
            val edtSearch = view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            // Points the shared notice at this dialog for dataServices results.
            viewEmptyResultNotice = findViewById(R.id.group_empty_result_notice)
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                    // Each text change sends a services query. The observer re-checks matching ids
                    // before showing the results.
                    viewModel.getServices(s.toString())
                }
            })
            ivClose.setOnClickListener {
                dismiss()
            }
            view.findViewById<RecyclerView>(R.id.rvItem).apply {
                adapter = adapterServices
                if (adapterServices.itemCount > 0) {
                    viewEmptyResultNotice?.visibility = View.GONE
                } else viewEmptyResultNotice?.visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                setHasFixedSize(true)

                adapterServices.listener = (object : ClickableAdapter.BaseAdapterAction<Services> {
                    override fun click(position: Int, data: Services, code: Int) {
                        // The tapped service is flipped, and its entry in listServicesCheck by id,
                        // since a search shows other rows. The label is then rebuilt from every
                        // checked entry, for example "Internet, TV".
                        data.isCheck = !data.isCheck
                        listServicesCheck.find { it.id == data.id }?.isCheck = data.isCheck
                        // The whole list is redrawn, because the toggled row may be a search
                        // result object and not the listServicesCheck entry.
                        adapterServices.notifyDataSetChanged()
                        tvServices.text = ""
                        for (i in 0 until listServicesCheck.size) {
                            if (listServicesCheck[i].isCheck) {
                                tvServices.text =
                                    if (tvServices.text.isEmpty()) listServicesCheck[i].name else "${tvServices.text}, ${listServicesCheck[i].name}"
                            }
                        }
                    }
                })
            }
            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                attributes.windowAnimations = R.style.BottomDialog
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            show()
        }
    }


    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The name must
     * be non-blank, then contain only letters and numbers, then have no emoji; after that the
     * phone must be non-blank. Only a blank field also gets focus.
     */
    fun isRequiredFieldsValid(
        edtName: VectorSupportEditText,
        edtPhone: VectorSupportEditText
    ): Boolean {
        if (edtName.text.toString().trim().isEmpty()) {
            toast("Họ và tên không được để trống")
            requestFocusEditText(
                edtName
            )
            return false
        } else {
            // Runs on the trimmed name, so leading or trailing spaces alone do not fail this
            // check.
            if (!edtName.text.toString().trim().checkRegexLettersNumberOnly()) {
                toast("Họ và tên không nhập ký tự đặc biệt")
                return false
            }
            if (edtName.text.toString().trim().checkEmoji()) {
                toast("Họ và tên không được nhập Emoji")
                return false
            }
        }
        // The phone is checked only for being blank here. The 10-character rule applies only when
        // dialling from the detail view.
        if (edtPhone.text.toString().trim().isEmpty()) {
            toast("Số điện thoại không được để trống")
            requestFocusEditText(
                edtPhone
            )
            return false
        }
        return true
    }
}
