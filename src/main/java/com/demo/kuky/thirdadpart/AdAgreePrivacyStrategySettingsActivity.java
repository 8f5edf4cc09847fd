/*
 * Privacy settings screen whose disagree button calls a callback held in a static field, set
 * through Companion.setAgreementCallback before the screen opens. The back icon acts like system
 * back. If no callback is set, tapping disagree does nothing.
 */
package com.demo.kuky.thirdadpart;

import android.os.Bundle;
import android.view.View;

import com.dallaza.base.android.kotlin.baseviews.BaseActivity;
import com.torrebex.ringtone.R;

import app.ads.privacy.listener.AgreementCallback;
import app.util.StatusBarHelper;

/**
 * 隐私设置：用户可在此撤回对隐私政策的同意，撤回时通知回调
 */
public final class AdAgreePrivacyStrategySettingsActivity extends BaseActivity {
    public static final Companion companion = new Companion();

    /**
     * Being static, it outlives any one activity instance and stays set until the next
     * setAgreementCallback call replaces it.
     */
    public static AgreementCallback agreementCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_agree_privacy_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.setStatusBarStyle(this);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read into a local once, so the null check and the call see the same
                // value.
                AgreementCallback callback = agreementCallback;
                if (callback != null) {
                    callback.onDisagree();
                }
            }
        });
    }

    public static final class Companion {
        public Companion() {
        }

        public final void setAgreementCallback(AgreementCallback callback) {
            AdAgreePrivacyStrategySettingsActivity.agreementCallback = callback;
        }
    }
}
