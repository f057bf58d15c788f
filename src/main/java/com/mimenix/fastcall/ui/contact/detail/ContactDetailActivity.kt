/*
 * Hosts one contact-detail screen, choosing its fragment from the launching intent's integer
 * "type" extra and passing the intent's extras, or an empty Bundle if there are none, to that
 * fragment as its startup options.
 */
package com.mimenix.fastcall.ui.contact.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity
import com.mimenix.fastcall.ui.contact.agent.AgentDetailFragmentActionBar
import com.mimenix.fastcall.ui.contact.campaign.CampaignDetailFragmentActionBar
import com.mimenix.fastcall.ui.contact.customer.CustomerDetailFragmentActionBar

class ContactDetailActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useNoLimitScreen()
    }

    /**
     * A type of 0 opens the customer detail; 0 is also used when the extra is missing. A type of 1
     * opens the agent detail and 2 the campaign detail. Any other value gives an empty plain
     * Fragment.
     */
    override fun createFragment(startupOption: Bundle): Fragment {
        return if (intent.getIntExtra("type", 0) == 0) {
            CustomerDetailFragmentActionBar.newInstance(startupOption)
        } else if (intent.getIntExtra("type", 0) == 1) {
            AgentDetailFragmentActionBar.newInstance(startupOption)
        } else if (intent.getIntExtra("type", 0) == 2) {
            CampaignDetailFragmentActionBar.newInstance(startupOption)
        } else
            Fragment()
    }

    override fun startupOptions(): Bundle {
        return intent?.extras
            ?: Bundle()
    }
}
