/*
 * Shows FakeWallpaperGroupItem entries in recycler_fake_group rows: a circle-cropped image loaded
 * from the item's URL, plus the group name. FakeWallpaperFragment fills it through replaceData and
 * uses it as its two-column grid.
 */
package app.fake;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem;
import com.torrebex.ringtone.ui.widget.SquareImageView;

import app.ringtone.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class FakeWallpaperGroupAdapter
        extends BaseRecyclerAdapter<FakeWallpaperGroupItem> {

    public FakeWallpaperGroupAdapter(@NotNull Context context) {
        // The base adapter starts with a null list, so rows appear only after data is supplied, as
        // FakeWallpaperFragment does through replaceData.
        super(context, (ArrayList) null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public int getLayoutId(int viewType) {
        return R.layout.recycler_fake_group;
    }

    public void convert(@NotNull View itemView, @NotNull FakeWallpaperGroupItem data, int position) {
        // The load is scoped to the item view. circleCropTransform crops the picture into a circle
        // even though the target is a SquareImageView.
        Glide.with(itemView)
                .load(data.getImgUrl())
                .apply(RequestOptions.circleCropTransform())
                .into((SquareImageView) itemView.findViewById(ResourceIds.groupImage));
        TextView nameView = (TextView) itemView.findViewById(ResourceIds.groupName);
        nameView.setText(data.getName());
    }
}
