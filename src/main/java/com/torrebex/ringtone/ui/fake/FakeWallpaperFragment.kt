/*
 * Shows wallpaper categories in a two-column grid under a banner header, following the same steps
 * as the ringtone fragment. On view creation it sets the layout manager and adapter, adds the
 * header and enqueues a fetch of a wallpaper JSON document. WallpaperGroupsCallback handles the
 * response and receives this fragment.
 */
package com.torrebex.ringtone.ui.fake

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrebex.ringtone.R

import kotlinx.android.synthetic.main.fragment_fake_wallpaper.view.*

import okhttp3.OkHttpClient
import okhttp3.Request

class FakeWallpaperFragment : Fragment() {
    /**
     * Reading this before onCreateView runs throws, because it is lateinit.
     */
    private lateinit var mView: View
    internal val TAG = FakeWallpaperFragment::class.java.simpleName
    private val wallpaperUrl = "http://content.example/wallpaper.json"

    /**
     * Both are created on first access in onViewCreated, when requireContext can succeed. Internal
     * visibility lets same-module code, such as the callback, use them.
     */
    internal val mWallpaperGroupAdapter by lazy { FakeWallpaperGroupAdapter(requireContext()) }
    internal val mHeader by lazy { FakeHeader(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = LayoutInflater.from(context).inflate(R.layout.fragment_fake_wallpaper, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView.wallpaperList.layoutManager = GridLayoutManager(requireContext(), 2)
        mView.wallpaperList.adapter = mWallpaperGroupAdapter
        mWallpaperGroupAdapter.addHeaderView(mHeader)
        loadWallpaperGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 加载壁纸分类
     */
    private fun loadWallpaperGroups() {
        // The request runs asynchronously, so this method returns before any response arrives.
        OkHttpClient.Builder().build()
            .newCall(Request.Builder()
                .url(wallpaperUrl)
                .build())
            .enqueue(WallpaperGroupsCallback(this))
    }
}
