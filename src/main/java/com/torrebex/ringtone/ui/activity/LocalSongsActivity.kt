/*
 * Lists songs found on device storage, previews a tapped song through RingtonePlayService using
 * broadcasts, and passes the chosen song's path to AudioEditableActivity. initView registers the
 * receiver and sets up the list. Once storage permission is held or granted, it loads songs on a
 * background thread and gives them to the adapter on the UI thread. Tapping an item selects it,
 * broadcasts a play request tagged "LocalSongs", and starts a 500 ms loop that copies
 * RingtonePlayService.currentPosition into that row's seek bar. Broadcasts from the playback side
 * clear or reset the selection, and onDestroy undoes the registration and the loop.
 */
package com.torrebex.ringtone.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.PermissionItem
import com.torrebex.ringtone.service.RingtonePlayService
import com.dallaza.base.android.kotlin.baseviews.BaseActivity

import app.adapter.LocalSongAdapter
import app.dialog.PermissionDialog
import app.helpers.LocalMediaQuery
import d.h.a.a.util.ResultCallback
import app.util.Logger
import app.util.StatusBarHelper
import app.util.ToastUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class LocalSongsActivity : BaseActivity() {

    /**
     * Created lazily with an empty list that loadLocalSongs replaces; its position is the selected
     * row, read by the select button and onDestroy.
     */
    internal val songAdapter by lazy { LocalSongAdapter(this, ArrayList()) }

    /**
     * Subscription of the current progress loop; startSeekProgress disposes the old one first, so
     * only one runs at a time.
     */
    private var songDisposable: Disposable? = null

    override fun getLayoutId() = R.layout.activity_local_songs

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so both must use this same lazily built
        // receiver.
        registerReceiver(ringtoneReceiver, IntentFilter().apply {
            addAction("action.ringtone.play.next")
            addAction("action.ringtone.play.other")
        })

        StatusBarHelper.setStatusBarStyle(this)
        findViewById<RecyclerView>(R.id.rvSongList).adapter = songAdapter
        findViewById<RecyclerView>(R.id.rvSongList).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Songs are queried only after permission is held or granted; on denial the list stays
        // empty.
        requestStoragePermission {
            loadLocalSongs()
        }
    }

    override fun isFullScreen() = true

    override fun initData() {

        findViewById<ImageView>(R.id.ivReturnBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvSelectSong).setOnClickListener {
            // If the data list or the selected entry is null, the click does nothing.
            songAdapter.dataList?.get(songAdapter.position)?.let { song ->
                AudioEditableActivity.launch(
                    this,
                    song.path,
                    10086
                )
                // Stops the preview before this screen closes.
                sendBroadcast(Intent("action.ringtone.stop"))
                finish()
            }
        }

        songAdapter.setOnItemClickListener { position, _ ->
            songAdapter.selectPosition(position)
            // Enabled and themed once a song is picked; the "play.other" branch below reverses
            // both.
            findViewById<TextView>(R.id.tvSelectSong).isEnabled = true
            findViewById<TextView>(R.id.tvSelectSong).setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorTheme)
            )
            songAdapter.dataList?.get(position)?.let { song ->
                if (!RingtonePlayService.companion.isServiceRunning()) {
                    startService(Intent(this, RingtonePlayService::class.java))
                }

                // The "LocalSongs" category is what the "play.next" branch matches to tell this
                // screen's playback apart from other categories.
                sendBroadcast(Intent("action.ringtone.play").apply {
                    putExtra("param.ringtone.audio.url", song.path)
                    putExtra("param.ringtone.audio.category", "LocalSongs")
                })

                // Songs with zero or negative duration get no progress loop.
                if (song.duration > 0) {
                    startSeekProgress(position)
                }
            }
        }
    }

    val ringtoneReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    when (it.action) {
                        "action.ringtone.play.next" -> {
                            // Clears the selection only for this screen's category; "play.next"
                            // broadcasts for other categories are ignored.
                            if (it.getStringExtra("param.ringtone.audio.category")
                                == "LocalSongs"
                            ) {
                                songAdapter.clearSelection()
                            }
                        }

                        "action.ringtone.play.other" -> {
                            // Another source is playing, so the selection goes back to none and
                            // the button is disabled and grey, as before any tap.
                            songAdapter.changePosition(RecyclerView.NO_POSITION)
                            findViewById<TextView>(R.id.tvSelectSong).isEnabled = false
                            findViewById<TextView>(R.id.tvSelectSong).setBackgroundColor(
                                ContextCompat.getColor(
                                    this@LocalSongsActivity,
                                    android.R.color.darker_gray
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    internal fun startSeekProgress(position: Int) {
        songDisposable?.dispose()
        songDisposable = null
        // Resets the shared position so the new row starts at 0 instead of showing the previous
        // song's progress.
        RingtonePlayService.currentPosition = 0
        // Ticks at once, then every 500 ms on an io thread; ticks the main thread can't take are
        // dropped, and an error is logged and ends the loop.
        songDisposable = Flowable.interval(0, 500, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updateSeekBar(position, it) },
                { logError(it) }
            )
    }

    private fun updateSeekBar(position: Int, num: Long?) {
        // The row index is the header count plus the data position; if that row is off screen,
        // findViewByPosition gives null and this tick changes nothing.
        findViewById<RecyclerView>(R.id.rvSongList).layoutManager?.let { layoutManager ->
            val seekBar =
                layoutManager.findViewByPosition(songAdapter.headerCount + position)
                    ?.findViewById<View>(R.id.sbSongProgress) as SeekBar?
            seekBar?.progress = RingtonePlayService.currentPosition
        }
    }

    /**
     * 加载本地歌曲数据
     * */
    internal fun loadLocalSongs() {
        // Queries on a plain background thread, then hands the result back to the UI thread, where
        // the adapter and views are updated.
        thread {
            val songList = LocalMediaQuery.getLocalSongs(this)
            runOnUiThread {
                songAdapter.replaceSongs(songList)
                // The select button is hidden when no songs are found.
                findViewById<TextView>(R.id.tvSelectSong).visibility = when {
                    songList.isNotEmpty() -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
    }

    /**
     * Below API 23 (M) this always returns true without a runtime check.
     */
    fun hasPermission(permission: String) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    fun requestStoragePermission(action: () -> Unit) {
        val infos = arrayListOf<PermissionItem>()
        // If either permission is missing, both are requested together under one dialog item.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            infos.add(
                PermissionItem(
                    getString(R.string.permission_storage_title),
                    getString(R.string.permission_storage_description),
                    arrayListOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            )
        }

        // With nothing missing, action runs right away and no dialog is shown.
        if (infos.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(infos, true)
            dialog.setCallback(object : ResultCallback {
                override fun onGranted() = action.invoke()

                // On denial action never runs; a toast says local music can't be searched without
                // storage permission.
                override fun onDenied(deniedPermissions: List<String>) {
                    ToastUtils.show(this@LocalSongsActivity, "缺少存储空间权限，无法搜索本地音乐")
                }
            })
            dialog.showSafely(supportFragmentManager, "permission")
        } else action.invoke()
    }

    private fun logError(e: Throwable) {
        Logger.error("==error==$e")
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(ringtoneReceiver)
        // A selected row means a preview may still be playing, so a pause is broadcast.
        if (songAdapter.position != RecyclerView.NO_POSITION) {
            sendBroadcast(Intent("action.ringtone.pause"))
        }
        // Ends the progress loop so no tick reaches views after destruction.
        songDisposable?.dispose()
        songDisposable = null
    }
}
