/*
 * Lists local songs and expands only the base adapter's current position into a highlighted row
 * with a progress bar and a play/pause icon; the other rows show the duration instead. playStates
 * holds one play flag per position and must be as long as the data list, which is why replaceSongs
 * reallocates it together with setDataList. Tapping play/pause flips the flag, broadcasts a resume
 * or pause action, and updates the icon directly. selectPosition, clearSelection and replaceSongs
 * each change state and then call notifyDataSetChanged so that convert redraws the rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.LocalSong;

import app.ringtone.ResourceIds;
import app.helpers.RingtoneHelper;
import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class LocalSongAdapter extends BaseRecyclerAdapter<LocalSong> {
    /**
     * true shows the pause icon. Indexing past the length set at construction or in replaceSongs
     * throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] playStates;

    public LocalSongAdapter(Context context, ArrayList<LocalSong> songs) {
        super(context, songs);
        // songs is used through size(), so it cannot be null here.
        this.playStates = new boolean[songs.size()];
    }

    // Kotlin default-argument constructor: bit 2 of mask means the list was omitted
    public LocalSongAdapter(Context context, ArrayList songs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? new ArrayList() : songs);
    }

    /**
     * The flag flips before the broadcast: false to true sends the resume action and shows the
     * pause icon, and true to false sends the pause action and shows the play icon. Only this
     * row's icon changes, and no notify call is made.
     */
    public static final void onPlayPauseClick(LocalSongAdapter localSongAdapter, int position, View itemView, View view) {
        boolean[] states = localSongAdapter.playStates;
        states[position] = !states[position];
        localSongAdapter.getContext().sendBroadcast(new Intent(localSongAdapter.playStates[position] ? "action.ringtone.resume" : "action.ringtone.pause"));
        ((ImageView) itemView.findViewById(ResourceIds.playPauseIcon)).setImageResource(localSongAdapter.playStates[position] ? R.drawable.ic_pause_circle_outline_24dp : R.drawable.ic_play_circle_outline_24dp);
    }

    // Swallows touches so the progress bar cannot be dragged
    public static final boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Makes the row current and marks it as playing; flags at other positions are left as they
     * are.
     */
    public final void selectPosition(int position) {
        setPosition(position);
        this.playStates[position] = true;
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        boolean[] states = this.playStates;
        // Sets every flag to false; for an empty array, last is -1 and the loop is skipped. The
        // current position is not changed.
        int last = states.length - 1;
        if (last >= 0) {
            int index = 0;
            while (true) {
                int next = index + 1;
                states[index] = false;
                if (next > last) {
                    break;
                }
                index = next;
            }
        }
        notifyDataSetChanged();
    }

    public final void replaceSongs(ArrayList<LocalSong> songs) {
        setDataList(songs);
        // The new array matches the new list length, and every flag starts as false.
        this.playStates = new boolean[songs.size()];
        // -1 matches no row, so every row is drawn in its collapsed state.
        setPosition(-1);
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.recycler_local_song_item;
    }

    /**
     * The duration value is divided by 1000 before formatting (for example, 185000 becomes 185),
     * and a duration of 0 shows empty text.
     */
    @Override
    public void convert(View view, LocalSong localSong, int position) {
        ((TextView) view.findViewById(ResourceIds.songTitle)).setText(localSong.getTitle());
        ((TextView) view.findViewById(ResourceIds.songSinger)).setText(localSong.getSinger());
        ((TextView) view.findViewById(ResourceIds.durationText)).setText(localSong.getDuration() == 0 ? "" : RingtoneHelper.INSTANCE.formatDuration(localSong.getDuration() / 1000));
        ImageView timeView = (ImageView) view.findViewById(ResourceIds.timeIcon);
        boolean isCurrent = true;
        // The time icon is shown only when the duration is known and the row is not current.
        timeView.setVisibility(localSong.getDuration() != 0 && getCurrentPosition() != position ? View.VISIBLE : View.INVISIBLE);
        SeekBar seekBar = (SeekBar) view.findViewById(ResourceIds.songProgress);
        // The current row shows the progress bar, hides the duration text (INVISIBLE keeps its
        // space so the layout stays the same) and shows play/pause; other rows do the opposite.
        seekBar.setVisibility(getCurrentPosition() == position ? View.VISIBLE : View.GONE);
        TextView durationView = (TextView) view.findViewById(ResourceIds.durationText);
        durationView.setVisibility(getCurrentPosition() == position ? View.INVISIBLE : View.VISIBLE);
        ImageView playPauseView = (ImageView) view.findViewById(ResourceIds.playPauseIcon);
        if (getCurrentPosition() != position) {
            isCurrent = false;
        }
        playPauseView.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        ((ImageView) view.findViewById(ResourceIds.playPauseIcon)).setImageResource(this.playStates[position] ? R.drawable.ic_pause_circle_outline_24dp : R.drawable.ic_play_circle_outline_24dp);
        ((SeekBar) view.findViewById(ResourceIds.songProgress)).setMax(localSong.getDuration());
        // The background marks the current row with a highlight colour, and every other row gets
        // the page colour.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), getCurrentPosition() == position ? R.color.colorOpe : R.color.colorPageBg));
        ((ImageView) view.findViewById(ResourceIds.playPauseIcon)).setOnClickListener(clicked -> onPlayPauseClick(this, position, view, clicked));
        ((SeekBar) view.findViewById(ResourceIds.songProgress)).setOnTouchListener((touched, event) -> consumeTouch(touched, event));
    }
}
