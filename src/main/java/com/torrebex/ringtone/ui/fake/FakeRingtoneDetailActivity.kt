/*
 * Shows a list of ringtones fetched as JSON from the URL in the launching intent, lets the user
 * preview them with one shared MediaPlayer, and sets the chosen one as ringtone, alarm or
 * notification sound. OkHttp callbacks run off the main thread, so every list or view update is
 * posted back with runOnUiThread. Tapping a list item records selectedIndex, which applyRingtone
 * later reads to choose the entry to apply. applyRingtone checks the write-settings permission,
 * then reuses a non-empty cached file or downloads it before calling RingtoneHelper. The stopTask
 * timer on handler ends each preview once the item's listed duration has passed.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager.TYPE_ALARM
import android.media.RingtoneManager.TYPE_NOTIFICATION
import android.media.RingtoneManager.TYPE_RINGTONE
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import d.h.a.a.util.RxBus
import app.util.StatusBarHelper
import app.util.ToastUtils
import app.ringtone.ResourceIds
import app.helpers.RingtoneHelper
import app.fake.FakeRingtoneAdapter
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.SetRingtoneSuccessEvent
import com.torrebex.ringtone.entity.fake.FakeRingtoneList
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FakeRingtoneDetailActivity : BaseActivity() {

    private val className = FakeRingtoneDetailActivity::class.java.simpleName

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Lazy, so the intent is read only on first use; a missing extra becomes an empty URL that
     * fetchRingtoneList still requests.
     */
    private val contentUrl: String by lazy { intent.getStringExtra("content_url") ?: "" }
    private val title: String by lazy { intent.getStringExtra("title") ?: "" }
    private val adapter by lazy { FakeRingtoneAdapter(this) }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * stopTask and the delayed toast run on that thread.
     */
    private val handler = Handler()
    /**
     * Removed on every play or stop tap, so a timer left over from an earlier preview cannot cut
     * off a newer one.
     */
    private val stopTask = Runnable {
        adapter.stopAll()
    }
    /**
     * -1 means nothing chosen yet; it is set on every tap, including stop taps, so the last tapped
     * item stays selected.
     */
    private var selectedIndex = -1


    override fun getLayoutId(): Int = R.layout.activity_fake_ringtone_detail

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarHelper.setStatusBarStyle(this)

        findViewById<TextView>(ResourceIds.titleText).text = title

        findViewById<RecyclerView>(ResourceIds.ringtoneList).adapter = adapter
        findViewById<RecyclerView>(ResourceIds.ringtoneList)
            .layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<FloatingActionButton>(ResourceIds.fabRingtone).setOnClickListener {
            applyRingtone(TYPE_RINGTONE)
        }

        findViewById<FloatingActionButton>(ResourceIds.fabAlarm).setOnClickListener {
            applyRingtone(TYPE_ALARM)
        }

        findViewById<FloatingActionButton>(ResourceIds.fabNotification).setOnClickListener {
            applyRingtone(TYPE_NOTIFICATION)
        }

        fetchRingtoneList()

        // When the tapped item's isPlaying flag is set, the preview restarts from scratch;
        // otherwise playback stops and the pending stop timer is dropped.
        adapter.itemPlayListener = { item, position ->

            var player = mediaPlayer
            if (null == player) {
                // Created once and reused for every item until onDestroy releases it.
                player = MediaPlayer()
                mediaPlayer = player
            }

            selectedIndex = position

            if (item.isPlaying) {
                handler.removeCallbacks(stopTask)
                if (player.isPlaying) {
                    player.stop()
                }
                // reset returns the player to the idle state, which setDataSource requires after a
                // previous stop or playback.
                player.reset()
                player.setDataSource(item.url)
                player.prepareAsync()

                findViewById<TextView>(ResourceIds.loadingText).text = "加载中.."
                val loading = findViewById<FrameLayout>(ResourceIds.loading)
                loading.visibility = View.VISIBLE

                player.setOnPreparedListener { mp ->
                    mp.start()
                    loading.visibility = View.GONE

                    // The listed duration plus one second, e.g. "01:30" gives 91000 ms, after
                    // which stopTask stops all items.
                    handler.postDelayed(stopTask, parseDuration(item.duration))
                }
            } else {
                player.stop()
                handler.removeCallbacks(stopTask)
            }
        }

        // Registration is paired with unregister in onDestroy; a successful set shows a toast
        // after 500 ms.
        RxBus.getInstanceLazy().register(
            this, SetRingtoneSuccessEvent::class.java,
            {
                if (it.success) handler.postDelayed({
                    ToastUtils.show(this, "设置成功")
                }, 500)
            },
            {
                Log.e("", "", it)
            },
            null
        )
    }

    override fun isFullScreen(): Boolean = true

    /**
     * Stopping and releasing frees the native player; clearing the field means any later tap
     * builds a fresh one.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        RxBus.getInstanceLazy().unregister(this)
    }

    /**
     * Before API 23 the permission is granted at install; from API 23 the user must allow it on
     * the system screen that applyRingtone opens.
     */
    private fun canWriteSettings(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)

    private fun isInsideDir(dir: File, file: File): Boolean =
        try {
            // Canonical paths resolve ".." and symlinks; the appended separator stops a sibling
            // such as "fake_ringtone2" from passing the prefix test. An IOException counts as
            // outside.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }

    // Turns an "mm:ss" duration into milliseconds, with one extra second.
    private fun parseDuration(durationString: String): Long {
        // E.g. " 2 : 05 " becomes ["2", "05"], giving (5 + 120 + 1) * 1000 = 126000. Input without
        // a colon throws IndexOutOfBoundsException and non-digits throw NumberFormatException.
        val durations = durationString.trim()
            .replace(" ", "")
            .split(":")
        return (durations[1].toInt() + durations[0].toInt() * 60 + 1) * 1000L
    }

    private fun fetchRingtoneList() {
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(contentUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(className, "request group failed")
            }

            override fun onResponse(call: Call, response: Response) {
                // A body that fails to parse, or parses to null, yields null here and is routed to
                // onFailure, which only logs, so the list stays empty.
                val group = try {
                    Gson().fromJson(response.body?.string() ?: "", FakeRingtoneList::class.java)
                } catch (e: Exception) {
                    null
                }
                if (!response.isSuccessful || group == null) {
                    onFailure(call, IOException("HTTP ${response.code}"))
                    return
                }
                // Called on an OkHttp worker thread, so the adapter is updated on the UI thread.
                runOnUiThread {
                    adapter.replaceData(group)
                }
            }
        })
    }

    private fun applyRingtone(type: Int) {

        if (!canWriteSettings(this)) {

            // Non-cancelable. "Yes" opens the write-settings page for this package and stops any
            // preview; the user must tap a button again after granting.
            AlertDialog.Builder(this)
                .setTitle("缺少相关权限")
                .setMessage("缺少必要权限，是否前往打开权限")
                .setPositiveButton("是") { dialog, _ ->
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)

                    mediaPlayer?.stop()
                    adapter.stopAll()

                    dialog.dismiss()
                }
                .setNegativeButton("否") { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
            return
        }

        // The menu is closed only once the permission check has passed.
        findViewById<FloatingActionMenu>(ResourceIds.fabMenu).close(true)

        if (selectedIndex == -1) {
            ToastUtils.show(this, "请先选择铃声")
            return
        }

        // Returns silently if the adapter has no list or the entry is null.
        val ringtone = adapter.getDataList()?.get(selectedIndex) ?: return
        val ringtoneDir = File(
            Environment.getExternalStorageDirectory(),
            "$packageName/fake_ringtone"
        )
        // The name and id come from downloaded data, so the path check below rejects any name that
        // would place the file outside ringtoneDir.
        val ringtoneFile = File(ringtoneDir, "${ringtone.name}_${ringtone.id}")
        if (!isInsideDir(ringtoneDir, ringtoneFile)) {
            ToastUtils.show(this, "下载出错, 设置铃声失败")
            return
        }
        // A cached file is reused only when non-empty; a zero-length file is downloaded again.
        if (ringtoneFile.exists() && ringtoneFile.length() > 0) {
            RingtoneHelper.setAsRingtone(this, type, ringtoneFile.absolutePath, ringtone.name)
        } else {
            findViewById<TextView>(ResourceIds.loadingText).text = "下载中.."
            val loading = findViewById<FrameLayout>(ResourceIds.loading)
            loading.visibility = View.VISIBLE

            val client = OkHttpClient.Builder().build()
            val request = Request.Builder().url(ringtone.url).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        ToastUtils.show(this@FakeRingtoneDetailActivity, "下载出错, 设置铃声失败")
                        loading.visibility = View.GONE
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    var input: InputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        if (!response.isSuccessful) {
                            throw IOException("HTTP ${response.code}")
                        }
                        if (!ringtoneFile.parentFile.exists()) {
                            ringtoneFile.parentFile.mkdirs()
                        }
                        if (!ringtoneFile.exists()) {
                            ringtoneFile.createNewFile()
                        }

                        input = response.body?.byteStream()
                        fos = FileOutputStream(ringtoneFile)
                        // Copies in 1 KB chunks; a null body reads as -1 at once, ending the loop.
                        val bytes = ByteArray(1024)

                        var len = input?.read(bytes) ?: -1
                        while (len != -1) {
                            fos.write(bytes, 0, len)
                            len = input?.read(bytes) ?: -1
                        }
                        fos.flush()

                        runOnUiThread {
                            RingtoneHelper.setAsRingtone(this@FakeRingtoneDetailActivity, type, ringtoneFile.absolutePath, ringtone.name)
                            loading.visibility = View.GONE
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Removes the partial file so the length check above does not treat it as
                        // a finished download later.
                        ringtoneFile.delete()
                        runOnUiThread {
                            ToastUtils.show(this@FakeRingtoneDetailActivity, "下载出错, 设置铃声失败")
                            loading.visibility = View.GONE
                        }
                    } finally {
                        // Both streams are closed on every path, including when the copy throws.
                        input?.close()
                        fos?.close()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Puts the two extras that the lazy contentUrl and title fields read when the activity
         * runs.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, FakeRingtoneDetailActivity::class.java)
            intent.apply {
                putExtra("content_url", url)
                putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }
}
