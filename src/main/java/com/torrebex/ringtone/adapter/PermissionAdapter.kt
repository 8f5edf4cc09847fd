/*
 * Shows one row per PermissionItem, with a title and a description, using a plain RecyclerView
 * adapter. A null list counts as zero items. setPermissions swaps in a new list reference and
 * redraws every row.
 */
package com.torrebex.ringtone.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.PermissionItem

class PermissionAdapter(private var permissions: List<PermissionItem>? = null) :
    RecyclerView.Adapter<PermissionAdapter.PermissionHolder>() {

    fun setPermissions(permissions: List<PermissionItem>?) {
        this.permissions = permissions
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = permissions?.size ?: 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PermissionHolder {
        // Inflating with the parent but attachToRoot false gives correct layout params and leaves
        // adding the view to the RecyclerView.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycler_permission_item, viewGroup, false)
        return PermissionHolder(view)
    }

    override fun onBindViewHolder(permissionHolder: PermissionHolder, position: Int) {
        permissions?.let {
            // Destructuring takes the item's first two components as the title and the
            // description.
            val (title, desc) = it[position]
            permissionHolder.titleView.text = title
            permissionHolder.descView.text = desc
        }
    }

    inner class PermissionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are found once per holder and then reused on every bind.
         */
        val titleView: TextView = itemView.findViewById(R.id.permission_title)
        val descView: TextView = itemView.findViewById(R.id.permission_desc)
    }
}
