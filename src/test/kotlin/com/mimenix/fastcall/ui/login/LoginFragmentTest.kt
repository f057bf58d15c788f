/*
 * Drives the login screen against the backend. Blank fields are refused on the click. Good
 * credentials store the session and open main, while bad ones leave no user. The forgot-password
 * dialog reports the server's answer in a second dialog. The last test listens on OkHttp's
 * java.util.logging logger during a login and checks that neither the password nor the token
 * reached it.
 */
package com.mimenix.fastcall.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestSupport.startBackend()
        }
    }

    /**
     * Lazy, so each test, on its own instance, builds the login screen only when first used.
     */
    private val activity: LoginActivity by lazy {
        Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun logIn(user: String, password: String) {
        activity.findViewById<EditText>(R.id.edtAccount).setText(user)
        activity.findViewById<EditText>(R.id.edtPassword).setText(password)
        activity.findViewById<View>(R.id.btnLogin).performClick()
    }

    /** Opens the forgot-password dialog and sends the e-mail; returns the dialog. */
    private fun sendForgot(email: String): MaterialDialog {
        activity.findViewById<View>(R.id.btnForgot).performClick()
        val dialog = TestSupport.latestDialog() as MaterialDialog
        dialog.view.findViewById<EditText>(R.id.edtEmail).setText(email)
        dialog.view.findViewById<View>(R.id.btnAccept).performClick()
        return dialog
    }

    private fun resultDialog(sent: MaterialDialog): MaterialDialog {
        // Waits for a showing dialog other than the one sent from, so the form itself is never
        // taken as the result.
        assertTrue(TestSupport.idleUntil { TestSupport.latestDialog().let { it != sent && it is MaterialDialog && it.isShowing } })
        return TestSupport.latestDialog() as MaterialDialog
    }

    @Test
    fun emptyFieldsAreRefused() {
        // A username of spaces is refused before the password is checked.
        logIn("  ", "secret")
        assertEquals("Tên đăng nhập không được để trống", TestSupport.latestToast())
        // A password of one space is refused as blank too.
        logIn(TestSupport.USER, " ")
        assertEquals("Mật khẩu không được để trống", TestSupport.latestToast())
    }

    @Test
    fun goodCredentialsStoreTheSessionAndOpenMain() {
        logIn(TestSupport.USER, TestSupport.PASSWORD)
        val next = TestSupport.nextStarted(activity)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The session must hold user id 2, a token, the login name as SIP user and a host with
        // port 5060.
        assertEquals(2, UserDataManager.currentUserId)
        assertTrue(UserDataManager.accessToken.isNotEmpty())
        assertEquals(TestSupport.USER, UserDataManager.currentUserSip)
        assertEquals("127.0.0.1:5060", UserDataManager.currentUserHost)
    }

    @Test
    fun badCredentialsToastFailure() {
        logIn(TestSupport.USER, "wrong")
        // showedToast matches any toast shown, not only the latest.
        assertTrue(TestSupport.idleUntil { ShadowToast.showedToast("Đăng nhập thất bại") })
        // -1 is the user id when no session is stored.
        assertEquals(-1, UserDataManager.currentUserId)
    }

    @Test
    fun forgotPasswordNeedsAnEmail() {
        sendForgot(" ")
        assertEquals("Email không được để trống", TestSupport.latestToast())
    }

    @Test
    fun forgotPasswordForAKnownEmailShowsTheServerMessage() {
        val verify = resultDialog(sendForgot(TestSupport.EMAIL))
        val description = verify.view.findViewById<TextView>(R.id.tvDescription).text.toString()
        assertEquals("Thông tin tài khoản đã được gửi đến địa chỉ email: ${TestSupport.EMAIL}", description)
    }

    @Test
    fun forgotPasswordForAnUnknownEmailShowsFailure() {
        val verify = resultDialog(sendForgot("nobody@example.com"))
        assertEquals("Không thành công", verify.view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Thông tin tài khoản không được gửi đến địa chỉ email: nobody@example.com",
            verify.view.findViewById<TextView>(R.id.tvDescription).text.toString())
    }

    @Test
    fun aReleaseBuildLogsNoPasswordOrToken() {
        // A concurrent queue, since records may be published from OkHttp's own threads.
        val logged = ConcurrentLinkedQueue<String>()
        val okHttp = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttp.addHandler(handler)
        TestSupport.logIn()
        // Removed right after the login so only that login's records are checked.
        okHttp.removeHandler(handler)
        assertFalse(logged.any { TestSupport.PASSWORD in it || UserDataManager.accessToken in it })
    }
}
