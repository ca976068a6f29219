/*
 * Declares one Retrofit call that posts two paging form fields to a fixed store developer page and
 * emits the reply as a String through an RxJava Observable.
 */
package sounds.robin.com.soundsfw3.store.api;

import android.support.annotation.NonNull;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface StoreApiService {

    @FormUrlEncoded
    @POST("/store/apps/developer?id=Demo%20Studio&authuser=0")
    public Observable<String> getStorePage(@Field("ipf") @NonNull int ipf, @Field("pagTok") String pagTok);
}
