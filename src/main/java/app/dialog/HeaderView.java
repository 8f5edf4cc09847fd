/*
 * Builds a home screen header with a banner carousel filled from a remote resource fetch, a native
 * ad slot, and tappable entries that launch category, rank, search and category-detail screens.
 * The constructor inflates the layout, sizes the banner, starts loadBanners and wires the click
 * handlers. loadBanners runs the fetch on an io thread. showBanners then runs on the main thread,
 * filters the entries, fills the Banner and routes taps to openBannerTarget. The subscription
 * field is shared by loadBanners and disposeBanners, and either of them cancels a fetch still in
 * flight.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.ResourceEntity;
import com.torrebex.ringtone.entity.ringtone.ResourceInfo;
import com.torrebex.ringtone.ui.activity.CategoryDetailActivity;
import com.torrebex.ringtone.ui.activity.CategoryListActivity;
import com.torrebex.ringtone.ui.activity.RankListActivity;
import com.torrebex.ringtone.ui.activity.RingtoneListActivity;
import com.torrebex.ringtone.ui.activity.SearchActivity;
import com.youth.banner.Banner;

import app.ads.loader.AdLoader;
import app.util.DisplayUtils;
import app.ringtone.ResourceIds;
import app.network.RingtoneRepository;

import kotlin.collections.CollectionsKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

public final class HeaderView extends ConstraintLayout {
    /**
     * Result of inflating with attachToRoot true, which is this view itself; child lookups go
     * through it.
     */
    public final View rootView;
    /**
     * Pending banner fetch, or null when none runs; replaced by loadBanners and cleared by
     * disposeBanners.
     */
    public Disposable subscription;
    /**
     * Target ids whose resource entries are dropped before the banner is filled.
     */
    public final List<String> bannerIds;

    public HeaderView(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        View inflate = LayoutInflater.from(context).inflate(R.layout.header_index, this, true);
        this.rootView = inflate;
        this.bannerIds = CollectionsKt.listOf("320809");
        Banner banner = (Banner) inflate.findViewById(ResourceIds.banner);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Height changes only when the banner sits in a FrameLayout; it becomes screen width /
        // 2.6, so a 1080 px wide screen gives 415.38, truncated to 415 px.
        FrameLayout.LayoutParams layoutParams2 = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null;
        FrameLayout.LayoutParams layoutParams3 = layoutParams2 == null ? null : layoutParams2;
        if (layoutParams3 != null) {
            layoutParams3.height = (int) (DisplayUtils.getScreenWidth(context) / 2.6f);
        }
        banner.setLayoutParams(layoutParams3);
        // The fetch starts as soon as the view is built; its results arrive later on the main
        // thread.
        loadBanners();
        // The native ad needs an Activity, so a header built from any other Context shows no ad in
        // nativeContainer.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            AdLoader adLoader = AdLoader.Companion.getInstance();
            FrameLayout frameLayout = (FrameLayout) this.rootView.findViewById(ResourceIds.nativeContainer);
            adLoader.showNativeAd(activity, frameLayout, "home_native2.0", null, new NativeAdListener());
        }
        ((ImageView) this.rootView.findViewById(ResourceIds.funnyEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onFunnyClick(HeaderView.this, view);
            }
        });
        ((ImageView) this.rootView.findViewById(ResourceIds.callEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onCallClick(HeaderView.this, view);
            }
        });
        ((ImageView) this.rootView.findViewById(ResourceIds.alarmEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onAlarmClick(HeaderView.this, view);
            }
        });
        ((ImageView) this.rootView.findViewById(ResourceIds.messageEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onMessageClick(HeaderView.this, view);
            }
        });
        ((RelativeLayout) this.rootView.findViewById(ResourceIds.categoryEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onCategoryListClick(context, view);
            }
        });
        ((RelativeLayout) this.rootView.findViewById(ResourceIds.rankEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onRankListClick(context, view);
            }
        });
        ((TextView) this.rootView.findViewById(ResourceIds.searchEntry)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                HeaderView.onSearchClick(context, view);
            }
        });
    }

    /**
     * Passes the same string as title and key with an empty third argument, unlike the three
     * entries below, which pass an empty key and a fixed numeric id.
     */
    public static final void onFunnyClick(HeaderView headerView, View view) {
        headerView.openCategoryDetail("\u641e\u7b11", "\u641e\u7b11", "");
    }

    public static final void onCallClick(HeaderView headerView, View view) {
        headerView.openCategoryDetail("\u6765\u7535", "", "245621");
    }

    public static final void onAlarmClick(HeaderView headerView, View view) {
        headerView.openCategoryDetail("\u95f9\u949f", "", "245629");
    }

    public static final void onMessageClick(HeaderView headerView, View view) {
        headerView.openCategoryDetail("\u4fe1\u606f", "", "245625");
    }

    /**
     * This and the two starters below launch their activity with the context captured by the
     * constructor's click listeners.
     */
    public static final void onCategoryListClick(Context context, View view) {
        context.startActivity(new Intent(context, CategoryListActivity.class));
    }

    public static final void onRankListClick(Context context, View view) {
        context.startActivity(new Intent(context, RankListActivity.class));
    }

    public static final void onSearchClick(Context context, View view) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * Any earlier fetch is disposed first so an old fetch no longer fills the Banner; work is
     * subscribed on an io thread and observed on the main thread because showBanners touches
     * views.
     */
    public final void loadBanners() {
        Disposable disposable = this.subscription;
        if (disposable != null) {
            disposable.dispose();
        }
        this.subscription = null;
        HeaderView headerView = this;
        this.subscription = RingtoneRepository.INSTANCE.fetchResources().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(info -> showBanners(headerView, info), error -> onBannerError(error));
    }

    /**
     * Removes the excluded entries from cols in place, then gives the Banner one image per
     * remaining entry, rotating every 5000 ms; tap positions follow the order extractImages keeps.
     */
    public static final void showBanners(HeaderView headerView, ResourceInfo resourceInfo) {
        Banner banner = (Banner) headerView.rootView.findViewById(ResourceIds.banner);
        List cols = resourceInfo.getData().getCols();
        // drops entries whose target id is in bannerIds
        CollectionsKt.removeAll(cols, entity -> headerView.bannerIds.contains(((ResourceEntity) entity).getTargetid()));
        banner.setImages(headerView.extractImages(cols)).setImageLoader(new BannerImageLoader()).setDelayTime(5000).setOnBannerListener(position -> openBannerTarget(resourceInfo, headerView, position)).start();
    }

    /**
     * Looks the tapped entity up by position in the resource's cols and opens the ringtone list
     * with its target id, name and image.
     */
    public static final void openBannerTarget(ResourceInfo info, HeaderView headerView, int position) {
        ResourceEntity resourceEntity = (ResourceEntity) info.getData().getCols().get(position);
        RingtoneListActivity.Launcher launcher = RingtoneListActivity.Launcher;
        Context context = headerView.getContext();
        launcher.start(context, resourceEntity.getTargetid(), resourceEntity.getName(), resourceEntity.getSimg());
    }

    /**
     * A failed banner fetch is only printed; the banner is left as it was.
     */
    public static final void onBannerError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Arguments reach CategoryDetailActivity in the order CategoryFragment uses for a
     * SubCategoryInfo: title, keyword, then index_id, so the third value fills the index_id slot.
     */
    public final void openCategoryDetail(String title, String key, String desc) {
        CategoryDetailActivity.Companion launcher = CategoryDetailActivity.companion;
        Context context = getContext();
        launcher.start(context, title, key, desc);
    }

    /**
     * Cancels the pending banner fetch, if any; a second call finds null and does nothing.
     */
    public final void disposeBanners() {
        Disposable disposable = this.subscription;
        if (disposable != null) {
            disposable.dispose();
        }
        this.subscription = null;
    }

    /**
     * Keeps list order, so image i in the Banner belongs to entity i; an empty list gives an empty
     * result.
     */
    public final ArrayList<String> extractImages(List<ResourceEntity> list) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (ResourceEntity resourceEntity : list) {
            arrayList.add(resourceEntity.getSimg());
        }
        return arrayList;
    }

    /**
     * Mask bit 2 swaps attributeSet for null and bit 4 swaps defStyleAttr for 0, so mask 6 calls
     * the main constructor with (context, null, 0).
     */
    public HeaderView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
