/*
 * Shows a list of search keys in which a blank string stands for a clear-history row and every
 * other string is a key row that shows its text. getItemViewType classifies each entry,
 * getItemLayoutId picks the layout for that type, and onBindView either wires the clear icon to
 * the stored callback or sets the key text.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.torrebex.ringtone.R
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds

class HotKeyAdapter(context: Context, keys: ArrayList<String>?) :
    BaseRecyclerAdapter<String>(context, keys) {

    companion object {
        private const val CLEAR_HISTORY_TYPE = 0xFF00
        private const val HOT_KEY_TYPE = 0xFF01
    }

    fun setClearHistoryListener(listener: () -> Unit) {
        // The callback can be set at any time, because the click handler reads it only when the
        // icon is clicked.
        clearListener = listener
    }

    override fun onBindView(itemView: View, t: String, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == CLEAR_HISTORY_TYPE) {
            itemView.findViewById<ImageView>(ViewIds.clear_history).setOnClickListener {
                // If no listener has been set, the click does nothing.
                clearListener?.invoke()
            }
        } else {
            itemView.findViewById<TextView>(ViewIds.hot_key).text = t
        }
    }

    // A blank key marks the clear-history row.
    override fun getItemViewType(position: Int): Int {
        return if (dataList!![position].isBlank()) {
            CLEAR_HISTORY_TYPE
        } else {
            HOT_KEY_TYPE
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return if (viewType == CLEAR_HISTORY_TYPE) {
            R.layout.recycler_clear_history
        } else {
            R.layout.recycler_hot_key
        }
    }

    private var clearListener: (() -> Unit)? = null
}
