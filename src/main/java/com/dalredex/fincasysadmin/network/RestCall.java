package com.dalredex.fincasysadmin.network;

import com.dalredex.fincasysadmin.selectsociety.SocietyResponce;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's API: the main address answers the version and the location and society lists, a
 * society's API address answers its admin login.
 */
public interface RestCall {

    /**
     * Every call is a form-encoded POST, and the tag field selects the action on the server. Paths
     * resolve against the base URL given to RestClient.
     */
    @FormUrlEncoded
    @POST("commonController.php")
    Observable<VersionResponce> getVersion(@Field("app_type") String appType, @Field("device") String device,
                                           @Field("tag") String tag);

    /**
     * Countries (no parent), the states of a country or the cities of a state, by tag.
     */
    @FormUrlEncoded
    @POST("commonController.php")
    Observable<LocationResponce> getLocations(@Field("tag") String tag, @Field("parent_id") String parentId);

    /**
     * The societies of one city, looked up by the city's id.
     */
    @FormUrlEncoded
    @POST("commonController.php")
    Observable<SocietyResponce> getSocieties(@Field("tag") String tag, @Field("city_id") String cityId);

    /**
     * regType: 0 OTP by SMS, 1 by call, 2 by email.
     */
    @FormUrlEncoded
    @POST("loginController.php")
    Observable<AdminLoginResponce> getLogin(@Field("tag") String tag, @Field("country_code") String countryCode,
                                            @Field("mobile") String mobileOrEmail, @Field("reg_type") String regType,
                                            @Field("password") String password, @Field("token") String token);

    @FormUrlEncoded
    @POST("loginController.php")
    Observable<AdminLoginResponce> sendOtp(@Field("tag") String tag, @Field("country_code") String countryCode,
                                           @Field("mobile") String mobileOrEmail, @Field("otp") String otp,
                                           @Field("token") String token, @Field("device_id") String deviceId,
                                           @Field("device") String device);
}
