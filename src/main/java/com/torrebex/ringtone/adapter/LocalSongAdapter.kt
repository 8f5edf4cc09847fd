/*
 * Lists local songs, and the row at the selected position turns into a small player: its seek bar
 * and play/pause icon show, its duration text and clock icon hide, and its background is
 * highlighted. playStates holds one flag per row that picks the pause or play icon. It is rebuilt
 * as all false whenever the song list is replaced, so its size matches the data. markPlaying and
 * clearPlayStates change the flags and then redraw every row. A tap on the icon goes to
 * SongPlayPauseListener, which is given the adapter, the position and the row view.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.LocalSong
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds
import shared.app.main.listener.SeekBarTouchListener
import shared.app.main.listener.SongPlayPauseListener
import shared.app.main.util.TimeFormatter

class LocalSongAdapter(
    context: Context,
    songs: ArrayList<LocalSong> = arrayListOf()
) : BaseRecyclerAdapter<LocalSong>(context, songs) {

    // Play/pause state of each row.
    private var playStates: BooleanArray

    init {
        // The array is sized from the constructor list, so onBindView can index it by any position
        // in that list.
        playStates = BooleanArray(songs.size) { false }
    }

    fun setSongs(songs: ArrayList<LocalSong>) {
        setData(songs)
        // The array is rebuilt at the new size so indexing stays in range, and a selection of -1
        // matches no row.
        playStates = BooleanArray(songs.size) { false }
        setSelectedPosition(-1)
        notifyDataSetChanged()
    }

    fun markPlaying(position: Int) {
        setSelectedPosition(position)
        // Only this row's flag is set, and the others are left as they are, so several rows can
        // stay true until clearPlayStates runs.
        playStates[position] = true
        notifyDataSetChanged()
    }

    fun clearPlayStates() {
        for (index in playStates.indices) {
            playStates[index] = false
        }
        notifyDataSetChanged()
    }

    override fun onBindView(itemView: View, t: LocalSong, position: Int) {

        itemView.findViewById<TextView>(ViewIds.tvSongTitle).text = t.title

        itemView.findViewById<TextView>(ViewIds.tvSongSinger).text = t.singer

        // A zero duration shows empty text; otherwise the duration goes through integer division
        // by 1000 before formatting, so 185400 becomes 185.
        itemView.findViewById<TextView>(ViewIds.tvDuration).text = if (t.duration == 0) {
            ""
        } else {
            TimeFormatter.format(t.duration / 1000)
        }

        // INVISIBLE keeps the icon's space in the layout, so hiding it does not shift the row.
        itemView.findViewById<ImageView>(ViewIds.ivTime).visibility =
            if (t.duration == 0 || selectedPosition == position) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

        // The seek bar uses GONE, so unselected rows take no space for it.
        itemView.findViewById<SeekBar>(ViewIds.sbSongProgress).visibility =
            if (selectedPosition == position) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(ViewIds.tvDuration).visibility =
            if (selectedPosition == position) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<ImageView>(ViewIds.ivPlayPause).visibility =
            if (selectedPosition == position) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<ImageView>(ViewIds.ivPlayPause).setImageResource(
            if (playStates[position]) {
                R.drawable.ic_pause_circle_outline_24dp
            } else {
                R.drawable.ic_play_circle_outline_24dp
            }
        )
        // The bar's maximum is the raw duration, not the value divided by 1000 that is shown as
        // text.
        itemView.findViewById<SeekBar>(ViewIds.sbSongProgress).max = t.duration

        itemView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (selectedPosition == position) {
                    R.color.colorOpe
                } else {
                    R.color.colorPageBg
                }
            )
        )

        // A new listener is made on each bind so it carries this row's current position and view.
        itemView.findViewById<ImageView>(ViewIds.ivPlayPause).setOnClickListener(
            SongPlayPauseListener(this, position, itemView)
        )

        itemView.findViewById<SeekBar>(ViewIds.sbSongProgress).setOnTouchListener(SeekBarTouchListener.instance)
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.recycler_local_song_item
    }
}
