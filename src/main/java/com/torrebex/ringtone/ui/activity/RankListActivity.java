/*
 * Full-screen leaderboard screen. Its initView styles the status bar, mounts a RankFragment in the
 * container and wires the back icon to onBackPressed.
 */
package com.torrebex.ringtone.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.torrebex.ringtone.R;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.util.StatusBarHelper;
import app.ringtone.ResourceIds;
import app.ui.category.RankFragment;

/**
 * 排行榜页面
 */
public final class RankListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing RankFragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new RankFragment()).commit();
        }
        ((ImageView) findViewById(ResourceIds.ivRankBack)).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
