/*
 * Declares the ringtone HTTP endpoints for Retrofit. Each method sends a GET with its arguments as
 * query parameters and returns an RxJava2 Observable of the matching info type, filled by the Gson
 * converter. With Retrofit's RxJava2 adapter, the request is sent only when the Observable is
 * subscribed.
 */
package app.network;

import com.torrebex.ringtone.entity.ringtone.HotKeyInfo;
import com.torrebex.ringtone.entity.ringtone.ResourceInfo;
import com.torrebex.ringtone.entity.ringtone.RingtoneInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RingtoneApi {

    @GET("/p/q_colres")
    public Observable<RingtoneInfo> getRingtonesByResource(
            @Query("a") String apiKey,
            @Query("id") String resourceId,
            @Query("px") int pageSize
    );

    @GET("/p/search")
    public Observable<RingtoneInfo> searchRingtones(
            @Query("a") String apiKey,
            @Query("w") String keyword,
            @Query("px") int pageSize
    );

    @GET("/p/q_skw")
    public Observable<HotKeyInfo> getHotKeys(
            @Query("a") String apiKey
    );

   @GET("/p/q_cols")
    Observable<ResourceInfo> getResources(
            @Query("a") String apiKey,
            @Query("id") String id,
            @Query("px") int pageSize
    );


}
