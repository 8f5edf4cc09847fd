/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment, with page titles taken
 * from a parallel array by the same position.
 */
package com.dallaza.base.android.kotlin.baseadapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class BaseFragmentPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<out Fragment>, private val titles: Array<String>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The titles array may be shorter than the fragment list; pages past its end get the
        // superclass title instead of an index error.
        return if (position >= titles.size) super.getPageTitle(position) else titles[position]
    }
}
