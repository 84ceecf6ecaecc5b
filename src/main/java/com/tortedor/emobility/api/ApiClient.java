package com.tortedor.emobility.api;

import com.tortedor.emobility.BuildConfig;
import com.tortedor.emobility.model.branding.BrandingBackend;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for one backend and one set of credentials. Every request carries
 * basic auth and the backend's branding string; String bodies (HTML) are read as plain text,
 * everything else as JSON through the app's Gson.
 */
public class ApiClient {

    private final Retrofit mRetrofit;
    private final String mAccessToken;

    public ApiClient(BrandingBackend backend, String userName, String password, Gson gson) {
        mAccessToken = Credentials.basic(userName, password);
        final String branding = backend.getBrandingString();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(BuildConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(BuildConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(BuildConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", mAccessToken)
                        .header("Branding", branding)
                        .build()))
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl(backend))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * The backend's base URL followed by its API version, if it has one, as a directory.
     */
    private static String baseUrl(BrandingBackend backend) {
        StringBuilder url = new StringBuilder(backend.getBaseUrl());
        if (url.charAt(url.length() - 1) != '/') {
            url.append('/');
        }
        if (backend.getApiVersion() != null && !backend.getApiVersion().isEmpty()) {
            url.append(backend.getApiVersion()).append('/');
        }
        return url.toString();
    }

    public <S> S createService(Class<S> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    /**
     * The value of the Authorization header that the API calls send.
     */
    public String getAccessToken() {
        return mAccessToken;
    }
}
