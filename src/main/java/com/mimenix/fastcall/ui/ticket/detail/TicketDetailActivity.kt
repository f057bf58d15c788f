/*
 * Hosts TicketDetailFragmentActionBar as the activity's single fragment, passing it the intent's
 * extras, and calls useNoLimitScreen after super.onCreate.
 */
package com.mimenix.fastcall.ui.ticket.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity

class TicketDetailActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useNoLimitScreen()
    }

    override fun createFragment(startupOption: Bundle): Fragment {
        return TicketDetailFragmentActionBar.newInstance(startupOption)
    }

    override fun startupOptions(): Bundle {
        // With no extras, an empty Bundle is passed on instead of null.
        return intent?.extras ?: Bundle()
    }
}
