/*
 * Sends a request to another origin named in its BaseUrl header while keeping the request's path
 * and query. A non-blank header is stripped before sending. The scheme, host and port are swapped
 * only when the header value matches the shared URL pattern, parses as a URL, and differs from the
 * current origin.
 */
package d.g.a.a.http;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class BaseUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        HttpUrl originHttpUrl = originRequest.url();
        Request.Builder builder = originRequest.newBuilder();
        String baseUrl = originRequest.headers().get("BaseUrl");
        if (baseUrl != null && !StringsKt.isBlank(baseUrl)) {
            builder.removeHeader("BaseUrl");
            if (HttpClientFactory.getUrlPattern().matches(baseUrl)) {
                HttpUrl resultHttpUrl = HttpUrl.Companion.parse(baseUrl);
                if (resultHttpUrl != null) {
                    if (isDifferentUrl(originHttpUrl, resultHttpUrl)) {
                        Request newRequest = builder.url(originHttpUrl.newBuilder().scheme(resultHttpUrl.scheme())
                            .host(resultHttpUrl.host()).port(resultHttpUrl.port()).build()).build();
                        return chain.proceed(newRequest);
                    }
                }
            }
        }
        return chain.proceed(builder.build());
    }

    public final boolean isDifferentUrl(HttpUrl urlOne, HttpUrl urlTwo) {
        return !Intrinsics.areEqual(urlOne.scheme(), urlTwo.scheme())
            || !Intrinsics.areEqual(urlOne.host(), urlTwo.host())
            || urlOne.port() != urlTwo.port();
    }
}
