/*
 * Builds a new OkHttp client and Retrofit instance on every call, so each service is bound to the
 * base URL and API key it was given.
 */
package com.dalredex.fincasysadmin.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services; every request carries the API key in the "key" header.
 */
public class RestClient {

    public static <S> S createService(Class<S> serviceClass, String baseUrl, String apiKey) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("key", apiKey).build()))
                .build();
        // Retrofit requires the base URL to end in a slash; responses are parsed with Gson and
        // returned as RxJava 1 Observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
