/*
 * Shows a flat list that mixes category headers and sub-category entries in a RecyclerView.
 * getItemViewType picks the view type from each element's runtime type: CategoryInfo gives 65281
 * and anything else gives 65282. getLayoutId, convert and the grid span lookup all branch on that
 * value, so the four methods must agree on it. When the adapter is attached to a grid, headers
 * fill a whole row and each sub-category takes one cell.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.CategoryInfo;
import com.torrebex.ringtone.entity.ringtone.ICategory;
import com.torrebex.ringtone.entity.ringtone.SubCategoryInfo;

import app.ringtone.ResourceIds;
import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class CategoryAdapter extends BaseRecyclerAdapter<ICategory> {
    public static final Companion Companion = new Companion(null);

    public CategoryAdapter(Context context, ArrayList<ICategory> categories) {
        super(context, categories);
    }

    // Kotlin default-argument constructor: bit 2 of mask means the list was omitted
    public CategoryAdapter(Context context, ArrayList categories, int mask, DefaultConstructorMarker marker) {
        // Setting bit 2 swaps in a fresh empty list even when categories is non-null; for example,
        // mask 2 discards the passed list.
        this(context, (mask & 2) != 0 ? new ArrayList() : categories);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Any view type other than 65281 gets the sub-category layout.
        if (viewType == 65281) {
            return R.layout.recycler_parent_category;
        }
        return R.layout.recycler_sub_category;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the span lookup; other layout managers are left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Category headers span the whole row
                    return CategoryAdapter.this.getItemViewType(position) == 65281 ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void convert(View view, ICategory iCategory, int position) {
        // The header branch's cast holds because 65281 is only returned for CategoryInfo; the
        // other branch casts any other ICategory to SubCategoryInfo.
        if (getItemViewType(position) == 65281) {
            ((TextView) view.findViewById(ResourceIds.categoryText)).setText(((CategoryInfo) iCategory).getCategory());
        } else {
            ((TextView) view.findViewById(ResourceIds.subCategoryText)).setText(((SubCategoryInfo) iCategory).getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 65281: category header, 65282: sub-category item
        if (getDataList().get(position) instanceof CategoryInfo) {
            return 65281;
        }
        return 65282;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
