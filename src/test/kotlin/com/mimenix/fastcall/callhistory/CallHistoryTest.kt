/*
 * Exercises the call history tab against a backend whose seed is extended with generated calls. It
 * covers rows grouped under day headers, paging, pull to refresh, search and the empty state. It
 * also covers what tapping a row does for a SIP user, for oneself and for a phone number. Today
 * and yesterday are computed at run time so the headers match the clock.
 */
package com.mimenix.fastcall.callhistory

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.domain.ressponse.CallHistory
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ticket.Tickets
import com.mimenix.fastcall.ui.callhistory.CallHistoryAdapter
import com.mimenix.fastcall.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Pbx
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CallHistoryTest {

    /**
     * Milliseconds in a day, 86,400,000; subtracting it from now gives a moment on the previous
     * day.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Same pattern as the list's day headers, so these strings compare directly with titleParent.
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())
    private val yesterday = SimpleDateFormat("dd/MM/yyyy").format(Date(System.currentTimeMillis() - day))

    /** A call of agent01 (account 2) at 08:00:[second] on the given day. */
    private fun call(customer: String, type: String, date: Date, second: Int) = JsonObject().apply {
        // Start and end share one stamp. For second 7 it reads 08:00:07 followed by the day as
        // dd-MM-yyyy.
        val time = "08:00:%02d ".format(second) + SimpleDateFormat("dd-MM-yyyy").format(date)
        addProperty("account_id", "2"); addProperty("customer", customer); addProperty("type", type)
        addProperty("status", "NORMAL_CLEARING"); addProperty("time_start", time); addProperty("time_end", time)
    }

    // 21 calls yesterday, then three today (a number, oneself, a colleague's SIP user), after the
    // four older calls of the seed.
    @Before
    fun backend() {
        Tickets.ownBackend { seed ->
            val calls = seed["call_history"].asJsonArray
            // Customers run from 0987000001 to 0987000021 with second i, so later customers are
            // newer within yesterday.
            for (i in 1..21) calls.add(call("09870000%02d".format(i), "call-out", Date(System.currentTimeMillis() - day), i))
            calls.add(call("0912345001", "call-in", Date(), 1))
            calls.add(call("agent01", "call-out", Date(), 2))
            calls.add(call("agent02", "call-out", Date(), 3))
        }
    }

    @After
    fun tearDown() {
        SDKFastCall.hangUp()
        SDKFastCall.stopService(RuntimeEnvironment.getApplication())
        Pbx.reset()
    }

    private fun open(): Triple<MainActivity, androidx.fragment.app.Fragment, RecyclerView> {
        val (main, page) = Tickets.tab(MainActivity.TAB_CALL_HISTORY)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // Twenty items is the first page. More than three laid-out rows are needed because the
        // tests read or tap rows up to index 3.
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount == 20 && list.childCount > 3 })
        return Triple(main, page, list)
    }

    @Test
    fun callsAreGroupedByDaySearchedRefreshedAndPaged() {
        val (_, page, list) = open()
        val calls = { (list.adapter as CallHistoryAdapter).data }
        // Newest first. Row 0 is agent02 at 08:00:03 today and carries the today label, row 1 is
        // agent01 and row 2 is 0912345001. Row 3 opens yesterday with its latest call at 08:00:21.
        assertEquals(listOf("Hôm nay", "agent02"), TestSupport.texts(list.getChildAt(0)).take(2))
        assertEquals("agent01", TestSupport.texts(list.getChildAt(1)).first())
        assertEquals(listOf(yesterday, "0987000021", "08:00:21"), TestSupport.texts(list.getChildAt(3)).take(3))

        list.scrollToPosition(19)
        // Scrolling to the last item loads the next page, bringing all 28 calls: 21 yesterday, 3
        // today and 4 from the seed.
        assertTrue(TestSupport.idleUntil { calls().size == 28 })
        assertEquals(listOf(today, yesterday, "24/06/2024", "22/06/2024", "21/06/2024", "20/06/2024"), calls().filter(CallHistory::isParent).map { it.titleParent })
        (page as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        list.getChildAt(0).performClick() // a row tapped while the list reloads has no position
        assertTrue(TestSupport.idleUntil { calls().size == 20 })

        page.requireView().findViewById<EditText>(R.id.view_search_field).setText("0912345001")
        // The search matches today's call and one older seed call, and each is the first of its
        // day.
        assertTrue(TestSupport.idleUntil { calls().size == 2 })
        assertEquals(listOf(today, "20/06/2024"), calls().filter(CallHistory::isParent).map { it.titleParent })
        page.requireView().findViewById<EditText>(R.id.view_search_field).setText("không có cuộc gọi")
        assertTrue(TestSupport.idleUntil { page.requireView().findViewById<View>(R.id.view_empty_layout).visibility == View.VISIBLE })
    }

    @Test
    fun aCallBackCallsASipUserRefusesOneselfAndDialsANumber() {
        TestSupport.startSip()
        assertTrue(TestSupport.idleUntil { SDKFastCall.isSipRegistered() })
        val (main, _, list) = open()

        list.getChildAt(1).performClick()
        assertEquals("Không thể gọi đến chính mình", TestSupport.latestToast())
        assertNull(Toolbox.mCall)
        list.getChildAt(0).performClick()
        // agent02 is a SIP user, so the call goes straight to it rather than through the dialer.
        assertTrue(TestSupport.idleUntil { Toolbox.mCall?.callLog?.to?.userName == "agent02" })
        SDKFastCall.hangUp()
        // The call's end reloads the list (CALL_END).
        assertTrue(TestSupport.idleUntil { Toolbox.mCall == null && list.childCount > 3 })

        // Row 2 holds a phone number, which opens the dialer tab with the number filled in instead
        // of calling.
        list.getChildAt(2).performClick()
        TestSupport.idleFor(600)
        assertTrue(TestSupport.idleUntil {
            (TestSupport.latestDialog() as? MaterialDialog)?.view?.findViewById<EditText>(R.id.edtPhoneNumber)?.text?.toString() == "0912345001"
        })
        assertEquals(MainActivity.TAB_CALL, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
