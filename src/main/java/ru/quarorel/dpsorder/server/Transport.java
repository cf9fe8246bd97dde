/*
 * Declares the HTTP endpoints the app calls as Retrofit interfaces and builds the proxies that
 * serve them. Three base addresses come from one host: the v1 root, the v2 root and the bare host,
 * each paired with its own interface. Each factory builds a fresh OkHttpClient that stamps every
 * request with the current locale's language, then wraps it in Retrofit with a Gson converter so
 * JSON response bodies map onto the model classes. The factories are package-private and return a
 * new proxy on every call; TransportHolder keeps one of each.
 */
package ru.quarorel.dpsorder.server;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.BookingResponse;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.server.model.DefaultResponse;
import ru.quarorel.dpsorder.server.model.FeedbackResult;
import ru.quarorel.dpsorder.server.model.FirebasePlayerIdResponse;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.OrderIdModel;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.PasswordResponse;
import ru.quarorel.dpsorder.server.model.PaymentStatus;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.RestoreResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.server.model.TransactionsResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Utils;

public class Transport {

    /**
     * Read once, when the class initializes: the system property dpsorder.host overrides the
     * default, and both endpoint roots below are fixed from that value, so changing the property
     * later has no effect.
     */
    public static final String HOST = System.getProperty("dpsorder.host", "https://shop.example");
    /**
     * The trailing slash matters because Retrofit rejects a base URL whose path does not end in
     * one; relative paths such as "city/" then resolve to HOST + "/api/v1/city/".
     */
    public static final String URL_ENDPOINT_V1 = HOST + "/api/v1/";
    public static final String URL_ENDPOINT_V2 = HOST + "/api/v2/";

    /**
     * Endpoints under the v2 root; several share a path with a v1 method (account/order_add/,
     * account/register/, delivery_app_settings) but reach the v2 root because the base URL
     * differs.
     */
    interface TransportServiceV2 {
        @GET("message_info")
        Call<InfoMessage> getInfoMessage();

        @GET("languages")
        Call<HashMap<String, String>> getLanguages();

        @GET("menu/")
        Call<List<MenuCategory>> getMenu(@Query("brand") String brand);

        @GET("restaurant/")
        Call<List<Restaurant>> getRestaurants(@Query("brand") String brand);

        @GET("last_time")
        Call<LastTimeUpdate> getLastTimeUpdateMenu();

        /**
         * Same method name as in TransportServiceV1, but this one requests "promotion/" on the v2
         * root, while the v1 one requests "promotion/personal_promo_actions".
         */
        @GET("promotion/")
        Call<List<Promotion>> getPromotionsForUser(@Query("api_key") String apiKey);


        // Account
        @GET("account/check_email_phone/")
        Call<CheckPromocode> checkEmailPhone(@Query("email") String email, @Query("phone") String phone,
                                             @Query("waiter_code") String waiterCode, @Query("api_key") String apiKey);
        /**
         * cityId is boxed so it can be null, and then city_id is simply omitted from the form
         * body.
         */
        @FormUrlEncoded
        @POST("account/register/")
        Call<RegistrationRequestResponse> sendRegistration(@Field("phone") String phone, @Field("name") String name,
                                                           @Field("email") String email, @Field("password") String password,
                                                           @Field("phone_secret_key") String key, @Field("api_key") String apiKey,
                                                           @Field("waiter_code") String waiterCode, @Field("city_id") Integer cityId);

        @GET("account/update_bonus_info_result/")
        Call<CardRegistration> sendJobIdGenderBirthday(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        @FormUrlEncoded
        @POST("account/update_bonus_info/")
        Call<ServerJobIdRequest> updateGenderBirthday(@Field("gender") Integer gender, @Field("birthday") String birthday,
                                                      @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("account/send_confirm_code_via_sms/")
        Call<VerifyPhoneResponse> verifyPhone(@Field("phone") String phone, @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("account/confirm_phone_via_sms/")
        Call<VerifySmsResponse> verifySms(@Field("phone") String phone, @Field("code") String code,
                                          @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("account/order_add/")
        Call<OrderResponse> sendOrder(@FieldMap Map<String, Object> params);

        @GET("delivery_app_settings")
        Call<AppSettings> getAppSettings();
    }

    /**
     * Endpoints under the v1 root, served by newInstanceV1; calls that need the user's api_key
     * take it as an explicit query or form value, since no interceptor adds it.
     */
    interface TransportServiceV1 {

        @FormUrlEncoded
        @POST("account/order_add/")
        Call<OrderResponse> sendOrder(@FieldMap Map<String, Object> params);

        @GET("city/")
        Call<List<CityModel>> getCities(@Query("brand") String brand);

        @FormUrlEncoded
        @POST("account/order_check_delivery/")
        Call<CanOrderResponse> checkOrder(@FieldMap Map<String, Object> bodyMap);

        /**
         * city is boxed, so a null city drops the parameter and only brand is sent.
         */
        @GET("account/check_delivery/")
        Call<CheckDelivery> checkDeliveryPossibility(@Query("brand") String brand,
                                                     @Query("city") Integer city);

        /**
         * isMobileWaiter is a primitive int, so is_mobile_waiter is always present, for example as
         * "0".
         */
        @GET("card/get_info/")
        Call<CardAccount> getCardInfo(@Query("api_key") String apiKey, @Query("is_mobile_waiter") int isMobileWaiter);

        @GET("promotion/check_promocode/")
        Call<CheckPromocode> checkPromocode(@Query("api_key") String apiKey, @Query("promo_code") String promoCode,
                                            @Query("action") String action);

        @GET("banner/")
        Call<List<Banner>> getBanner();

        @GET("social/")
        Call<List<SocialItemModel>> getSocialList();

        @FormUrlEncoded
        @POST("account/send_password/")
        Call<PasswordResponse> sendPassword(@Field("email") String email);

        @GET("account/order_history/")
        Call<List<HistoryModel>> getHistory(@Query("api_key") String apiKey);

        /**
         * orderId fills the {order} segment and is URL-encoded by Retrofit before it is placed in
         * the path.
         */
        @GET("payment/status/{order}")
        Call<PaymentStatus> getPaymentStatus(@Path("order") String orderId, @Query("api_key") String apiKey);

        @GET("promotion/personal_promo_actions")
        Call<List<Promotion>> getPromotionsForUser(@Query("api_key") String apiKey);

        @GET("card/restore_card/")
        Call<RestoreResponse> restoreAccount(@Query("api_key") String apiKey, @Query("email") String email);

        @GET("card/update_card_status_or_result/")
        Call<CardAccount> updateCardStatus(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        @GET("menu_pdf/")
        Call<List<BrandItemModel>> getMenuPdf();

        @FormUrlEncoded
        @POST("booking/add_new/")
        Call<BookingResponse> addReservation(@Field("name") String name, @Field("phone") String phone,
                                             @Field("booking_time") String bookingTime,
                                             @Field("quantity_people") long quantityPeople,
                                             @Field("restaurant") int restaurant,
                                             @Field("comment") String comment,
                                             @Field("api_key") String apiKey);

        /**
         * Overload of the no-argument getBanner on the same "banner/" path; this one adds the
         * brand query value.
         */
        @GET("banner/")
        Call<List<Banner>> getBanner(@Query("brand") String brandName);

        /**
         * Credentials go in the form-encoded POST body rather than the URL.
         */
        @FormUrlEncoded
        @POST("account/login/")
        Call<AccountResponse> sendAccountRequest(@Field("password") String password, @Field("username") String username);

        /**
         * Takes every registration field as one map, unlike the typed v2 sendRegistration on the
         * same relative path.
         */
        @FormUrlEncoded
        @POST("account/register/")
        Call<RegistrationRequestResponse> sendRegistration(@FieldMap Map<String, Object> data);

        @GET("card/create_card_status_or_result/")
        Call<CardRegistration> sendJobId(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        @FormUrlEncoded
        @POST("card/create_card_request/")
        Call<ServerJobIdRequest> registerCardRequest(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("card/update_card_request/")
        Call<ServerJobIdRequest> updateCardRequest(@Field("api_key") String apiKey);

        @GET("payment/getBindings/")
        Call<CreditCardResponse> getCreditCardBindings(@Query("api_key") String apiKey);

        @FormUrlEncoded
        @POST("card/accept_bind_account/")
        Call<AcceptBindResponse> acceptBindAccount(@Field("api_key") String apiKey, @Field("last_four_digit") String lastFourDigit);

        @GET("card/bind_account/")
        Call<BindResponse> bindAccount(@Query("card_number") String cardNumber, @Query("api_key") String apiKey);

        @GET("payment/bindCard/")
        Call<BindCreditCardResponse> bindCreditCard(@Query("api_key") String apiKey);

        /**
         * The int fields are primitives and are always sent; a null String field such as text or
         * phone is left out of the body.
         */
        @FormUrlEncoded
        @POST("account/rate_feedback/")
        Call<RatingResponse> sendRating(@Field("app_version") String appVersion,
                                        @Field("stars_service") int rateStarsService,
                                        @Field("stars_kitchen") int rateStarsKitchen,
                                        @Field("text") String ratingText,
                                        @Field("platform") String platform,
                                        @Field("order_id") int orderId,
                                        @Field("rest_id") int restId,
                                        @Field("name") String userName,
                                        @Field("phone") String phone,
                                        @Field("brand") int brand,
                                        @Field("type") int type,
                                        @Field("source") int source,
                                        @Field("api_key") String apiKey);

        /**
         * api_key travels in the URL query while the address fields go in the form-encoded body of
         * the same POST.
         */
        @FormUrlEncoded
        @POST("address/")
        Call<ServerAddress> addAddress(@Query("api_key") String apiKey, @FieldMap Map<String, Object> body);

        @GET("address/")
        Call<List<ServerAddress>> getAddresses(@Query("api_key") String apiKey);

        /**
         * The placeholder is named auth but receives the int id, so id 42 yields "address/42/"
         * with api_key as a query value.
         */
        @FormUrlEncoded
        @PATCH("address/{auth}/")
        Call<ServerAddress> updateAddress(@Path("auth") int id, @Query("api_key") String apiKey, @FieldMap Map<String,Object> body);

        @DELETE("address/{id}/")
        Call<ServerAddress> deleteAddress(@Path("id") int id, @Query("api_key") String apiKey);

        @GET("articles/")
        Call<List<Action>> getActions();

        @FormUrlEncoded
        @POST("account/login_anonym/")
        Call<AccountResponse> signInAsAnonym(@Field("platform") int platform, @Field("city_id") Integer cityId,
                                             @Field("order_ids") List<OrderIdModel> orders);

        /**
         * Call<Void> discards the response body, so callers see only the status of the response.
         */
        @GET("payment/success")
        Call<Void> googlePaySuccess(@Query("orderId") String orderId);

        @GET("account/get_info/")
        Call<Account> getAccount(@Query("api_key") String apiKey);

        @GET("account/get_order/")
        Call<HistoryModel> getOrder(@Query("id") int orderId);

        @FormUrlEncoded
        @POST("account/update_info/")
        Call<DefaultResponse> updateAccount(@Field("name") String name, @Field("city_id") int cityId,
                                            @Field("phone") String phone, @Field("api_key") String apiKey,
                                            @Field("address") String address);

        @FormUrlEncoded
        @POST("account/set_fb_player_id/")
        Call<FirebasePlayerIdResponse> setFirebasePlayerId(@Field("fb_player_id") String fbId, @Field("api_key") String apiKey);

        /**
         * Removal is a GET with query values, while setFirebasePlayerId sends the same two values
         * as a form POST.
         */
        @GET("account/remove_fb_player_id/")
        Call<FirebasePlayerIdResponse> removeFirebasePlayerId(@Query("api_key") String apiKey, @Query("fb_player_id") String fbId);

        @GET("get_feedback_email/")
        Call<FeedbackResult> getFeedback();

        @GET("delivery_app_settings")
        Call<AppSettings> getAppSettings();

        /**
         * Three methods share "brand/" and differ only in extra query values: none, search, or
         * latitude and longitude, which are primitives and always sent.
         */
        @GET("brand/")
        Call<List<Brand>> getBrands(@Query("api_key") String apiKey);

        @GET("brand/")
        Call<List<Brand>> getBrandsSearch(@Query("api_key") String apiKey, @Query("search") String search);

        @GET("brand/")
        Call<List<Brand>> getBrandsGeoLocation(@Query("api_key") String apiKey, @Query("latitude") double latitude, @Query("longitude") double longitude);

        @GET("card/get_transactions/")
        Call<TransactionsResponse> getTransactions(@Query("api_key") String key);
    }

    /**
     * Declares no endpoints; newHostInstance wraps it around the bare HOST base URL.
     */
    interface TransportServiceToHost {


    }

    /**
     * Each call builds a separate client with its own connection pool plus a new Retrofit proxy,
     * which is why callers go through TransportHolder instead.
     */
    static TransportServiceV1 newInstanceV1() {
        // Only the connect phase is capped at 10 seconds; read and write timeouts keep OkHttp's
        // defaults. Interceptors run in the order added, so the language header is already set
        // when the logging interceptor sees the request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request request = chain.request();
                        // header() replaces any Accept-Language already present instead of adding
                        // a second one, and method() rebuilds with the original verb and body so
                        // form POSTs and PATCH bodies pass through unchanged. The language is read
                        // on every request, so a locale change applies to the next call without
                        // rebuilding the client.
                        request = request
                                .newBuilder()
                                .header("Accept-Language", Utils.getCurrentLocale().getLanguage())
                                .method(request.method(), request.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(getLoggingInterceptor())
                .build();

        // GsonConverterFactory handles response bodies; query, path and form values are turned
        // into text by Retrofit's built-in conversion, not through Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(URL_ENDPOINT_V1)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TransportServiceV1.class);
    }

    /**
     * Same client setup as newInstanceV1; only the base URL differs, being HOST itself with no API
     * path.
     */
    static TransportServiceToHost newHostInstance() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request request = chain.request();
                        request = request
                                .newBuilder()
                                .header("Accept-Language", Utils.getCurrentLocale().getLanguage())
                                .method(request.method(), request.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(getLoggingInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TransportServiceToHost.class);
    }

    /**
     * Same client setup as newInstanceV1, pointed at the v2 root and returning the v2 interface.
     */
    static TransportServiceV2 newInstanceV2() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request request = chain.request();
                        request = request
                                .newBuilder()
                                .header("Accept-Language", Utils.getCurrentLocale().getLanguage())
                                .method(request.method(), request.body())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(getLoggingInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(URL_ENDPOINT_V2)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TransportServiceV2.class);
    }

    /**
     * Each factory gets its own instance; at level NONE it passes requests and responses through
     * without logging headers or bodies.
     */
    private static HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.level(HttpLoggingInterceptor.Level.NONE);
        return logging;
    }
}
