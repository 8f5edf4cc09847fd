package com.torrebex.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torrebex.ringtone.entity.ringtone.CategoryInfo;
import com.torrebex.ringtone.entity.ringtone.ICategory;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.entity.ringtone.RingtoneInfo;
import com.torrebex.ringtone.entity.ringtone.SubCategoryInfo;
import com.torrebex.ringtone.service.FileDownloadService;
import com.torrebex.ringtone.service.RingtonePlayService;
import com.torrebex.ringtone.ui.activity.CategoryDetailActivity;
import com.torrebex.ringtone.ui.activity.CategoryListActivity;
import com.torrebex.ringtone.ui.activity.MainActivity;
import com.torrebex.ringtone.ui.activity.RingtoneListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.RingtoneAdapter;
import app.helpers.RingtoneFiles;
import app.network.RingtoneRepository;
import app.ui.category.CategoryFragment;
import app.util.AssetReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryTest {
    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void gridShowsTheStandInsCategoriesAndASubCategoryOpensItsRingtones() throws Exception {
        CategoryListActivity grid = openCategories();
        assertEquals(Arrays.asList("场景", "来电", "闹钟", "信息", "风格", "纯音乐", "钢琴", "欢快", "心情", "下雨天", "甜蜜爱情", "夏日"), names(grid));
        Screens.shot(grid, "categories");

        cell(grid, "来电").performClick();
        CategoryDetailActivity byIndex = Screens.next(grid, CategoryDetailActivity.class);
        assertEquals("来电", ((TextView) byIndex.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ids(RingtoneRepository.fetchRingtonesByResource("245621", 0).blockingFirst()), ids(shown(byIndex)));
        Screens.shot(byIndex, "category_detail");

        cell(grid, "钢琴").performClick();
        CategoryDetailActivity byKeyword = Screens.next(grid, CategoryDetailActivity.class);
        assertEquals(ids(RingtoneRepository.searchRingtones("钢琴", 0).blockingFirst()), ids(shown(byKeyword)));
    }

    /** The settings asset as the app reads it through AssetReader, with a blank category_url. */
    @Implements(AssetReader.class)
    public static class BlankCategoryUrl {
        @Implementation
        public static String readAssetText(Context context, String name) throws IOException {
            String text = new String(context.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
            return name.equals("ringtone_url_configs.json") ? text.replaceAll("\"category_url\": *\"[^\"]*\"", "\"category_url\": \"\"") : text;
        }
    }

    @Test
    @Config(shadows = BlankCategoryUrl.class, instrumentedPackages = "app.util")
    public void blankCategoryUrlFallsBackToTheLocalCategories() {
        assertEquals(Arrays.asList("场景", "来电", "闹钟", "信息", "榜单", "新歌榜", "热歌榜", "飙升榜"), names(openCategories()));
    }

    /** The settings asset with a category_url that answers a web page, not category data. */
    @Implements(AssetReader.class)
    public static class PageCategoryUrl {
        @Implementation
        public static String readAssetText(Context context, String name) throws IOException {
            return new String(context.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8)
                    .replace("/config/categories", "/pages/categories.html");
        }
    }

    @Test
    @Config(shadows = PageCategoryUrl.class, instrumentedPackages = "app.util")
    public void categoryUrlAnsweringAPageFallsBackToTheLocalCategories() {
        assertEquals(Arrays.asList("场景", "来电", "闹钟", "信息", "榜单", "新歌榜", "热歌榜", "飙升榜"), names(openCategories()));
    }

    @Test
    public void bannerTargetListsPagesPlaysAndSetsItsRingtones() throws Exception {
        Screens.registerMedia();
        RingtonePlayService player = Robolectric.buildService(RingtonePlayService.class).create().startCommand(0, 1).get();
        RingtoneListActivity list = openBannerTarget();
        RecyclerView rows = list.findViewById(R.id.rvList);
        RingtoneAdapter adapter = (RingtoneAdapter) rows.getAdapter();
        List<String> hot = ids(RingtoneRepository.fetchRingtonesByResource("244937", 0).blockingFirst());
        assertEquals(hot, ids(adapter.getDataList()));
        assertEquals("热歌榜", ((TextView) list.findViewById(R.id.tvRingtoneTitle)).getText().toString());
        Screens.shot(list, "ringtone_list");

        ((SmartRefreshLayout) list.findViewById(R.id.smartRefresh)).autoLoadMore();
        Screens.until(() -> adapter.getDataCount() > 10);
        hot.addAll(ids(RingtoneRepository.fetchRingtonesByResource("244937", 1).blockingFirst()));
        assertEquals(hot, ids(adapter.getDataList()));

        RingtoneData first = adapter.getDataList().get(0);
        rows.findViewHolderForAdapterPosition(adapter.getHeaderCount()).itemView.performClick();
        Screens.until(() -> player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(first.getAudiourl()), shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(0, adapter.getCurrentPosition());
        Screens.shot(list, "ringtone_list_playing");

        adapter.setRingtoneListener.invoke(first);
        DialogFragment permission = Screens.until(() -> (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("permission"));
        permission.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.answerPermissions(list, true);
        android.content.Intent download = shadowOf(list).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(FileDownloadService.class, download).create().startCommand(0, 1);
        DialogFragment sheet = Screens.until(() -> {
            DialogFragment d = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("ringtone");
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
        assertTrue(new File(RingtoneFiles.getRingtonePath(list, first)).length() > 0);
        sheet.getDialog().findViewById(R.id.tvSetMobileCall).performClick();
        Screens.idle(300);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void deniedStorageIsToldAndDownloadsNothing() {
        RingtoneListActivity list = openBannerTarget();
        RingtoneAdapter adapter = (RingtoneAdapter) ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter();
        adapter.setRingtoneListener.invoke(adapter.getDataList().get(0));
        DialogFragment permission = Screens.until(() -> (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("permission"));
        permission.getDialog().findViewById(R.id.dialog_confirm).performClick();
        Screens.idle(200);
        Screens.answerPermissions(list, false);
        assertEquals(list.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedService());
    }

    /** The ringtone list the home banner's second page (热歌榜) opens, its first page loaded. */
    static RingtoneListActivity openBannerTarget() {
        MainActivity main = Screens.home();
        ViewGroup banner = main.findViewById(R.id.banner);
        Screens.until(() -> banner.getChildCount() > 1);
        banner.getChildAt(1).performClick();
        RingtoneListActivity list = Screens.next(main, RingtoneListActivity.class);
        RingtoneAdapter adapter = (RingtoneAdapter) ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter();
        Screens.until(() -> adapter.getDataCount() > 0);
        return list;
    }

    /** The category page as the home header's entry opens it, its grid loaded. */
    static CategoryListActivity openCategories() {
        MainActivity main = Screens.home();
        main.findViewById(R.id.categoryList).performClick();
        CategoryListActivity grid = Screens.next(main, CategoryListActivity.class);
        Screens.until(() -> fragment(grid).getAdapter().getDataCount() > 0);
        return grid;
    }

    static CategoryFragment fragment(CategoryListActivity grid) {
        return (CategoryFragment) grid.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static List<String> names(CategoryListActivity grid) {
        List<String> names = new ArrayList<>();
        for (ICategory c : fragment(grid).getAdapter().getDataList()) {
            names.add(c instanceof CategoryInfo ? ((CategoryInfo) c).getCategory() : ((SubCategoryInfo) c).getTitle());
        }
        return names;
    }

    static View cell(CategoryListActivity grid, String title) {
        RecyclerView rv = fragment(grid).getView().findViewById(R.id.recyclerView);
        return rv.findViewHolderForAdapterPosition(names(grid).indexOf(title)).itemView;
    }

    static List<RingtoneData> shown(CategoryDetailActivity detail) {
        RecyclerView rv = detail.getSupportFragmentManager().findFragmentById(R.id.flRingtoneContainer).getView().findViewById(R.id.rvIndex);
        return Screens.until(() -> ((RingtoneAdapter) rv.getAdapter()).getDataCount() > 0 ? ((RingtoneAdapter) rv.getAdapter()).getDataList() : null);
    }

    static List<String> ids(RingtoneInfo info) {
        return ids(info.getData());
    }

    static List<String> ids(List<RingtoneData> list) {
        List<String> ids = new ArrayList<>();
        for (RingtoneData d : list) ids.add(d.getId());
        return ids;
    }
}
