package com.mimenix.fastcall.widget

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter with a fixed page count; subclasses give the fragment of each page.
 */
abstract class CountSpecificPager(fm: FragmentManager, private val count: Int) :
    FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return count
    }
}
