/*
 * Exercises the tickets tab list against the backend. It covers paging in blocks of 20, search,
 * the empty state, and reloads by pull-to-refresh and by a call-end broadcast. It ends by opening
 * a ticket's detail. Tickets are created by direct API posts before each reload, and each new one
 * must then appear first. The second test checks that tearing the main screen down right after
 * setup survives a second of idling.
 */
package com.mimenix.fastcall.ticket

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketsListTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    @Test
    fun theListSearchesPagesRefreshesReloadsAndOpensATicket() {
        // 23 tickets make a second page; the first load shows 20, with the newest, number 23, on
        // top.
        for (i in 1..23) TestSupport.post("api/save-ticket.io", "customer_id" to "4", "name" to "Yêu cầu lắp đặt $i", "status" to "0", "priority" to "1")
        val (main, page) = Tickets.tab(MainActivity.TAB_TICKETS)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        val search = page.requireView().findViewById<EditText>(R.id.view_search_field)
        val empty = page.requireView().findViewById<View>(R.id.view_empty_layout)
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount == 20 })
        assertEquals("Yêu cầu lắp đặt 23", Tickets.rows(list).first())

        // Scrolling to the last loaded row, index 19, must load more than the first 20.
        list.scrollToPosition(19)
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount > 20 })
        search.setText("lắp đặt 2")
        // "lắp đặt 2" matches numbers 2, 20, 21, 22 and 23: five rows, with 23 first.
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount == 5 && Tickets.rows(list).first() == "Yêu cầu lắp đặt 23" })

        search.setText("không có ticket này")
        assertTrue(TestSupport.idleUntil { empty.visibility == View.VISIBLE && list.adapter!!.itemCount == 0 })
        search.setText("")
        // Clearing the search goes back to a first page of 20, not to the rows loaded by
        // scrolling, and hides the empty layout.
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount == 20 && empty.visibility == View.GONE })

        TestSupport.post("api/save-ticket.io", "customer_id" to "1", "name" to "Khách báo chậm mạng", "status" to "0", "priority" to "2")
        (page as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(TestSupport.idleUntil { Tickets.rows(list).firstOrNull() == "Khách báo chậm mạng" })
        TestSupport.post("api/save-ticket.io", "customer_id" to "2", "name" to "Cuộc gọi vừa kết thúc", "status" to "0", "priority" to "1")
        // The call-end broadcast alone must make the list reload.
        main.sendBroadcast(Intent("com.mimenix.fastcall.CALL_END"))
        assertTrue(TestSupport.idleUntil { Tickets.rows(list).firstOrNull() == "Cuộc gọi vừa kết thúc" })

        val row = Tickets.row(list, "Cuộc gọi vừa kết thúc")
        // The row carries the assignee, the customer for customer_id 2, the status and "2".
        assertTrue(TestSupport.texts(row).containsAll(listOf("agent01", "Hoàng Văn Dũng", "Mới", "2")))
        row.performClick()
        val next = TestSupport.nextStarted(main)!!
        assertEquals(TicketDetailActivity::class.java.name, next.component!!.className)
        // The detail receives the ticket as a JSON string extra named "json".
        assertTrue(next.getStringExtra("json")!!.contains("Cuộc gọi vừa kết thúc"))
    }

    @Test
    fun leavingWithinASecondOfOpeningDoesNotCrash() {
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // Idles a second after destroy so work scheduled at start runs against the destroyed
        // screen; the test fails only if something throws.
        TestSupport.idleFor(1000)
    }
}
