/*
 * Follows a call rung in by the fake PBX. The incoming screen looks up the caller, shows
 * connection quality and answers; after the far end hangs up it opens the ticket saved for the
 * call. A second ring that is declined must close without opening anything. Each ring builds the
 * activity the SIP service started, because Robolectric only records started intents and does not
 * launch them.
 */
package com.mimenix.fastcall.call

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonParser
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity
import com.mimenix.fastcall.ui.callincoming.CallIncomingFragment
import com.mimenix.fastcall.ui.callincoming.CallIncomingViewModel
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Pbx
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {

    @After
    fun tearDown() {
        Calls.hangUpAndStop()
    }

    @Test
    fun acceptedCallEndsOnItsTicket() {
        val service = Calls.registered()
        fun ring(phone: String): CallIncomingActivity {
            Pbx.callIn(phone)
            TestSupport.idleFor(0)
            // nextStartedActivity consumes the recorded intent, so the second ring gets its own
            // intent rather than the first one's.
            return Robolectric.buildActivity(CallIncomingActivity::class.java, shadowOf(service).nextStartedActivity).setup().get()
        }
        val screen = ring("0912345001")
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

        TestSupport.idleFor(600)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnAcceptCall).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnAcceptCancel).visibility)
        assertTrue(TestSupport.idleUntil { text(R.id.tvCallName) == "Phạm Minh Châu" })
        // The connection-quality label comes from pinging this machine.
        TestSupport.idleFor(3000)
        assertTrue(TestSupport.idleUntil { text(R.id.tvPingStatus) == "Kết nối ổn định" })

        screen.findViewById<View>(R.id.btnAcceptCall).performClick()
        TestSupport.idleFor(0)
        // After answering, the accept button hides and the in-call toggles appear in its place.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnAcceptCall).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.toggleSpeak).visibility)
        TestSupport.idleUntil(3000) { false } // the service saves the call's ticket meanwhile

        Pbx.hangUp()
        val fragment = screen.supportFragmentManager.fragments.first { it is CallIncomingFragment }
        val model = ViewModelProviders.of(fragment).get(CallIncomingViewModel::class.java)
        // The ticket screen follows only once the view model has its data. The test then waits a
        // further 3000 ms before reading the started intent.
        assertTrue(TestSupport.idleUntil { model.dataReturned.value != null })
        TestSupport.idleFor(3000)
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(TicketDetailActivity::class.java.name, detail.component?.className)
        // The ticket travels as a JSON string extra, and its name is built from the caller's
        // looked-up name.
        val ticket = JsonParser.parseString(detail.getStringExtra("json")).asJsonObject
        assertEquals("Cuộc gọi từ Phạm Minh Châu", ticket.get("name").asString)
        assertTrue(screen.isFinishing)

        // A declined call that follows neither notes nor opens the previous call's ticket.
        val declined = ring("0912345002")
        TestSupport.idleFor(600)
        declined.findViewById<View>(R.id.btnAcceptCancel).performClick()
        TestSupport.idleFor(3500)
        assertTrue(declined.isFinishing)
        assertEquals(null, shadowOf(declined).nextStartedActivity)
    }
}
