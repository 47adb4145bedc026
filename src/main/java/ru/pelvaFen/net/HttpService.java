/*
 * Declares the server calls for a Retrofit 1 RestAdapter to implement. Methods that take a
 * Callback return at once and hand the parsed answer or the error to that callback. Methods that
 * return a value block the calling thread until the answer is parsed, so they belong off the main
 * thread. Form calls send the map entries or the named fields as url-encoded form data. The
 * favourite sync posts its JsonObject as the request body.
 */
package ru.pelvaFen.net;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.net.responses.SectionRes;

/**
 * The calls of the app's server.
 */
public interface HttpService {

    @FormUrlEncoded
    @POST("/sections")
    void getSections(@FieldMap Map<String, String> data, Callback<SectionRes> callback);

    @FormUrlEncoded
    @POST("/search")
    void getSearch(@FieldMap Map<String, String> data, Callback<List<ImgObj>> callback);

    /**
     * This is the blocking twin of getSearch, on the same path with the same fields.
     */
    @FormUrlEncoded
    @POST("/search")
    List<ImgObj> getSearchSync(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("/forgot")
    void forgotPassword(@Field("pass") String pass, @Field("email") String email, @Field("captcha") int captcha,
                        @Field("user") String user, @Field("lang") String lang, Callback<LoginRes> callback);

    @POST("/favorite/sync")
    void favoritSync(@Body JsonObject body, Callback<List<ImgObj>> callback);

    /**
     * This is the blocking twin of favoritSync; it posts the same body.
     */
    @POST("/favorite/sync")
    List<ImgObj> favoritSyncSync(@Body JsonObject body);

    /**
     * Nested but separate: it needs its own create call to get an implementation.
     */
    interface FeedbackService {
        @FormUrlEncoded
        @POST("/feedback")
        void sendFeedback(@FieldMap Map<String, String> data, Callback<BaseResponse> callback);
    }
}
