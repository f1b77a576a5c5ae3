package com.torbetia.alexandrov.library.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.utils.SingletonGson;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client for API: base URL from R.string.api_base_url, bodies through
 * SingletonGson, and the access token from the setting "token" sent as "Authorization: Bearer
 * <token>" on every call while one is stored.
 */
public class ApiServer {
    /**
     * Built on the first call and then shared; only getApi touches it, under the class lock.
     */
    private static API m_api;

    /**
     * synchronized, so two first calls cannot build two clients.
     */
    public static synchronized API getApi() {
        if (m_api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Read on every call, so a refreshed or removed token applies at once.
                            String token = LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_TOKEN);
                            // An empty or missing token sends the request without an Authorization
                            // header.
                            if (!TextUtils.isEmpty(token)) {
                                // header() replaces any Authorization value the call already set.
                                request = request.newBuilder()
                                        .header("Authorization", "Bearer " + token)
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();

            // ApiCall.end() overrides touch views and show toasts, so callbacks run on the main
            // thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Retrofit refuses a base URL whose path does not end with a slash, so the resource
            // must keep one.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(LibraryApplication.getInstance().getString(R.string.api_base_url))
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting always defers the callback, even when already on the main
                            // thread.
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create(SingletonGson.getInstance()))
                    .build();

            m_api = retrofit.create(API.class);
        }
        return m_api;
    }
}
