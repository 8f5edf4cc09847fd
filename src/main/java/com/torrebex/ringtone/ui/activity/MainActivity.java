package com.torrebex.ringtone.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrebex.ringtone.R;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.util.StatusBarHelper;
import d.h.a.a.util.adapter.FragmentTabAdapter;

import java.util.ArrayList;

/**
 * 主页面：首页铃声列表与设置页
 */
public final class MainActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        ArrayList<Fragment> pages = new ArrayList<>();
        ViewPager viewPager = findViewById(R.id.mainPager);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pages, new String[]{}));
        ((TabLayout) findViewById(R.id.mainTabs)).setupWithViewPager(viewPager);
    }
}
