package com.mimenix.fastcall.call

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.sdk.service.FastCallService
import com.mimenix.fastcall.ui.main.MainActivity
import org.linphone.core.Pbx
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Shared steps of the dialer, in-call and account tests. */
object Calls {
    /** Logs in, starts FastCallService as BaseActivity does and registers the SIP account. */
    fun registered(): FastCallService {
        TestSupport.logIn()
        val service = TestSupport.startSip()
        TestSupport.idleUntil { SDKFastCall.isSipRegistered() }
        return service
    }

    /**
     * Ends any call (its last states run on the main looper) and the SIP service. The lists that a
     * call's end reloads are let land within the test, so no answer reaches the next one.
     */
    fun hangUpAndStop() {
        SDKFastCall.hangUp()
        TestSupport.idleFor(0)
        TestSupport.idleUntil(1000) { false }
        SDKFastCall.stopService(RuntimeEnvironment.getApplication())
        Pbx.reset()
    }

    /** Opens the main screen on the given tab, then the dialer tab; returns the keypad dialog. */
    fun dialer(from: Int = 1): Pair<MainActivity, MaterialDialog> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<AHBottomNavigation>(R.id.viewBottomNavigation)
        tabs.currentItem = from
        tabs.currentItem = MainActivity.TAB_CALL
        TestSupport.idleUntil { (TestSupport.latestDialog() as? MaterialDialog)?.view?.findViewById<View>(R.id.edtPhoneNumber) != null }
        return main to TestSupport.latestDialog() as MaterialDialog
    }

    fun press(dialog: MaterialDialog, digits: String) {
        for (d in digits) {
            dialog.view.findViewById<View>(R.id::class.java.getField("cardNumber$d").getInt(null)).performClick()
        }
    }
}
