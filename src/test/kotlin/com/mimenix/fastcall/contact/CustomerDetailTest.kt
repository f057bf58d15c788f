/*
 * Exercises ContactDetailActivity for a customer (type 0) tab by tab: info with its edit dialog,
 * tickets, notes, the telesale script and the call button. Customers either come from
 * get-customer, shaped as the list would pass them, or are created through save-customer just
 * before the detail opens. Each edit goes through the real dialogs and buttons. The result is then
 * checked twice: once on screen and once by reading the customer back from the API, so a save has
 * to reach the backend and not just the UI.
 */
package com.mimenix.fastcall.contact

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.contact.Contacts.get
import com.mimenix.fastcall.ui.contact.detail.ContactDetailIntroductionFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailNoteFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailTelesaleFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailTicketFragment
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class CustomerDetailTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    @After
    fun close() = Contacts.closeAll()

    /** A customer as the list hands it to the detail. */
    private fun customer(id: String) = TestSupport.post("api/get-customer.io", "customer_id" to id).toString()

    @Test
    fun theInfoTabShowsTheCustomerAndSavesAnEdit() {
        // enterprise_id 1, status "0" and rank "1" drive the company name, status label and stars
        // asserted below.
        val made = TestSupport.post("api/save-customer.io", "name" to "Khách Sửa Thử", "phone" to "0912888001",
            "rank" to "1", "status" to "0", "enterprise_id" to "1", "parent_id" to "2").asJsonObject
        val fragment = Contacts.find(Contacts.detail(made.toString(), 0), ContactDetailIntroductionFragment::class.java)
        val info = fragment.requireView()
        val name = info.findViewById<TextView>(R.id.tvName)
        // The edit form's service picker needs the services list, so the test also waits for
        // dataServices, not only for the name.
        assertTrue(Contacts.until { name.text.toString() == "Khách Sửa Thử" && fragment.viewModel.dataServices.value != null })
        assertEquals("Công ty TNHH An Phát", info.findViewById<TextView>(R.id.tvCompanyName).text.toString())
        assertEquals("Mới", info.findViewById<TextView>(R.id.tvStatus).text.toString())
        // rank "1" is shown as 2 stars, so the bar shows the stored rank plus one.
        assertEquals(2f, info.findViewById<RatingBar>(R.id.ratingBar).rating)

        info.findViewById<View>(R.id.btnEdit).performClick()
        val form = Contacts.dialog()
        assertEquals("Cập nhật thông tin", form.get<TextView>(R.id.tvTitle).text.toString())
        assertEquals("0912888001", form.get<EditText>(R.id.edtPhoneNumber).text.toString())
        // The form is already filled from the customer, as the phone check above shows. Only the
        // name, status and services are changed before saving.
        form.get<EditText>(R.id.edtName).setText("Trương Gia Bảo")
        form.get<View>(R.id.edtStatus).performClick()
        Contacts.clickRow(Contacts.dialog().get(R.id.rvItem), "Đóng")
        form.get<View>(R.id.edtServices).performClick()
        val services = Contacts.dialog()
        // Searching narrows the service picker to one row. Ticking that row after a search must
        // tick the matching service.
        services.get<EditText>(R.id.edtSearch).setText("hình")
        assertTrue(Contacts.until { Contacts.rows(services.get(R.id.rvItem)) == listOf("Truyền hình") })
        Contacts.clickRow(services.get(R.id.rvItem), "Truyền hình")
        services.get<View>(R.id.ivClose).performClick()
        assertEquals("Truyền hình", form.get<TextView>(R.id.edtServices).text.toString())
        form.get<View>(R.id.btnSave).performClick()
        assertTrue(Contacts.until { TestSupport.latestToast() == "Cập nhật thành công" })
        // After saving, the info tab redraws from the saved customer, so the new name and the
        // "Đóng" status appear without reopening the detail.
        assertTrue(Contacts.until { name.text.toString() == "Trương Gia Bảo" })
        assertEquals("Đóng", info.findViewById<TextView>(R.id.tvStatus).text.toString())
        // Reading the customer back proves the ticked service was sent: exactly one service, with
        // id "2".
        assertEquals("2", TestSupport.post("api/get-customer.io", "customer_id" to made["id"].asString).asJsonObject["services"].asJsonArray.single().asJsonObject["id"].asString)
    }

    @Test
    fun theTicketsTabOpensATicket() {
        val detail = Contacts.detail(customer("2"), 0)
        val list = Contacts.find(detail, ContactDetailTicketFragment::class.java).requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // Customer 2 has at least this ticket. A tap opens TicketDetailActivity with the ticket as
        // its json extra.
        Contacts.clickRow(list, "Lỗi mất kết nối Internet")
        val opened = TestSupport.nextStarted(detail)!!
        assertEquals(TicketDetailActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getStringExtra("json")!!.contains("Lỗi mất kết nối Internet"))
    }

    @Test
    fun theNotesTabListsAndAddsNotes() {
        val notes = Contacts.find(Contacts.detail(customer("1"), 0), ContactDetailNoteFragment::class.java).requireView()
        val list = notes.findViewById<RecyclerView>(R.id.rvNote)
        assertTrue(Contacts.until { Contacts.rows(list).contains("Khách hẹn gọi lại vào buổi chiều") })
        val field = notes.findViewById<EditText>(R.id.edtNote)
        // Whitespace only counts as empty, so the note is refused with a toast and nothing is
        // posted.
        field.setText("  ")
        notes.findViewById<View>(R.id.btnAddNote).performClick()
        assertEquals("Nội dung không được để trống", TestSupport.latestToast())
        // A surrogate pair is refused by the emoji check, which runs before any request.
        field.setText("Khách vui \uD83D\uDE00")
        notes.findViewById<View>(R.id.btnAddNote).performClick()
        assertEquals("Nội dung không được phép nhập Emoji", TestSupport.latestToast())
        field.setText("Gọi lại lúc 15 giờ")
        notes.findViewById<View>(R.id.btnAddNote).performClick()
        assertTrue(Contacts.until { Contacts.rows(list).contains("Gọi lại lúc 15 giờ") })
        // A valid note is added to the list and the input is cleared, which leaves the field empty
        // for the next note.
        assertEquals("", field.text.toString())
    }

    @Test
    fun theTelesaleTabShowsSavesAndAsksForAnswers() {
        val answered = Contacts.find(Contacts.detail(customer("2"), 0), ContactDetailTelesaleFragment::class.java).requireView()
        val shown = answered.findViewById<RecyclerView>(R.id.rvQuestion)
        // Customer 2 already has saved answers. The test waits for all three questions and for the
        // first question's two answers to be bound before it reads their state.
        assertTrue(Contacts.until { shown.childCount == 3 && shown.getChildAt(0).findViewById<RecyclerView>(R.id.rvAnswer).childCount == 2 })
        // The saved choice comes back checked, and the saved free text for the third question is
        // filled in.
        assertTrue(shown.getChildAt(0).findViewById<RecyclerView>(R.id.rvAnswer).getChildAt(0).findViewById<RadioButton>(R.id.rbAnswer).isChecked)
        assertEquals("Mạng ổn định", shown.getChildAt(2).findViewById<EditText>(R.id.edtReason).text.toString())

        val telesale = Contacts.find(Contacts.detail(customer("4"), 0), ContactDetailTelesaleFragment::class.java).requireView()
        val questions = telesale.findViewById<RecyclerView>(R.id.rvQuestion)
        assertTrue(Contacts.until { questions.childCount == 3 })
        telesale.findViewById<View>(R.id.btnSave).performClick()
        // Customer 4 has no answers, so an empty save is refused with a toast.
        assertTrue(Contacts.until { TestSupport.latestToast() == "Bạn chưa nhập thông tin telesale" })
        // Worked example: the second answer (index 1) of the first question is stored as id 11
        // with value "1". The reason typed for the third question is stored under id 13. The
        // untouched second question does not appear in radio.
        questions.getChildAt(0).findViewById<RecyclerView>(R.id.rvAnswer).getChildAt(1).performClick()
        questions.getChildAt(2).findViewById<EditText>(R.id.edtReason).setText("Cần tư vấn thêm")
        telesale.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(Contacts.until { TestSupport.latestToast() == "Lưu thành công" })
        val stored = TestSupport.post("api/get-customer.io", "customer_id" to "4").asJsonObject["customer_telesale_script"].asJsonObject
        assertEquals("""[{"id":"11","value":"1"}]""", stored["radio"].toString())
        assertEquals("""[{"id":"13","content":"Cần tư vấn thêm"}]""", stored["text"].toString())
    }

    @Test
    fun theCallButtonChecksThePhoneThenCalls() {
        // SIP is started only in this test, because only the call button needs a running core.
        TestSupport.startSip()
        // The phone has nine digits, which is too short: the button shows the length toast and
        // places no call.
        Contacts.detail("""{"id":1,"customer_name":"Phạm Minh Châu","phone":"091234500"}""", 0)
            .findViewById<View>(R.id.view_option_end).performClick()
        assertEquals("Số điện thoại phải lớn hơn 10 ký tự", TestSupport.latestToast())
        assertNull(Contacts.called())
        Contacts.detail(customer("1"), 0).findViewById<View>(R.id.view_option_end).performClick()
        // Customer 1's ten-digit phone passes the check, and the call goes out with that phone as
        // the callee's username.
        assertEquals("0912345001", Contacts.called())
    }

    @Test
    fun aRedrawnScriptKeepsTheAnswersBeingChanged() {
        val made = TestSupport.post("api/save-customer.io", "name" to "Mai Văn Tâm", "phone" to "0912888002",
            "rank" to "1", "status" to "0", "enterprise_id" to "1", "parent_id" to "2").asJsonObject
        // The script is saved through the API first, so the detail opens with answer 0 for
        // question 11 and text for question 13 already chosen.
        TestSupport.post("api/save-telesale-script.io", "customer_id" to made["id"].asString, "telesale_script_id" to "1",
            "radio[11]" to "0", "text[13][content]" to "Mạng ổn định")
        val telesale = Contacts.find(Contacts.detail(customer(made["id"].asString), 0), ContactDetailTelesaleFragment::class.java).requireView()
        val questions = telesale.findViewById<RecyclerView>(R.id.rvQuestion)
        assertTrue(Contacts.until { questions.childCount == 3 && questions.getChildAt(0).findViewById<RecyclerView>(R.id.rvAnswer).childCount == 2 })
        // Both saved answers are changed on screen, and nothing is saved yet.
        questions.getChildAt(0).findViewById<RecyclerView>(R.id.rvAnswer).getChildAt(1).performClick()
        questions.getChildAt(2).findViewById<EditText>(R.id.edtReason).setText("Mạng hay chập chờn")
        // notifyDataSetChanged forces every question row to rebind. The test then waits until
        // layout is done and the three rows are back.
        questions.adapter!!.notifyDataSetChanged()
        assertTrue(Contacts.until { !questions.isLayoutRequested && questions.childCount == 3 })
        // The rebound row still shows the typed text and not the saved text, so edits are kept in
        // the adapter's data and survive a redraw.
        assertEquals("Mạng hay chập chờn", questions.getChildAt(2).findViewById<EditText>(R.id.edtReason).text.toString())
        telesale.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(Contacts.until { TestSupport.latestToast() == "Lưu thành công" })
        val stored = TestSupport.post("api/get-customer.io", "customer_id" to made["id"].asString).asJsonObject["customer_telesale_script"].asJsonObject
        // The save sends the changed choice and text, not the answers loaded from the server.
        assertEquals("""[{"id":"11","value":"1"}]""", stored["radio"].toString())
        assertEquals("""[{"id":"13","content":"Mạng hay chập chờn"}]""", stored["text"].toString())
    }
}
