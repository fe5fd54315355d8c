package ir.evtavo.launcher.Utility;

import android.os.Handler;
import android.os.Looper;

import ir.evtavo.launcher.BuildConfig;
import ir.evtavo.launcher.Remote.ApiService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class StaticConfig {

    /**
     * Version code the splash posts to the server's version check.
     */
    public static final int VERSION_APP = BuildConfig.VERSION_CODE;

    /**
     * The game's website; the system property "launcher.base_url" points the app at another site
     * (a run or test on this machine).
     */
    public static String getBaseUrl() {
        // A value set through the property must end in "/", or Retrofit.Builder.baseUrl rejects
        // it.
        return System.getProperty("launcher.base_url", "https://downloads.example/");
    }

    /**
     * Callbacks of enqueue reach the caller on the main thread, since they touch views.
     */
    public static ApiService getApiService() {
        // The executor applies only to enqueue callbacks. Rx calls run on whatever schedulers the
        // caller picks.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new Retrofit and service are built on every call.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }
}
