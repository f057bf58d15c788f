/*
 * Hosts CallIncomingFragment as the activity's single fragment, handing it the launching intent's
 * extras, and calls useNoLimitScreen after super.onCreate.
 */
package com.mimenix.fastcall.ui.callincoming

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity

class CallIncomingActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useNoLimitScreen()
    }

    override fun createFragment(startupOption: Bundle): Fragment {
        return CallIncomingFragment.newInstance(startupOption)
    }

    override fun startupOptions(): Bundle {
        // Falls back to an empty Bundle when the intent has no extras.
        return intent?.extras ?: Bundle()
    }
}
