/*
 * Holds one process-wide OkHttp client and Retrofit instance, built from the NetworkConfig and
 * providers given to init. init must run before getInstance, which throws otherwise, and each
 * later init replaces the instance with a freshly built client. Services from create share that
 * client and its interceptor chain. createRefreshService builds a separate, lighter client so that
 * a token refresh does not pass back through retry, token or authenticator handling.
 */
package com.dortato.common.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitManager {

    /**
     * volatile so that a thread calling getInstance sees the instance written by init on another
     * thread; init takes no lock, so the last call wins.
     */
    private static volatile RetrofitManager instance;

    private final NetworkConfig config;
    private final HeaderProvider headerProvider;
    private final TokenProvider tokenProvider;
    private final TokenRefreshHandler tokenRefreshHandler;
    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;

    private RetrofitManager(
        NetworkConfig config,
        HeaderProvider headerProvider,
        TokenProvider tokenProvider,
        TokenRefreshHandler tokenRefreshHandler
    ) {
        this.config = config;
        this.headerProvider = headerProvider;
        this.tokenProvider = tokenProvider;
        this.tokenRefreshHandler = tokenRefreshHandler;
        this.okHttpClient = createOkHttpClient();
        // Retrofit reuses okHttpClient, so every service made by create runs through the
        // interceptors chosen in createOkHttpClient.
        this.retrofit = new Retrofit.Builder()
            .baseUrl(config.getBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    }

    public static void init(NetworkConfig config, HeaderProvider headerProvider, TokenProvider tokenProvider) {
        init(config, headerProvider, tokenProvider, null);
    }

    public static void init(
        NetworkConfig config,
        HeaderProvider headerProvider,
        TokenProvider tokenProvider,
        TokenRefreshHandler tokenRefreshHandler
    ) {
        instance = new RetrofitManager(config, headerProvider, tokenProvider, tokenRefreshHandler);
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RetrofitManager must be initialized before use");
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Each call builds a new client and Retrofit that use only the one-argument
     * CommonHeaderInterceptor, with no RetryInterceptor, TokenInterceptor or authenticator, so a
     * 401 on the refresh call cannot start another TokenAuthenticator round.
     */
    public <T> T createRefreshService(Class<T> service) {
        OkHttpClient refreshClient = new OkHttpClient.Builder()
            .connectTimeout(config.getConnectTimeoutSeconds(), TimeUnit.SECONDS)
            .readTimeout(config.getReadTimeoutSeconds(), TimeUnit.SECONDS)
            .writeTimeout(config.getWriteTimeoutSeconds(), TimeUnit.SECONDS)
            .addInterceptor(new CommonHeaderInterceptor(headerProvider))
            .build();
        Retrofit refreshRetrofit = new Retrofit.Builder()
            .baseUrl(config.getBaseUrl())
            .client(refreshClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        return refreshRetrofit.create(service);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public NetworkConfig getConfig() {
        return config;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public TokenRefreshHandler getTokenRefreshHandler() {
        return tokenRefreshHandler;
    }

    /**
     * Application interceptors run in the order they are added, so RetryInterceptor is outermost
     * and each retry passes again through the header, token and logging interceptors; logging is
     * added last so it sees the request with all headers set.
     */
    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(config.getConnectTimeoutSeconds(), TimeUnit.SECONDS)
            .readTimeout(config.getReadTimeoutSeconds(), TimeUnit.SECONDS)
            .writeTimeout(config.getWriteTimeoutSeconds(), TimeUnit.SECONDS)
            .addInterceptor(new RetryInterceptor(config.getRetryCount()));

        // With an AuthManager as token provider, it goes to the two-argument
        // CommonHeaderInterceptor and no TokenInterceptor is added; otherwise TokenInterceptor
        // runs after the common headers.
        if (tokenProvider instanceof AuthManager) {
            builder.addInterceptor(new CommonHeaderInterceptor(headerProvider, (AuthManager) tokenProvider));
        } else {
            builder.addInterceptor(new CommonHeaderInterceptor(headerProvider));
            builder.addInterceptor(new TokenInterceptor(tokenProvider));
        }

        // OkHttp consults the authenticator on 401 responses; without a handler, a 401 is returned
        // to the caller as is.
        if (tokenRefreshHandler != null) {
            builder.authenticator(new TokenAuthenticator(tokenProvider, tokenRefreshHandler));
        }

        if (config.isDebug()) {
            builder.addInterceptor(createLoggingInterceptor());
        }

        return builder.build();
    }

    /**
     * Requests that accept text/event-stream are logged at HEADERS level, because BODY level
     * buffers the whole response body to print it, which would hold an open event stream until it
     * ends.
     */
    private Interceptor createLoggingInterceptor() {
        HttpLoggingInterceptor bodyInterceptor = new HttpLoggingInterceptor();
        bodyInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        HttpLoggingInterceptor headerInterceptor = new HttpLoggingInterceptor();
        headerInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return isEventStream(chain.request())
                    ? headerInterceptor.intercept(chain)
                    : bodyInterceptor.intercept(chain);
            }
        };
    }

    /**
     * A substring match, so an Accept value listing several types, such as "text/event-stream,
     * application/json", also counts as a stream.
     */
    private static boolean isEventStream(Request request) {
        String accept = request.header("Accept");
        return accept != null && accept.contains("text/event-stream");
    }
}
