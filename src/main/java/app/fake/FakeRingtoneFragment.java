/*
 * Shows a two-column grid of ringtone groups under a carousel header, filled from a JSON list
 * fetched over HTTP. onCreateView inflates and keeps the root view; onViewCreated attaches the
 * adapter, adds the header and starts the request. The header and adapter are built lazily on
 * first access, and both call requireContext, so that first access must happen while the fragment
 * is attached. GroupCallback parses the answer on the network thread, splits it into carousel and
 * grid items, and hands both to the UI thread, where header and adapter are refreshed together.
 * Taps on either open the detail screen through RingtoneBannerClick and GroupItemClick.
 */
package app.fake;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;
import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupList;

import app.ringtone.AppConfig;
import app.ringtone.ResourceIds;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FakeRingtoneFragment extends Fragment{
    public final String logTag = FakeRingtoneFragment.class.getSimpleName();
    /**
     * Read from AppConfig under ring_category_url; the second argument is used when the config has
     * no such entry.
     */
    public final String categoryUrl = AppConfig.instance.getUrl("ring_category_url", "http://content.example/ring_category.json");
    /**
     * Built once, on first getBannerView call, by RingtoneBannerFactory.
     */
    public final Lazy bannerViewLazy = LazyKt.lazy(new RingtoneBannerFactory());
    public final Lazy groupAdapterLazy = LazyKt.lazy(new GroupAdapterFactory());
    public View rootView;

    public final FakeHomeHeader getBannerView() {
        return (FakeHomeHeader) this.bannerViewLazy.getValue();
    }

    public final FakeRingtoneGroupAdapter getGroupAdapter() {
        return (FakeRingtoneGroupAdapter) this.groupAdapterLazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fake_ringtone, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(context).inflate(R.layout.fragment_fake_ringtone, container, false)");
        // Kept so onViewCreated can find the grid through it.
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
            ((RecyclerView) view2.findViewById(ResourceIds.recyclerView)).setLayoutManager(new GridLayoutManager((Context) requireContext(), 2));
            View view4 = this.rootView;
            if (view4 != null) {
                ((RecyclerView) view4.findViewById(ResourceIds.recyclerView)).setAdapter(getGroupAdapter());
                // Header goes in before the request starts, so the carousel slot exists before any
                // data arrives.
                getGroupAdapter().addHeaderView(getBannerView());
                loadRingtoneGroups();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mView");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mView");
        }
    }

    public final void loadRingtoneGroups() {
        // Builds a fresh client for every call; enqueue returns at once and OkHttp runs
        // GroupCallback on a background thread.
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url(this.categoryUrl).build()).enqueue(new GroupCallback(this));
    }

     /**
      * Creates the header and wires its slide taps to RingtoneBannerClick for this fragment.
      */
     final class RingtoneBannerFactory extends Lambda<FakeHomeHeader> implements Function0<FakeHomeHeader> {
        RingtoneBannerFactory() {
            super(0);
        }

        @Override
        public final FakeHomeHeader invoke() {
            Context requireContext = FakeRingtoneFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            FakeHomeHeader fakeHomeHeader = new FakeHomeHeader(requireContext, (AttributeSet) null, 0);
            fakeHomeHeader.setOnRingtoneBannerClick(new RingtoneBannerClick(FakeRingtoneFragment.this));
            return fakeHomeHeader;
        }
    }

     /**
      * Creates the grid adapter; the click handler gets the adapter so it can read the tapped item
      * from its current data.
      */
     final class GroupAdapterFactory extends Lambda<FakeRingtoneGroupAdapter> implements Function0<FakeRingtoneGroupAdapter> {
        GroupAdapterFactory() {
            super(0);
        }

        @Override
        public final FakeRingtoneGroupAdapter invoke() {
            Context requireContext = FakeRingtoneFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            FakeRingtoneGroupAdapter fakeRingtoneGroupAdapter = new FakeRingtoneGroupAdapter(requireContext);
            fakeRingtoneGroupAdapter.setOnItemClickListener(new GroupItemClick(fakeRingtoneGroupAdapter, FakeRingtoneFragment.this));
            return fakeRingtoneGroupAdapter;
        }
    }

     /**
      * Holds the fragment so results can be pushed into its header and adapter.
      */
     static final class GroupCallback implements Callback {
        final FakeRingtoneFragment fragment;

        GroupCallback(FakeRingtoneFragment fragment) {
            super();
            this.fragment = fragment;
        }

        // Runs on the UI thread: the first two items feed the banner, the rest the list
        public static final void onGroupsLoaded(FakeRingtoneFragment owner, List banners, ArrayList groups) {
            // With five parsed items, the carousel gets items 0 and 1 and the grid gets items 2, 3
            // and 4; with a single item the grid is emptied.
            owner.getBannerView().setRingtoneBanners(banners);
            owner.getGroupAdapter().replaceData(groups);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(e, "e");
            // Only logs; the grid and carousel keep whatever they showed before.
            Log.e(fragment.logTag, "request group failed");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            ResponseBody body = response.body();
            // A missing body is treated like an empty one, which Gson parses to null.
            String string = body != null ? body.string() : null;
            if (string == null) {
                string = "";
            }
            //得到的json
            FakeRingtoneGroupList group;
            try {
                group = (FakeRingtoneGroupList) new Gson().fromJson(string, FakeRingtoneGroupList.class);
            } catch (JsonParseException e) {
                group = null;
            }
            // an empty or non-JSON answer (an error page) leaves the page as a failed request does
            if (group == null) {
                onFailure(call, new IOException("no ringtone groups in the answer"));
                return;
            }
            List banners = new ArrayList();
            ArrayList groups = new ArrayList();
            int i = 0;
            for (Object next : group) {
                int nextIndex = i + 1;
                // Index check guards against int overflow of the counter, which would make i
                // negative.
                if (i >= 0) {
                    FakeRingtoneGroupItem fakeRingtoneGroupItem = (FakeRingtoneGroupItem) next;
                    if (i < 2) {
                        banners.add(fakeRingtoneGroupItem);
                    } else {
                        groups.add(fakeRingtoneGroupItem);
                    }
                    i = nextIndex;
                } else {
                    CollectionsKt.throwIndexOverflow();
                }
            }
            // Views may only be changed on the main thread, so the update is posted there; a
            // fragment no longer attached to an activity drops the results.
            Activity fragmentActivity = fragment.getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(() -> onGroupsLoaded(fragment, banners, groups));
            }
        }
    }
}
