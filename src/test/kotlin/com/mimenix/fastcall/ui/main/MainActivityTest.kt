/*
 * Robolectric tests of the main screen. A login through TestSupport runs before each test. Each
 * test then starts MainActivity and checks one of three things: that the five bottom-navigation
 * tabs select matching ViewPager pages, that back opens a yes/no MaterialDialog, or that a "phone"
 * extra moves the pager to the call tab and opens a dialer dialog holding that number. open builds
 * the activity through its full lifecycle with setup() and returns it. TestSupport also supplies
 * the idling helpers and the latest dialog shown.
 */
package com.mimenix.fastcall.ui.main

import android.content.Intent
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.account.AccountFragment
import com.mimenix.fastcall.ui.callhistory.CallHistoryFragment
import com.mimenix.fastcall.ui.callpopup.CallPopupFragment
import com.mimenix.fastcall.ui.contact.ContactFragment
import com.mimenix.fastcall.ui.ticket.TicketsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs before every test, so the login always happens ahead of any open call.
     */
    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    /**
     * The default intent carries no extras; aPhoneHandedInOpensTheDialerWithIt passes its own
     * intent with a "phone" extra instead.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun theFiveTabsSwitchTheirPages() {
        val main = open()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<AHBottomNavigation>(R.id.viewBottomNavigation)
        val pages = listOf(ContactFragment::class.java, TicketsFragment::class.java, CallPopupFragment::class.java,
            CallHistoryFragment::class.java, AccountFragment::class.java)
        assertEquals(5, tabs.itemsCount)
        // The tabs are visited out of order (1, 3, 4, 0, 2), so most switches jump across pages
        // instead of stepping through them 0 to 4.
        for (tab in listOf(1, 3, 4, 0, 2)) {
            tabs.currentItem = tab
            TestSupport.idleUntil { true }
            assertEquals(tab, pager.currentItem)
            // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
            // id>:<position>, so this looks up the page the adapter created at position tab.
            val page = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")
            assertEquals(pages[tab], page!!.javaClass)
        }
    }

    @Test
    fun backAsksBeforeClosing() {
        val main = open()
        main.onBackPressed()
        val dialog = TestSupport.latestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.view.findViewById(R.id.tvYes))
        assertNotNull(dialog.view.findViewById(R.id.tvNo))
    }

    @Test
    fun aPhoneHandedInOpensTheDialerWithIt() {
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("phone", "0987654321"))
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(TestSupport.idleUntil { pager.currentItem == MainActivity.TAB_CALL })
        // After the pager reaches the call tab, the test waits a further 600 ms before it reads
        // the latest dialog.
        TestSupport.idleFor(600)
        val dialer = TestSupport.latestDialog() as MaterialDialog
        assertTrue(dialer.isShowing)
        assertEquals("0987654321", dialer.view.findViewById<EditText>(R.id.edtPhoneNumber).text.toString())
    }
}
