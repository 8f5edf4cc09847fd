/*
 * A DiffUtil callback that compares two ringtone lists, which must be assigned to oldList and
 * newList before the diff runs. A null list counts as size zero. Items are treated as the same
 * entry when their ids match. Their contents are treated as the same only when title, singer,
 * aword and duration all match.
 */
package com.torrebex.ringtone.adapter

import android.support.v7.util.DiffUtil

import com.torrebex.ringtone.entity.ringtone.RingtoneData

class RingtoneDiffCall : DiffUtil.Callback() {

    var oldList: ArrayList<RingtoneData>? = null
    var newList: ArrayList<RingtoneData>? = null

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // If either list is null or empty, this returns false.
        return if (oldList.isNullOrEmpty() || newList.isNullOrEmpty()) {
            false
        } else {
            return oldList!![oldItemPosition].id == newList!![newItemPosition].id
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (oldList.isNullOrEmpty() || newList.isNullOrEmpty()) {
            false
        } else {
            val old = oldList!![oldItemPosition]
            val new = newList!![newItemPosition]

            // Only these four fields decide whether a row needs redrawing, so a change to any
            // other field is not detected.
            val titleSame = old.title == new.title
            val singerSame = old.singer == new.singer
            val awordSame = old.aword == new.aword
            val durationSame = new.duration == old.duration

             titleSame && singerSame && awordSame && durationSame
        }
    }

    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }
}
