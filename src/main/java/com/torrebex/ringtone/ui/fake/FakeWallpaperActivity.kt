/*
 * Full-screen pager of wallpapers fetched from the "content_url" extra. initView starts an OkHttp
 * request; its callback runs off the main thread, parses the body with Gson, and posts to the UI
 * thread to set a WallpaperPagerAdapter. A network, HTTP-status or parsing failure only logs an
 * error, so the pager stays empty.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.fake.WallpaperPagerAdapter
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import com.google.gson.Gson
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeWallpaperList
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 壁纸分组的壁纸：左右滑动逐张查看
 */
class FakeWallpaperActivity : BaseActivity() {

    private val className = FakeWallpaperActivity::class.java.simpleName

    /**
     * Lazy, so the extra is read on first use in fetchWallpapers, once the intent is available; a
     * missing extra becomes an empty string.
     */
    private val contentUrl: String by lazy { intent.getStringExtra("content_url") ?: "" }

    override fun getLayoutId(): Int = R.layout.activity_fake_wallpaper

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.wallpaperBack).setOnClickListener {
            onBackPressed()
        }

        fetchWallpapers()
    }

    override fun isFullScreen(): Boolean = true

    private fun fetchWallpapers() {
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(contentUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(className, "request wallpapers failed")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is parsed before the status is checked; a parse exception gives null,
                // and so does an empty body, because Gson returns null for empty text.
                val wallpapers = try {
                    Gson().fromJson(response.body?.string() ?: "", FakeWallpaperList::class.java)
                } catch (e: Exception) {
                    null
                }
                if (!response.isSuccessful || wallpapers == null) {
                    // Reusing onFailure sends every failure path to one log line; the HTTP code in
                    // the IOException is not printed, since onFailure ignores e.
                    onFailure(call, IOException("HTTP ${response.code}"))
                    return
                }
                // OkHttp runs callbacks on its worker threads, and views may only be changed on
                // the main thread.
                runOnUiThread {
                    findViewById<ViewPager>(R.id.wallpaperPager).adapter =
                        WallpaperPagerAdapter(this@FakeWallpaperActivity, wallpapers)
                }
            }
        })
    }

    interface Navigator {
        fun start(context: Context, contentUrl: String)
    }

    companion object : Navigator {
        @JvmStatic
        override fun start(context: Context, contentUrl: String) {
            context.startActivity(Intent(context, FakeWallpaperActivity::class.java)
                .putExtra("content_url", contentUrl))
        }
    }
}
