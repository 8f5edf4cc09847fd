/*
 * Builds the wallpaper group page: a two-column grid with a banner view as its header, filled from
 * a JSON list that is fetched in onViewCreated. The banner and the grid adapter are created lazily
 * on first use, and both open FakeWallpaperActivity with the chosen item's content URL. loadGroups
 * runs the request on OkHttp's worker thread, parses the answer with Gson, puts the first two
 * items in the banner and the rest in the grid, and hands both lists to the UI thread. A failed
 * request, an empty body or unparseable JSON only logs an error.
 */
package app.fake;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem;
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupList;
import com.torrebex.ringtone.ui.fake.FakeWallpaperActivity;

import app.ringtone.AppConfig;
import app.ringtone.ResourceIds;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * FakeWallpaperFragment：壁纸分组页。
 *
 * 顶部为轮播 Banner（作为列表 header），下方为 2 列的壁纸分组列表；
 * 点击 Banner 或任一分组打开 FakeWallpaperActivity 进行预览。
 *
 * 数据来自远程 JSON，解析为 FakeWallpaperGroupList；前 2 条用于轮播、其余用于列表展示。
 */
public final class FakeWallpaperFragment extends Fragment {

    /**
     * The log tag is the class's simple name.
     */
    @NotNull
    public final String TAG = FakeWallpaperFragment.class.getSimpleName();

    /**
     * The URL is read from AppConfig under the wallpaper_url key, with the second argument passed
     * as the default.
     */
    @NotNull
    public final String wallpaperUrl = AppConfig.instance.getUrl("wallpaper_url", "https://content.example/wallpaper.json");

    /**
     * The banner is created on the first getBannerView call. That call needs the fragment
     * attached, since requireContext throws otherwise. Each banner click opens the wallpaper
     * screen for the clicked item's content URL.
     */
    @NotNull
    public final Lazy bannerViewLazy = LazyKt.lazy
            (new Function0<FakeHomeHeader>() {
        @NotNull
        public final FakeHomeHeader invoke() {

            final FakeHomeHeader bannerView = new FakeHomeHeader
                    (FakeWallpaperFragment.this.requireContext(), null, 0);
            // 点击轮播图打开对应壁纸
            bannerView.setOnWallpaperBannerClick((Function1)(new Function1() {
                public Object invoke(Object item) {
                    this.openWallpaper((FakeWallpaperGroupItem)item);
                    return Unit.INSTANCE;
                }

                public final void openWallpaper(@NotNull FakeWallpaperGroupItem it) {
                    FakeWallpaperActivity.Navigator navigator = FakeWallpaperActivity.Companion;
                    Context context = FakeWallpaperFragment.this.requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    navigator.start(context, it.getContentUrl());
                }
            }));
            return bannerView;
        }
    });

    /**
     * The adapter is created on the first getGroupAdapter call. A click looks up the item at the
     * given position in the adapter's data list and opens its content URL. Nothing happens when
     * the list or the item is null.
     */
    @NotNull
    public final Lazy groupAdapterLazy = LazyKt.lazy
            (new Function0<FakeWallpaperGroupAdapter>() {
        @NotNull
        public final FakeWallpaperGroupAdapter invoke() {

             final FakeWallpaperGroupAdapter adapter = new FakeWallpaperGroupAdapter
                     (FakeWallpaperFragment.this.requireContext());
             adapter.setOnItemClickListener((Function2) (new Function2() {
                     public Object invoke(Object position, Object view) {
                        this.openWallpaperAt(((Number)position).intValue(), (View)view);
                        return Unit.INSTANCE;
                    }

                    public final void openWallpaperAt(int pos, @NotNull View v) {
                        Intrinsics.checkNotNullParameter(v, "view");
                        ArrayList list = adapter.getDataList();
                        if (list != null) {
                            FakeWallpaperGroupItem item = (FakeWallpaperGroupItem)list.get(pos);
                            if (item != null) {
                                FakeWallpaperActivity.Navigator navigator = FakeWallpaperActivity.Companion;
                                Context context = FakeWallpaperFragment.this.requireContext();
                                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                                navigator.start(context, item.getContentUrl());
                            }
                        }

                    }
                }));
            return adapter;
        }
    });
    /**
     * Set in onCreateView and read in onViewCreated to find the recycler.
     */
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is inflated without attaching it, because the fragment framework adds the
        // returned view to the container.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_fake_wallpaper,
                container, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.layout.fragment_fake_wallpaper, container, false)");
        this.rootView = view;
        if (rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mView");
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view,"view");
        // The grid's layout manager and adapter are set before the header is added and before
        // loading starts, so replaceData later fills an adapter that is already attached to the
        // recycler.
        super.onViewCreated(view, savedInstanceState);

        ((RecyclerView) rootView.findViewById(ResourceIds.wallpaperRecycler))
                .setLayoutManager(new GridLayoutManager(this.requireContext(), 2));
        ((RecyclerView) rootView.findViewById(ResourceIds.wallpaperRecycler)).setAdapter(this.getGroupAdapter());
        // 将 Banner 轮播 View 作为 header 添加到列表顶部
        getGroupAdapter().addHeaderView(getBannerView());
        // A request is started on every onViewCreated, so recreating the view fetches the list
        // again.
        loadGroups();
    }

    /**
     * Reading the lazy value builds the banner on the first call and returns the same view
     * afterwards.
     */
    public final FakeHomeHeader getBannerView() {
        return (FakeHomeHeader)this.bannerViewLazy.getValue();
    }

    /**
     * Reading the lazy value builds the adapter on the first call and returns the same adapter
     * afterwards.
     */
    public final FakeWallpaperGroupAdapter getGroupAdapter() {
        return (FakeWallpaperGroupAdapter)this.groupAdapterLazy.getValue();
    }

    /**
     * 用 OkHttp 拉取远程壁纸组 JSON，用 Gson 解析为 FakeWallpaperGroupList，
     * 前 2 条用于轮播，其余用于列表展示。
     */
    public final void loadGroups()  {
        // Every call builds its own client with OkHttp's default settings.
        OkHttpClient client  = new OkHttpClient
                .Builder().build();
        Request request = (new Request.Builder()).url(this.wallpaperUrl).build();
        // enqueue returns at once. The callbacks below run on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue((Callback)(new Callback() {

            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(e, "e");
                // Nothing is shown to the user; the banner and the grid keep what they showed
                // before.
                Log.e(FakeWallpaperFragment.this.TAG, "request group failed");
            }

            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                ResponseBody body = response.body();
                String jsonData = "";
                if (body != null) {
                    // string reads the whole body once. A missing body leaves jsonData empty.
                    String bodyText = body.string();
                    if (bodyText != null) {
                        jsonData = bodyText;
                    }
                }


                Object parsed;
                try {
                    // Malformed text makes fromJson throw a JsonParseException subclass. That is
                    // turned into null, so malformed input takes the same failure path as an empty
                    // answer.
                    parsed =
                        (new Gson())
                        .fromJson(jsonData,
                                FakeWallpaperGroupList.class);
                } catch (JsonParseException e) {
                    parsed = null;
                }
                // an empty or non-JSON answer (an error page) leaves the page as a failed request does
                if (parsed == null) {
                    onFailure(call, new IOException("no wallpaper groups in the answer"));
                    return;
                }
                FakeWallpaperGroupList groupList = (FakeWallpaperGroupList)parsed;
                final List banners = (List)(new ArrayList());
                final List groups = (List)(new ArrayList());

                // Items are split by index. With five items, items 0 and 1 go to the banner and
                // items 2 to 4 to the grid. With one item, the grid gets an empty list.
                for (int index = 0; index < groupList.size(); index++) {
                    FakeWallpaperGroupItem item = (FakeWallpaperGroupItem)groupList.get(index);
                    if (index < 2) {
                        banners.add(item);
                    } else {
                        groups.add(item);
                    }
                }
                // getActivity is null once the fragment is detached, and in that case the parsed
                // lists are dropped.
                Activity activity = FakeWallpaperFragment.this.getActivity();
                if (activity != null) {
                    // Views may only be changed on the main thread, so both updates are posted
                    // there together.
                    activity.runOnUiThread(() -> {
                        FakeWallpaperFragment.this.getBannerView().
                                setWallpaperBanners(banners);

                        FakeWallpaperFragment.this.getGroupAdapter().
                                replaceData((ArrayList)groups);
                    });
                }

            }
        }));
    }

}
