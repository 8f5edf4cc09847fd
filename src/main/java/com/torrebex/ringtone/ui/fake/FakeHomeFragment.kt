/*
 * Hosts a tabbed pager with the ringtone and wallpaper fragments. The view is inflated in
 * onCreateView, and the pager and tabs are wired once the view exists.
 */
package com.torrebex.ringtone.ui.fake

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrebex.ringtone.R
import com.dallaza.base.android.kotlin.baseadapters.BaseFragmentPagerAdapter

import kotlinx.android.synthetic.main.fragment_fake_home.view.*

class FakeHomeFragment : Fragment() {
    lateinit var mView: View
    // Built lazily on first use in onViewCreated. It uses childFragmentManager because the pages
    // live inside this fragment. The fragment list and the title array are given in the same
    // order.
    private val mAdapter: BaseFragmentPagerAdapter by lazy {
        BaseFragmentPagerAdapter(
            childFragmentManager,
            arrayListOf<Fragment>(FakeRingtoneFragment(), FakeWallpaperFragment()),
            arrayOf("铃声", "壁纸")
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = LayoutInflater.from(context).inflate(R.layout.fragment_fake_home, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView.fakeHomePager.adapter = mAdapter
        // Runs after the adapter is assigned, so the tabs are built from the pager's pages.
        mView.fakeHomeTab.setupWithViewPager(mView.fakeHomePager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
