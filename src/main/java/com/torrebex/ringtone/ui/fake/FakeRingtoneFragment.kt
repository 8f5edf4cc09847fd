/*
 * Shows ringtone groups in a two-column grid with a banner header above them. When the view is
 * created, it wires the list, attaches the header and then starts an asynchronous fetch of a JSON
 * document. RingtoneGroupsCallback handles the response and is given this fragment.
 */
package com.torrebex.ringtone.ui.fake

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrebex.ringtone.R

import kotlinx.android.synthetic.main.fragment_fake_ringtone.view.*

import okhttp3.OkHttpClient
import okhttp3.Request

class FakeRingtoneFragment : Fragment() {
    lateinit var mView: View
    internal val TAG = this::class.java.simpleName
    private val ringtoneUrl = "http://content.example/ring_category.json"
    /**
     * Lazy, so requireContext is only called after the fragment is attached. Internal visibility
     * lets code in the same module, such as the callback holding this fragment, reach the adapter
     * and header.
     */
    internal val mRingtoneGroupAdapter by lazy { FakeRingtoneGroupAdapter(requireContext()) }
    internal val mHeader by lazy { FakeHeader(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = LayoutInflater.from(context).inflate(R.layout.fragment_fake_ringtone, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView.ringtoneList.layoutManager = GridLayoutManager(requireContext(), 2)
        mView.ringtoneList.adapter = mRingtoneGroupAdapter
        mRingtoneGroupAdapter.addHeaderView(mHeader)
        loadRingtoneGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 加载铃声分组
     */
    private fun loadRingtoneGroups() {
        // enqueue returns at once, and OkHttp delivers the result to the callback on a background
        // thread.
        OkHttpClient.Builder().build()
            .newCall(Request.Builder()
                .url(ringtoneUrl)
                .build())
            .enqueue(RingtoneGroupsCallback(this))
    }
}
