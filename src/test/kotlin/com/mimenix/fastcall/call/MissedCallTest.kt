/*
 * Checks the missed-call notification and its two buttons. Closing dismisses it. Calling back
 * dismisses it and leads through the splash and main screens to a dialer that already holds the
 * number. Button taps are simulated with a MISSED_CALL broadcast carrying the button id and the
 * phone.
 */
package com.mimenix.fastcall.call

import android.app.NotificationManager
import android.content.Intent
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.ui.SplashScreenActivity
import com.mimenix.fastcall.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Pbx
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MissedCallTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        Calls.hangUpAndStop()
    }

    /**
     * The call rings and is then hung up by the far end without an answer; the 3000 ms wait lets
     * the notification be posted.
     */
    private fun missed(phone: String) {
        Pbx.callIn(phone)
        TestSupport.idleFor(600)
        Pbx.hangUp()
        TestSupport.idleFor(3000)
    }

    private fun tap(button: Int, phone: String) {
        app.sendBroadcast(Intent("com.mimenix.fastcall.MISSED_CALL").putExtra("id", button).putExtra("phone", phone))
        TestSupport.idleFor(0)
    }

    /**
     * Reads every recorded start until none is left and returns the last one of the given class;
     * last throws if there is none. Because the queue is drained, later calls only see newer
     * starts.
     */
    private fun started(type: Class<*>) =
        generateSequence { shadowOf(app).nextStartedActivity }.last { it.component?.className == type.name }

    @Test
    fun callBackOpensTheDialerWithTheNumber() {
        Calls.registered()
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        missed("0912345002")
        assertNotNull(notifications.getNotification(912345002))
        tap(R.id.btnCloseNotification, "0912345002")
        assertNull(notifications.getNotification(912345002))

        missed("0912345002")
        tap(R.id.btnRetryCall, "0912345002")
        assertNull(notifications.getNotification(912345002))
        // Each screen is built from the intent the previous step started, and the 3000 ms wait
        // lets the splash screen move on to the main screen.
        Robolectric.buildActivity(SplashScreenActivity::class.java, started(SplashScreenActivity::class.java)).setup()
        TestSupport.idleFor(3000)
        Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup()
        TestSupport.idleFor(600)
        val dialer = TestSupport.latestDialog() as MaterialDialog
        assertTrue(dialer.isShowing)
        assertEquals("0912345002", dialer.view.findViewById<EditText>(R.id.edtPhoneNumber).text.toString())
    }
}
