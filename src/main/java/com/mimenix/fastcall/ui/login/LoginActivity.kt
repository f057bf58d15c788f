/*
 * Hosts LoginFragment as the activity's single fragment, giving it the launching intent's extras.
 */
package com.mimenix.fastcall.ui.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity

class LoginActivity : BaseSingleFragmentActivity() {

    override fun createFragment(startupOption: Bundle): Fragment {
        // The extras (an optional "phone") become the fragment's arguments.
        return LoginFragment.newInstance(startupOption)
    }

    override fun startupOptions(): Bundle {
        // An intent without extras yields an empty Bundle rather than null.
        return intent?.extras ?: Bundle()
    }
}
