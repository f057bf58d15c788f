/*
 * Walks the dialer keypad end to end on a registered SIP account: digit entry and deletion, the
 * two-step permission request, input checks, backend customer suggestions and the outgoing call
 * they lead to. The keypad is opened from tab 1 so that closing it can be checked to return there.
 * The tear-down ends the call and the SIP service.
 */
package com.mimenix.fastcall.call

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.ui.callpopup.CallPopupFragment
import com.mimenix.fastcall.ui.callpopup.SuggestCustomerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialerTest {

    @After
    fun tearDown() {
        Calls.hangUpAndStop()
    }

    @Test
    fun keypadSuggestionsChecksAndCall() {
        Calls.registered()
        val (main, dialog) = Calls.dialer(from = 1)
        val number = dialog.view.findViewById<EditText>(R.id.edtPhoneNumber)

        Calls.press(dialog, "0912")
        dialog.view.findViewById<View>(R.id.ivBackSpace).performClick()
        assertEquals("091", number.text.toString())
        // A long press on the backspace card clears the whole field rather than one digit.
        dialog.view.findViewById<View>(R.id.cardBackSpace).performLongClick()
        assertEquals("", number.text.toString())

        // Phone permission first, then audio; the call waits for both.
        dialog.view.findViewById<View>(R.id.btnCall).performClick()
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        val dialer = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:2") as CallPopupFragment
        // The result is fed to the fragment directly, with request code 3, because Robolectric
        // does not answer a permission request on its own. Granting the phone permission is what
        // triggers the audio request.
        dialer.onRequestPermissionsResult(3, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        // Granting both at application level lets the next taps pass the permission checks and
        // reach the number checks.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO)

        dialog.view.findViewById<View>(R.id.btnCall).performClick()
        assertEquals("Vui lòng nhập số khách hàng", TestSupport.latestToast())
        // Nine digits are typed into the emptied field, which the length check still rejects.
        Calls.press(dialog, "091234500")
        dialog.view.findViewById<View>(R.id.btnCall).performClick()
        assertEquals("Số điện thoại phải lớn hơn 10 ký tự", TestSupport.latestToast())

        // The backend suggests customers for the typed digits; a tap fills the number.
        val suggestions = dialog.view.findViewById<RecyclerView>(R.id.rcvSuggestCustomer)
        val adapter = suggestions.adapter as SuggestCustomerAdapter
        TestSupport.idleUntil(1000) { false } // one search per keystroke; the last one lands last
        // Only after the searches settle is the adapter expected to hold the matching customer.
        assertTrue(TestSupport.idleUntil { adapter.data.any { it.phone == "0912345002" } })
        assertEquals(View.VISIBLE, suggestions.visibility)
        val row = adapter.data.indexOfFirst { it.phone == "0912345002" }
        // Scrolling first makes the RecyclerView bind a holder for that row; without it the holder
        // lookup could return null for an off-screen position.
        suggestions.scrollToPosition(row)
        TestSupport.idleUntil { suggestions.findViewHolderForAdapterPosition(row) != null }
        suggestions.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertEquals("0912345002", number.text.toString())

        dialog.view.findViewById<View>(R.id.btnCall).performClick()
        // The call object is set asynchronously after the tap, so the test waits for it before
        // checking both the stored number and the SIP call's callee.
        TestSupport.idleUntil { Toolbox.mCall != null }
        assertEquals("0912345002", Toolbox.currentCallNumber)
        assertEquals("0912345002", Toolbox.mCall!!.callLog.to.userName)

        // Closing the keypad goes back to the tab the user came from.
        dialog.view.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(TestSupport.idleUntil { main.findViewById<ViewPager>(R.id.viewPager).currentItem == 1 })
    }
}
