/*
 * Flattens a list of contact groups into one list where each group entry is followed by its own
 * contacts, then shows it with two row types: group rows show the group's initial, and contact
 * rows show name, phone and ringtone title. getItemViewType picks the type by whether the entry is
 * a ContactGroup, getItemLayoutId maps that type to a layout, and onBindView fills the matching
 * views. For example, groups A with two contacts and B with one become [A, a1, a2, B, b1], with
 * headers at positions 0 and 3.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.Contact
import com.torrebex.ringtone.entity.ringtone.ContactGroup
import com.torrebex.ringtone.entity.ringtone.IContact
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds

class ContactAdapter(context: Context, contacts: ArrayList<ContactGroup>? = null)
    : BaseRecyclerAdapter<IContact>(context, null) {

    companion object {
        private const val PARENT_TYPE = 0xFF01
        private const val SUB_TYPE = 0xFF02
    }

    init {
        // Each group header is followed by its contacts.
        if (contacts != null) {
            // The order is built the same way as in setContacts, so the header always sits just
            // before its contacts.
            val dataList = arrayListOf<IContact>()
            contacts.forEach {
                dataList.add(it)
                dataList.addAll(it.contacts)
            }
            setData(dataList)
        }
    }

    fun setContacts(list: ArrayList<ContactGroup>?) {
        if (list != null) {
            val dataList = arrayListOf<IContact>()
            list.forEach {
                dataList.add(it)
                dataList.addAll(it.contacts)
            }
            setData(dataList)
        }
        // This runs even when list is null, so a null list keeps the current data but still
        // redraws every row.
        notifyDataSetChanged()
    }

    override fun onBindView(itemView: View, t: IContact, position: Int) {
        when (t) {
            is ContactGroup -> {
                itemView.findViewById<TextView>(ViewIds.tvParentContact).text = t.initial
            }
            else -> {
                // Every entry that is not a ContactGroup must be a Contact, because the cast
                // throws on any other IContact.
                val contact = t as Contact
                itemView.findViewById<TextView>(ViewIds.tvContactName).text = contact.name
                itemView.findViewById<TextView>(ViewIds.tvContactPhone).text = contact.phone
                val ringtoneName = contact.ringtoneTitle
                // A blank title, whether empty or only whitespace, shows a fixed placeholder label
                // instead of an empty field.
                itemView.findViewById<TextView>(ViewIds.tvRingtone).text = if (ringtoneName.isBlank()) {
                    "未设置"
                } else {
                    ringtoneName
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (dataList!![position] is ContactGroup) {
            return PARENT_TYPE
        }

        return SUB_TYPE
    }

    override fun getItemLayoutId(viewType: Int): Int {
        // Every type other than PARENT_TYPE, not just SUB_TYPE, gets the contact-row layout.
        return if (viewType == PARENT_TYPE) {
            R.layout.recycler_parent_contact
        } else {
            R.layout.recycler_sub_contact
        }
    }
}
