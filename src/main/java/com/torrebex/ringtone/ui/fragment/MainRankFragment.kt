/*
 * Hosts ranking pages in a ViewPager linked to a tab strip. The lazily built pager adapter is
 * attached before the tabs are bound, so the tabs mirror its pages.
 */
package com.torrebex.ringtone.ui.fragment

import android.os.Bundle
import android.view.View
import com.torrebex.ringtone.R
import com.dallaza.base.android.kotlin.baseadapters.BaseFragmentPagerAdapter
import com.dallaza.base.android.kotlin.baseviews.BaseFragment
import core.app.main.ui.fragment.RankAdapterInitializer
import kotlinx.android.synthetic.main.fragment_main_rank.*

class MainRankFragment : BaseFragment() {

    private val mRankAdapter: BaseFragmentPagerAdapter by lazy(RankAdapterInitializer(this))

    override fun getLayoutId() = R.layout.fragment_main_rank

    override fun initFragment(view: View, bundle: Bundle?) {
        vpMainRank.adapter = mRankAdapter
        // Three pages on each side of the current one stay alive.
        vpMainRank.offscreenPageLimit = 3
        tlMainRankIndicator.setupWithViewPager(vpMainRank)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
