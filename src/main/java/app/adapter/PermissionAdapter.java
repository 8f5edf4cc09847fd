/*
 * Shows permission explanations in a RecyclerView, one row per PermissionItem with a title and a
 * description text. The list may be null: the adapter then reports zero rows and binds nothing.
 * setItems swaps in a new list and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.PermissionItem;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * 权限说明列表的适配器
 */
public final class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionHolder> {

    /**
     * The list is held as given and replaced whole by setItems. Changing it without setItems
     * leaves the RecyclerView showing the old rows until it is told to refresh.
     */
    public List<PermissionItem> items;

    /**
     * Both text views are looked up once, when the holder is created, so binding only has to set
     * text.
     */
    public final class PermissionHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descView;

        public PermissionHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.permission_title);
            this.descView = itemView.findViewById(R.id.permission_desc);
        }

        public final TextView getDescView() {
            return descView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }

    public PermissionAdapter() {
        this(null);
    }

    public PermissionAdapter(List<PermissionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionHolder permissionHolder, int position) {
        // Reading the field into a local means the null check and the get use the same list, even
        // if items is reassigned in between.
        List<PermissionItem> its = items;
        if (its != null) {
            PermissionItem item = its.get(position);
            // The item's first component is shown as the title and its second as the description.
            String title = item.component1();
            String desc = item.component2();
            permissionHolder.getTitleView().setText(title);
            permissionHolder.getDescView().setText(desc);
        }
    }

    @NotNull
    @Override
    public PermissionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // The row is inflated with the parent so it gets layout params, but it is not attached,
        // because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.recycler_permission_item, viewGroup, false);
        return new PermissionHolder(view);

    }

    public final void setItems(List<PermissionItem> newItems) {
        this.items = newItems;
        // Every row is refreshed, because the new list may differ in any position and in size.
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        List<PermissionItem> its = items;
        // A null list counts as zero rows, so onBindViewHolder is not called while there is no
        // data.
        return its == null ? 0 : its.size();
    }
}
