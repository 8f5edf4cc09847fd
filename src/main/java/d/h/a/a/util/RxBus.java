/*
 * Event bus over one PublishSubject: post hands any object to every current subscriber, and
 * observeType narrows the stream to one class. register subscribes with delivery on the Android
 * main thread and files the Disposable under a key built from the owner object, so unregister can
 * dispose all of that owner's subscriptions at once. The shared bus comes from a synchronized
 * Kotlin lazy backed by RxBusFactory.
 */
package d.h.a.a.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * @description 基于RxJava的EventBus
 */
public final class RxBus {

    public static final Companion Companion = new Companion();
    public static final Lazy<RxBus> instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, RxBusFactory.INSTANCE);
    public final Subject<Object> subject;
    public HashMap<String, CompositeDisposable> disposables = new HashMap<>();

    public RxBus() {
        super();
        // Serialized so that post calls from different threads reach subscribers one at a time; a
        // PublishSubject delivers only events posted after the subscription starts.
        subject = PublishSubject.create().toSerialized();
    }

    public final void addDisposable(Object any, Disposable disposable) {
        // The key is the class name plus the identity hash, for example a.Foo@77, so two distinct
        // objects of one class get separate groups even if equals treats them as equal.
        String key = any.getClass().getName() + "@" + System.identityHashCode(any);
        if (disposables.get(key) != null) {
            CompositeDisposable compositeDisposable = disposables.get(key);
            Intrinsics.checkNotNull(compositeDisposable);
            compositeDisposable.add(disposable);
        } else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(disposable);
            disposables.put(key, compositeDisposable);
        }
    }

    public final <T> Disposable subscribe(Class<T> type, Consumer<T> onNext, Consumer<Throwable> onError, Action onComplete) {
        Consumer next = onNext != null ? onNext : Functions.emptyConsumer();
        // A null handler is replaced by an RxJava default: a no-op for items and completion, and
        // RxJava's missing-handler error path for errors.
        Consumer error = onError != null ? onError : Functions.ON_ERROR_MISSING;
        Action complete = onComplete != null ? onComplete : Functions.EMPTY_ACTION;
        return observeType(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(next, error, complete);
    }

    public static final RxBus getInstanceLazy() {
        return instanceLazy.getValue();
    }

    public final <T> Flowable<T> observeType(Class<T> type) {
        // BUFFER queues items without limit for slow subscribers; ofType keeps instances of the
        // class and of its subclasses.
        return subject.toFlowable(BackpressureStrategy.BUFFER).ofType(type);
    }

    public final void post(Object any) {
        subject.onNext(any);
    }

    public final <T> void register(Object any, Class<T> type, Consumer<T> onNext, Consumer<Throwable> onError, Action onComplete) {
        addDisposable(any, subscribe(type, onNext, onError, onComplete));
    }

    public final void unregister(Object any) {
        String key = any.getClass().getName() + "@" + System.identityHashCode(any);
        // An owner that was never registered is ignored; after disposal the key is removed, so a
        // later register starts a fresh group.
        if (disposables.containsKey(key)) {
            CompositeDisposable compositeDisposable = disposables.get(key);
            if (compositeDisposable != null)
                compositeDisposable.dispose();
            disposables.remove(key);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public final RxBus getMBus() {
            return getInstanceLazy();
        }

    }
}
