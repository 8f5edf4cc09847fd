/*
 * RecyclerView adapter that places header views, then the data list, then footer views in one
 * position space. Headers and footers are stored in SparseArrays keyed by view type.
 * getItemViewType maps a position to that key, and onCreateViewHolder looks the key up to reuse
 * the stored view. Any other type inflates the layout from getLayoutId, and the subclass fills it
 * in convert during onBindViewHolder. Grid and staggered-grid layout managers give headers and
 * footers the full row width.
 */
package d.h.a.a.util.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * @description 适配ViewHolder的RecyclerView.Adapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Both listeners receive the data index, not the adapter position; a null listener makes the
     * gesture do nothing.
     */
    public Function2<? super Integer, ? super View, Unit> onItemClickListener;
    public Function2<? super Integer, ? super View, Unit> onItemLongClickListener;
    public final Context context;
    public ArrayList<T> dataList;
    /**
     * Starts at -1; changePosition also redraws every row, while setPosition does not.
     */
    public int position;
    public final SparseArray<View> headerViews = new SparseArray<>();
    public final SparseArray<View> footerViews = new SparseArray<>();
    public final LayoutInflater inflater;

    /**
     * view type of data items, 0 by default
     */
    public int getDataViewType(int position) {
        return 0;
    }

    /**
     * child just implement this method
     */
    public abstract void convert(View view, T data, int index);

    /**
     * child just provide a layout id
     */
    public abstract int getLayoutId(int viewType);

    public final boolean isHeader(int position) {
        // With 2 headers, positions 0 and 1 are headers.
        return hasHeader() && position < getHeaderCount();
    }

    public final boolean isFooter(int position) {
        // With 2 headers, 5 items and 1 footer, position 7 is the footer.
        return hasFooter() && position >= getHeaderCount() + getDataCount();
    }

    public static final void onItemClick(BaseRecyclerAdapter adapter, int pos, View v) {
        Function2 listener = adapter.onItemClickListener;
        if (listener!=null) {
            listener.invoke(pos, v);
        }
    }

    public static final boolean isHeaderPosition(BaseRecyclerAdapter adapter, int position) {
        return  adapter.isHeader(position);
    }

    public static final boolean isFooterPosition(BaseRecyclerAdapter adapter, int position) {
        return  adapter.isFooter(position);
    }

    public static final boolean onItemLongClick(BaseRecyclerAdapter adapter, int pos, View v) {
        Function2 listener = adapter.onItemLongClickListener;
        if (listener!=null) {
            listener.invoke(pos, v);
            // True tells the view that the long press was handled.
            return true;
        }
        return false;
    }

    public final boolean hasFooter() {
        return footerViews.size() > 0;
    }

    public final boolean hasHeader() {
        return headerViews.size() > 0;
    }

    public final void setPosition(int pos) {
        this.position = pos;
    }

    public final void changePosition(int pos) {
        this.position = pos;
        this.notifyDataSetChanged();
    }

    public final void addData(ArrayList<T> data) {
        ArrayList innerData = dataList;
        if(innerData == null) {
            // dataList must already be set; a null argument adds nothing but still redraws.
            throw new IllegalStateException("data list has not been initial");
        } else {
            Intrinsics.checkNotNull(innerData);
            innerData.addAll(data != null ? data : new ArrayList());
            this.notifyDataSetChanged();
        }
    }

    public final int getDataCount() {
        ArrayList data = this.dataList;
        // A null dataList counts as 0 items, so the adapter then shows only headers and footers.
        return data == null ? 0 : data.size();
    }

    public final int getFooterCount() {
        return this.footerViews.size();
    }

    public final int getHeaderCount() {
        return this.headerViews.size();
    }

    public final Context getContext() {
        return this.context;
    }

    public final ArrayList<T> getData() {
        return this.dataList;
    }

    public final ArrayList<T> getDataList() {
        return this.dataList;
    }

    public final void setDataList(ArrayList<T> data) {
        this.dataList = data;
    }

    public final void replaceData(ArrayList<T> data) {
        // The list is stored by reference, and the redraw makes the new contents visible.
        this.dataList = data;
        this.notifyDataSetChanged();
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getCurrentPosition() {
        return this.position;
    }

    public final int addHeaderView(View header) {
        // header view type = header count + 1048576
        int index = this.getHeaderCount() + 1048576;
        // The key serves as both the view's tag and its view type, so the first header gets
        // 1048576 and the second 1048577. A data view type equal to such a key would be served the
        // header view, because onCreateViewHolder checks headers first.
        this.headerViews.put(index, header);
        header.setTag(index);
        // After put, the header count minus one is the new header's position, for example 0 for
        // the first header.
        this.notifyItemInserted(this.getHeaderCount() - 1);
        return index;
    }

    public final void setOnItemClickListener(Function2<? super Integer, ? super View, Unit> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        View view;
        // Header and footer holders wrap the single stored view instead of inflating a new one.
        if (hasHeader() && headerViews.get(viewType) != null) {
            view = this.headerViews.get(viewType);
            viewHolder = new BaseViewHolder(view);
        } else if (hasFooter() && footerViews.get(viewType) != null) {
            view = this.footerViews.get(viewType);
            viewHolder = new BaseViewHolder(view);
        } else {
            View itemView = inflater.inflate(this.getLayoutId(viewType), parent, false);
            viewHolder = new BaseViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Object layoutParams = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so full span is set on each header or footer view
        // as it attaches.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(
                this.isHeader(this.getHolderPosition(holder)) || this.isFooter(this.getHolderPosition(holder)));
        }

    }

    @Override
    public int getItemCount() {
        return this.getHeaderCount() + this.getDataCount() + this.getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
       SparseArray<View> sparseArray = isHeader(position) ? headerViews : (isFooter(position) ? footerViews : null);
       if (sparseArray!=null) {
           // Footer keys are indexed from the first footer: with 2 headers and 5 items, position 8
           // becomes keyAt(1). Header positions index headerViews directly, since header keys grow
           // in insertion order.
           if (sparseArray==footerViews) {
               position -= this.getDataCount() + this.getHeaderCount();
           }
           return sparseArray.keyAt(position);
       }
       // Data rows pass the adapter position, headers included.
       return getDataViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        if (!this.isHeader(position) && !this.isFooter(position)) {
            // Subtracting the headers indexes dataList: with 2 headers, position 3 is item 1.
            int dataPosition = position - this.getHeaderCount();
            View itemView = holder.itemView;
            ArrayList<T> innerData = dataList;
            Intrinsics.checkNotNull(innerData);
            T data = innerData.get(dataPosition);
            this.convert(itemView, data, dataPosition);
            // dataPosition is captured at bind time, so clicks report the index the row was bound
            // with until it is bound again.
            holder.itemView.setOnClickListener(v -> {
               onItemClick(BaseRecyclerAdapter.this, dataPosition, v);
            });
            holder.itemView.setOnLongClickListener(v -> {
               return onItemLongClick(BaseRecyclerAdapter.this, dataPosition, v);
            });
        }

    }

   @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
       if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Data cells take one span; headers and footers take the whole span count.
                    return !(isHeaderPosition(BaseRecyclerAdapter.this,position)) && !(isFooterPosition(BaseRecyclerAdapter.this,position)) ? 1 : ((GridLayoutManager)manager).getSpanCount();
                }
            });
        }
    }

    public final int getHolderPosition(RecyclerView.ViewHolder holder) {
        // The layout position is where the row is currently drawn, which can differ from the
        // adapter position while updates are pending.
        return holder.getLayoutPosition();
    }

    public BaseRecyclerAdapter(Context context, ArrayList<T> data) {
        super();
        this.context = context;
        this.dataList = data;
        this.position = -1;
        this.inflater = LayoutInflater.from(context);
    }

    public static final class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

}
