/*
 * Hosts two pages, the ringtone and wallpaper fragments, in a ViewPager with tabs linked to it.
 * onCreateView inflates and keeps the root view, and onViewCreated sets the lazily built pager
 * adapter before linking the TabLayout, since tabs are taken from the adapter's pages and titles.
 */
package app.fake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.torrebex.ringtone.R;
import com.google.android.material.tabs.TabLayout;

import app.ringtone.ResourceIds;
import d.h.a.a.util.adapter.FragmentTabAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HomeTabsFragment extends Fragment{
    public View rootView;
    /**
     * Built on first access by TabAdapterFactory, which needs the child fragment manager and so
     * must run after the fragment is attached.
     */
    public final Lazy pagerAdapterLazy = LazyKt.lazy(new TabAdapterFactory());

    public final FragmentTabAdapter getPagerAdapter() {
        return (FragmentTabAdapter) this.pagerAdapterLazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fake_home, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(context).inflate(R.layout.fragment_fake_home, container, false)");
        this.rootView = inflate;
        if (inflate != null) {
            return inflate;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mView");
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View view2 = this.rootView;
        if (view2 != null) {
            ((ViewPager) view2.findViewById(ResourceIds.viewPager)).setAdapter(getPagerAdapter());
            View view4 = this.rootView;
            if (view4 != null) {
                TabLayout tabLayout = (TabLayout) view4.findViewById(ResourceIds.tabLayout);
                View view5 = this.rootView;
                if (view5 != null) {
                    tabLayout.setupWithViewPager((ViewPager) view5.findViewById(ResourceIds.viewPager));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mView");
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mView");
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mView");
        }
    }

     final class TabAdapterFactory extends Lambda<FragmentTabAdapter> implements Function0<FragmentTabAdapter> {
        TabAdapterFactory() {
            super(0);
        }

        @Override
        public final FragmentTabAdapter invoke() {
            // Child manager, because the pages live inside this fragment rather than in the
            // activity.
            FragmentManager childFragmentManager = HomeTabsFragment.this.getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            // Titles line up by index with the pages: first title for the ringtone page, second
            // for the wallpaper page.
            return new FragmentTabAdapter(childFragmentManager, CollectionsKt.arrayListOf(new Fragment[]{new FakeRingtoneFragment(), new FakeWallpaperFragment()}), new String[]{"精美铃声", "精美壁纸"});
        }
    }
}
