/*
 * Declares address-lookup queries against a separate host and builds a Retrofit proxy for them.
 * The host comes from the dpsorder.street.host property, read once when the class loads, and each
 * call passes its token and search terms as query values.
 */
package ru.quarorel.dpsorder.server;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.quarorel.dpsorder.server.model.CitySearch;

class TransportStreet {

    public static final String HOST = System.getProperty("dpsorder.street.host", "https://kladr-api.ru");

    interface TransportService {

        /**
         * The leading slash makes Retrofit resolve from the host root and ignore any path in HOST,
         * so all three methods hit the same script and differ only in their query values.
         */
        @GET("/api.php")
        Call<CitySearch> getCity(@Query("token") String token,
                                 @Query("contentType") String contentType,
                                 @Query("query") String query);

        @GET("/api.php")
        Call<CitySearch> getStreet(@Query("token") String token,
                                   @Query("contentType") String contentType,
                                   @Query("cityId") String cityId,
                                   @Query("limit") int limit,
                                   @Query("query") String query);


        @GET("/api.php")
        Call<CitySearch> getAddress(@Query("token") String token,
                                    @Query("cityId") String cityId,
                                    @Query("limit") int limit,
                                    @Query("query") String query,
                                    @Query("withParent") boolean withParent,
                                    @Query("oneString") boolean oneString);

    }

    static TransportService newInstance() {
        // A plain client with OkHttp defaults, without the language-header and logging
        // interceptors that the Transport clients add.
        OkHttpClient client = new OkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(TransportService.class);
    }

}
