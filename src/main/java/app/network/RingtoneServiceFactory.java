/*
 * Acts as the zero-argument initializer for RetrofitManager's lazy service and builds the Retrofit
 * instance behind it. That instance uses a base URL read from AppConfig under api_base_url with a
 * default, the RxJava2 call adapter, the Gson converter and the logging client.
 */
package app.network;

import app.ringtone.AppConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RingtoneServiceFactory extends Lambda<RingtoneApi> implements Function0<RingtoneApi> {
    public static final RingtoneServiceFactory INSTANCE = new RingtoneServiceFactory();

    public RingtoneServiceFactory() {
        // An arity of 0 matches Function0.
        super(0);
    }

    @Override
    public final RingtoneApi invoke() {
        // Each invoke builds a new client and a new service, so outside the lazy it yields an
        // instance separate from the shared one.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.instance.getUrl("api_base_url", "https://api.kuyinyun.com"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(RetrofitManager.INSTANCE.createHttpClient())
                .build()
                .create(RingtoneApi.class);
    }
}
