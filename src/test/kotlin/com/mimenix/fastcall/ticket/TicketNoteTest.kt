/*
 * Adds notes on the detail screen of ticket 3, opened straight from an intent. A blank note and
 * one with an emoji are each refused with its own message. A plain note is saved, clears the field
 * and appears at the top of the note list.
 */
package com.mimenix.fastcall.ticket

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TicketNoteTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    @Test
    fun blankAndEmojiNotesAreRefusedAndANoteIsAdded() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity::class.java)
            .putExtra("json", "{\"id\":\"3\",\"name\":\"Cuộc gọi nhỡ\",\"customer_id\":\"3\"}")
        val view = Robolectric.buildActivity(TicketDetailActivity::class.java, intent).setup().get().window.decorView
        val note = view.findViewById<EditText>(R.id.edtNote)
        val notes = view.findViewById<RecyclerView>(R.id.rvNote)
        // Sets the text, taps add and returns the newest toast; refusals are checked straight from
        // the return value, while the saved note's toast is awaited separately.
        fun add(text: String): String? {
            note.setText(text)
            view.findViewById<android.view.View>(R.id.btnAddNote).performClick()
            return TestSupport.latestToast()
        }

        // Spaces alone count as blank, and after the refusal the field must hold focus.
        assertEquals("Nội dung không được để trống", add("   "))
        assertTrue(note.hasFocus())
        assertEquals("Nội dung không được phép nhập Emoji", add("Đã gọi lại \uD83D\uDE00"))
        add("Khách hẹn gọi lại lúc 15 giờ")
        assertTrue(TestSupport.idleUntil { TestSupport.latestToast() == "Tạo ghi chú thành công!" })
        assertEquals("", note.text.toString())
        assertTrue(TestSupport.idleUntil { Tickets.rows(notes).firstOrNull() == "Khách hẹn gọi lại lúc 15 giờ" })
    }
}
