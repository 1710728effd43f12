/*
 * Retrofit description of the rewards backend. Each method maps to one PHP endpoint and returns a
 * Call that the caller must enqueue or execute. Every argument travels as a URL query parameter,
 * including on the POST addToken, and the user identifier is named id, subId or subid depending on
 * the endpoint. List endpoints deserialize into model lists, while the reward and token endpoints
 * return the response body as a String.
 */
package com.mirovia.cashrewards.Utils;

import com.mirovia.cashrewards.models.AppCampain;
import com.mirovia.cashrewards.models.HangOffer;
import com.mirovia.cashrewards.models.Offer;
import com.mirovia.cashrewards.models.RewardTrans;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    @GET("api/getapps.php")
    Call<List<AppCampain>> listApps(@Query("id") String id);

    @GET("api/getoffers.php")
    Call<List<Offer>> listOffers(@Query("id") String id, @Query("type") String type);

    @GET("api/getrewards.php")
    Call<List<RewardTrans>> listRewards(@Query("id") String id);

    @GET("api/addreward/dailyreward.php")
    Call<String> giveDailyReward(@Query("subId") String id);

    @POST("api/addtoken.php")
    Call<String> addToken(@Query("id") String id, @Query("token") String token);

    /**
     * Transaction id and reward amount are sent as ints here, whereas confirmReward takes transId
     * as a String.
     */
    @GET("api/addreward/appsinstall.php")
    Call<String> addReward(@Query("subId") String id, @Query("transId") int transId,@Query("reward") int reward);

    /**
     * This path has no api/ prefix, unlike the others, and all six values are passed through as
     * strings.
     */
    @GET("offerwall.php")
    Call<List<HangOffer>> listHangOfferwallOffers(@Query("pubid") String pubid,
                                                   @Query("subid") String subid,
                                                   @Query("google_aid") String google_aid,
                                                   @Query("curr") String curr,
                                                   @Query("percent") String percent,
                                                   @Query("format") String format);
    @GET("api/confirmreward.php")
    Call<String> confirmReward(@Query("id") String subId, @Query("transId") String transId);


}
