/*
 * Lists local videos, each with a circle-cropped cover that Glide loads from the file path, a
 * title, and a progress bar that only the current position shows. On the current row, the
 * play/pause icon shows pause. Clicks on that icon and on the more button go to two optional
 * callbacks: itemClickListener gets the position and the path, and moreClickListener gets the
 * whole LocalVideo. The callbacks are read when the click happens, so they can be set or replaced
 * after binding.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.LocalVideo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.ringtone.ResourceIds;
import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class LocalVideoAdapter extends BaseRecyclerAdapter<LocalVideo> {
    /**
     * Both listeners can be null; when one is unset, its clicks are ignored.
     */
    public Function2<? super Integer, ? super String, Unit> itemClickListener;
    public Function1<? super LocalVideo, Unit> moreClickListener;

    public LocalVideoAdapter(Context context, ArrayList<LocalVideo> videos) {
        super(context, videos);
    }

    // Kotlin default-argument constructor: bit 2 of mask means the list was omitted
    public LocalVideoAdapter(Context context, ArrayList videos, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? new ArrayList() : videos);
    }

    /**
     * position and localVideo are captured when the row is bound, so the callback gets the values
     * from the last bind of that view.
     */
    public static final void onPlayPauseClick(LocalVideoAdapter localVideoAdapter, int position, LocalVideo localVideo, View view) {
        Function2<Integer, String, Unit> listener = localVideoAdapter.getItemClickListener();
        if (listener != null) {
            listener.invoke(position, localVideo.getPath());
        }
    }

    public static final void onMoreClick(LocalVideoAdapter localVideoAdapter, LocalVideo localVideo, View view) {
        Function1<LocalVideo, Unit> listener = localVideoAdapter.getMoreClickListener();
        if (listener != null) {
            listener.invoke(localVideo);
        }
    }

    public final Function1<LocalVideo, Unit> getMoreClickListener() {
        // Casts the wildcard-typed field to a concrete function type so that invoke can be called
        // with a LocalVideo.
        return (Function1<LocalVideo, Unit>) this.moreClickListener;
    }

    public final Function2<Integer, String, Unit> getItemClickListener() {
        return (Function2<Integer, String, Unit>) this.itemClickListener;
    }

    public final void setMoreClickListener(Function1<? super LocalVideo, Unit> listener) {
        this.moreClickListener = listener;
    }

    public final void setItemClickListener(Function2<? super Integer, ? super String, Unit> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void convert(View view, LocalVideo localVideo, int position) {
        // The cover image is loaded from the same path that is later passed to itemClickListener.
        Glide.with(getContext()).load(localVideo.getPath()).apply(RequestOptions.circleCropTransform()).into((ImageView) view.findViewById(ResourceIds.videoCover));
        ((TextView) view.findViewById(ResourceIds.videoTitle)).setText(localVideo.getTitle());
        SeekBar seekBar = (SeekBar) view.findViewById(ResourceIds.songProgress);
        // GONE removes the progress bar's space, so rows that are not current stay compact.
        seekBar.setVisibility(getCurrentPosition() == position ? View.VISIBLE : View.GONE);
        ((SeekBar) view.findViewById(ResourceIds.songProgress)).setMax(localVideo.getDuration());
        ((ImageView) view.findViewById(ResourceIds.playPauseIcon)).setImageResource(getCurrentPosition() == position ? R.drawable.ic_pause_circle_outline_24dp : R.drawable.ic_play_circle_outline_24dp);
        ((ImageView) view.findViewById(ResourceIds.playPauseIcon)).setOnClickListener(clicked -> onPlayPauseClick(this, position, localVideo, clicked));
        ((ImageView) view.findViewById(ResourceIds.moreButton)).setOnClickListener(clicked -> onMoreClick(this, localVideo, clicked));
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every row uses this one layout, so view types are not used.
        return R.layout.recycler_local_video_item;
    }
}
