/*
 * Shows a three-column grid of categories, each CategoryInfo followed by its sub categories, and
 * opens a category detail screen when a sub category is tapped. initViews attaches the grid and
 * adapter and calls loadCategories, which reads the remote URL from an asset config and fetches
 * the list with OkHttp. A parsed answer is shown through showRemoteCategories. A failed request,
 * an unparsable or empty answer, or a bad URL falls back to the bundled category.json through
 * showLocalCategories. Both paths switch to the UI thread before touching the adapter.
 */
package app.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.CategoryInfo;
import com.torrebex.ringtone.entity.ringtone.ICategory;
import com.torrebex.ringtone.entity.ringtone.SubCategoryInfo;
import com.torrebex.ringtone.ui.activity.CategoryDetailActivity;
import com.google.gson.Gson;

import d.h.a.a.util.adapter.BaseRecyclerAdapter;
import app.base.BaseFragment;
import app.util.AssetReader;
import app.util.Logger;
import app.ringtone.ResourceIds;
import app.adapter.CategoryAdapter;
import app.network.RetrofitManager;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryFragment extends BaseFragment {
    /**
     * Built on the first getAdapter call; it calls requireContext, so that first call must come
     * once the fragment is attached.
     */
    public final Lazy adapterLazy;
    public Disposable subscription;

    public CategoryFragment() {
        this.adapterLazy = LazyKt.lazy(() -> {
            Context requireContext = CategoryFragment.this.requireContext();
            return new CategoryAdapter(requireContext, null, 2, null);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Disposable disposable = this.subscription;
        if (disposable != null) {
            disposable.dispose();
        }
        this.subscription = null;
    }

    @Override
    public void initViews(View view, Bundle bundle) {
        ((RecyclerView) getContentView().findViewById(ResourceIds.recyclerView)).setLayoutManager(new GridLayoutManager(requireContext(), 3, 1, false));
        ((RecyclerView) getContentView().findViewById(ResourceIds.recyclerView)).setAdapter(getAdapter());
        // The grid above has 3 columns, vertical and not reversed; loading starts after the
        // adapter is set, so later results land in the adapter the RecyclerView already shows.
        loadCategories();
    }

    @Override
    public void initData() {
        // Header rows (CategoryInfo) and taps with no data list do nothing; only a SubCategoryInfo
        // opens CategoryDetailActivity with its title, keyword and index_id. The listener is a
        // Kotlin function, hence the Unit return.
        getAdapter().setOnItemClickListener((position, view) -> {
            ArrayList<ICategory> dataList = CategoryFragment.this.getAdapter().getDataList();
            ICategory iCategory = dataList == null ? null : dataList.get(position);
            if (iCategory == null) {
                return Unit.INSTANCE;
            }
            CategoryFragment categoryFragment = CategoryFragment.this;
            if (iCategory instanceof SubCategoryInfo) {
                CategoryDetailActivity.Companion launcher = CategoryDetailActivity.companion;
                Context requireContext = categoryFragment.requireContext();
                SubCategoryInfo subCategoryInfo = (SubCategoryInfo) iCategory;
                launcher.start(requireContext, subCategoryInfo.getTitle(), subCategoryInfo.getKeyword(), subCategoryInfo.getIndex_id());
            }
            return Unit.INSTANCE;
        });
    }

    public final void loadCategories() {
        try {
            Context requireContext = requireContext();
            // The URL comes from the category_url key of an asset config; a JSONException from a
            // malformed config is rethrown unchecked through sneakyThrow.
            String categoryUrl = new JSONObject(AssetReader.readAssetText(requireContext, "ringtone_url_configs.json")).optString("category_url");
            if (categoryUrl == null) {
                categoryUrl = "";
            }
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Activity activity;
                    Logger.error("fetch category fail, load local assets");
                    // getContext is null once the fragment is detached, and then nothing is loaded
                    // or shown.
                    Context context = CategoryFragment.this.getContext();
                    if (context != null) {
                        CategoryFragment categoryFragment = CategoryFragment.this;
                        // OkHttp runs callbacks off the main thread, so the parsed local list is
                        // posted with runOnUiThread; a null parse or a missing activity drops it.
                        final List list = (List) new Gson().fromJson(AssetReader.readAssetText(context, "category.json"), new CategoryListToken().getType());
                        if (list == null || (activity = categoryFragment.getActivity()) == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                CategoryFragment.showLocalCategories(categoryFragment, list);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Activity activity;
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    // string() reads the whole body, which can be consumed only once.
                    String string = body.string();
                    if (string == null) {
                        return;
                    }
                    CategoryFragment categoryFragment = CategoryFragment.this;
                    try {
                        final List list = (List) new Gson().fromJson(string, new CategoryListToken().getType());
                        // Gson yields null for an empty body, which is handled like a failed
                        // fetch.
                        if (list == null) {
                            onFailure(call, new IOException("no categories in the answer"));
                            return;
                        }
                        // A fragment no longer attached to an activity drops the result rather
                        // than touching the adapter.
                        if ((activity = categoryFragment.getActivity()) == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                CategoryFragment.showRemoteCategories(categoryFragment, list);
                            }
                        });
                    } catch (Exception e) {
                        Logger.debug(e);
                        // not category data (an error page, say): the local assets, as for a failed fetch
                        onFailure(call, new IOException(e));
                    }
                }
            };
            try {
                RetrofitManager.INSTANCE.createHttpClient().newCall(new Request.Builder().url(categoryUrl).build()).enqueue(callback);
            } catch (IllegalArgumentException e) {
                // a blank or malformed category_url fails like a failed fetch: local assets
                callback.onFailure(null, new IOException(e));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Flattens each category followed by its sub list: A with a1, a2 and B with b1 becomes [A, a1,
     * a2, B, b1], which replaces the adapter's data.
     */
    private static void showLocalCategories(CategoryFragment fragment, List categories) {
        BaseRecyclerAdapter adapter = fragment.getAdapter();
        ArrayList arrayList = new ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            CategoryInfo categoryInfo = (CategoryInfo) iterator.next();
            arrayList.add(categoryInfo);
            arrayList.addAll(categoryInfo.getSub_list());
        }
        adapter.replaceData(arrayList);
    }

    /**
     * Same flattening as showLocalCategories, applied to the list parsed from the network answer.
     */
    private static void showRemoteCategories(CategoryFragment fragment, List categories) {
        BaseRecyclerAdapter adapter = fragment.getAdapter();
        ArrayList arrayList = new ArrayList();
        Iterator iterator = categories.iterator();
        while (iterator.hasNext()) {
            CategoryInfo categoryInfo = (CategoryInfo) iterator.next();
            arrayList.add(categoryInfo);
            arrayList.addAll(categoryInfo.getSub_list());
        }
        adapter.replaceData(arrayList);
    }

    /**
     * The first call builds the adapter through adapterLazy; later calls return that same
     * instance.
     */
    public final CategoryAdapter getAdapter() {
        return (CategoryAdapter) this.adapterLazy.getValue();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked, so the original exception is thrown as is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e), and the
        // method never returns.
        throw (T) thrown;
    }
}
