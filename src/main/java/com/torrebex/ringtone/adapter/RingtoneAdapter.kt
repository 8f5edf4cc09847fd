/*
 * Shows each ringtone inside a FoldView, where only the row at the selected position is expanded.
 * A fold click goes to a RingtoneFoldListener that is given this adapter. The three callbacks are
 * stored in private fields. Only the fold setter accepts null, which clears that callback.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.view.View

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import com.torrebex.ringtone.ui.widget.FoldView
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds
import shared.app.main.listener.RingtoneFoldListener

class RingtoneAdapter(context: Context, list: ArrayList<RingtoneData>?) :
    BaseRecyclerAdapter<RingtoneData>(context, list) {

    fun setSelectListener(l: (RingtoneData) -> Unit) {
        selectListener = l
    }

    fun setFoldListener(l: ((RingtoneData) -> Unit)?) {
        foldListener = l
    }

    fun setRingtoneListener(l: (RingtoneData) -> Unit) {
        ringtoneListener = l
    }

    override fun onBindView(itemView: View, t: RingtoneData, position: Int) {
        val foldView = itemView.findViewById<FoldView>(ViewIds.fvRingtone)
        // Expansion is set again on every bind, so a recycled view does not keep the state of the
        // row it showed before.
        foldView.setExpanded(position == selectedPosition)
        // bind returns the object that then receives the fold click listener, so the two calls are
        // chained.
        foldView.bind(t).setOnFoldClick(RingtoneFoldListener(this))
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.recycler_ringtone
    }

    private var foldListener: ((RingtoneData) -> Unit)? = null
    private var selectListener: ((RingtoneData) -> Unit)? = null
    private var ringtoneListener: ((RingtoneData) -> Unit)? = null

}
