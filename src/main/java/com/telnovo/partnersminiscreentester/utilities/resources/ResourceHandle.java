/*
 * Retrofit interface for the backend. Each method returns a Single that sends its request when
 * subscribed, with paths resolved against the base URL ResourceProvider sets.
 */
package com.telnovo.partnersminiscreentester.utilities.resources;

import com.telnovo.partnersminiscreentester.models.BrokenScreenStatus;
import com.telnovo.partnersminiscreentester.models.Languages;
import com.telnovo.partnersminiscreentester.models.LinkModel;

import java.util.List;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The company's backend, as the app calls it. ResourceProvider builds it.
 */
public interface ResourceHandle {

    /**
     * The link data the backend holds for this device.
     */
    @GET("link")
    Single<LinkModel> fetchLinkData();

    /**
     * Sent as a form-encoded body holding the phoneId and app fields.
     */
    @FormUrlEncoded
    @POST("registration/started")
    Single<ResponseBody> sendRegistrationStarted(@Field("phoneId") String phoneId, @Field("app") String app);

    /**
     * All three values go as URL query parameters; Retrofit leaves out any that are null.
     */
    @GET("translations")
    Single<Languages> fetchTranslations(@Query("companyId") String companyId, @Query("app") String app, @Query("lang") String languageCode);

    /**
     * A multipart body: three named request-body parts, then each file part in list order, each
     * carrying its own part headers.
     */
    @Multipart
    @POST("scan/upload")
    Single<BrokenScreenStatus> uploadScan(@Part("qr_code") RequestBody qrCode, @Part("room_id") RequestBody roomId,
                                          @Part("light_readings") RequestBody lightReadings, @Part List<MultipartBody.Part> files);
}
