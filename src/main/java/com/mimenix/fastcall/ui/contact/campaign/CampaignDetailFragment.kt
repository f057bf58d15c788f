/*
 * Shows two campaign detail pages in a ViewPager linked to a TabLayout, with a separate indicator
 * view that slides under the tabs as the pager scrolls. When the view is created, it reads
 * campaign_id from the arguments and asks ContactDetailViewModel for the root phone. When the
 * phone arrives, it keeps it and saves it as the hotline for this campaign. Both child pages get
 * the same arguments bundle.
 */
package com.mimenix.fastcall.ui.contact.campaign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.event.UpdateCampaignListEvent
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import com.mimenix.fastcall.widget.CountSpecificPager
import org.greenrobot.eventbus.EventBus

class CampaignDetailFragment : BaseFragment() {
    
    private lateinit var viewModel: ContactDetailViewModel
    /**
     * Width in pixels of one tab, set in the tabLayout.post block. It stays 0 until that block
     * runs, so any scroll callback before then puts the indicator at margin 0.
     */
    private var indicatorWidth: Int = 0
    private var campaignId: Int? = null
    private var hotline: Hotline? = null
    
    companion object {
        fun newInstance(params: Bundle): CampaignDetailFragment {
            val fragment = CampaignDetailFragment()
            fragment.arguments = params
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_campaign_tablayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.campaignId = arguments?.getInt("campaign_id", 0)
        viewModel = obtainViewModel(ContactDetailViewModel::class.java, true)
        viewModel.saveHotLineSuccess.observe(viewLifecycleOwner, Observer {

        })
        // Each root phone result replaces hotline and is saved under this campaign's id converted
        // to text.
        viewModel.getRootPhoneSuccess.observe(viewLifecycleOwner, Observer {
            hotline = it
            viewModel.saveHotLine(campaignId.toString(), it)
        })
        viewModel.getRootPhone()
        
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        
        // These two listeners link tabs and pager both ways: selecting a tab moves the pager, and
        // swiping the pager selects the matching tab.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        
        // Posted so it runs after the tab layout has been measured and its width is known. For
        // example, 1080 px across 2 tabs gives an indicator 540 px wide.
        tabLayout.post {
            indicatorWidth = tabLayout.width / tabLayout.tabCount
            val indicatorParams = requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams
            indicatorParams.width = indicatorWidth
            requireView().findViewById<View>(R.id.indicator).layoutParams = indicatorParams
        }
        
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = ContactTabAdapter(childFragmentManager)
        // With a limit of 2, both pages stay created while the user switches between them.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    val indicatorParams = this@CampaignDetailFragment.requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams
                    // The margin follows the fractional page position. Halfway from page 0 to page
                    // 1 with a 540 px indicator gives (0 + 0.5) * 540 = 270 px.
                    indicatorParams.leftMargin = ((position + positionOffset) * indicatorWidth).toInt()
                    this@CampaignDetailFragment.requireView().findViewById<View>(R.id.indicator).layoutParams = indicatorParams
                }

                override fun onPageSelected(position: Int) {
                    // TAG is set from the page now shown: position 0 gives the introduction name,
                    // and any other position gives the telesale name.
                    TAG = if(position == 0 ) "ContactDetailIntroductionFragment" else "ContactDetailTelesaleFragment"
                }

            })
    }

    /**
     * The pager has a fixed count of two pages. A position other than 0 or 1 gets an empty
     * Fragment.
     */
    inner class ContactTabAdapter(f: FragmentManager) : CountSpecificPager(f, 2) {
        override fun getItem(position: Int): Fragment {
            return when(position) {
                0 -> CampaignDetailIntroductionFragment.newInstance(arguments ?: Bundle())
                1 -> CampaignDetailTeleSaleFragment.newInstance(arguments ?: Bundle())
                else -> Fragment()
            }
        }
    }

    override fun onDestroy() {
        // The hotline delivered by getRootPhoneSuccess, if it came, is saved with an empty id, and
        // then UpdateCampaignListEvent is posted.
        hotline?.let { viewModel.saveHotLine("", it) }
        EventBus.getDefault().post(UpdateCampaignListEvent())
        super.onDestroy()
    }
}
