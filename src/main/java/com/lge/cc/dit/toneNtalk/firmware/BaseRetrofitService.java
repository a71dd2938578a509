/*
 * Creates Retrofit API proxies for a given base URL, with bodies and responses converted as plain
 * scalar types by the scalars converter. Firmware services subclass it to reach the static
 * factory.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressWarnings("unused")
class BaseRetrofitService {

    /*
    * Builds an instance of retrofit wit a specified base URL and retrofit API interface.
    * */
    @SuppressWarnings("WeakerAccess")
    static Object retrofit(String baseURL, Class<?> apiClass) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor passes every request through unchanged.
        httpClient = httpClient.addInterceptor(chain -> chain.proceed(chain.request()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient.build())
                .build();

        // A new OkHttp client and Retrofit instance are built on every call, and the caller casts
        // the returned proxy to apiClass.
        return retrofit.create(apiClass);
    }
}
