/*
 * Runs a three-tab contact screen and a bottom-sheet form for creating a contact. The toolbar's
 * add button opens the form. Its enterprise, manager and services fields each open a searchable
 * list dialog, and the lists come from ContactViewModel LiveData that this fragment observes.
 * Picks are held in fragment fields (enterprisesId, administrationId, listServicesCheck, statusId,
 * rankId) until Save validates the name and phone and calls ContactDetailViewModel.saveContact. A
 * successful save closes the form, returns the pager to the first tab and posts
 * UpdateContactEvent. Both view models are assigned in onActivityCreated, and the pickers, search
 * watchers and save handler all use them.
 */
package com.mimenix.fastcall.ui.contact

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BackpressConsumable
import com.mimenix.fastcall.base.BaseSearchActionBarFragment
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.event.UpdateContactEvent
import com.mimenix.fastcall.event.UpdateTypeCampaignEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.checkRegexLettersNumberOnly
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.requestFocusEditText
import com.mimenix.fastcall.ui.contact.agent.AgentFragment
import com.mimenix.fastcall.ui.contact.campaign.CampaignFragment
import com.mimenix.fastcall.ui.contact.customer.CustomerFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.widget.AppToolbar
import com.mimenix.fastcall.widget.CountSpecificPager
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView
import org.greenrobot.eventbus.EventBus

class ContactFragment : BaseSearchActionBarFragment(), BackpressConsumable {

    /**
     * Pixel width of one tab, computed in setUpViewpager once the tab layout has been measured.
     * Until then it is 0, so onPageScrolled puts the indicator at a left margin of 0.
     */
    private var indicatorWidth: Int = 0
    private lateinit var viewModel: ContactViewModel
    /**
     * Used by the form's Save button and by the save-success observer in onActivityCreated.
     */
    internal lateinit var viewModelDetail: ContactDetailViewModel
    /**
     * Each dialog field holds the last dialog built for that picker. They are read only to stop a
     * second copy from opening while one is already showing.
     */
    private var dialogStaff: MaterialDialog? = null
    private var dialogEnterprise: MaterialDialog? = null
    private var dialogServices: MaterialDialog? = null
    private var dialogCreated: MaterialDialog? = null
    /**
     * Reset to UserDataManager.currentUserCP each time the form opens, then replaced by the id of
     * a tapped enterprise. It is sent to saveContact as a string.
     */
    internal var enterprisesId = 0
    /**
     * One notice view shared by all three pickers, reassigned to the lnlNotice of whichever picker
     * was built last. It is null before any picker opens, so the observers' ?.let branches do
     * nothing until then.
     */
    private var viewEmptyResultNotice: View? = null
    /**
     * Set to "0" when the form opens and replaced by the picked manager's accountId, or "" when
     * that id is null.
     */
    internal var administrationId = ""
    private var servicesId: List<String> = mutableListOf()
    private val adapterStaff = ContactAdapter()
    private val adapterEnterprise = EnterpriseAdapter()
    private val adapterServices = ServicesAdapter()
    /**
     * The first non-empty list each observer receives is stored here. Closing a picker puts the
     * adapter back to this list, which undoes any search filtering.
     */
    private var listStaffDefault = listOf<Contact>()
    private var listEnterprisesDefault = listOf<Enterprises>()
    private var listServicesDefault = listOf<Services>()
    /**
     * Working list of services for the open form, whose isCheck flags mark the chosen ones. It is
     * filled with the same Services objects as listServicesDefault, so a flag changed through
     * either list shows in both.
     */
    internal var listServicesCheck = mutableListOf<Services>()

    /**
     * Closing the search bar goes through the activity's normal back handling.
     */
    override fun dismissSearch() {
        activity?.onBackPressed()
    }

    /**
     * Whether back is treated as consumed is simply the result of hideKeyboard().
     */
    override fun onBackPressConsumed(): Boolean {
        return hideKeyboard()
    }

    /**
     * The toolbar and header are set before the pager, and the data loads start later in
     * onActivityCreated once the view models exist.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        setupToolbars()
        setupDataStatus(3)
        setupDataRank(4, false)
        setUpHeader()
        setUpViewpager()
    }


    /**
     * Hides the search bar container and shows the contact header in its place.
     */
    private fun setUpHeader() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintSearchView).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.lnlContact).visibility = View.VISIBLE
    }

    private fun setupToolbars() {
        requireView().findViewById<AppToolbar>(R.id.toolbar)
            .setTitleColor(R.color.colorPrimaryText)
        requireView().findViewById<AppToolbar>(R.id.toolbar).setCustomTitle("Danh bạ")
        requireView().findViewById<AppToolbar>(R.id.toolbar).showDivider(false)
        requireView().findViewById<AppToolbar>(R.id.toolbar)
            .setBackgroundToolbarDrawable(R.color.md_white_1000)
        requireView().findViewById<AppToolbar>(R.id.toolbar).showStatusBar(true)
        requireView().findViewById<AppToolbar>(R.id.toolbar)
            .rightButton(R.drawable.ic_add)
        // The plus button opens the create-contact form, using the button's own context for the
        // dialog.
        requireView().findViewById<AppToolbar>(R.id.toolbar).setRightButtonClickListener {
            dialogCreateContact(it.context)
        }
    }

    override fun triggerSearch(key: String) {
    }

    override fun searchReset() {
    }

    /**
     * Both view models are obtained here, before the observers are attached and the first loads
     * are fired, because every picker and the Save button use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModelDetail =
            obtainViewModel(ContactDetailViewModel::class.java, false)
        // Any error from either view model is handled by resolveError and also stops the
        // pull-to-refresh spinner.
        viewModelDetail.errorSignal.observe(viewLifecycleOwner, Observer { signal ->
            if (signal != null) {
                resolveError(signal)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }
        })

        viewModel = obtainViewModel(ContactViewModel::class.java, false)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer { signal ->
            if (signal != null) {
                resolveError(signal)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            }
        })

        // Each list observer does the same three things: it toggles the shared notice (shown on an
        // empty list, hidden otherwise), keeps the first non-empty list as the default, and pushes
        // the list into its adapter. A null list only shows the notice.
        viewModel.dataAccountChild.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                viewEmptyResultNotice?.let {
                    if (list.isEmpty()) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
                // The unfiltered loads below run before any search text can be typed, so the first
                // stored list is the one a closed picker restores.
                if (listStaffDefault.isEmpty()) {
                    listStaffDefault = list
                }
                adapterStaff.replaceAll(list)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })

        viewModel.dataEnterprise.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                viewEmptyResultNotice?.let {
                    if (list.isEmpty()) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
                if (listEnterprisesDefault.isEmpty()) {
                    listEnterprisesDefault = list
                }
                adapterEnterprise.replaceAll(list)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })

        viewModel.dataServices.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                viewEmptyResultNotice?.let {
                    if (list.isEmpty()) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
                // On the first list the services are shown as they arrive. Later lists, such as
                // search results, are fresh objects, so their check flags are copied over from
                // listServicesCheck.
                if (listServicesDefault.isEmpty()) {
                    listServicesDefault = list
                    adapterServices.replaceAll(list)
                } else {
                    // keep the check state of services already selected
                    for (item in list) {
                        for (interest in listServicesCheck) {
                            // If service id 5 is checked in listServicesCheck and a search returns
                            // an item with id 5, that item is marked checked so its row still
                            // shows as selected.
                            if (interest.isCheck && item.id == interest.id) {
                                item.isCheck = true
                            }
                        }
                    }
                    adapterServices.replaceAll(list)
                }
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })
        // Fires after a successful saveContact. It closes the form, toasts, and moves the pager to
        // position 0, which ContactTabAdapter fills with CustomerFragment.
        viewModelDetail.saveContactSuccess.observe(viewLifecycleOwner, Observer { mData ->
            dialogCreated?.dismiss()
            toast("Tạo khách hàng thành công")
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0

            // Tells EventBus subscribers that the contact data has changed.
            EventBus.getDefault().post(UpdateContactEvent())
        })

        // Initial loads with an empty query, which fill the three picker lists and their defaults.
        viewModel.getAccountChild("")
        viewModel.getEnterprise("")
        viewModel.getServices("")
    }

    private fun dialogCreateContact(context: Context) {
        // A tap while the form is already showing is ignored. Otherwise a new dialog replaces the
        // previous one.
        if (dialogCreated != null && dialogCreated!!.isShowing) {
            return
        }
        // With autoDismiss(false) and canceledOnTouchOutside(false), tapping outside does not
        // close the dialog. The close icon and a successful save call dismiss.
        dialogCreated = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_create_contact, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogCreated?.let {
            // When the host is MainActivity, hideHeightBottomNavigation on dismiss is paired with
            // showHeightBottomNavigation in the show listener below.
            it.setOnDismissListener { activity?.let {
                if(it is MainActivity) it.hideHeightBottomNavigation()
            } }
            it.view.findViewById<View>(R.id.ivClose).setOnClickListener { _ ->
                it.dismiss()
            }

            val edtName = it.view.findViewById<VectorSupportEditText>(R.id.edtName)
            val edtPhoneNumber = it.view.findViewById<VectorSupportEditText>(R.id.edtPhoneNumber)
            val edtEnterprises = it.view.findViewById<VectorSupportTextView>(R.id.edtEnterprises)
            val edtServices = it.view.findViewById<VectorSupportTextView>(R.id.edtServices)
            val edtAdministration = it.view.findViewById<VectorSupportTextView>(R.id.edtAdministration)
            val edtStatus = it.view.findViewById<VectorSupportTextView>(R.id.edtStatus)
            val constRank = it.view.findViewById<ConstraintLayout>(R.id.constRank)
            val ratingBar = it.view.findViewById<RatingBar>(R.id.ratingBar)
            val tvSave = it.view.findViewById<View>(R.id.btnSave)

            // Every open starts from the same defaults, so values picked in an earlier form do not
            // carry over.
            enterprisesId = UserDataManager.currentUserCP
            administrationId = "0"
            statusId = 0
            rankId = "3"

            // Rebuilds the service selection from the loaded services with every flag cleared. If
            // the services have not loaded yet, listServicesCheck stays empty and no service ids
            // can be sent.
            listServicesCheck.clear()
            for (item in listServicesDefault){
                item.isCheck = false
                listServicesCheck.add(item)
            }
            // The services adapter is reset to the cleared list so the picker opens with nothing
            // checked.
            adapterServices.replaceAll(listServicesCheck)

            edtEnterprises.setOnClickListener {
                dialogEnterprise(it.context, edtEnterprises)
            }

            edtServices.setOnClickListener {
                dialogServices(it.context, edtServices)
            }

            edtAdministration.setOnClickListener {
                dialogStaff(it.context, edtAdministration)
            }

            constRank.setOnClickListener {
                dialogRank(it.context, null, ratingBar, null, null, null, null, null)
            }

            edtStatus.setOnClickListener {
                dialogStatus(it.context, edtStatus)
            }

            // Nothing is sent while validation fails. Each failing check shows its own toast.
            tvSave.setOnClickListener { _ ->
                if (isRequiredFieldsValid(edtName, edtPhoneNumber)) {
                    val name = edtName.text.toString().trim()
                    val phoneNumber = edtPhoneNumber.text.toString().trim()
                    val servicesIds = arrayListOf<String>()
                    // Collects the ids of checked services in list order. For ids [2, 5, 7] with 5
                    // and 7 checked, the result is ["5", "7"].
                    for (i in 0 until listServicesCheck.size){
                        if (listServicesCheck[i].isCheck){
                            servicesIds.add(listServicesCheck[i].id.toString())
                        }
                    }

                    // Every value comes from the fields as they are at the moment of the tap.
                    // Closing the dialog and refreshing happen in the saveContactSuccess observer,
                    // not here.
                    viewModelDetail.saveContact(
                        0,
                        name, phoneNumber,
                        rankId,
                        administrationId,
                        enterprisesId.toString(),
                        servicesIds,
                        statusId.toString()
                    )
                }
            }

            // Full width, content height and bottom gravity, with a transparent window background
            // so the layout's own background shows. The BottomDialog style supplies the animation.
            // The three pickers repeat this setup.
            it.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            // Runs on every show of this form, paired with the dismiss listener above.
            it.setOnShowListener {_ ->
                if (activity != null && activity is MainActivity) {
                    (activity as MainActivity).showHeightBottomNavigation()
                }
            }
            it.show()
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and returns
     * false. Focus moves to the field only when that field is empty.
     */
    internal fun isRequiredFieldsValid(
        edtName: VectorSupportEditText,
        edtPhone: VectorSupportEditText
    ): Boolean {
        if (edtName.text.toString().trim().isEmpty()) {
            toast("Họ và tên không được để trống")
            requestFocusEditText(edtName)
            return false
        }

        // The letters-and-numbers check runs before the emoji check, so a name that fails both
        // gets only the special-character message.
        if (!edtName.text.toString().trim().checkRegexLettersNumberOnly()) {
            toast("Họ và tên không nhập ký tự đặc biệt")
            return false
        }

        if (edtName.text.toString().trim().checkEmoji()) {
            toast("Họ và tên không nhập Emoji")
            return false
        }

        if (edtPhone.text.toString().trim().isEmpty()) {
            toast("Số điện thoại không được để trống")
            requestFocusEditText(edtPhone)
            return false
        }


        // The length check runs first. A 9-character number such as "012345678" is rejected
        // without reaching isGlobalPhoneNumber.
        if (edtPhone.text.toString().trim().length < 10 || !Toolbox.isGlobalPhoneNumber(edtPhone.text.toString().trim())) {
            toast("Số điện thoại không đúng định dạng")
            return false
        }
        return true
    }

    internal fun dialogStaff(context: Context, tvAssign: VectorSupportTextView) {

        // Same guard as the form: a second tap while the picker is open is ignored.
        if (dialogStaff != null && dialogStaff!!.isShowing) {
            return
        }

        dialogStaff = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogStaff?.let {
            // Closing the picker puts back the default staff list, because a search leaves the
            // adapter holding filtered results.
            it.setOnDismissListener {
                adapterStaff.replaceAll(listStaffDefault)
            }
            val ivClose = it.view.findViewById<View>(R.id.ivClose)
            val tvTitle = it.view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            tvTitle.text = "Người quản lý"
            val edtSearch = it.view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            // From here on, the shared notice refers to this picker, so the list observers toggle
            // it.
            viewEmptyResultNotice = it.findViewById(R.id.lnlNotice)
            // Each edit sends the whole current text as a new query. The dataAccountChild observer
            // then replaces the adapter contents, and an empty query asks for the full list again.
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getAccountChild(s.toString())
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

            ivClose.setOnClickListener { _ ->
                it.dismiss()
            }
            val rv = it.view.findViewById<RecyclerView>(R.id.rvItem)
            rv.adapter = adapterStaff

            // Sets the notice from what the adapter already holds, because the observer only
            // updates it when a new list arrives.
            if (adapterStaff.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }

            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
            rv.setHasFixedSize(true)
            // The listener is replaced each time the picker opens, so a tap writes into the field
            // passed to this call.
            adapterStaff.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
                override fun click(position: Int, data: Contact, code: Int) {
                    administrationId = data.accountId ?: ""
                    // Shows customerName when it is set, otherwise name, and an empty string when
                    // both are null.
                    tvAssign.text = (if (data.customerName != null) data.customerName else data.name) ?: ""
                    it.dismiss()
                }
            })

            it.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.show()
        }
    }

    internal fun dialogEnterprise(context: Context, tvEnterprises: VectorSupportTextView) {

        if (dialogEnterprise != null && dialogEnterprise!!.isShowing) {
            return
        }

        dialogEnterprise = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogEnterprise?.let {
            // Closing the picker restores the default enterprise list, which undoes a search.
            it.setOnDismissListener {
                adapterEnterprise.replaceAll(listEnterprisesDefault)
            }
            val ivClose = it.view.findViewById<View>(R.id.ivClose)
            val tvTitle = it.view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            tvTitle.text = "Doanh nghiệp"
            val edtSearch = it.view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            viewEmptyResultNotice = it.findViewById(R.id.lnlNotice)
            // Same flow as the staff picker, with queries going to getEnterprise.
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getEnterprise(s.toString())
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

            ivClose.setOnClickListener { _ ->
                it.dismiss()
            }
            val rv = it.view.findViewById<RecyclerView>(R.id.rvItem)
            rv.adapter = adapterEnterprise

            if (adapterEnterprise.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }

            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
            rv.setHasFixedSize(true)
            // A tap sets enterprisesId and the field text, then closes the picker.
            adapterEnterprise.listener = (object : ClickableAdapter.BaseAdapterAction<Enterprises> {
                override fun click(position: Int, data: Enterprises, code: Int) {
                    enterprisesId = data.id
                    tvEnterprises.text = data.name
                    it.dismiss()
                }
            })

            it.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.show()
        }
    }

    internal fun dialogServices(context: Context, tvServices: VectorSupportTextView) {

        if (dialogServices != null && dialogServices!!.isShowing) {
            return
        }

        dialogServices = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogServices?.let {
            // The services picker restores listServicesCheck rather than the default list, so
            // check flags set in this form survive closing the dialog.
            it.setOnDismissListener {
                adapterServices.replaceAll(listServicesCheck)
            }
            val ivClose = it.view.findViewById<View>(R.id.ivClose)
            val tvTitle = it.view.findViewById<VectorSupportTextView>(R.id.tvTitle)
            tvTitle.text = "Dịch vụ"
            val edtSearch = it.view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            viewEmptyResultNotice = it.findViewById(R.id.lnlNotice)
            // Searching loads new Services objects. The dataServices observer copies check flags
            // onto them from listServicesCheck.
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.getServices(s.toString())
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

            ivClose.setOnClickListener { _ ->
                it.dismiss()
            }
            val rv = it.view.findViewById<RecyclerView>(R.id.rvItem)
            rv.adapter = adapterServices

            if (adapterServices.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }

            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
            rv.setHasFixedSize(true)
            // Unlike the other pickers, a tap does not close this dialog.
            adapterServices.listener = (object : ClickableAdapter.BaseAdapterAction<Services> {
                override fun click(position: Int, data: Services, code: Int) {
                    // Flips the tapped service, and its entry in listServicesCheck by id (a search
                    // shows other rows), then redraws. The dialog stays open for several services.
                    data.isCheck = !data.isCheck
                    listServicesCheck.find { it.id == data.id }?.isCheck = data.isCheck
                    adapterServices.notifyDataSetChanged()

                    // rebuild the comma-separated list of checked service names
                    tvServices.text = ""
                    for (i in 0 until listServicesCheck.size) {
                        if (listServicesCheck[i].isCheck) {
                            // The field text is rebuilt from scratch on every tap. With "A" and
                            // "C" checked and "B" unchecked, it becomes "A, C".
                            tvServices.text =
                                if (tvServices.text.isEmpty()) {
                                    listServicesCheck[i].name
                                } else {
                                    "${tvServices.text}, ${listServicesCheck[i].name}"
                                }
                        }
                    }
                }
            })

            it.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.show()
        }
    }


    override fun contentLayoutRes(): Int {
        return R.layout.fragment_contact
    }

    private fun setUpViewpager() {

        // The two listeners keep tabs and pages in step in both directions: picking a tab moves
        // the pager, and swiping the pager selects the tab.
        val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById(R.id.viewPager)))
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(
                    requireView().findViewById(
                        R.id.tabLayout
                    )
                )
            )

        // size the indicator to one tab once the layout has been measured
        requireView().findViewById<TabLayout>(R.id.tabLayout).post {
            // Integer division of the measured width by the tab count. A 1080-pixel layout with 3
            // tabs gives an indicator 360 pixels wide.
            indicatorWidth = requireView().findViewById<TabLayout>(R.id.tabLayout).width /
                    requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
            val indicatorParams = requireView().findViewById<View>(R.id.indicator).layoutParams
                    as FrameLayout.LayoutParams
            indicatorParams.width = indicatorWidth
            requireView().findViewById<View>(R.id.indicator).layoutParams = indicatorParams
        }


        // Children are created through childFragmentManager, which ties the tab fragments to this
        // fragment.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            ContactTabAdapter(childFragmentManager)

        // With three pages and a limit of 3, ViewPager keeps every tab alive, so switching tabs
        // does not rebuild them.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
            3

        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    i: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    val params = requireView().findViewById<View>(R.id.indicator)
                        .layoutParams as FrameLayout.LayoutParams
                    // The indicator slides with the swipe. At page 1, halfway to page 2, with
                    // 360-pixel tabs, the left margin is (1 + 0.5) × 360 = 540.
                    val newLeftPosition = (i + positionOffset) * indicatorWidth
                    params.leftMargin = newLeftPosition.toInt()
                    requireView().findViewById<View>(R.id.indicator).layoutParams = params
                }

                override fun onPageSelected(i: Int) {
                    // The keyboard is hidden whenever a new page is selected.
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        requireView().findViewById<View>(R.id.viewPager).windowToken,
                        0
                    )
                    // Position 2 is CampaignFragment in ContactTabAdapter. Selecting it posts
                    // UpdateTypeCampaignEvent.
                    if (i == 2) {
                        EventBus.getDefault().post(UpdateTypeCampaignEvent())
                    }
                    // TAG follows the selected page, using the same position order as
                    // ContactTabAdapter.
                    TAG = when (i) {
                        0 -> "CustomerFragment"
                        1 -> "AgentFragment"
                        else -> "CampaignFragment"
                    }
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
    }

    inner class ContactTabAdapter(f: FragmentManager) :
        CountSpecificPager(f, 3) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Every tab gets this fragment's arguments, or an empty Bundle when there are
                // none. Positions outside 0 to 2 get a plain Fragment.
                0 -> CustomerFragment.newInstance(arguments ?: Bundle())
                1 -> AgentFragment.newInstance(arguments ?: Bundle())
                2 -> CampaignFragment.newInstance(arguments ?: Bundle())
                else -> Fragment()
            }
        }
    }

    companion object {
        /**
         * The given Bundle becomes this fragment's arguments, which ContactTabAdapter then passes
         * on to each tab.
         */
        fun newInstance(params: Bundle): ContactFragment {
            val fragment = ContactFragment()
            fragment.arguments = params
            return fragment
        }
    }
}
