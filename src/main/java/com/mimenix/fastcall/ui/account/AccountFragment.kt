/*
 * Shows the signed-in account page. AccountViewModel loads the account details, and LiveData
 * observers fill the name, role and company labels; the shared MainViewModel supplies the hotline.
 * A receiver registered from onCreate to onDestroy turns register-status broadcasts into a status
 * label and a coloured dot. Row taps open the policy and terms pages in WebViewActivity. The
 * logout row opens a confirmation dialog that ends the SDK session, clears stored account info and
 * restarts the app at the login screen, and swipe-to-refresh repeats the account request.
 */
package com.mimenix.fastcall.ui.account

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.ressponse.Account
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.sdk.callback.LogOutCallBack
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.main.MainViewModel
import com.mimenix.fastcall.ui.webview.WebViewActivity
import com.mimenix.fastcall.widget.VectorSupportTextView

/**
 * Implements the swipe listener itself, so onRefresh below is the handler that onViewCreated
 * attaches to the swipe layout.
 */
class AccountFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the last logout dialog built, so a second tap while it is still showing opens no
     * duplicate.
     */
    private var dialogLogOut : MaterialDialog? = null

    private lateinit var mainViewModel: MainViewModel
    private lateinit var viewModel: AccountViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view models are fetched here rather than in onViewCreated, because this callback
        // runs after the view exists and viewLifecycleOwner is ready for the observers below.
        mainViewModel = obtainViewModel(MainViewModel::class.java, true)
        viewModel = obtainViewModel(AccountViewModel::class.java, false)

        // An error stops the refresh spinner before any non-null signal is passed to resolveError.
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            it?.let { baseErrorSignal -> resolveError(baseErrorSignal) }
        })

        viewModel.dataReturned.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            updateUI(it)
        })

        // Role results replace only the role label, and a null result leaves the current text
        // untouched.
        viewModel.getRoleSuccess.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvRole).text = it.accType
            }
        })

        // The hotline is shown only when it is non-empty, so a blank value leaves the label as it
        // was.
        mainViewModel.getRootPhoneSuccess.observe(viewLifecycleOwner, Observer {
            if (it.hotLine != null && it.hotLine.isNotEmpty()) {
                requireView().findViewById<VectorSupportTextView>(R.id.tvPhoneNumber).text = it.hotLine
            }
        })

        // The first load starts only after all observers are attached.
        viewModel.getAccount()
    }

    /**
     * The role label is also written by the getRoleSuccess observer, so whichever result arrives
     * last decides its text.
     */
    private fun updateUI(data: Account) {
        requireView().findViewById<VectorSupportTextView>(R.id.tvAccountName).text = data.username
        requireView().findViewById<VectorSupportTextView>(R.id.tvRole).text = data.accType
        requireView().findViewById<VectorSupportTextView>(R.id.tvCompanyName).text = data.cpName
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page title and address go to WebViewActivity as the "title" and "url" extras.
        requireView().findViewById<ConstraintLayout>(R.id.constrainPolicy).setOnClickListener {
            val intent =  Intent(it.context, WebViewActivity::class.java)
            intent.putExtra("title", "Chính sách quyền riêng tư")
            intent.putExtra("url", "https://app-site.example/policy")
            startActivity(intent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.constrainTerm).setOnClickListener {
            val intent =  Intent(it.context, WebViewActivity::class.java)
            intent.putExtra("title", "Thoả thuận dịch vụ")
            intent.putExtra("url", "https://app-site.example/termofservice")
            startActivity(intent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.constaintLogout).setOnClickListener {
            dialogLogOut(it.context)
        }

        // The version label is fixed text set here, not a value read from the package.
        requireView().findViewById<VectorSupportTextView>(R.id.tvVersion).text = "Phiên bản: 2.0.0"

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(this)
    }

    /**
     * Builds and shows the logout confirmation. The dialog closes only through its own buttons'
     * dismiss calls.
     */
    @SuppressLint("CheckResult")
    private fun dialogLogOut(context : Context) {
        // A dialog that is already showing is left alone. A dismissed dialog is rebuilt so that it
        // gets fresh listeners.
        if (dialogLogOut != null) {
            if (dialogLogOut?.isShowing == true) return
        }

        // Because autoDismiss is off and outside touches are ignored, each button handler below
        // must call dismiss itself.
        dialogLogOut = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_logout, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        // This only narrows the nullable field to a local value; the builder result was assigned
        // just above.
        val dialog: MaterialDialog = dialogLogOut ?: return

        dialog.view.findViewById<View>(R.id.tvNo).setOnClickListener {
            dialog.dismiss()
        }

        // The logout callback only logs its outcome. The remaining teardown runs right away in
        // this order: hang up, stop the service, clear the stored account, then open the login
        // screen.
        dialog.view.findViewById<View>(R.id.tvYes).setOnClickListener {
            SDKFastCall.logOut(object : LogOutCallBack(){
                override fun logoutSuccess() {
                    super.logoutSuccess()
                    Log.e("LogOutCallBack", "logoutSuccess")
                }

                override fun logoutFailed() {
                    super.logoutFailed()
                    Log.e("LogOutCallBack", "logoutFailed")
                }
            })
            SDKFastCall.hangUp()
            SDKFastCall.stopService(it.context)
            UserDataManager.clearAccountInfo()

            toast("Đăng xuất thành công")

            val intent = Intent(it.context, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK empties the existing task, so Back cannot return
            // to this page after logout.
            intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

            dialog.dismiss()
        }

        // A bottom-sheet animation style and a transparent window background let the custom
        // layout's own shape show.
        val window = dialog.window
        window?.let {
            val layoutParams = it.attributes
            layoutParams.windowAnimations = R.style.BottomDialog
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        dialog.show()
    }

    /**
     * Maps each register-status broadcast to the status text and the dot colour: grey for none,
     * yellow for progress, green for ok and red for failed.
     */
    @SuppressLint("SetTextI18n")
    private val broadcastRegisterStatus: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent with no extras is ignored, and so is one that comes while the page has no
            // view (the status is shown only on the page).
            val extras = intent.extras ?: return
            if (view == null) return
            // When the "content" extra is missing it defaults to an empty string, which matches no
            // branch, so the display stays unchanged, as it does for any other unknown value.
            val status = extras.getString("content", "")
            when (status) {
                "RegistrationNone" -> {
                    requireView().findViewById<TextView>(R.id.tvAccountStatus).text = "Chưa kết nối."
                    Glide.with(requireView().findViewById<ImageView>(R.id.ivStatus).context).load(R.drawable.ic_status_grey_circle).into(requireView().findViewById(R.id.ivStatus))
                }
                "RegistrationProgress" -> {
                    requireView().findViewById<TextView>(R.id.tvAccountStatus).text = "Đang tiến hành kết nối."
                    Glide.with(requireView().findViewById<ImageView>(R.id.ivStatus).context).load(R.drawable.ic_status_yellow_circle).into(requireView().findViewById(R.id.ivStatus))
                }
                "RegistrationOk" -> {
                    requireView().findViewById<TextView>(R.id.tvAccountStatus).text = "Đã kết nối."
                    Glide.with(requireView().findViewById<ImageView>(R.id.ivStatus).context).load(R.drawable.ic_status_green_circle).into(requireView().findViewById(R.id.ivStatus))
                }
                "RegistrationFailed" -> {
                    requireView().findViewById<TextView>(R.id.tvAccountStatus).text = "Kết nối thất bại."
                    Glide.with(requireView().findViewById<ImageView>(R.id.ivStatus).context).load(R.drawable.ic_status_red_circle).into(requireView().findViewById(R.id.ivStatus))
                }
            }
        }
    }

    /**
     * The receiver is registered on the host activity for the whole fragment life, not the view's
     * life, which is why onReceive checks for a missing view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.registerReceiver(broadcastRegisterStatus, IntentFilter("com.mimenix.fastcall.REGISTER_STATUS"))
    }

    /**
     * This unregisters the receiver registered in onCreate, so each registration has exactly one
     * matching removal.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(broadcastRegisterStatus)
    }

    /**
     * The spinner is cleared at once and the account is then requested again. The observers clear
     * it again when the result or the error arrives.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        viewModel.getAccount()
    }

    companion object {
        /**
         * The given bundle is stored as the fragment arguments; nothing in this class reads them.
         */
        fun newInstance(params: Bundle): AccountFragment {
            val fragment = AccountFragment()
            fragment.arguments = params

            return fragment
        }
    }
}
