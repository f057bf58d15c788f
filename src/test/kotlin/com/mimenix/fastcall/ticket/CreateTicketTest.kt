/*
 * Drives the new-ticket form on the tickets tab as a manager. Each tap on create with a missing or
 * bad field must give that field's message, in a fixed order. A complete form must close, confirm,
 * and put the new ticket at the top of the list. The pick helper fills each chooser from the
 * backend's lists. A final API search checks that the channel was stored as well as shown.
 */
package com.mimenix.fastcall.ticket

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.widget.AppToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateTicketTest {

    @Before
    fun logIn() {
        TestSupport.logIn("manager", "manager@123")
    }

    /**
     * Taps create and returns the newest toast without idling first, so the validation messages
     * asserted with it must appear on the click itself.
     */
    private fun toastAfterCreate(form: MaterialDialog): String? {
        form.view.findViewById<View>(R.id.btnCreateTicket).performClick()
        return TestSupport.latestToast()
    }

    @Test
    fun theFormPicksFromTheBackendChecksInOrderAndTheNewTicketShows() {
        val (_, page) = Tickets.tab(MainActivity.TAB_TICKETS)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // Waits for the first rows so the list and the toolbar's right button are live before the
        // form is opened.
        assertTrue(TestSupport.idleUntil { list.adapter!!.itemCount > 0 })
        page.requireView().findViewById<AppToolbar>(R.id.toolbar).getRightButtonClickListener().performClick()
        val form = TestSupport.latestDialog() as MaterialDialog
        val name = form.view.findViewById<EditText>(R.id.tvTicketName)

        assertEquals("Tên ticket không được để trống", toastAfterCreate(form))
        // The '#' makes this name pass the blank check and fail the next one; the name set after
        // it passes both.
        name.setText("Mất mạng #2")
        assertEquals("Tên ticket không được nhập ký tự đặc biệt", toastAfterCreate(form))
        name.setText("Hỏi giá gói cước")
        assertEquals("Vui lòng chọn nhân viên", toastAfterCreate(form))
        pick(form, R.id.tvStaff, "Bình", "Lê Thị Bình")
        assertEquals("Vui lòng chọn khách hàng", toastAfterCreate(form))
        pick(form, R.id.tvCustomer, "Đỗ", "Đỗ Thu Hà")
        assertEquals("Vui lòng chọn trạng thái", toastAfterCreate(form))
        pick(form, R.id.tvStatus, null, "Đang xử lý")
        pick(form, R.id.tvChannel, "Zalo", "Zalo")
        // Picking this priority must show the fourth star and keep the fifth hidden.
        pick(form, R.id.constraintRank, null, "Khẩn cấp")
        assertEquals(View.VISIBLE, form.view.findViewById<View>(R.id.ivStarFour).visibility)
        assertEquals(View.GONE, form.view.findViewById<View>(R.id.ivStarFive).visibility)

        form.view.findViewById<View>(R.id.btnCreateTicket).performClick()
        // The form closes on the click itself, while the success toast and the list reload arrive
        // later and are awaited below.
        assertFalse(form.isShowing)
        assertTrue(TestSupport.idleUntil { TestSupport.latestToast() == "Tạo mới ticket thành công." })
        assertTrue(TestSupport.idleUntil { Tickets.rows(list).firstOrNull() == "Hỏi giá gói cước" })
        // The top row is matched by its texts: the staff member shows as agent02 rather than the
        // full name picked.
        assertTrue(TestSupport.texts(list.getChildAt(0)).containsAll(listOf("agent02", "Đỗ Thu Hà", "Đang xử lý", "4")))
        // Searches through the API so the stored record, not only the row, must carry the chosen
        // channel.
        assertTrue(TestSupport.post("api/get-list-ticket.io", "search" to "Hỏi giá gói cước").toString().contains("\"support_channel_name\":\"Zalo\""))
    }

    /** Opens a picker from the form, searches it when asked and taps the row with the text. */
    private fun pick(form: MaterialDialog, opener: Int, search: String?, text: String) {
        form.view.findViewById<View>(opener).performClick()
        val picker = TestSupport.latestDialog() as MaterialDialog
        val rows = picker.view.findViewById<RecyclerView>(R.id.rvItem)
        if (search != null) picker.view.findViewById<EditText>(R.id.searchField).setText(search)
        // Requires the target row and, when searching, every row to contain the search text, so
        // the filter has applied rather than the full list simply showing the row.
        assertTrue(TestSupport.idleUntil { Tickets.rows(rows).contains(text) && (search == null || Tickets.rows(rows).all { it.contains(search) }) })
        Tickets.row(rows, text).performClick()
        // Waits first and asserts after, so a picker that stays open fails here instead of
        // confusing the next pick.
        TestSupport.idleUntil { !picker.isShowing }
        assertFalse(picker.isShowing)
    }
}
