/*
 * Covers the ticket detail screen as a manager. The first test finds a ticket by searching the
 * tickets tab and checks its loaded fields and priority stars. It then changes assignee, channel,
 * status and priority through pickers, saves, and hands the screen's OK result back to the main
 * activity so the list reloads. The detail activity is built from the intent the list click
 * started, so its extras are the list's own. The second test edits the loaded ticket in the
 * fragment's view model to drop its staff member and checks that saving is refused.
 */
package com.mimenix.fastcall.ticket

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailFragment
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailViewModel
import com.mimenix.fastcall.widget.AppToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TicketDetailTest {

    @Before
    fun logIn() {
        TestSupport.logIn("manager", "manager@123")
    }

    @Test
    fun theDetailShowsTheTicketSavesChangesAndTheListShowsThem() {
        val (main, page) = Tickets.tab(MainActivity.TAB_TICKETS)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // The search box listens once the tab's first calls are through (they share one thread).
        assertTrue(TestSupport.idleUntil { list.childCount > 0 })
        // The extra 500 ms lets the calls queued on that shared thread finish before typing.
        TestSupport.idleFor(500)
        page.requireView().findViewById<EditText>(R.id.view_search_field).setText("mất kết nối Internet")
        // Exactly one row must remain, so the tap below opens this ticket.
        assertTrue(TestSupport.idleUntil { Tickets.rows(list) == listOf("Lỗi mất kết nối Internet") })
        list.getChildAt(0).performClick()
        // The started intent builds the detail and is later the request matched by receiveResult.
        val request = TestSupport.nextStarted(main)!!
        val detail = Robolectric.buildActivity(TicketDetailActivity::class.java, request).setup().get()
        val view = detail.window.decorView
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // Counts how many of the five star images are visible.
        fun stars() = listOf(R.id.ivStarOne, R.id.ivStarTwo, R.id.ivStarThree, R.id.ivStarFour, R.id.ivStarFive)
            .count { view.findViewById<View>(it).visibility == View.VISIBLE }

        assertEquals("Lỗi mất kết nối Internet", view.findViewById<AppToolbar>(R.id.toolbar).getTitleView().text.toString())
        // The assignee shows as the ticket names it or, once the staff list is in, by full name.
        assertTrue(TestSupport.idleUntil { text(R.id.tvAssign) in listOf("agent01", "Nguyễn Văn An") })
        // Checks, in order, the update date, channel, status and priority as loaded.
        assertEquals(listOf("21/06/2024", "Email", "Mới", "Cao"), listOf(R.id.tvUpdateTime, R.id.tvSwitchboard, R.id.tvStatus, R.id.tvPriority).map(::text))
        // The loaded priority shows three stars; the one picked below must show four.
        assertEquals(3, stars())

        pick(view, R.id.constraintAssign, "Bình", "Lê Thị Bình")
        pick(view, R.id.constraintChannel, "Face", "Facebook")
        pick(view, R.id.constraintStatus, null, "Đã xử lý")
        pick(view, R.id.constraintPriority, null, "Khẩn cấp")
        assertEquals(4, stars())
        view.findViewById<View>(R.id.btnSaveTicket).performClick()
        assertTrue(TestSupport.idleUntil { TestSupport.latestToast() == "Cập nhật thông tin thành công." })
        // Saving sets an OK result on the detail screen, which is handed back to the main screen
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // After saving, the assignee shows as agent02 rather than the full name picked.
        assertTrue(TestSupport.idleUntil { text(R.id.tvAssign) == "agent02" })
        assertEquals(listOf("Facebook", "Đã xử lý", "Khẩn cấp"), listOf(text(R.id.tvSwitchboard), text(R.id.tvStatus), text(R.id.tvPriority)))

        // Delivers the result as if the detail had finished; the list still holds its search, so a
        // single row is expected.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(TestSupport.idleUntil { list.childCount == 1 && TestSupport.texts(list.getChildAt(0)).containsAll(listOf("agent02", "Đã xử lý", "4")) })
    }

    /** Opens a picker of the detail, searches it when asked and taps the row with the text. */
    private fun pick(view: View, opener: Int, search: String?, text: String) {
        view.findViewById<View>(opener).performClick()
        val picker = TestSupport.latestDialog() as MaterialDialog
        val rows = picker.view.findViewById<RecyclerView>(R.id.rvItem)
        // This picker's search field has a different id from the new-ticket form's.
        if (search != null) picker.view.findViewById<EditText>(R.id.edtSearch).setText(search)
        // Requires the target row and, when searching, every row to contain the search text, so
        // the filter has applied.
        assertTrue(TestSupport.idleUntil { Tickets.rows(rows).contains(text) && (search == null || Tickets.rows(rows).all { it.contains(search) }) })
        Tickets.row(rows, text).performClick()
        assertTrue(TestSupport.idleUntil { !picker.isShowing })
    }

    @Test
    fun aTicketWithNoStaffAsksForOneOnSave() {
        val detail = Robolectric.buildActivity(TicketDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            TicketDetailActivity::class.java).putExtra("json", "{\"id\":\"2\"}")).setup().get()
        // Finds the fragment through the contacts tests' helper and uses it as the
        // ViewModelStoreOwner, so this is the same model the screen reads.
        val model = ViewModelProvider(com.mimenix.fastcall.contact.Contacts.find(detail, TicketDetailFragment::class.java)).get(TicketDetailViewModel::class.java)
        assertTrue(TestSupport.idleUntil { model.dataReturned.value != null })
        // The ticket as loaded when no staff member is assigned to it.
        model.dataReturned.value = model.dataReturned.value!!.apply { accountId = null }
        detail.findViewById<View>(R.id.btnSaveTicket).performClick()
        // Asserted without idling, so the refusal comes on the click itself.
        assertEquals("Vui lòng chọn nhân viên", TestSupport.latestToast())
    }
}
