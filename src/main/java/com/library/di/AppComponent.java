/*
 * Exposes the app-wide singletons built by AppModule, so code outside injection can fetch them
 * through General's appComponent. The API manager, preferences, event bus and HTTP client all come
 * from here.
 */
package com.library.di;

import com.library.api.ApiManager;
import com.library.helper.encryption.EncryptionHelper;
import com.library.util.datetime.DateTimeUtils;
import com.library.util.network.NetworkUtils;
import com.library.util.preference.PrefUtils;
import com.squareup.otto.Bus;

import javax.inject.Singleton;

import dagger.Component;
import okhttp3.OkHttpClient;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    NetworkUtils provideNetworkUtils();

    EncryptionHelper provideEncryptionHelper();

    PrefUtils providePrefUtils();

    DateTimeUtils provideDateTimeUtils();

    /**
     * The list screens call this for every server request.
     */
    ApiManager provideApiManager();

    Bus provideBus();

    OkHttpClient provideOkHttpClient();
}
