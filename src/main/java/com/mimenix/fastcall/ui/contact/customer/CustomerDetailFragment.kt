/*
 * Hosts four contact detail pages in a ViewPager under a TabLayout, with a separate indicator view
 * that slides beneath the tabs as pages scroll. Tab taps move the pager and pager swipes select
 * the tab through two mirrored listeners, while a third listener moves the indicator and records
 * the showing page in TAG. The indicator width is computed in a post after layout, and since the
 * margin is multiplied by it, the margin stays zero until that runs. Every page receives this
 * fragment's own arguments.
 */
package com.mimenix.fastcall.ui.contact.customer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailIntroductionFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailNoteFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailTelesaleFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailTicketFragment
import com.mimenix.fastcall.widget.CountSpecificPager

class CustomerDetailFragment : BaseFragment() {

    private var indicatorWidth: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_tablayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tab selection drives the pager here, and the next listener drives tab selection from the
        // pager, keeping both in step whichever one the user touches.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById(R.id.viewPager)))

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabLayout))
        )

        // Size the indicator to one tab once the tab layout has been measured
        requireView().findViewById<TabLayout>(R.id.tabLayout).post {
            // Integer division gives one tab's width; for example, 1080 pixels over 4 tabs is 270.
            indicatorWidth = requireView().findViewById<TabLayout>(R.id.tabLayout).width / requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
            requireView().findViewById<View>(R.id.indicator).layoutParams = (requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams).apply {
                width = indicatorWidth
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = ContactTabAdapter(childFragmentManager)
        // With four pages, a limit of 4 keeps every created page alive instead of recreating it
        // when swiped away.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                requireView().findViewById<View>(R.id.indicator).layoutParams = (requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams).apply {
                    // Position plus the fractional offset tracks the drag; for example, halfway
                    // from page 1 to page 2 gives 1.5 × 270 = 405 pixels.
                    leftMargin = ((position + positionOffset) * indicatorWidth).toInt()
                }
            }

            override fun onPageSelected(position: Int) {
                // Position 3 and anything higher fall to the telesale name, matching the adapter's
                // last page.
                TAG = when (position) {
                    0 -> "ContactDetailIntroductionFragment"
                    1 -> "ContactDetailTicketFragment"
                    2 -> "ContactDetailNoteFragment"
                    else -> "ContactDetailTelesaleFragment"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    companion object {
        fun newInstance(params: Bundle): CustomerDetailFragment {
            return CustomerDetailFragment().apply {
                arguments = params
            }
        }
    }

    /**
     * Builds pages by position; the 4 passed to CountSpecificPager matches the four cases, and any
     * other position yields a plain empty Fragment. A missing argument bundle is replaced with an
     * empty one.
     */
    inner class ContactTabAdapter(f: FragmentManager) : CountSpecificPager(f, 4) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ContactDetailIntroductionFragment.newInstance(this@CustomerDetailFragment.arguments ?: Bundle())
                1 -> ContactDetailTicketFragment.newInstance(this@CustomerDetailFragment.arguments ?: Bundle())
                2 -> ContactDetailNoteFragment.newInstance(this@CustomerDetailFragment.arguments ?: Bundle())
                3 -> ContactDetailTelesaleFragment.newInstance(this@CustomerDetailFragment.arguments ?: Bundle())
                else -> Fragment()
            }
        }

    }

}
