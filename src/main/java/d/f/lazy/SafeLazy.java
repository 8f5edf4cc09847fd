/*
 * Creates a value on the first getValue and returns it on later calls, using double-checked
 * locking so the volatile read skips the lock once the value is set.
 */
package d.f.lazy;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 线程安全的Lazy委托对象
 */
public class SafeLazy<T> {

    public volatile T value = null;
    public Function0<? extends T> initializer;

    public SafeLazy(Function0<? extends T> creator) {
        this.initializer = creator;
    }

    public final T getValue() {
        T v = value;
        if(v == null) {
            synchronized(this) {
                v = value;
                if(v == null) {
                    Function0<? extends T> f = initializer;
                    Intrinsics.checkNotNull(f);
                    value = f.invoke();
                    v = value;
                    // Clearing the creator releases whatever it captured; if the creator returned
                    // null, the next call fails at checkNotNull.
                    initializer = null;
                }
            }
        }
        return v;
    }

}
