package app.fake;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;
import com.torrebex.ringtone.ui.fake.FakeRingtoneDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

public final class GroupItemClick extends Lambda implements Function2{
    public final FakeRingtoneGroupAdapter adapter;
    public final RingtoneListFragment2 owner;

    public GroupItemClick(FakeRingtoneGroupAdapter fakeRingtoneGroupAdapter, RingtoneListFragment2 ringtoneListFragment2) {
        super(2);
        this.adapter = fakeRingtoneGroupAdapter;
        this.owner = ringtoneListFragment2;
    }

    public final void onGroupItemClick(int position, View view) {
        Intrinsics.checkNotNullParameter(view, "$noName_1");
        ArrayList dataList = adapter.getDataList();
        if (dataList != null) {
            FakeRingtoneGroupItem fakeRingtoneGroupItem = (FakeRingtoneGroupItem) dataList.get(position);
            if (fakeRingtoneGroupItem != null) {
                Fragment ringtoneListFragment = owner;
                FakeRingtoneDetailActivity.Companion companion = FakeRingtoneDetailActivity.Companion;
                Context requireContext = ringtoneListFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                companion.start(requireContext, fakeRingtoneGroupItem.getContentUrl(), fakeRingtoneGroupItem.getName());
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        onGroupItemClick(((Number) obj).intValue(), (View) obj2);
        return Unit.INSTANCE;
    }
}
