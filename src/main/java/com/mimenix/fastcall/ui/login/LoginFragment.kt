/*
 * Runs the login screen: it reads an optional phone number from the fragment arguments, checks the
 * account and password fields, and asks LoginViewModel to log in or to send a forgot-password
 * request. Click listeners are set in onViewCreated, but viewModel is only assigned in
 * onActivityCreated, where the fragment also subscribes to the view model's LiveData. Each request
 * shows a progress dialog, and each observer hides it again. A login result leads to a toast plus
 * error handling, or a jump to MainActivity. A forgot-password result opens a verify dialog whose
 * text depends on success or failure.
 */
package com.mimenix.fastcall.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity
import com.mimenix.fastcall.extensions.asHtml
import com.mimenix.fastcall.extensions.hideKeyboardForce
import com.mimenix.fastcall.extensions.requestFocusEditText
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView

class LoginFragment : BaseFragment() {

    companion object {
        /**
         * The params bundle becomes the fragment arguments; onCreate reads only its "phone" key
         * from them.
         */
        fun newInstance(params: Bundle) =
            LoginFragment().apply {
                arguments = params
            }
    }

    /**
     * The click handlers set up in onViewCreated use this, but they only run on a tap, which comes
     * after onActivityCreated has assigned it.
     */
    lateinit var viewModel: LoginViewModel

    /**
     * Both dialog references are kept so that a second tap while a dialog is showing returns early
     * and no duplicate dialog is built.
     */
    private var dialogForgot: MaterialDialog? = null
    private var dialogVerify: MaterialDialog? = null


    /**
     * Stays empty when no "phone" argument was passed; it is forwarded to MainActivity only when
     * it is non-empty.
     */
    private var numberPhone: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        numberPhone = arguments?.getString("phone") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<VectorSupportTextView>(R.id.btnForgot).setOnClickListener {
            showDialogForgot(it.context)
        }
        view.findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
            // The account name is trimmed but the password is not, so spaces inside a password are
            // sent as typed; isRequiredFieldsValid trims only to reject input that is blank.
            val userName: String = view.findViewById<VectorSupportEditText>(R.id.edtAccount).text.toString().trim()
            val password: String = view.findViewById<VectorSupportEditText>(R.id.edtPassword).text.toString()
            if (isRequiredFieldsValid(userName, password)) {
                // Every observer registered in onActivityCreated hides this progress dialog,
                // whichever way the request ends.
                showProgressDialog()
                viewModel.login(userName, password)
                hideKeyboardForce()
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(LoginViewModel::class.java, false)
        // On an error, the observer closes the progress dialog and shows a failure toast. A
        // non-null signal is then handed to resolveError; a null one is skipped.
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer { signal ->
            hideProgressDialog()
            toast("Đăng nhập thất bại")
            signal?.run { resolveError(this) }
        })
        viewModel.loginSuccess.observe(viewLifecycleOwner, Observer { account ->
            toast("Đăng nhập thành công")
            hideProgressDialog()
            val intent = Intent(context, MainActivity::class.java)
            if (numberPhone.isNotEmpty()) intent.putExtra("phone", numberPhone)
            // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task,
            // so Back cannot return to this login screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })
        viewModel.forgotPasswordSuccess.observe(viewLifecycleOwner, androidx.lifecycle.Observer { message ->
            hideProgressDialog()
            context?.apply {
                showDialogVerify(this, message, true)
            }
        })
        viewModel.forgotPasswordFailed.observe(viewLifecycleOwner, androidx.lifecycle.Observer { message ->
            hideProgressDialog()
            // The address shown in the failure dialog comes from the login account field, not from
            // the email typed into the forgot dialog.
            val email: String = view!!.findViewById<VectorSupportEditText>(R.id.edtAccount).text.toString().trim()
            context?.apply {
                showDialogVerify(this, message, false, email)
            }
        })
    }

    private fun showDialogForgot(context: Context) {
        if (dialogForgot?.isShowing == true) return
        dialogForgot = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_forgot_password, false)
            .autoDismiss(true)
            .canceledOnTouchOutside(true)
            .build()
        // The dialog is built fresh on every call, so listeners and window settings are applied
        // again each time before show().
        dialogForgot?.apply {
            val btnAccept = view.findViewById<View>(R.id.btnAccept)
            val edtEmail = view.findViewById<View>(R.id.edtEmail) as VectorSupportEditText
            val btnClose = view.findViewById<View>(R.id.ivClose)
            // The dismiss listener pairs with the show listener below: a
            // BaseSingleFragmentActivity host gets showHeightBottomNavigation when the dialog
            // opens and hideHeightBottomNavigation when it closes.
            setOnDismissListener {
                activity?.run {
                    if (this is BaseSingleFragmentActivity) this.hideHeightBottomNavigation()
                }
            }
            btnAccept.setOnClickListener {
                // The request goes out only for a non-blank email. The dialog is then dismissed,
                // and the outcome arrives later through forgotPasswordSuccess or
                // forgotPasswordFailed.
                if (isRequiredFieldsValidForgot(edtEmail)) {
                    hideKeyboardForce()
                    showProgressDialog()
                    viewModel.forgotPassword(edtEmail.text.toString())
                    dismiss()
                }
            }
            btnClose.setOnClickListener {
                dismiss()
            }
            window?.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Clearing these flags lets the dialog window take focus and the input method, and
                // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open for edtEmail.
                clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                attributes.windowAnimations = R.style.BottomDialog
                // The dialog sits at the bottom at full width on a transparent background, so only
                // the custom layout is drawn.
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            setOnShowListener {
                activity?.run {
                    if (this is BaseSingleFragmentActivity) {
                        this.showHeightBottomNavigation()
                    }
                }
            }
            show()
        }
    }


    /**
     * address is used only in the failure case when the server message is empty.
     */
    private fun showDialogVerify(context: Context, message: String, isSuccess: Boolean, address: String = "") {
        if (dialogVerify?.isShowing == true) return
        dialogVerify = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_forgot_verify, false)
            .autoDismiss(true)
            .canceledOnTouchOutside(true)
            .build()
        dialogVerify?.apply {
            val btnAccept = view.findViewById<View>(R.id.btnAccept)
            val tvDescription= view.findViewById<VectorSupportTextView>(R.id.tvDescription)
            val tvTitle= view.findViewById<VectorSupportTextView>(R.id.tvTitle)

            // On failure, the title is replaced and a non-empty server message is shown as plain
            // text; otherwise a fallback HTML line with the address in bold is shown. On success,
            // the message itself is rendered through asHtml.
            if(!isSuccess) {
                tvTitle.text="Không thành công"
                if (message.isNotEmpty()) {
                    tvDescription.text = message
                } else {
                    tvDescription.text = "Thông tin tài khoản không được gửi đến địa chỉ email: <b><font color=\"#159B80\">$address</font></b>".asHtml()
                }
            }else{
                tvDescription.text=message.asHtml()
            }
            btnAccept.setOnClickListener {
                dismiss()
            }
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            show()
        }
    }

    /**
     * Checks run in order and stop at the first blank field, which receives focus; so with both
     * fields empty, only the account field is reported.
     */
    private fun isRequiredFieldsValid(userName: String, password: String): Boolean {
        if (userName.trim().isEmpty()) {
            toast("Tên đăng nhập không được để trống")
            requestFocusEditText(view!!.findViewById<VectorSupportEditText>(R.id.edtAccount))
            return false
        }
        if (password.trim().isEmpty()) {
            toast("Mật khẩu không được để trống")
            requestFocusEditText(view!!.findViewById<VectorSupportEditText>(R.id.edtPassword))
            return false
        }
        return true
    }

    private fun isRequiredFieldsValidForgot(email: VectorSupportEditText): Boolean {
        val account = email.text.toString()
        if (account.trim().isEmpty()) {
            toast("Email không được để trống")
            requestFocusEditText(email)
            return false
        }
        return true
    }

    override fun onKeyboardHeightChanged(isShow: Boolean) {
        super.onKeyboardHeightChanged(isShow)
        // The guideline moves from 30% to 10% while the keyboard is shown, lifting the form above
        // it, and returns to 30% when the keyboard hides.
        if (isShow) view!!.findViewById<Guideline>(R.id.guideline4).setGuidelinePercent(0.1f)
        else view!!.findViewById<Guideline>(R.id.guideline4).setGuidelinePercent(0.3f)
    }
}
