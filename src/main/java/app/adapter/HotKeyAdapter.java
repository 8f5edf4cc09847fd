/*
 * Lists keyword strings, where a blank string stands for a special row with a clear button instead
 * of text. Tapping that button calls the optional clearListener. getItemViewType marks blank
 * entries 65280, and getLayoutId and convert choose the clear layout or the text layout from that
 * value.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrebex.ringtone.R;

import app.ringtone.ResourceIds;
import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class HotKeyAdapter extends BaseRecyclerAdapter<String> {
    public static final Companion Companion = new Companion(null);
    /**
     * A null value means taps on the clear button do nothing.
     */
    public Function0<Unit> clearListener;

    public HotKeyAdapter(Context context, ArrayList<String> hotKeys) {
        super(context, hotKeys);
    }

    /**
     * Reads the listener when the click happens, so a listener set after binding still takes
     * effect.
     */
    public static final void onClearClick(HotKeyAdapter hotKeyAdapter, View view) {
        Function0<Unit> listener = hotKeyAdapter.clearListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    public final void setClearListener(Function0<Unit> listener) {
        this.clearListener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        // 65280 gets the clear layout; 65281 or any other value gets the keyword layout.
        if (viewType == 65280) {
            return R.layout.recycler_clear_history;
        }
        return R.layout.recycler_hot_key;
    }

    @Override
    public void convert(View view, String text, int position) {
        // The clear row only gets a click handler, and no text is set on it.
        if (getItemViewType(position) == 65280) {
            ((ImageView) view.findViewById(ResourceIds.clearButton)).setOnClickListener(clicked -> onClearClick(this, clicked));
        } else {
            ((TextView) view.findViewById(ResourceIds.hotKeyText)).setText(text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A blank entry is shown as the "clear history" row
        return StringsKt.isBlank(getDataList().get(position)) ? 65280 : 65281;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
