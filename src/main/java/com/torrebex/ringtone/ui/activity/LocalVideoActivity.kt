/*
 * Lists the device's videos, previews their audio through RingtonePlayService, and extracts a
 * chosen video's audio to a file that is handed to AudioEditableActivity. initView registers the
 * broadcast receiver and wires the list, then asks for storage permission before loading videos on
 * a background thread. Clicking a row either pauses the current preview or selects that row,
 * starts playback by broadcast and starts a 500 ms timer. Each timer tick copies
 * RingtonePlayService.currentPosition into that row's SeekBar. The adapter's selected position and
 * the single progressTimer subscription are shared by the click handler, the receiver and
 * onDestroy.
 */
package com.torrebex.ringtone.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.PermissionItem
import com.torrebex.ringtone.service.RingtonePlayService
import com.dallaza.base.android.kotlin.baseviews.BaseActivity

import app.adapter.LocalVideoAdapter
import app.dialog.PermissionDialog
import app.helpers.AudioCopier
import app.helpers.LocalMediaQuery
import app.helpers.RingtoneFiles
import d.h.a.a.util.ResultCallback
import app.util.DisplayUtils
import app.util.Logger
import app.util.StatusBarHelper
import app.util.ToastUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class LocalVideoActivity : BaseActivity() {

    /**
     * Holds at most one live progress subscription. startProgressTimer replaces it and onDestroy
     * disposes it.
     */
    private var progressTimer: Disposable? = null
    /**
     * Starts empty and is filled only by loadLocalVideos once storage permission is available.
     */
    private val adapter: LocalVideoAdapter by lazy { LocalVideoAdapter(this, ArrayList()) }
    /**
     * Built on first use. It is not cancelable, so only dismissLoadingDialog can close it while an
     * extraction runs.
     */
    private val loadingDialog: AlertDialog by lazy {
        val container = FrameLayout(this)
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                // Converts 20 dp into pixels for the same margin on all four sides.
                val margin = DisplayUtils.dpToPx(this@LocalVideoActivity, 20f).toInt()
                setMargins(margin, margin, margin, margin)
            }
        }
        container.addView(progressBar)

        val tips = TextView(this).apply {
            text = "导入中..."
            textSize = 10f
            setTextColor(ContextCompat.getColor(this@LocalVideoActivity, android.R.color.black))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
        container.addView(tips)

        AlertDialog.Builder(this)
            .setView(container)
            .setCancelable(false)
            .create()
    }

    /**
     * Clears the row highlight when playback moves away from this list, so the selected row does
     * not stay marked after the service has switched tracks.
     */
    private val ringtoneReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let { target ->
                    when (target.action) {
                        "action.ringtone.play.next" -> {
                            val category = target.getStringExtra("param.ringtone.audio.category")
                            if (category == "LocalVideos") {
                                // -1 means no row is selected.
                                adapter.changePosition(-1)
                            }
                        }

                        "action.ringtone.play.other" -> {
                            adapter.changePosition(-1)
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_local_video

    override fun isFullScreen(): Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(
            ringtoneReceiver,
            IntentFilter().apply {
                addAction("action.ringtone.play.next")
                addAction("action.ringtone.play.other")
            }
        )
        StatusBarHelper.setStatusBarStyle(this)
        findViewById<RecyclerView>(R.id.rvLocalVideos).adapter = adapter
        findViewById<RecyclerView>(R.id.rvLocalVideos).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Videos are loaded only once permission is granted, either at once or through the
        // dialog's callback.
        requestStoragePermission {
            loadLocalVideos()
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // Clicking the selected row again deselects it and broadcasts a pause. Clicking any other
        // row selects it, starts the service if needed, broadcasts play and restarts the progress
        // timer.
        adapter.itemClickListener = { idx, url ->
            if (adapter.position == idx) {
                adapter.changePosition(-1)
                sendBroadcast(Intent("action.ringtone.pause"))
            } else {
                adapter.changePosition(idx)

                // 启动服务
                if (!RingtonePlayService.companion.isServiceRunning()) {
                    startService(Intent(this, RingtonePlayService::class.java))
                }

                // 发送播放广播
                sendBroadcast(
                    Intent("action.ringtone.play").apply {
                        // This category value is the one the receiver compares against for
                        // "play.next".
                        putExtra("param.ringtone.audio.category", "LocalVideos")
                        putExtra("param.ringtone.audio.url", url)
                    }
                )

                // 将进度条改为跟随音频播放
                startProgressTimer(idx)
            }
        }

        adapter.moreClickListener = { video ->
            // 限制视频长度，现在只支持 5 分钟内视频
            if (video.duration > 300000) {
                ToastUtils.show(this, "视频长度过长，目前仅支持 5 分钟内的视频提取")
            } else {
                loadingDialog.show()

                // 复制音频到本地
                val path = RingtoneFiles.getLocalVideoPath(this, video)
                val file = File(path)
                // An already extracted file is reused, so the copy runs only once for each target
                // path.
                if (file.exists()) {
                    openAudioEditor(path)
                } else {
                    // The target directory is created before the copy so that the output file can
                    // be written.
                    if (!file.parentFile!!.exists()) {
                        file.parentFile!!.mkdirs()
                    }

                    // The copy runs on a worker thread, so the callbacks below are invoked from
                    // that thread.
                    thread {
                        AudioCopier.copyAudioTrack(
                            video.path,
                            path,
                            object : AudioCopier.Callback {
                                override fun onFailure() {
                                    dismissLoadingDialog()
                                    runOnUiThread {
                                        ToastUtils.show(this@LocalVideoActivity, "导入过程出错啦~")
                                    }
                                }

                                override fun onSuccess() {
                                    openAudioEditor(path)
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Checking isShowing makes repeated calls harmless, for example after a failure and again from
     * openAudioEditor.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Stops any preview before opening the editor with request code 10086, then finishes this
     * screen.
     */
    private fun openAudioEditor(path: String) {
        dismissLoadingDialog()

        // 停止当前音频的播放
        sendBroadcast(Intent("action.ringtone.stop"))

        // 跳转到编辑界面
        AudioEditableActivity.launch(this, path, 10086)
        finish()
    }

    private fun loadLocalVideos() {
        thread {
            val localVideos = LocalMediaQuery.getLocalVideos(this@LocalVideoActivity)
            // The adapter is updated on the main thread because RecyclerView data must change
            // there.
            runOnUiThread { adapter.replaceData(localVideos) }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the check always passes.
     */
    private fun hasPermission(permission: String): Boolean =
        android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Groups both storage permissions into one dialog item. When neither is missing, no dialog is
     * shown and onGranted runs at once.
     */
    private fun requestStoragePermission(onGranted: () -> Unit) {
        val items = arrayListOf<PermissionItem>()

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            items.add(
                PermissionItem(
                    getString(R.string.permission_storage_title),
                    getString(R.string.permission_storage_description),
                    arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                )
            )
        }

        if (items.isNotEmpty()) {
            PermissionDialog.factory.newInstance(items, true).apply {
                callback = PermissionCallback(onGranted, this@LocalVideoActivity)
                showSafely(supportFragmentManager, "permission")
            }
        } else {
            onGranted.invoke()
        }
    }

    /**
     * Connects the dialog's result to the grant action. On denial it only shows a toast, so the
     * list stays empty.
     */
    private class PermissionCallback(
        private val grantedAction: () -> Unit,
        private val activity: LocalVideoActivity
    ) : ResultCallback {

        override fun onGranted() = grantedAction.invoke()

        override fun onDenied(deniedPermissions: MutableList<String>) {
            ToastUtils.show(activity, "缺少存储空间权限，无法搜索本地视频")
        }
    }

    /**
     * 开启音频播放定时器，跟随音频动态更新 SeeKBar 进度
     */
    private fun startProgressTimer(index: Int) {
        // Disposes the previous timer first, so only one timer writes to a SeekBar at a time.
        progressTimer?.dispose()
        progressTimer = null

        // Resets the shared position so the newly selected row starts at 0 and does not show the
        // previous track's progress.
        RingtonePlayService.currentPosition = 0

        val interval = 500L
        // Ticks at 0 ms and then every 500 ms. onBackpressureDrop discards ticks while the main
        // thread is still busy with earlier ones.
        progressTimer = Flowable.interval(
            0L,
            interval,
            TimeUnit.MILLISECONDS
        )
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updateSeekBar(index, it) },
                { logError(it) }
            )
    }

    /**
     * Finds the row's view at index plus headerCount. With one header, index 3 maps to layout
     * position 4. A row scrolled off screen has no view and is skipped.
     */
    private fun updateSeekBar(index: Int, tick: Long) {
        val layoutManager = findViewById<RecyclerView>(R.id.rvLocalVideos).layoutManager
        if (layoutManager != null) {
            val viewHolder = layoutManager.findViewByPosition(index + adapter.headerCount)
            val seekBarProgress = viewHolder?.findViewById<SeekBar>(R.id.sbSongProgress)
            seekBarProgress?.progress = RingtonePlayService.currentPosition
        }
    }

    private fun logError(it: Throwable) {
        Logger.error("==error==$it")
    }

    /**
     * Pauses playback, unregisters the receiver and stops the timer so that no updates reach this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        sendBroadcast(Intent("action.ringtone.pause"))
        unregisterReceiver(ringtoneReceiver)

        progressTimer?.dispose()
        progressTimer = null
    }
}
