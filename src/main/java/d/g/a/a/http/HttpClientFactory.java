/*
 * Builds an OkHttp client with 5 s connect, 20 s read and 30 s write timeouts, plus two
 * application interceptors that run in the order they are added.
 */
package d.g.a.a.http;

import android.util.Log;

import kotlin.text.Regex;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

public final class HttpClientFactory {

    /**
     * The whole string must match and may hold no whitespace; the scheme is optional, so ://host
     * also passes.
     */
    public static final Regex urlPattern = new Regex("(http|https)?://(\\S)+");

    public static final void log(String message) {
        Log.i("HttpRequest", message);
    }

    public static final OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
            connectTimeout(5000L, TimeUnit.MILLISECONDS).
            readTimeout(20000L, TimeUnit.MILLISECONDS).
            writeTimeout(30000L, TimeUnit.MILLISECONDS).
            addInterceptor(new BaseUrlInterceptor());
        // It is added after the URL rewriter, so the BASIC lines logged under HttpRequest show the
        // rewritten URL.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HttpClientFactory::log);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return builder.addInterceptor(loggingInterceptor).build();
    }

    public static final Regex getUrlPattern() {
        return urlPattern;
    }
}
