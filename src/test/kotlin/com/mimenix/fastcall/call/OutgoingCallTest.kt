/*
 * Follows an outgoing call placed through the SDK on the same call screen used for incoming calls.
 * It checks the callee's name lookup, the dotted ringing status, the duration once the fake PBX
 * answers, the speaker, microphone and hold toggles, and hanging up from the screen.
 */
package com.mimenix.fastcall.call

import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.callincoming.CallIncomingActivity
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
class OutgoingCallTest {

    @After
    fun tearDown() {
        Calls.hangUpAndStop()
    }

    @Test
    fun callScreenFollowsTheOutgoingCall() {
        val service = Calls.registered()
        SDKFastCall.callTo("0912345001")
        TestSupport.idleFor(0)
        val started = shadowOf(service).nextStartedActivity
        assertEquals(CallIncomingActivity::class.java.name, started.component?.className)
        val screen = Robolectric.buildActivity(CallIncomingActivity::class.java, started).setup().get()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

        // The callee is looked up by phone; the status rings with dots.
        assertTrue(TestSupport.idleUntil { text(R.id.tvCallName) == "Phạm Minh Châu" })
        assertEquals("0912345001", text(R.id.tvCallNumber))
        TestSupport.idleFor(2000)
        // The status itself is passed as the failure message, and the pattern accepts one or more
        // trailing dots.
        assertTrue(text(R.id.tvCallStatus), text(R.id.tvCallStatus).matches(Regex("Đang gọi\\.+")))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnAcceptCall).visibility)

        // Answered: the duration counts and the toggles drive SIP.
        Pbx.answer()
        TestSupport.idleFor(2000)
        // Two seconds after the answer, the status shows elapsed time as minutes and seconds, here
        // 00:02.
        assertEquals("00:02", text(R.id.tvCallStatus))
        screen.findViewById<ToggleButton>(R.id.toggleSpeak).performClick()
        screen.findViewById<ToggleButton>(R.id.toggleMicrophone).performClick()
        screen.findViewById<ToggleButton>(R.id.toggleHold).performClick()
        // Each toggle is clicked once, then the looper runs so that all three SIP states are
        // current before they are read.
        TestSupport.idleFor(0)
        assertTrue(SDKFastCall.isSpeaker() && SDKFastCall.isMicro() && SDKFastCall.isHold())
        screen.findViewById<ToggleButton>(R.id.toggleHold).performClick()
        TestSupport.idleFor(0)
        assertTrue(!SDKFastCall.isHold())

        screen.findViewById<View>(R.id.btnAcceptCancel).performClick()
        TestSupport.idleFor(3000)
        // Ending the call from the screen must leave the linphone core with no current call.
        assertEquals(null, SDKFastCall.getLC()!!.currentCall)
        assertTrue(screen.isFinishing)
    }
}
