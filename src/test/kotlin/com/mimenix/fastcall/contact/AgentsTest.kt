/*
 * Covers the agents page (page 1 of the contacts tab) from list to call. The test searches the
 * list, opens an agent's detail, checks the fields shown and taps the call button. It also checks
 * that a blank username or the logged-in user's own row places no call. Each test logs in and
 * starts SIP first, because called() reads the callee from SDKFastCall's current call. closeAll
 * afterwards stops SIP and destroys the activities the test opened.
 */
package com.mimenix.fastcall.contact

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.contact.agent.AgentDetailFragment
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
class AgentsTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
        TestSupport.startSip()
    }

    @After
    fun close() = Contacts.closeAll()

    @Test
    fun anAgentRowOpensItsDetailWhichCallsTheAgent() {
        val main = Contacts.main()
        val page = Contacts.page(main, 1)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // The page loads on its own, so the test polls until all three agents are present instead
        // of asserting right away.
        assertTrue(Contacts.until { Contacts.rows(list).containsAll(listOf("manager", "agent01", "agent02")) })
        page.requireView().findViewById<EditText>(R.id.edtSearch).setText("Bình")
        // "Bình" is not in any shown username, yet agent02 alone remains, so the search also
        // matches a field other than the row's first text.
        assertTrue(Contacts.until { Contacts.rows(list) == listOf("agent02") })
        Contacts.clickRow(list, "agent02")
        // The row click only records the started intent, and the detail is then built by hand from
        // that intent's json extra with the same type.
        val opened = TestSupport.nextStarted(main)!!
        assertEquals(1, opened.getIntExtra("type", -1))

        val detail = Contacts.detail(opened.getStringExtra("json")!!, 1)
        val shown = TestSupport.texts(Contacts.find(detail, AgentDetailFragment::class.java).requireView())
        // The detail's texts run in order: username, phone, email, then the role label.
        assertEquals(listOf("agent02", "0901000003", "agent02@example.com", "Nhân viên"), shown)
        detail.findViewById<View>(R.id.view_option_end).performClick()
        assertEquals("agent02", Contacts.called())
    }

    @Test
    fun noNameOrOneselfIsNotCalled() {
        // A username made of one space is handled as no name, so the call button only shows a
        // toast.
        Contacts.detail("""{"username":" ","phone":"0901000009"}""", 1).findViewById<View>(R.id.view_option_end).performClick()
        assertEquals("Không tìm thấy tên người gọi đến", TestSupport.latestToast())
        val main = Contacts.main()
        // The logged-in user's own row is opened the same way a user would open it, to check that
        // calling oneself is refused as well.
        Contacts.clickRow(Contacts.page(main, 1).requireView().findViewById(R.id.view_recyclerview), TestSupport.USER)
        Contacts.detail(TestSupport.nextStarted(main)!!.getStringExtra("json")!!, 1).findViewById<View>(R.id.view_option_end).performClick()
        assertEquals("Không thể gọi đến chính mình", TestSupport.latestToast())
        // called() is still null after both taps, which shows that neither refused tap started a
        // SIP call.
        assertNull(Contacts.called())
    }
}
