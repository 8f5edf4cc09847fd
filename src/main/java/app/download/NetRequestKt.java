package app.download;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import d.g.a.a.http.HttpClientFactory;

public final class NetRequestKt {

    public static final Object sendRequest(Function1<? super OkRequestWrapper, Unit> block, Continuation<? super Unit> continuation) {
        OkRequestWrapper okRequestWrapper = new OkRequestWrapper(null, null, null, null, null, null, null, null, 255, null);
        block.invoke(okRequestWrapper);
        String str = okRequestWrapper.getUrl();
        if (!HttpClientFactory.getUrlPattern().matches(str)) {
            throw new IllegalStateException("Illegal url".toString());
        } else {
            Object object = ((HttpSingle) HttpSingle.companion.getInstance()).execute(okRequestWrapper, continuation);
            if (object == f.w.i.c_2.c()) {
                return object;
            }
        }

        return Unit.INSTANCE;
    }
}
