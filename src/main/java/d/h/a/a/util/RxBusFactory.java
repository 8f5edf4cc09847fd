/*
 * Zero-argument Kotlin function that returns a new RxBus on each invoke; RxBus passes INSTANCE to
 * lazy, so it runs only on the first access there.
 */
package d.h.a.a.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @description 创建RxBus实例
 */
public final class RxBusFactory extends Lambda<RxBus> implements Function0<RxBus> {
    public static final RxBusFactory INSTANCE = new RxBusFactory();

    public RxBusFactory() {
        super(0);
    }

    @Override
    public final RxBus invoke() {
        return new RxBus();
    }
}
