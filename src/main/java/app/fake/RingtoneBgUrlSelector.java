/*
 * Picks each ringtone group's background URL, which the header uses as a carousel slide image.
 */
package app.fake;

import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RingtoneBgUrlSelector extends Lambda<String> implements Function1<FakeRingtoneGroupItem, String> {
    /**
     * Holds no state, so one shared instance serves every mapping.
     */
    public static final RingtoneBgUrlSelector INSTANCE = new RingtoneBgUrlSelector();
    public RingtoneBgUrlSelector() {
        super(1);
    }

    @Override
    public final String invoke(FakeRingtoneGroupItem it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getBgUrl();
    }
}
