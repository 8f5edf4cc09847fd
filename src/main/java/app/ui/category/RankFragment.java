/*
 * Shows three ranked ringtone lists as tabs over a ViewPager, with one RingtoneListFragment per
 * fixed category id, each paired by position with one of three titles.
 */
package app.ui.category;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;
import com.google.android.material.tabs.TabLayout;

import d.h.a.a.util.adapter.FragmentTabAdapter;
import app.base.BaseFragment;
import app.ringtone.ResourceIds;

import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;

public final class RankFragment extends BaseFragment {
    public final Lazy adapterLazy;

    public RankFragment() {
        // Built lazily because getChildFragmentManager is only usable once the fragment is
        // attached; fragment i is shown under title i.
        this.adapterLazy = LazyKt.lazy(() -> {
            FragmentManager childFragmentManager = RankFragment.this.getChildFragmentManager();
            ArrayList fragments = CollectionsKt.arrayListOf(RingtoneListFragment.Factory.newCategoryInstance("244941"), RingtoneListFragment.Factory.newCategoryInstance("244937"), RingtoneListFragment.Factory.newCategoryInstance("244945"));
            String[] titles = {"\u6d41\u884c\u699c", "\u65b0\u54c1\u699c", "\u98d9\u5347\u699c"};
            return new FragmentTabAdapter(childFragmentManager, fragments, titles);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_rank;
    }

    public final FragmentTabAdapter getPagerAdapter() {
        return (FragmentTabAdapter) this.adapterLazy.getValue();
    }

    @Override
    public void initViews(View view, Bundle bundle) {
        View view2 = getView();
        ((ViewPager) (view2 == null ? null : view2.findViewById(ResourceIds.viewPager))).setAdapter(getPagerAdapter());
        // An offscreen limit of 3 covers all three pages, so no page is destroyed while swiping.
        View view3 = getView();
        ((ViewPager) (view3 == null ? null : view3.findViewById(ResourceIds.viewPager))).setOffscreenPageLimit(3);
        // The TabLayout is linked after the adapter is set, so it builds one tab per page from the
        // adapter's titles.
        View view4 = getView();
        TabLayout tabLayout = (TabLayout) (view4 == null ? null : view4.findViewById(ResourceIds.tabLayout));
        View view5 = getView();
        tabLayout.setupWithViewPager((ViewPager) (view5 != null ? view5.findViewById(ResourceIds.viewPager) : null));
    }
}
