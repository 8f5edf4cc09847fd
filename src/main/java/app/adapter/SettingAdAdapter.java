/*
 * Shows SettingAd entries in a list, each row holding a circle-cropped icon loaded by Glide plus a
 * title and a content text.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.SettingAd;

import app.ringtone.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

public final class SettingAdAdapter extends BaseRecyclerAdapter<SettingAd> {

    public SettingAdAdapter(Context context, ArrayList<SettingAd> ads) {
        super(context, ads);

    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.recycler_setting_ad;
    }

    @Override
    public void convert(View itemView, final SettingAd data, final int position) {

        // circleCropTransform crops the loaded icon into a circle before it is set on the adIcon
        // view.
        RequestOptions options = RequestOptions.circleCropTransform();

        // The load is tied to the adapter's context. Loading into a recycled row's image view
        // replaces any earlier request made for that view.
        Glide.with(getContext())
                .load(data.getIcon())
                .apply(options)
                .into((ImageView) itemView.findViewById(ResourceIds.adIcon));

        ((TextView) itemView.findViewById(ResourceIds.adTitle)).setText(data.getTitle());
        ((TextView) itemView.findViewById(ResourceIds.adContent)).setText(data.getContent());


    }
}
