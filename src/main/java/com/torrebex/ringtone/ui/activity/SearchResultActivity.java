/*
 * Search results screen. The keyword arrives as the "keyword" intent extra set by Navigator.start,
 * is echoed into the search box and drives a RingtoneListFragment in flResult. A new non-blank
 * search replaces that fragment, saves the keyword to history and hides the keyboard. The same
 * screen is reused for follow-up searches rather than relaunched.
 */
package com.torrebex.ringtone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.base.android.kotlin.common.util.KeyboardUtils;
import app.util.StatusBarHelper;
import app.util.ToastUtils;
import app.ringtone.ResourceIds;
import app.helpers.SearchHistory;

import kotlin.text.StringsKt;

public final class SearchResultActivity extends BaseActivity {

    /**
     * Static entry point. SearchActivity calls launcher.start instead of building the intent
     * itself.
     */
    public static final Navigator launcher = new Navigator();

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        String keyword = getIntent().getStringExtra("keyword");
        // getStringExtra yields null when the extra is absent, which then overwrites the field's
        // empty default.
        this.keyword = keyword;
        ((EditText) findViewById(ResourceIds.etSearch)).setText(keyword);
        // On recreation the restored fragment keeps showing its results, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flResult, RingtoneListFragment.Factory.newKeywordInstance(keyword)).commit();
        }
    }

    @Override
    public void initData() {
        ((ImageView) findViewById(ResourceIds.ivBack)).setOnClickListener(view -> finish());

        ((EditText) findViewById(ResourceIds.etSearch)).setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(view.getText().toString());
            }

            return true;
        });

        ((TextView) findViewById(ResourceIds.tvSearch)).setOnClickListener(view -> search(((EditText) findViewById(ResourceIds.etSearch)).getText().toString()));
    }

    public String keyword = "";

    public final void search(String keyword) {
        if (!StringsKt.isBlank(keyword)) {
            // replace, not add, so only the latest results fragment stays in flResult.
            getSupportFragmentManager().beginTransaction().replace(R.id.flResult, RingtoneListFragment.Factory.newKeywordInstance(keyword)).commit();
            SearchHistory.INSTANCE.addKeyword(this, keyword);
            EditText etSearch = (EditText) findViewById(ResourceIds.etSearch);
            // The keyboard is hidden only after a valid search. After a blank one it stays open so
            // the user can type.
            KeyboardUtils.hideKeyboard(this, etSearch);
        } else {
            ToastUtils.show(this, "搜索内容不能为空");
        }
    }

    public static final class Navigator {
        public Navigator() {}

        public final void start(Context context, String keyword) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            // This extra key must match the one read in initView.
            intent.putExtra("keyword", keyword);
            context.startActivity(intent);
        }
    }
}
