/*
 * Handles a tap on a grid cell by opening the ringtone detail screen for the tapped group. The
 * adapter passes position and view through invoke, and the item is read from the adapter's current
 * data list, so the screen shows whatever group sits at that position now.
 */
package app.fake;

import android.content.Context;
import android.view.View;

import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;
import com.torrebex.ringtone.ui.fake.FakeRingtoneDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

public final class GroupItemClick extends Lambda implements Function2{
    public final FakeRingtoneGroupAdapter adapter;
    public final FakeRingtoneFragment owner;

    public GroupItemClick(FakeRingtoneGroupAdapter fakeRingtoneGroupAdapter, FakeRingtoneFragment owner) {
        super(2);
        this.adapter = fakeRingtoneGroupAdapter;
        this.owner = owner;
    }

    /**
     * Does nothing when the adapter has no data list or the slot at position holds null; otherwise
     * starts the detail screen with the group's content URL and name.
     */
    public final void onGroupItemClick(int position, View view) {
        ArrayList dataList = adapter.getDataList();
        if (dataList != null) {
            FakeRingtoneGroupItem fakeRingtoneGroupItem = (FakeRingtoneGroupItem) dataList.get(position);
            if (fakeRingtoneGroupItem != null) {
                FakeRingtoneDetailActivity.Companion companion = FakeRingtoneDetailActivity.Companion;
                Context requireContext = owner.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                companion.start(requireContext, fakeRingtoneGroupItem.getContentUrl(), fakeRingtoneGroupItem.getName());
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Adapter calls arrive untyped: the first argument is the position and the second the
        // tapped view.
        onGroupItemClick(((Number) obj).intValue(), (View) obj2);
        return Unit.INSTANCE;
    }
}
