/*
 * A ringtone list row that folds and unfolds. Folded, it hides its bottom panel and playback
 * controls. Unfolding shows them, resets the row to playing, and starts a pulsing indicator.
 * bindRingtone fills the text, tag icons, progress range and cover from a RingtoneData. The
 * play/pause button flips `paused` and sends a pause or resume broadcast. Every other action row
 * hands the bound ringtone to the listener, so setListener and bindRingtone must run before clicks
 * have any effect. Playback progress reaches the non-draggable seekbar only through
 * setRingtoneProgress.
 */
package com.torrebex.ringtone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import app.dialog.RingtoneMenuListener
import app.helpers.RingtoneHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class FoldView : LinearLayout {

    /**
     * Inflated with attachToRoot true, so inflate returns this view itself, and every control
     * lookup searches this row's children.
     */
    private val rootView: View
    /**
     * Holds the last non-null value passed to bindRingtone and stays null until then, and every
     * listener callback receives it as is.
     */
    var ringtone: RingtoneData? = null

    /**
     * Does nothing when the state is unchanged, so a repeat call neither resets `paused` nor
     * restarts the pulse. refreshControls then shows or hides the play button and seekbar and
     * starts or clears the animation.
     */
    fun setFolded(folded: Boolean) {
        if (this.folded == folded) return
        val bottomView = rootView.findViewById<LinearLayout>(R.id.bottomView)
        bottomView.visibility = if (folded) GONE else VISIBLE
        this.folded = folded
        if (!folded) {
            // a row that unfolds starts playing: show the pause button
            paused = false
            rootView.findViewById<ImageView>(R.id.ivPlayPause).setImageResource(R.drawable.ic_pause_circle_outline_24dp)
        }
        refreshControls()
    }

    /**
     * Property initializers run before the secondary constructor body, so the constructor already
     * sees true here and starts with the bottom panel hidden.
     */
    private var folded = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        rootView = LayoutInflater.from(context).inflate(R.layout.folde_view, this, true)
        val bottomView = rootView.findViewById<LinearLayout>(R.id.bottomView)
        bottomView.visibility = if (folded) GONE else VISIBLE
        val seekbar = rootView.findViewById<SeekBar>(R.id.sbRingtoneProgress)
        // Swallowing every touch stops the user from dragging the seekbar.
        seekbar.setOnTouchListener(::consumeTouch)
        val playPause = rootView.findViewById<ImageView>(R.id.ivPlayPause)
        // The handlers live in the companion object, so each lambda passes this row in explicitly.
        playPause.setOnClickListener { onPlayPauseClick(this, context, it) }
        val collect = rootView.findViewById<LinearLayout>(R.id.llCollect)
        collect.setOnClickListener { onCollectClick(this, it) }
        val setRing = rootView.findViewById<LinearLayout>(R.id.llSetRing)
        setRing.setOnClickListener { onSetRingClick(this, it) }
        val download = rootView.findViewById<LinearLayout>(R.id.llDownload)
        download.setOnClickListener { onDownloadClick(this, it) }
        val share = rootView.findViewById<LinearLayout>(R.id.llShare)
        share.setOnClickListener { onShareClick(this, it) }

        val more = rootView.findViewById<LinearLayout>(R.id.llMore)
        more.setOnClickListener {
            onMoreClick(this, it)
        }
    }

    // Pulsing animation for the playing indicator
    private val ringtoneAnim: ScaleAnimation by lazy {
        ScaleAnimation(
            1f, 1.2f, 1f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 600
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
    }
    private var listener: RingtoneMenuListener? = null
    /**
     * Returns this row, so the call can be chained with bindRingtone.
     */
    fun setListener(l: RingtoneMenuListener) = this.apply {
        this.listener = l
    }

    @SuppressLint("SetTextI18n")
    fun bindRingtone(data: RingtoneData?) = this.apply {
        // A null argument changes nothing, and the previously bound ringtone and views stay as
        // they were.
        if (null != data) {
            this.ringtone = data

            val title = rootView.findViewById<TextView>(R.id.tvTitle)
            title.text = data.title

            val subtitle = rootView.findViewById<TextView>(R.id.tvDesc)
            subtitle.text = "${data.singer}| ${ RingtoneHelper.formatDuration(data.duration.toInt()) } | \t${data.aword?:""}"

            val duration = rootView.findViewById<TextView>(R.id.durationText)
            duration.text = RingtoneHelper.formatDuration(data.duration.toInt())

            val tagNew = rootView.findViewById<ImageView>(R.id.ivTagNew)
            // An icon of "1" shows the new tag, "2" shows the hot tag, and "3" shows both. Any
            // other value, including null, hides both, because TextUtils.equals tolerates null.
            tagNew.visibility =
                if (TextUtils.equals(data.icon, "1") || TextUtils.equals(data.icon, "3")) VISIBLE else GONE

            val tagHot = rootView.findViewById<ImageView>(R.id.ivTagHot)
            tagHot.visibility =
                if (TextUtils.equals(data.icon, "2") || TextUtils.equals(data.icon, "3")) VISIBLE else GONE

            val seekbar = rootView.findViewById<SeekBar>(R.id.sbRingtoneProgress)
            // For example, a duration of 30 gives a max of 30000, so setRingtoneProgress must use
            // that scale.
            seekbar.max = data.duration.toInt() * 1000

            val cover = rootView.findViewById<ImageView>(R.id.ivCover)
            // The cover is the first title character's code modulo 8. "Bell" starts with 'B' (66),
            // 66 % 8 = 2, which picks shelf_cover_2. An empty title picks cover 0.
            val coverRes = coverIds[(data.title.toCharArray().firstOrNull()?.toInt() ?: 0) % coverIds.size]
            // With a URL, the computed cover serves as placeholder and error image. Both branches
            // yield a request builder, so the trailing into(cover) applies to whichever was
            // chosen.
            if (!data.imgurl.isNullOrBlank()) {
                Glide.with(context).applyDefaultRequestOptions(RequestOptions().placeholder(coverRes).error(coverRes))
                    .load(data.imgurl)
            } else {
                Glide.with(context).load(coverRes)
            }.into(cover)

            // The play button, seekbar and pulse depend on `folded`, so they are resynced after
            // every bind.
            refreshControls()
        }

    }

    private fun refreshControls() {
        val play = rootView.findViewById<ImageView>(R.id.ivPlayPause)
        play.visibility = if (folded) GONE else VISIBLE

        val progress = rootView.findViewById<SeekBar>(R.id.sbRingtoneProgress)
        // INVISIBLE rather than GONE keeps the seekbar's layout space while folded, whereas the
        // play button collapses entirely.
        progress.visibility = if (folded) INVISIBLE else VISIBLE

        val state = rootView.findViewById<ImageView>(R.id.ivPlaying)
        if (!folded) {
            state.startAnimation(ringtoneAnim)
        } else {
            state.clearAnimation()
        }
    }

    fun setRingtoneProgress(progress: Int) {
        rootView.findViewById<SeekBar>(R.id.sbRingtoneProgress).progress = progress
    }

    /**
     * True once a pause broadcast has been sent. The play/pause button toggles it, and
     * setFolded(false) resets it.
     */
    var paused = false

    companion object {

        /**
         * Fallback covers shared by all rows, indexed in bindRingtone by the title's first
         * character.
         */
        val coverIds = intArrayOf(
            R.drawable.shelf_cover_0,
            R.drawable.shelf_cover_1,
            R.drawable.shelf_cover_2,
            R.drawable.shelf_cover_3,
            R.drawable.shelf_cover_4,
            R.drawable.shelf_cover_5,
            R.drawable.shelf_cover_6,
            R.drawable.shelf_cover_7
        )

        private fun consumeTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Consume touch so the progress cannot be dragged
            return true
        }

        private fun onPlayPauseClick(foldView: FoldView, context: Context, view: View) {
            // The state is flipped first, so both the broadcast action and the icon reflect the
            // new state: play icon when paused, pause icon when resumed.
            foldView.paused = !foldView.paused
            context.sendBroadcast(
                Intent(
                    if (foldView.paused) {
                        "action.ringtone.pause"
                    } else {
                        "action.ringtone.resume"
                    }
                )
            )
            val play =
                foldView.rootView.findViewById<ImageView>(R.id.ivPlayPause)
            play.setImageResource(
                if (foldView.paused) R.drawable.ic_play_circle_outline_24dp
                else R.drawable.ic_pause_circle_outline_24dp
            )
        }

        private fun onCollectClick(foldView: FoldView, view: View) {
            // If no listener has been set, this click does nothing.
            foldView.listener?.onSetRingtone(foldView.ringtone)
        }

        private fun onSetRingClick(foldView: FoldView, view: View) {
            foldView.listener?.onSetAlarm(foldView.ringtone)
        }

        private fun onDownloadClick(foldView: FoldView, view: View) {
            foldView.listener?.onPlayClick(foldView.ringtone)
        }

        private fun onShareClick(foldView: FoldView, view: View) {
            foldView.listener?.onShare(foldView.ringtone)
        }

        private fun onMoreClick(foldView: FoldView, view: View) {
            foldView.listener?.onSetNotification(foldView.ringtone)
        }
    }

}
