/*
 * Provides the app's context, one event bus, and the one HTTP client and Retrofit API that server
 * calls go through. The client is built first and the API is built on it, so the header
 * interceptor, timeouts and cache apply to every API call. The interceptor reads the user id and
 * token from preferences on each request, so a token saved after sign-in takes effect without
 * rebuilding the client.
 */
package com.library.di;

import android.content.Context;

import com.library.api.API;
import com.library.api.ApiConfig;
import com.library.util.preference.PrefUtils;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP stack: every request carries the stored user id and access token as headers.
 */
@Module
public class AppModule {
    /**
     * The context handed in at startup; it supplies the cache directory and is what provideContext
     * returns.
     */
    private final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    @Provides
    Context provideContext() {
        return mContext;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        return new Bus();
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(PrefUtils prefUtils) {
        // Timeouts are in seconds, and responses are cached in an "http" folder of the app's cache
        // directory up to ApiConfig's size limit. When a key has not been stored yet, its header
        // carries PrefUtils's default for a missing string.
        return new OkHttpClient.Builder()
                .connectTimeout(ApiConfig.Timeouts.CONNECT, TimeUnit.SECONDS)
                .readTimeout(ApiConfig.Timeouts.READ, TimeUnit.SECONDS)
                .writeTimeout(ApiConfig.Timeouts.WRITE, TimeUnit.SECONDS)
                .cache(new Cache(new File(mContext.getCacheDir(), "http"), ApiConfig.MAX_HTTP_CACHE_SIZE))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header(ApiConfig.Headers.UID, prefUtils.getString("user_id"))
                        .header(ApiConfig.Headers.ACCESS_TOKEN, prefUtils.getString("access_token"))
                        .build()))
                .build();
    }

    @Provides
    @Singleton
    API provideApi(OkHttpClient client) {
        // Gson turns JSON bodies into the response classes, and the RxJava adapter lets API
        // methods return Observables, which the list screens subscribe to.
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.API_SERVER.getBASE_URL())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(API.class);
    }
}
