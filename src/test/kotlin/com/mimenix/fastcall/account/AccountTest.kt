/*
 * Drives the account tab of the main screen under Robolectric against the test backend and the
 * fake SIP stack. The first test reads the profile fields, waits for SIP registration to become a
 * status line, follows the policy and terms links to the web view screen and confirms a log-out
 * through its dialog. The second detaches the page before a registration broadcast arrives. After
 * each test the tear-down ends any call and stops the SIP service, so registration state does not
 * carry into the next test.
 */
package com.mimenix.fastcall.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.call.Calls
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.ui.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @After
    fun tearDown() {
        Calls.hangUpAndStop()
    }

    @Test
    fun profileStatusPagesAndLogOut() {
        TestSupport.logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<AHBottomNavigation>(R.id.viewBottomNavigation).currentItem = 4
        // The page is found by the tag a FragmentPagerAdapter gives its items, here position 4;
        // requireView throws if the fragment has no view yet.
        val page = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:4")!!.requireView()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

        // The profile arrives asynchronously, so the test waits for name and phone together before
        // reading the fields that load with them.
        assertTrue(TestSupport.idleUntil { text(R.id.tvAccountName) == "agent01" && text(R.id.tvPhoneNumber) == "02873000002" })
        assertEquals("Nhân viên", text(R.id.tvRole))
        assertEquals("Công ty Mẫu", text(R.id.tvCompanyName))
        assertEquals("Phiên bản: 2.0.0", text(R.id.tvVersion))

        Calls.registered()
        assertTrue(TestSupport.idleUntil { text(R.id.tvAccountStatus) == "Đã kết nối." })

        for ((link, url) in listOf(R.id.constrainPolicy to "/policy", R.id.constrainTerm to "/termofservice")) {
            page.findViewById<View>(link).performClick()
            val web = shadowOf(main).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.endsWith(url))
        }

        // A non-empty hotline is set first so the assertion below can see the log-out clear it to
        // an empty string.
        UserDataManager.currentUserHotline = "2"
        page.findViewById<View>(R.id.constaintLogout).performClick()
        (TestSupport.latestDialog() as MaterialDialog).view.findViewById<View>(R.id.tvYes).performClick()
        assertEquals("Đăng xuất thành công", TestSupport.latestToast())
        assertFalse(SDKFastCall.isSipRegistered())
        assertEquals(-1, UserDataManager.currentUserId)
        assertEquals("", UserDataManager.currentUserHotline)
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Both flags together start the login screen in a fresh task with the old back stack
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    @Test
    fun aStatusComingWhileThePageHasNoViewIsDropped() {
        TestSupport.logIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val account = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:4")!!
        main.supportFragmentManager.beginTransaction().detach(account).commitNow()
        // With the fragment detached its view is gone; the test has no assertion and passes as
        // long as handling this status does not throw.
        main.sendBroadcast(Intent("com.mimenix.fastcall.REGISTER_STATUS").putExtra("content", "RegistrationOk"))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
