/*
 * Search entry screen that shows hot keywords and saved search history in one wrapping flexbox
 * list, and forwards a tapped or typed keyword to SearchResultActivity. Each resume reloads hot
 * keywords on an IO thread. The result is merged with stored history on the main thread and put
 * into the adapter. The adapter's clear action wipes history and redisplays the cached hotKeys.
 * Keywords from list taps and from the search action are saved to SearchHistory as well as opened.
 * The single subscription field holds the pending request, so it can be cancelled on the next
 * reload or in onDestroy.
 */
package com.torrebex.ringtone.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.HotKeyInfo;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.util.StatusBarHelper;
import app.util.ToastUtils;
import app.ringtone.ResourceIds;
import app.adapter.HotKeyAdapter;
import app.helpers.SearchHistory;
import app.network.RingtoneRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;

public final class SearchActivity extends BaseActivity {

    public final Lazy<String> tag = LazyKt.lazy(() -> SearchActivity.class.getSimpleName());

    /**
     * Latest hot-key request. It is replaced on every fetchHot and disposed in onDestroy, so a
     * response never arrives after the activity is gone.
     */
    public Disposable subscription;

    public final Lazy<HotKeyAdapter> adapter;

    /**
     * Last hot keywords from the server. They are kept so that clearing history can restore the
     * list without refetching. The field is null until the first successful fetch.
     */
    public ArrayList<String> hotKeys;

    public SearchActivity() {
        // Created on first use with an empty list. fetchHot and refreshHistory fill it later
        // through replaceData.
        adapter = LazyKt.lazy(() -> new HotKeyAdapter(this, new ArrayList<>()));
    }

    public final String getTAG() {
        return tag.getValue();
    }

    public final HotKeyAdapter getAdapter() {
        return adapter.getValue();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first. History added on SearchResultActivity
        // therefore appears when the user comes back.
        fetchHot();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        ((RecyclerView) findViewById(ResourceIds.rvHotKey)).setLayoutManager(new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP));
        ((RecyclerView) findViewById(ResourceIds.rvHotKey)).setAdapter(getAdapter());
    }

    @Override
    public void initData() {
        getAdapter().setClearListener(() -> {
            refreshHistory();
            return Unit.INSTANCE;
        });
        getAdapter().setOnItemClickListener((position, view) -> {
            ArrayList<String> list = getAdapter().getDataList();
            if (list != null) {
                // The position arrives as a generic boxed value, hence the Number cast. Blank
                // entries, such as the empty separator that fetchHot inserts, are ignored.
                String keyword = list.get(((Number) position).intValue());
                if (keyword != null && !StringsKt.isBlank(keyword)) {
                    ((EditText) findViewById(ResourceIds.etSearch)).setText(keyword);
                    SearchHistory.INSTANCE.addKeyword(this, keyword);
                    openSearchResult(keyword);
                }
            }
            return Unit.INSTANCE;
        });

        ((ImageView) findViewById(ResourceIds.ivBack)).setOnClickListener(view -> finish());

        ((EditText) findViewById(ResourceIds.etSearch)).setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch(view.getText().toString());
            }

            // Returning true consumes every editor action, not only search, so the keyboard's
            // default handling never runs.
            return true;
        });

        ((TextView) findViewById(ResourceIds.tvSearch)).setOnClickListener(view -> submitSearch(((EditText) findViewById(ResourceIds.etSearch)).getText().toString()));
    }

    public final void submitSearch(String keyword) {
        // Blank covers whitespace-only input such as three spaces. That case shows a toast and
        // neither opens results nor saves history.
        if (!StringsKt.isBlank(keyword)) {
            openSearchResult(keyword);
            SearchHistory.INSTANCE.addKeyword(this, keyword);
        } else {
            ToastUtils.show(this, "搜索内容不能为空");
        }
    }

    public final void openSearchResult(String keyword) {
        // Guards direct callers such as the list-click handler. Blank keywords never start the
        // results screen.
        if (StringsKt.isBlank(keyword)) {
            return;
        }
        SearchResultActivity.launcher.start(this, keyword);
    }

    public final void fetchHot() {
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = null;
        subscription = RingtoneRepository.INSTANCE.fetchHotKeys()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((HotKeyInfo info) -> {
                    this.hotKeys = (ArrayList<String>) info.getData();
                    Collection<String> history = SearchHistory.INSTANCE.getHistory(this);
                    if (history != null && !history.isEmpty()) {
                        ArrayList<String> data = new ArrayList<>();
                        // Example: hot keys [a, b] and history [c] become [a, b, "", c]. The empty
                        // string sits between the two groups, and the click handler skips it.
                        data.addAll(this.hotKeys == null ? new ArrayList<>() : this.hotKeys);
                        data.add("");
                        data.addAll(history);

                        getAdapter().replaceData(data);
                    } else {
                        // Without stored history the list shows only the hot keys from this
                        // response.
                        getAdapter().replaceData(this.hotKeys);
                    }
                }, (Throwable e) -> Log.e(getTAG(), "fetchHot", e));
    }

    public final void refreshHistory() {
        // History is cleared first, then only the cached hot keys are redisplayed, or an empty
        // list if none have loaded yet.
        SearchHistory.INSTANCE.clearHistory(this);
        getAdapter().replaceData(hotKeys == null ? new ArrayList<>() : hotKeys);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }

}
