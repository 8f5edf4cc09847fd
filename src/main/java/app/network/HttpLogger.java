/*
 * Sends each line from OkHttp's logging interceptor to Logcat at info level, under the
 * RetrofitManager tag.
 */
package app.network;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

public final class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(@NotNull String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.i("RetrofitManager", message);
    }
}
