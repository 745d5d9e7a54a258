/*
 * Retrofit declarations for the comment list, comment posting, login, registration, image upload
 * and logout calls. Each URL starts with a lang path segment that is inserted without URL
 * encoding, and each reply is wrapped in BaseResponse. Calls made for a signed-in user pass the
 * session hash explicitly, either as a form field or as a query parameter.
 */
package com.stfalcon.cookorama.network;

import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.Collection;
import com.stfalcon.cookorama.entities.Retrofit.Comment;
import com.stfalcon.cookorama.entities.Retrofit.LoginResponse;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiEndpointInterface {

    /**
     * The fields query asks for only the listed comment, user and topic attributes. With encoded
     * lang, a value such as en/ yields en/api/comment/list. id is sent next to type=topic.
     */
    @GET("{lang}api/comment/list?type=topic&fields=comment[comment_id],comment[comment_text],comment[comment_pid],comment[comment_images],comment[comment_date],comment[cmt_target_id],user[user_id],user[user_login],user[user_profile_avatar],target[],topic[topic_id]")
    Call<BaseResponse<Collection<Comment>>> getCommentList(@Path(value = "lang", encoded = true) String lang, @Query("id") String id);

    /**
     * Each string in the list is sent as its own comment_images[] form field. reply and hash go as
     * plain form fields.
     */
    @FormUrlEncoded
    @POST("{lang}api/comment/add")
    Call<BaseResponse<Boolean>> sendComment(@Field("cmt_target_id") String id,
                                            @Field("comment_text") String text,
                                            @Field("reply") String reply,
                                            @Field("hash") String hash,
                                            @Field("comment_images[]") ArrayList<String> arrayList,
                                            @Path(value = "lang", encoded = true) String lang);

    /**
     * The login field accepts whatever identifier the caller passes, along with the password, and
     * the reply carries a LoginResponse.
     */
    @FormUrlEncoded
    @POST("{lang}api/common/login")
    Call<BaseResponse<LoginResponse>> login(@Field("login") String mailOrLogin,
                                            @Field("password") String password,
                                            @Path(value = "lang", encoded = true) String lang);

    @FormUrlEncoded
    @POST("{lang}api/common/register")
    Call<BaseResponse<LoginResponse>> registration(@Field("login") String login,
                                                   @Field("password") String password,
                                                   @Field("password_confirm") String confirmPassword,
                                                   @Field("mail") String mail,
                                                   @Path(value = "lang", encoded = true) String lang);

    /**
     * The part name embeds a filename of pp.jpg, so the multipart header carries a file name for
     * the uploaded body. The hash goes in the query string, not in the multipart body.
     */
    @Multipart
    @POST("{lang}api/common/upload")
    Call<BaseResponse<String>> upload(@Part("img_file\"; filename=\"pp.jpg\"") RequestBody file,
                                                      @Path(value = "lang", encoded = true) String lang,
                                                      @Query("hash") String hash);

    @FormUrlEncoded
    @POST("{lang}api/common/logout")
    Call<BaseResponse<LoginResponse>> logout(@Field("hash") String hash,
                                             @Path(value = "lang", encoded = true) String lang);

}
