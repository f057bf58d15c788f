/*
 * Checks how screens react to backend errors. An expired access token must log the user out to the
 * login screen, and an unreachable backend must surface a snackbar on the login form. The backend
 * is started once for the whole class.
 */
package com.mimenix.fastcall.base

import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.login.LoginFragment
import com.mimenix.fastcall.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResolveErrorTest {

    companion object {
        /**
         * JvmStatic turns the companion function into a real static method, which JUnit requires
         * for a BeforeClass hook.
         */
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestSupport.startBackend()
        }
    }

    @Test
    fun aRejectedSessionLogsOutToLogin() {
        TestSupport.logIn()
        // The token is replaced so the backend rejects the main screen's first request. The
        // assertions then check the whole log-out: a cleared-task login start, the toast, a reset
        // user id and the main screen finishing.
        UserDataManager.accessToken = "expired"
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        val next = TestSupport.nextStarted(main)!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(ShadowToast.showedToast("Xin vui lòng đăng nhập lại"))
        assertEquals(-1, UserDataManager.currentUserId)
        assertTrue(main.isFinishing)
    }

    @Test
    fun noConnectionShowsTheSnackbar() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val fragment = login.supportFragmentManager.fragments.first { it is LoginFragment } as LoginFragment
        // what the view model reports when the backend cannot be reached (no host, time-out)
        fragment.viewModel.resolveError(101, "")
        // The snackbar view is only in the hierarchy once shown, so the test waits for it before
        // comparing its text with the no-connection string.
        assertTrue(TestSupport.idleUntil { login.findViewById<TextView>(R.id.snackbar_text) != null })
        assertEquals(login.getString(R.string.error_no_connection), login.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }
}
