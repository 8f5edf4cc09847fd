/*
 * Home screen with two ViewPager tabs. The first tab is HomeTabsFragment when
 * RingtoneApplication.isAgreed() is true, otherwise a ringtone list for a fixed category id; the
 * second is SettingsFragment. The edit button opens EditsPopup. Through RxBus it shows
 * SuccessDialog on a successful set-ringtone event and moves to the first tab on a change-ringtone
 * event. onDestroy unregisters both.
 */
package com.torrebex.ringtone.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrebex.ringtone.R;
import com.torrebex.ringtone.RingtoneApplication;
import com.torrebex.ringtone.entity.ChangeRingtoneEvent;
import com.torrebex.ringtone.entity.SetRingtoneSuccessEvent;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;
import com.torrebex.ringtone.ui.fragment.SettingsFragment;
import com.torrebex.ringtone.ui.widget.EditsPopup;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.dialog.SuccessDialog;
import app.fake.HomeTabsFragment;
import app.util.StatusBarHelper;
import d.h.a.a.util.RxBus;
import d.h.a.a.util.adapter.FragmentTabAdapter;

import kotlin.collections.CollectionsKt;

/**
 * 主页面：首页铃声列表（审核模式下为铃声/壁纸页）与设置页
 */
public final class MainActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        Fragment home = RingtoneApplication.isAgreed() ? new HomeTabsFragment()
                : RingtoneListFragment.Factory.newCategoryInstance("243345");
        ViewPager viewPager = findViewById(R.id.mainPager);
        // Titles pair with fragments by index, so both lists must keep the same length and order.
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(),
                CollectionsKt.arrayListOf(home, new SettingsFragment()), new String[]{"铃声", "我的"}));
        ((TabLayout) findViewById(R.id.mainTabs)).setupWithViewPager(viewPager);
        findViewById(R.id.mainEdits).setOnClickListener(v -> new EditsPopup().show(getSupportFragmentManager(), "edits"));
        RxBus bus = RxBus.getInstanceLazy();
        bus.register(this, SetRingtoneSuccessEvent.class, event -> {
            // A failed set-ringtone event shows nothing.
            if (event.getSuccess()) new SuccessDialog().showSafely(getSupportFragmentManager(), "success");
        }, null, null);
        bus.register(this, ChangeRingtoneEvent.class, event -> viewPager.setCurrentItem(0), null, null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching handlers that touch this activity's pager
        // and fragment manager after it is destroyed.
        RxBus.getInstanceLazy().unregister(this);
        super.onDestroy();
    }
}
