/*
 * Holds the one RingtoneApi instance, which RingtoneServiceFactory builds on first access inside a
 * synchronized lazy, so concurrent callers share a single Retrofit service. It also builds the
 * logging OkHttp client that the factory plugs into Retrofit.
 */
package app.network;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

public final class RetrofitManager {

    public static final RetrofitManager INSTANCE = new RetrofitManager();

    public static final Lazy<RingtoneApi> ringtoneService =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, RingtoneServiceFactory.INSTANCE);

    public static final RingtoneApi getRingtoneService() {
        // The first call runs the factory; later calls return the same service object.
        RingtoneApi service = ringtoneService.getValue();
        Intrinsics.checkNotNullExpressionValue(service, "<get-ringtoneService>(...)");
        return service;
    }

    /**
     * 创建带 BODY 级别日志的 OkHttpClient（连接 5s、读 10s、写 30s 超时）。
     */
    public final OkHttpClient createHttpClient() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(new HttpLogger());
        // BODY level logs request and response lines, headers and full bodies through HttpLogger.
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(logger)
                .build();
    }
}
