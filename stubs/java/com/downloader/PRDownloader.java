/* Stand-in for PRDownloader (com.downloader), which no registry here serves: only the members this app calls. */
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class PRDownloader {
    /** Downloads queued, running or paused; the others are forgotten. */
    static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    static volatile OkHttpClient client = newClient(new PRDownloaderConfig());

    /**
     * The context is ignored and databaseEnabled is never read, so downloads live only in
     * REQUESTS; the library uses the context to keep downloads in a database when that flag is
     * set.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
        client = newClient(config);
    }

    private static OkHttpClient newClient(PRDownloaderConfig config) {
        return new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static Status getStatus(int id) {
        DownloadRequest request = REQUESTS.get(id);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    public static void pause(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.cancel();
        }
    }

    static void onMainThread(Object listener, Runnable call) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
