/*
 * Retrofit interface for the backend: form-encoded login and logout, a multipart image upload, and
 * a card list. Paths resolve against the base URL of the Retrofit instance that ApiHelper builds.
 */
package com.renvetra.cardreader.models;

import com.renvetra.cardreader.objects.BussinessCard;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CRMTrackingService {
    @FormUrlEncoded
    @POST("v1/user/login")
    Call<ResponseBody> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/user/logout")
    Call<ResponseBody> logout(@Field("token") String token);

    @Multipart
    @POST("v1/businesscard/postImage")
    Call<ResponseBody> postImage(@Part MultipartBody.Part file);

    @GET("businesscard/list")
    Call<List<BussinessCard>> getAllCards();
}
