package com.mimenix.fastcall.contact

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.ui.contact.detail.ContactDetailActivity
import com.mimenix.fastcall.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Helpers of the contacts tests. */
object Contacts {

    /** Like TestSupport.idleUntil, but lets the clock run so layout passes (RecyclerView rows) happen. */
    fun until(condition: () -> Boolean): Boolean = TestSupport.idleUntil { TestSupport.idleFor(20); condition() }

    private val opened = mutableListOf<ActivityController<*>>()

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()

    /** Destroys the activities a test opened, so their requests still in flight do not reach the next test. */
    fun closeAll() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        stopSip()
    }

    /** The pages of the contacts tab (MainActivity page 0): 0 customers, 1 agents, 2 campaign. */
    fun page(main: MainActivity, index: Int): Fragment {
        var page: Fragment? = null
        until {
            val contacts = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0")
            page = contacts?.childFragmentManager?.findFragmentByTag("android:switcher:${R.id.viewPager}:$index")
            page?.view != null
        }
        return page!!
    }

    /** ContactDetailActivity as the lists open it: json of the row, type 0 customer, 1 agent, 2 campaign. */
    fun detail(json: String, type: Int, campaignId: Int = 0): ContactDetailActivity = detailController(json, type, campaignId).get()

    fun detailController(json: String, type: Int, campaignId: Int = 0): ActivityController<ContactDetailActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity::class.java)
            .putExtra("json", json).putExtra("type", type).putExtra("campaign_id", campaignId)
        return Robolectric.buildActivity(ContactDetailActivity::class.java, intent).setup().also { opened.add(it) }
    }

    /** The first fragment of the given class in the activity, at any depth, once its view exists. */
    fun <T : Fragment> find(activity: FragmentActivity, type: Class<T>): T {
        fun search(fragments: List<Fragment>): Fragment? =
            fragments.firstOrNull { type.isInstance(it) && it.view != null } ?: fragments.firstNotNullOfOrNull { search(it.childFragmentManager.fragments) }
        var found: Fragment? = null
        until { found = search(activity.supportFragmentManager.fragments); found != null }
        return type.cast(found)!!
    }

    /** The first text of each row shown. */
    fun rows(list: RecyclerView) = (0 until list.childCount).map { TestSupport.texts(list.getChildAt(it)).firstOrNull() }

    fun clickRow(list: RecyclerView, text: String) {
        until { rows(list).contains(text) }
        list.getChildAt(rows(list).indexOf(text)).performClick()
    }

    /** The MaterialDialog opened last (a picker, an editor). */
    fun dialog(): MaterialDialog = TestSupport.latestDialog() as MaterialDialog

    fun <T : View> MaterialDialog.get(id: Int): T = view.findViewById(id)

    fun stopSip() = SDKFastCall.stopService(RuntimeEnvironment.getApplication())

    /** The user called by the current SIP call, if any. */
    fun called(): String? = SDKFastCall.getLC()?.currentCall?.callLog?.to?.userName
}
