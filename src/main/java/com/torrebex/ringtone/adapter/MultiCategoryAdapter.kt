/*
 * Shows a flat list of ICategory entries where CategoryInfo entries are headers and all other
 * entries are sub-category cells. getItemViewType picks the type by class, getItemLayoutId and
 * onBindView pick the layout and fields for that type, and, when the list is attached to a grid, a
 * span lookup makes each header fill a whole row while each sub-category takes one cell. For
 * example, with spanCount 3, the list [H1, s1, s2, s3, s4, H2] lays out as H1 alone, then s1 to
 * s3, then s4 alone, because H2 needs a full row and starts a new line.
 */
package com.torrebex.ringtone.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.ringtone.CategoryInfo
import com.torrebex.ringtone.entity.ringtone.ICategory
import com.torrebex.ringtone.entity.ringtone.SubCategoryInfo
import com.dallaza.base.android.kotlin.baseadapters.BaseRecyclerAdapter

import shared.app.main.ViewIds

class MultiCategoryAdapter(context: Context, categories: ArrayList<ICategory>? = arrayListOf())
    : BaseRecyclerAdapter<ICategory>(context, categories) {

    companion object {
        private const val PARENT_TYPE = 0xFF01
        private const val SUB_TYPE = 0xFF02
    }

    override fun getItemViewType(position: Int): Int {
        if (dataList!![position] is CategoryInfo) {
            return PARENT_TYPE
        }

        return SUB_TYPE
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches; any other manager keeps its default spans.
        val manager: RecyclerView.LayoutManager? = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            // Parent categories span the full row.
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The grid asks for each position's span, and this answers by looking up the item
                // type at that position.
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == PARENT_TYPE) {
                        manager.spanCount
                    } else {
                        1
                    }
                }
            }
        }
    }

    override fun onBindView(itemView: View, t: ICategory, position: Int) {
        // The branch follows getItemViewType, so each cast matches the class that chose the
        // layout; every non-header entry must be a SubCategoryInfo.
        if (getItemViewType(position) == PARENT_TYPE) {
            val category = t as CategoryInfo
            itemView.findViewById<TextView>(ViewIds.tvParentCategory).text = category.category
        } else {
            val subCategory = t as SubCategoryInfo
            itemView.findViewById<TextView>(ViewIds.tvSubCategory).text = subCategory.title
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return if (viewType == PARENT_TYPE) {
            R.layout.recycler_parent_category
        } else {
            R.layout.recycler_sub_category
        }
    }
}
