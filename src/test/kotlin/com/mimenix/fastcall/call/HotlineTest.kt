/*
 * Checks choosing the outgoing hotline from the dialer. The label shows the account's root hotline
 * and partner name, and a filterable picker lists the hotlines. A pick updates the label, the
 * stored hotline id and the backend. Only a login is needed; no SIP account is registered.
 */
package com.mimenix.fastcall.call

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import androidx.lifecycle.ViewModelProviders
import com.mimenix.fastcall.app.AppFactory
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.ui.main.MainViewModel
import com.mimenix.fastcall.ui.callpopup.CallOutNumberAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HotlineTest {

    @Test
    fun choosesTheOutgoingHotline() {
        TestSupport.logIn()
        val (main, dialog) = Calls.dialer()
        val label = dialog.view.findViewById<TextView>(R.id.tvCallOutNumber)
        // ViewModelProviders.of with the activity returns the activity-scoped instance, so this
        // reads the same root hotline the screen loaded.
        val model = ViewModelProviders.of(main).get(MainViewModel::class.java)
        assertTrue(TestSupport.idleUntil { model.getRootPhoneSuccess.value != null })
        val root = model.getRootPhoneSuccess.value!!
        assertEquals("${root.hotLine} (${root.partnerName})", label.text.toString())

        TestSupport.idleUntil(1000) { false } // the hotline lists asked for at start and on opening land
        dialog.view.findViewById<View>(R.id.constraintChosePhoneOut).performClick()
        val picker = TestSupport.latestDialog() as MaterialDialog
        assertNotSame(dialog, picker)
        val list = picker.view.findViewById<RecyclerView>(R.id.rvItem)
        val hotlines = list.adapter as CallOutNumberAdapter
        assertEquals(3, hotlines.itemCount)
        // The filter takes effect without idling, narrowing three hotlines to one.
        picker.view.findViewById<EditText>(R.id.edtSetting).setText("HỖ TRỢ")
        assertEquals(listOf("19006000"), hotlines.data.map { it.hotLine })

        TestSupport.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("19006000 (Tổng đài hỗ trợ)", label.text.toString())
        assertEquals("3", UserDataManager.currentUserHotline)

        // The backend keeps the choice as the account's root hotline (put back afterwards).
        val backend = AppFactory(main.application as MyApp).create(MainViewModel::class.java)
        backend.getRootPhone()
        assertTrue(TestSupport.idleUntil { backend.getRootPhoneSuccess.value?.hotLineId == "3" })
        // Saving the original root restores the seed's choice, so later tests start from the same
        // hotline.
        backend.saveHotLine(root)
        assertTrue(TestSupport.idleUntil { backend.saveHotLineSuccess.value == true })
    }
}
