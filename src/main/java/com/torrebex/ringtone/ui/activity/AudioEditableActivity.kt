/*
 * Lets the user trim an audio file, optionally apply a volume effect to the trimmed part, and pass
 * the result on to be set as a ringtone. Once storage permission is in place, the input is copied
 * into the app media directory and its metadata is read on a worker thread. The handler then
 * brings control back to the main thread, which builds the MediaPlayer and, once it is prepared,
 * runs a first trim. Trimming and the effect both run through RxFFmpeg, share the processing flag
 * that blocks overlapping jobs, and end in notifyResult, which plays the new output. A timer and
 * the player's completion callback report playback position to the spectrum view as handler
 * messages with what 0x03.
 */
package com.torrebex.ringtone.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.torrebex.ringtone.R
import com.torrebex.ringtone.bean.AudioBean
import com.torrebex.ringtone.entity.PermissionItem
import com.torrebex.ringtone.view.AudioSpectrumViewGroup

import app.dialog.PermissionDialog
import app.helpers.BitmapBlur
import app.helpers.FileUtils
import app.ringtone.VolumeFilter
import app.util.Logger
import app.util.ToastUtils

import com.bumptech.glide.request.RequestOptions

import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import io.reactivex.plugins.RxJavaPlugins

import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves as the Handler callback for the worker thread, timer and player events, and as the
 * spectrum view's drag listener, which starts each trim.
 */
class AudioEditableActivity : SetRingingActivity(), Handler.Callback, AudioSpectrumViewGroup.DragProgressListener {

    /**
     * Created on first use in the prepared listener, and the same Timer then also runs the
     * position-polling task.
     */
    private val timer: Timer by lazy {
        Timer().apply { schedule(EmptyTimerTask(), 0, pollIntervalMs) }
    }
    /**
     * Set only in onPause, so onResume resumes playback only after a pause that onPause itself
     * caused.
     */
    private var paused: Boolean = false
    /**
     * Checked for message 0x03 so that late progress messages do not update views after onDestroy.
     */
    private var destroyed: Boolean = false
    private var audioBean: AudioBean? = null
    /**
     * Created in initView on the main thread with this activity as callback, so messages from
     * worker, timer and player callbacks are all handled there.
     */
    internal var handler: Handler? = null
    internal var mediaPlayer: MediaPlayer? = null
    /**
     * Points to the private copy in the app's "in" media directory, not the caller's file;
     * onDestroy deletes only this copy.
     */
    internal var sourceFile: File? = null
    /**
     * Stays null until the first trim; the apply button and effect checkbox treat null or empty as
     * "no clip yet".
     */
    internal var clipPath: String? = null
    internal var effectPath: String? = null
    /**
     * True while an ffmpeg job runs; cleared by notifyResult and by the global Rx error handler,
     * and checked by both job starters.
     */
    private var processing: Boolean = false

    /**
     * A single thread, so metadata scans run one at a time in submission order.
     */
    private val executorService: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Period in milliseconds shared by both timer tasks.
     */
    internal var pollIntervalMs   = 1000L
    /**
     * Not cancelable, so it stays up until notifyResult, handleMessage, the Rx error handler or
     * showProgressIfLong dismisses it.
     */
    private val progressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage("\u6b63\u5728\u88c1\u526a...")
            setCancelable(false)
        }
    }
    private val effectHelper by lazy {
        RequestOptions().apply {
            transform(BitmapBlur.BlurTransformation(this@AudioEditableActivity))
        }
    }
    /**
     * Starts equal to DEFAULT_VALUE and is divided by 100 into a gain factor, e.g. 50 becomes
     * 0.5f.
     */
    private var volumePercent = 50

    override fun getLayoutId() = R.layout.activity_audio_editable

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        handler = Handler(this)
        // The action may run at once or later via the permission dialog; the copy is made before
        // scanAudio, so metadata is read from the copy.
        checkPermissions {
            // Falls back to a fixed file on external storage when no path is passed in
            var path = "${Environment.getExternalStorageDirectory().absolutePath}/RISE.mp3"
            intent.getStringExtra("file_path")?.let {
                path = it
            }
            val src = File(path)
            // The copy keeps the source's file name inside the app's "in" media directory.
            val dstPath = FileUtils.getAppMediaDir(this, "in") + src.name
            FileUtils.copyFile(path, dstPath)
            sourceFile = File(dstPath)
            scanAudio()
        }
        // This handler is global to RxJava in the whole process; it closes the dialog and clears
        // processing so a failed job does not leave editing locked.
        RxJavaPlugins.setErrorHandler { e -> e.let {
            Logger.error(it.message)
            ToastUtils.show(this, "\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff01")
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            processing = false
        } }
        setupListeners()
    }

    internal fun scanAudio() {
        showProgressIfLong()
        // Runs off the main thread and reports only through messages 0x01 or 0x02; initPlayer
        // reads audioBean only after 0x01 arrives.
        executorService.execute {
            val mr = MediaMetadataRetriever()
            try {
                mr.setDataSource(sourceFile?.absolutePath)
                val title       = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                val album       = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                val artist      = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                val duration    = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                var picture: Bitmap? = null
                // embeddedPicture is null when the file has no artwork, so bytes.size throws, the
                // exception is swallowed and picture stays null.
                try {
                    val bytes = mr.embeddedPicture
                    picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                } catch (ignore: Exception) {
                }
                audioBean = AudioBean().apply {
                    this.title  = title
                    this.album  = album
                    this.artist = artist
                    this.duration = duration
                    this.picture  = picture
                }
                handler?.sendEmptyMessage(0x01)
            } catch (e: Exception) {
                handler?.sendEmptyMessage(0x02)
            } finally {
                mr.release()
            }
        }
    }

    override fun isFullScreen() = true

    private fun setupListeners() {
        // The volume bar stays disabled until the effect checkbox is checked.
        findViewById<SeekBar>(R.id.seekBar).isEnabled = false
        findViewById<SeekBar>(R.id.seekBar).progress = DEFAULT_VALUE
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only stores the value; the effect runs once on release, so a drag starts one ffmpeg
            // job instead of one per step.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setVolumePercent(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                startEffect()
            }
        })
        findViewById<CheckBox>(R.id.cb_effected).setOnClickListener {
            // The effect takes the trimmed clip as input, so it cannot be enabled before a trim
            // has run.
            if (TextUtils.isEmpty(clipPath)) {
                ToastUtils.show(this, "\u8bf7\u62d6\u52a8\u88c1\u526a\u97f3\u9891\u540e\u5728\u542f\u7528\u6548\u679c")
                findViewById<CheckBox>(R.id.cb_effected).isChecked = false
                findViewById<SeekBar>(R.id.seekBar).isEnabled = false
            } else {
                if (findViewById<CheckBox>(R.id.cb_effected).isChecked) {
                    findViewById<SeekBar>(R.id.seekBar).isEnabled = true
                    startEffect()
                } else {
                    findViewById<SeekBar>(R.id.seekBar).isEnabled = false
                    // Clearing effectPath and resetting the volume to 50 makes apply fall back to
                    // clipPath and the next effect start from the default.
                    effectPath = null
                    findViewById<SeekBar>(R.id.seekBar).progress = DEFAULT_VALUE
                    setVolumePercent(DEFAULT_VALUE)
                }
            }
        }
    }

    private fun hasPermission(permission: String): Boolean {
        // Below API 23 permissions are granted at install time, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onProgressChanged(left: Int, start: Int) {
        updateTimeLabels()
    }

    /**
     * The argument is the current state: true pauses, false resumes; callers pass true to force a
     * pause before they release the player.
     */
    override fun onPlayingChanged(playing: Boolean) {
        if (playing) {
            mediaPlayer?.pause()
            findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(false)
        } else {
            mediaPlayer?.start()
            findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(true)
        }
    }

    /**
     * Stops and releases the current player, then runs the volume filter over clipPath; the result
     * is played through notifyResult.
     */
    fun startEffect() {
        if (processing) return
        processing = true
        progressDialog.show()
        onPlayingChanged(true)
        mediaPlayer?.let {
            it.stop()
            it.reset()
            it.release()
            mediaPlayer = null
        }
        effectPath = "${FileUtils.getAppMediaDir(this, "out" + File.separator + "effetcs")}${sourceFile?.name}"
        FileUtils.prepareFile(effectPath)
        // Worked example: durationSecond 30 gives left 10, right 20, left / 3 = 3 and right / 2 =
        // 10; integer division means 10 seconds gives 3, 6, 1 and 3.
        val left = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).durationSecond / 3
        val right = left * 2
        var command: Array<String> = VolumeFilter.buildVolumeCommand(left, (volumePercent / 100f), left / 3, right, right / 2, clipPath, effectPath)
        RxFFmpegInvoke.getInstance().runCommandAsync(command, object : RxFFmpegInvoke.IFFmpegListener {
            override fun onFinish() {
                notifyResult(true, null, effectPath)
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
                notifyResult(false, null, null)
            }

            override fun onError(message: String?) {
                // Switches to the UI thread before notifyResult touches the dialog and shows a
                // toast.
                runOnUiThread { notifyResult(false, message, null) }
            }
        })
    }

    /**
     * The trim window comes from the spectrum view's startTimeStr and durationSecond rather than
     * from the arguments; the guard ignores drags while a job is running.
     */
    override fun onDragFinished(start: Int, end: Int) {
        if (processing) return
        processing = true
        onPlayingChanged(true)
        mediaPlayer?.let {
            it.stop()
            it.reset()
            it.release()
            mediaPlayer = null
        }
        clipPath = "${FileUtils.getAppMediaDir(this, "out")}${sourceFile?.name}"
        FileUtils.prepareFile(clipPath)
        val startTimeStr = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).startTimeStr.trim()
        val endTimeStr = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).endTimeStr.trim()
        val duration = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).durationSecond
        // -y overwrites an existing output, -vn drops any video or cover stream, and -acodec copy
        // cuts without re-encoding, from -ss for -t seconds.
        val cmd = arrayOf("ffmpeg", "-y", "-i", sourceFile?.absolutePath, "-vn", "-acodec", "copy", "-ss", startTimeStr, "-t", duration.toString(), clipPath)
        // The dialog appears only for audio longer than MAX_CLIP_PROGRESS_DURATION seconds.
        showProgressIfLong()
        Logger.debug(cmd.joinToString(" "))
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(object : RxFFmpegSubscriber() {
            override fun onFinish() {
                notifyResult(true, null, clipPath)
            }

            override fun onProgress(finished: Int, total: Long) {
            }

            override fun onCancel() {
                notifyResult(false, null, null)
            }

            override fun onError(message: String?) {
                notifyResult(false, message, null)
            }
        })
    }

    /**
     * Clears processing first so the next job can start; a success plays the new file, an error
     * with a message shows it, and a cancel stays silent.
     */
    internal fun notifyResult(success: Boolean, message: String?, path: String?) {
        processing = false
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        if (success) {
            startPlayer(path)
        } else if (message != null) {
            ToastUtils.show(this, message)
        }
    }

    private fun updateProgress(msg: Int) {
        findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setCurrentProgress(msg)
    }

    private fun checkPermissions(action: () -> Unit) {
        val dangerous = ArrayList<PermissionItem>()
        // Storage is requested as one item when either read or write permission is missing.
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || !hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            val title = getString(R.string.permission_storage_title)
            val desc = getString(R.string.permission_storage_description)
            val permissions = arrayListOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            dangerous.add(PermissionItem(title, desc, permissions))
        }
        if (dangerous.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(dangerous, true)
            // The action goes to PermissionResultListener instead of running here, so it depends
            // on the dialog's outcome.
            dialog.setCallback(PermissionResultListener(action))
            dialog.showSafely(supportFragmentManager, "permission")
        } else {
            action.invoke()
        }
    }

    /**
     * Replaces mediaPlayer with one playing the job's output; callers have already released the
     * previous player.
     */
    private fun startPlayer(path: String?) {
        mediaPlayer = MediaPlayer().apply {
            setDataSource(path)
            prepareAsync()
            setOnPreparedListener {
                Logger.debug("--->clip Prepared " + clipPath)
                start()
                findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(true)
            }
            setOnCompletionListener {
                handler?.let {
                    val msg = Message.obtain()
                    msg.what = 0x03
                    // Sends the selection length as the final progress, e.g. startDuration 5000
                    // and endDuration 20000 give 15000.
                    msg.obj  = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).endDuration - findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).startDuration
                    Logger.debug("--->complete: ${findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).endDuration}")
                    it.sendMessage(msg)
                }
                findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(false)
            }
        }
    }

    /**
     * Returns true for every message, so none fall through to other handling.
     */
    override fun handleMessage(message: Message?): Boolean {
        when (message?.what) {
            0x01 -> {
                progressDialog.dismiss()
                initPlayer()
            }
            0x02 -> {
                progressDialog.dismiss()
                ToastUtils.show(this, "\u52a0\u8f7d\u5931\u8d25")
            }
            0x03 -> if (!destroyed) {
                // Both senders put an Int into obj, so the cast holds for these messages.
                updateProgress(message?.obj as Int)
            }
        }
        return true
    }

    private fun initPlayer() {
        findViewById<Toolbar>(R.id.toolbar).title = audioBean?.title
        val file: File? = sourceFile
        if (file == null || !file.exists()) {
            ToastUtils.show(this, "\u672a\u67e5\u627e\u5230\u6587\u4ef6")
            return
        }
        // The view stays disabled until preparation, so no drag can start a trim before
        // setDuration has run.
        findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).isEnabled = false
        mediaPlayer = MediaPlayer().apply {
            setDataSource(sourceFile?.absolutePath)
            prepareAsync()
            setOnCompletionListener {
                findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(false)
            }
        }
        mediaPlayer?.setOnPreparedListener { player ->
            Logger.debug("--->Prepared")
            findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).isEnabled = true
            // MediaPlayer.duration is in milliseconds.
            findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setDuration(player.duration)
            findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setAudioSpectrumProgressPlaying(true)
            player.start()
            updateTimeLabels()
            // Periodically reports the playback position to the handler
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // reads the player on the UI thread, which stops and releases it
                    handler?.post {
                        mediaPlayer?.let { current ->
                            if (current.isPlaying) {
                                handler?.let {
                                    val msg = Message.obtain()
                                    msg.what = 0x03
                                    msg.obj  = current.currentPosition
                                    it.sendMessage(msg)
                                }
                            }
                        }
                    }
                }
            }, 0, pollIntervalMs)
            // Trims straight away with the current selection so clipPath exists for apply and for
            // the effect checkbox.
            onDragFinished(0, 0)
        }
        findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).setOnDragProgressListener(this)

        findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            val source = clipPath
            // Apply needs an existing, non-empty clip file.
            if (source == null || !File(source).exists() || File(source).length() <= 0) {
                ToastUtils.show(this, "\u8bf7\u6ed1\u52a8\u8fdb\u5ea6\u6761\u8fdb\u884c\u88c1\u526a")
            } else {
                sourceFile?.name?.let { name ->
                    showRinging((if (findViewById<CheckBox>(R.id.cb_effected).isChecked) effectPath else clipPath)!!, name)
                }
            }
        }
    }

    fun setVolumePercent(percent: Int) {
        volumePercent = percent
    }

    private fun showProgressIfLong() {
        // Above 120 seconds the dialog is shown; otherwise any open dialog is closed.
        if (findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).durationSecond > MAX_CLIP_PROGRESS_DURATION) {
            progressDialog.show()
        } else {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    fun updateTimeLabels() {
        findViewById<TextView>(R.id.tv_start_time).text = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).startTimeStr
        findViewById<TextView>(R.id.tv_end_time).text = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).endTimeStr
        // durationSecond is scaled by 1000 before formatting, e.g. 30 becomes 30000.
        val duration = findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).formatDuration(findViewById<AudioSpectrumViewGroup>(R.id.asv_audio_spectrum).durationSecond * 1000)
        findViewById<TextView>(R.id.tv_clip_duration).text = "\u5df2\u88c1\u526a\uff1a" + duration
    }

    /**
     * Stops background work first, then releases the player and drops queued messages so
     * handleMessage does not run against destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        executorService.shutdown()
        timer.cancel()
        mediaPlayer?.let {
            it.stop()
            it.reset()
            it.release()
            mediaPlayer = null
        }
        handler?.removeCallbacksAndMessages(null)
        sourceFile?.delete()
        destroyed = true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // Leaving through the home button reports RESULT_CANCELED to the caller.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        paused = true
        onPlayingChanged(true)
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            onPlayingChanged(false)
            paused = false
        }
    }

    companion object {

        private const val DEFAULT_VALUE = 50

        private const val MAX_CLIP_PROGRESS_DURATION = 120

        /**
         * A null path leaves out the extra, so initView falls back to the fixed file.
         */
        fun launch(context: Activity, path: String?, requestCode: Int) {
            context.startActivityForResult(Intent(context, AudioEditableActivity::class.java).apply {
                putExtra("file_path", path)
            }, requestCode)
        }
    }

}
