/*
 * Lays out a RecyclerView list as headers, then data items, then footers, and maps each adapter
 * position into one of those three ranges. Header and footer views are kept in sparse arrays keyed
 * by their view type, so onCreateViewHolder can hand back the stored view. Data rows are inflated
 * from the layout a subclass gives per type and filled by its bindItem. Grid and staggered layouts
 * stretch headers and footers across every column. Click listeners report the index within the
 * data list, not the adapter position.
 */
package com.dallaza.base.android.kotlin.baseadapters

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseRecyclerAdapter<T>(val context: Context, var dataList: ArrayList<T>?) : RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerHolder>() {
    private var itemClickListener: ((pos: Int, itemView: View) -> Unit)? = null
    private var itemLongClickListener: ((pos: Int, itemView: View) -> Unit)? = null

    val headerCount get() = headerViews.size()

    private val headerViews = SparseArray<View>()
    private val footerViews = SparseArray<View>()
    private val inflater = LayoutInflater.from(this.context)

    class BaseRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var selectedPosition: Int = -1
        private set

    /**
     * Example: 2 headers, 5 data items and 1 footer give 8 positions: 0–1 are headers, 2–6 are
     * data and 7 is the footer.
     */
    override fun getItemCount(): Int = dataCount + headerCount + footerCount

    override fun getItemViewType(position: Int): Int {
        return when {
            // Header keys grow with insertion order and SparseArray keeps its keys sorted, so the
            // header at position i is the one at index i.
            isHeaderPosition(position) -> headerViews.keyAt(position)
            // With the example above, position 7 maps to footer index 7 - 5 - 2 = 0.
            isFooterPosition(position) -> footerViews.keyAt(position - dataCount - headerCount)
            else -> getDataItemType(position)
        }
    }

    fun getCurrentPosition(): Int = selectedPosition

    private fun hasFooters(): Boolean = footerViews.size() > 0

    private fun hasHeaders(): Boolean = headerViews.size() > 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Header and footer rows take all spans so they stretch across the grid, while
                // each data row takes one span.
                override fun getSpanSize(position: Int): Int = if (isHeaderPosition(position) || isFooterPosition(position)) layoutManager.spanCount else 1
            }
        }
    }

    private fun isFooterPosition(position: Int): Boolean = hasFooters() && position >= headerCount + dataCount

    private fun isHeaderPosition(position: Int): Boolean = hasHeaders() && position < headerCount

    /**
     * Only stores the value; rows already on screen keep their old look until something rebinds
     * them.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun setSelectedPositionAndNotify(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        // Header and footer keys are checked before the data layout, so a getDataItemType value
        // equal to a stored key would get that stored view instead of an inflated row.
        return if (hasHeaders() && headerViews.get(viewType) != null) {
            BaseRecyclerHolder(headerViews.get(viewType))
        } else if (hasFooters() && footerViews.get(viewType) != null) {
            BaseRecyclerHolder(footerViews.get(viewType))
        } else {
            BaseRecyclerHolder(inflater.inflate(getItemLayoutId(viewType), parent, false))
        }
    }

    fun addHeaderView(header: View): Int {
        // the key doubles as the header's view type
        val key = BASE_ITEM_TYPE_HEADER + headerCount
        headerViews.put(key, header)
        header.tag = key
        // headerCount already includes the new header here, so headerCount - 1 is its adapter
        // position. For example, the first header gets key BASE_ITEM_TYPE_HEADER and is inserted
        // at position 0.
        notifyItemInserted(headerCount - 1)
        return key
    }

    private val dataCount: Int
        get() = if (dataList != null) dataList!!.size else 0

    private val footerCount: Int get() = footerViews.size()

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            // Converts the adapter position to a data index; the listeners below capture this
            // index at bind time.
            val pos = position - headerCount
            // This branch only runs for data positions, which exist only when dataCount > 0 and so
            // when dataList is non-null.
            bindItem(holder.itemView, dataList!![pos], pos)
            holder.itemView.setOnClickListener { itemClickListener?.invoke(pos, it) }
            holder.itemView.setOnLongClickListener { itemLongClickListener?.invoke(pos, it); true }
        }
    }

    fun getPositionOf(holder: RecyclerView.ViewHolder): Int = holder.layoutPosition

    fun getData(): ArrayList<T>? = dataList

    fun setData(list: ArrayList<T>?) {
        dataList = list
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<T>?) {
        // Appending requires a list set earlier through the constructor or setData; a null
        // argument appends nothing but still refreshes.
        val data = dataList ?: throw IllegalStateException("data list has not been initial")
        data.addAll(list ?: ArrayList())
        notifyDataSetChanged()
    }

    override fun onViewAttachedToWindow(holder: BaseRecyclerHolder) {
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            // Staggered grids have no span lookup, so full width for headers and footers is set on
            // each view as it is attached.
            lp.isFullSpan = isHeaderPosition(getPositionOf(holder)) || isFooterPosition(getPositionOf(holder))
        }
    }

    abstract fun getItemLayoutId(type: Int): Int
    abstract fun bindItem(itemView: View, item: T, pos: Int)
    open fun getDataItemType(pos: Int): Int = 0

    fun setOnItemClickListener(block: ((pos: Int, itemView: View) -> Unit)?) {
        itemClickListener = block
    }

    companion object {
        private const val BASE_ITEM_TYPE_HEADER = 0x00100000
    }
}
