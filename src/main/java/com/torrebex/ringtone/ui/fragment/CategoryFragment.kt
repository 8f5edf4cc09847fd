/*
 * Shows ringtone categories in a three-column grid. On setup the fragment attaches the lazily
 * created adapter, reads the category endpoint from a bundled JSON asset and sends an asynchronous
 * HTTP request whose callback receives this fragment. Item clicks go through a listener that is
 * also bound to the fragment. The request starts inside initFragment, so the adapter is attached
 * before any response can arrive.
 */
package com.torrebex.ringtone.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.torrebex.ringtone.R
import com.torrebex.ringtone.adapter.MultiCategoryAdapter
import com.dallaza.base.android.kotlin.baseviews.BaseFragment
import core.app.main.net.NetworkClient
import core.app.main.ui.fragment.AdapterInitializer
import core.app.main.ui.fragment.CategoryCallback
import core.app.main.ui.fragment.CategoryClickListener
import core.common.base.android.helper.util.AssetUtils
import http.HttpRequest
import kotlinx.android.synthetic.main.fragment_category.view.*
import org.json.JSONObject
import reactive.stream.handle.Disposable

class CategoryFragment : BaseFragment() {

    /**
     * Created on first access by an initializer that receives this fragment.
     */
    private val mAdapter: MultiCategoryAdapter by lazy(AdapterInitializer(this))
    private var disposable: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_category

    override fun initFragment(view: View, bundle: Bundle?) {
        // Three columns, vertical scrolling, not reversed.
        mView.rvCategory.layoutManager =
            GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)

        mView.rvCategory.adapter = mAdapter
        loadCategories()
    }

    override fun setListener() {
        mAdapter.setOnItemClickListener(CategoryClickListener(this))
    }

    private fun loadCategories() {
        // The category endpoint is read from the bundled config asset
        val confString = AssetUtils.readAsset(requireContext(), "ringtone_url_configs.json")
        val confJson = JSONObject(confString)
        // optString returns an empty string when category_url is absent.
        val url = confJson.optString("category_url") ?: ""

        // enqueue sends the request without blocking the calling thread, and the result is handed
        // to CategoryCallback.
        NetworkClient.httpClient()
            .newCall(HttpRequest.Builder().url(url).build())
            .enqueue(CategoryCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any held subscription and clears the reference so it is not disposed twice.
        disposable?.dispose()
        disposable = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
