/*
 * Lists local videos, each with a thumbnail loaded from its file path, a title, a seek bar and a
 * play/pause icon. Only the row at the selected position shows the seek bar and the pause icon,
 * while every other row hides the bar and shows the play icon. Taps go to VideoPlayPauseListener,
 * given the adapter, the position and the video, and to VideoEditListener, given the adapter and
 * the video.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.LocalVideo
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds
import shared.app.main.listener.VideoEditListener
import shared.app.main.listener.VideoPlayPauseListener
import shared.media.loader.ImageLoader
import shared.media.loader.options.ThumbOptions

class LocalVideoAdapter(
    context: Context,
    videos: ArrayList<LocalVideo> = arrayListOf()
) : BaseRecyclerAdapter<LocalVideo>(context, videos) {

    /**
     * Nullable callbacks that callers assign; both start as null.
     */
    var playListener: ((position: Int, path: String) -> Unit)? = null
    var editListener: ((localVideo: LocalVideo) -> Unit)? = null

    override fun onBindView(itemView: View, t: LocalVideo, position: Int) {
        // The thumbnail is requested again on every bind, so a recycled view gets the image for
        // its new path.
        ImageLoader.with(context)
            .load(t.path)
            .apply(ThumbOptions.create())
            .into(itemView.findViewById<ImageView>(ViewIds.ivVideoThumb))

        itemView.findViewById<TextView>(ViewIds.tvVideoTitle).text = t.title

        itemView.findViewById<SeekBar>(ViewIds.sbSongProgress).visibility =
            if (selectedPosition == position) View.VISIBLE else View.GONE

        // The seek bar range is set to the video's duration.
        itemView.findViewById<SeekBar>(ViewIds.sbSongProgress).max = t.duration

        // The icon depends only on the selection, unlike LocalSongAdapter, which keeps a separate
        // flag for each row.
        itemView.findViewById<ImageView>(ViewIds.ivPlayPause).setImageResource(
            if (selectedPosition == position) {
                R.drawable.ic_pause_circle_outline_24dp
            } else {
                R.drawable.ic_play_circle_outline_24dp
            }
        )

        itemView.findViewById<ImageView>(ViewIds.ivPlayPause).setOnClickListener(
            VideoPlayPauseListener(this, position, t)
        )

        itemView.findViewById<ImageView>(ViewIds.ivEditVideo).setOnClickListener(
            VideoEditListener(this, t)
        )
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.recycler_local_video_item
    }
}
