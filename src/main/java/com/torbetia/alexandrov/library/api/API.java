/*
 * Declares the HTTP endpoints that a Retrofit client turns into Call objects. They cover fetching
 * and refreshing tokens, registration, reading the profile, uploading an avatar, and paged list
 * and create routes for ratings and comments. Each method only builds a request. Nothing is sent
 * until the returned Call is enqueued, which ApiCall.call does.
 */
package com.torbetia.alexandrov.library.api;

import com.torbetia.alexandrov.library.api.data.request.LoginApiRequestData;
import com.torbetia.alexandrov.library.api.data.request.RefreshTokenApiRequestData;
import com.torbetia.alexandrov.library.api.data.request.RegisterApiRequestData;
import com.torbetia.alexandrov.library.api.data.request.SetCommentApiRequestData;
import com.torbetia.alexandrov.library.api.data.request.SetRatingApiRequestData;
import com.torbetia.alexandrov.library.api.data.responce.CommentListApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.RatingListApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.RegisterApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.SetCommentApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.SetRatingApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.TokenApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.UserApiResponseData;
import com.torbetia.alexandrov.library.api.data.responce.UserListApiResponseData;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface API {
    /**
     * Paths are relative, so they resolve against the client's base URL. The request object is
     * serialized into the request body by the client's converter.
     */
    @POST("api/v1/token/")
    Call<TokenApiResponseData> login(
            @Body LoginApiRequestData data
    );

    @POST("api/v1/token/refresh/")
    Call<TokenApiResponseData> refreshToken(
            @Body RefreshTokenApiRequestData data
    );

    @POST("api/v1/register/")
    Call<RegisterApiResponseData> register(
            @Body RegisterApiRequestData data
    );

    /**
     * Returns a list type rather than a single user, and GetUserApiCall reads only its first
     * entry.
     */
    @GET("api/v1/profile/")
    Call<UserListApiResponseData> getUser();

    /**
     * Sent as multipart form data. The id travels as its own part, and the avatar part carries the
     * field name and file name the caller set.
     */
    @Multipart
    @PATCH("api/v1/profile/")
    Call<UserApiResponseData> updateUser(
            @Part("id") int id,
            @Part MultipartBody.Part avatar
    );

    /**
     * Search, limit and offset become query parameters. For example, limit 20 with offset 40 asks
     * for the third page of twenty.
     */
    @GET("api/v1/ratings/")
    Call<RatingListApiResponseData> getRatingList(
            @Query("search") String search,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    @POST("api/v1/ratings/")
    Call<SetRatingApiResponseData> setRating(
            @Body SetRatingApiRequestData data
    );

    /**
     * Uses the same search and paging parameters as the ratings list.
     */
    @GET("api/v1/comments/")
    Call<CommentListApiResponseData> getCommentList(
            @Query("search") String search,
            @Query("limit") int limit,
            @Query("offset") int offset
    );

    @POST("api/v1/comments/")
    Call<SetCommentApiResponseData> setComment(
            @Body SetCommentApiRequestData data
    );
}
