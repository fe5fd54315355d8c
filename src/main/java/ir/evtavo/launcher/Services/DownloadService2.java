/*
 * Runs a foreground download chain: it gets a data archive link from the API, downloads the zip,
 * extracts it to external storage, then gets and downloads the APK. onStartCommand starts the
 * chain, and each stage calls the next one from its completion callback, in the order
 * downloadData, unzipData, downloadApk. A failure at any stage posts an error message and calls
 * nothing further. Every status change goes through updateForGroundNotification, which replaces
 * the single foreground notification and broadcasts the same text and percentage locally. The
 * static mContext set in onCreate is used by that broadcast and by some callbacks, so onCreate
 * must run before any stage.
 */
package ir.evtavo.launcher.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Remote.ApiService;
import ir.evtavo.launcher.Utility.Decompress;
import ir.evtavo.launcher.Utility.StaticConfig;
import ir.evtavo.launcher.Utility.Utils;
import ir.evtavo.launcher.models.DecompressCallbackModel;
import ir.evtavo.launcher.models.LinkModel;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService2 extends IntentService {
    /**
     * Static so the static sendDataToActivity can reach a Context; it holds the most recently
     * created instance.
     */
    private static Context mContext;
    /**
     * App root directory from Utils, where both the zip and the APK are written.
     */
    private String DATA_PATH;
    private static final String APK_NAME = "IranMta.apk";
    private static final String DATA_NAME = "com.rockstargames.gtasa.zip";
    /**
     * Extraction target under external storage, chosen by SDK level in onCreate.
     */
    private String UNZIP_LOCATION;

    private ApiService mService;
    /**
     * Holds the id PRDownloader returns for the current download; the data and APK downloads share
     * it, so it only keeps the latest.
     */
    private int DOWNLOAD_ID;
    public static final String NORMAL_NOTIFICATION_CHANNEL_ID = "2";
    /**
     * Fixed id, so each startForeground call replaces the same notification instead of adding a
     * new one.
     */
    private final int NOTIFICATION_ID = 22;


    public DownloadService2() {
        super("Downloader EvtaVo");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mService = StaticConfig.getApiService();
        DATA_PATH = Utils.getRootDirPath(this);
        // Up to Android 10 (Q) the archive is extracted into /android/data; above that, into
        // /android, so the archive's own paths must start one level higher.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            UNZIP_LOCATION = Environment.getExternalStorageDirectory() + "/android/data";
        } else {
            UNZIP_LOCATION = Environment.getExternalStorageDirectory() + "/android";
        }
    }
    /**
     * The service stops itself under memory pressure, which ends the foreground notification;
     * downloads already handed to PRDownloader are not cancelled here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopSelf();
    }


    /**
     * Channel "2" must exist before a notification is posted on Android 8 (O) and later; earlier
     * versions take no channel, so nothing is created there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v("createNoticationChannel", " oreo");
            NotificationChannel notificationChannel = new NotificationChannel(
                    NORMAL_NOTIFICATION_CHANNEL_ID, "downloads", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Download Data and APK");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Broadcasts first, then reposts the foreground notification with a 0 to 100 bar; the
     * broadcast's isProgress flag is the inverse of isIndeterminate, so listeners show a
     * determinate bar exactly when the notification does.
     */
    private void updateForGroundNotification(String contentTitle, String contentText, int progress, boolean isIndeterminate) {
        sendDataToActivity(contentText, progress, !isIndeterminate);
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), NORMAL_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setProgress(100, progress, isIndeterminate)
                .build();
        // Reusing NOTIFICATION_ID keeps one notification that is updated in place and keeps the
        // service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * First stage: checks connectivity, reuses an existing zip if one is there, and otherwise asks
     * the API for the archive link and downloads it.
     */
    private void downloadData() {
        updateForGroundNotification(
                getApplicationContext().getString(R.string.downloaded),
                getApplicationContext().getString(R.string.get_data),
                0, true);

        if (Utils.isOnline(getApplicationContext())) {
            // If the zip is already in DATA_PATH, the network fetch is skipped and extraction
            // starts at once, so a partial file left at that path would also be treated as
            // complete.
            if (new File(DATA_PATH + "/" + DATA_NAME).isFile()){
                unzipData();
            }else {


                mService.data().enqueue(new Callback<LinkModel>() {
                    @Override
                    public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so a non-2xx
                        // reply ends up in the server_down branch.
                        LinkModel model = response.body();
                        if ( model == null) {
                            updateForGroundNotification(
                                    mContext.getString(R.string.error),
                                    mContext.getString(R.string.server_down),
                                    0, false);
                        } else {


                            // Downloads the file at the returned link into DATA_PATH under
                            // DATA_NAME; the listeners below only update the notification and
                            // broadcast, and only onDownloadComplete moves the chain on.
                            DOWNLOAD_ID = PRDownloader.download(model.getLink(), DATA_PATH, DATA_NAME)
                                    .build()
                                    .setOnStartOrResumeListener(() -> {
                                        updateForGroundNotification(
                                                getApplicationContext().getString(R.string.download_data),
                                                getApplicationContext().getString(R.string.downloaded),
                                                0, false);
                                    })
                                    .setOnPauseListener(() -> {
                                        updateForGroundNotification(
                                                getApplicationContext().getString(R.string.download_data),
                                                getApplicationContext().getString(R.string.download_paused),
                                                0, false);
                                    })
                                    .setOnCancelListener(() -> {
                                        updateForGroundNotification(
                                                getApplicationContext().getString(R.string.download_data),
                                                getApplicationContext().getString(R.string.download_cancel),
                                                0, false);
                                    })
                                    .setOnProgressListener(progress -> {
                                        // Multiplying before dividing keeps integer precision: 50
                                        // MB of 200 MB gives 50*100/200 = 25, while dividing first
                                        // would give 0.
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        updateForGroundNotification(
                                                getApplicationContext().getString(R.string.download_data)
                                                        + " - " + Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes),
                                                progressPercent + "%", (int) progressPercent, false);
                                    })
                                    .start(new OnDownloadListener() {
                                        // Success leads to extraction of the file just written.
                                        @Override
                                        public void onDownloadComplete() {
                                            unzipData();
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            updateForGroundNotification(
                                                    getApplicationContext().getString(R.string.error),
                                                    getApplicationContext().getString(R.string.download_failed),
                                                    0, false);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Call<LinkModel> call, Throwable t) {
                        updateForGroundNotification(
                                getApplicationContext().getString(R.string.error),
                                getApplicationContext().getString(R.string.server_down),
                                0, false);
                    }
                });
            }
        } else {
            // With no connection nothing is requested; the message stays until the service is
            // started again.
            updateForGroundNotification(
                    getApplicationContext().getString(R.string.error),
                    getApplicationContext().getString(R.string.disconnect),
                    0, false);
        }
    }

    /**
     * Second stage: extracts the zip in DATA_PATH into UNZIP_LOCATION through Decompress and then
     * starts the APK stage.
     */
    private void unzipData() {
        updateForGroundNotification(
                getApplicationContext().getString(R.string.download_data),
                getApplicationContext().getString(R.string.unzip),
                0, true);
        String zipFile = DATA_PATH + "/" + DATA_NAME;

        // mContext here is this same service instance, set in onCreate.
        Decompress decompress = new Decompress(mContext, zipFile, UNZIP_LOCATION);
        decompress.execute();
        // The callbacks are set on the Decompress object after execute() is called; they report
        // progress, chain to downloadApk on completion, or post unzip_error.
        decompress.callbackListener(new Decompress.Callback() {
            @Override
            public void onProgress(DecompressCallbackModel holder) {
                // Counts entries, not bytes: 3 of 12 gives 3*100/12 = 25%, and the title shows the
                // total first, as "12 / 3".
                long progressPercent = holder.getCont() * 100 / holder.getMaxSize();
                updateForGroundNotification(
                        getApplicationContext().getString(R.string.download_data)
                                + " - " + holder.getMaxSize()
                                + " / " + holder.getCont(),
                        progressPercent + "%", (int) progressPercent, false);
            }

            @Override
            public void onComplete() {
                downloadApk();
            }

            @Override
            public void onError(String error) {
                updateForGroundNotification(
                        getApplicationContext().getString(R.string.download_data),
                        getApplicationContext().getString(R.string.unzip_error),
                        0, false);
            }
        });
    }

    /**
     * Last stage: same shape as the data stage, but it always requests a fresh link and saves the
     * file as APK_NAME in DATA_PATH.
     */
    private void downloadApk() {
        updateForGroundNotification(
                getApplicationContext().getString(R.string.downloaded),
                getApplicationContext().getString(R.string.get_data),
                0, true);

        if (Utils.isOnline(mContext)) {
            mService.apk().enqueue(new Callback<LinkModel>() {
                @Override
                public void onResponse(Call<LinkModel> call, Response<LinkModel> response) {
                    LinkModel model = response.body();
                    // A null body here, including any unsuccessful HTTP reply, shows
                    // download_failed under the game title rather than server_down.
                    if ( model == null) {
                        updateForGroundNotification(
                                getApplicationContext().getString(R.string.download_game),
                                getApplicationContext().getString(R.string.download_failed),
                                0, false);
                    } else {

                        DOWNLOAD_ID = PRDownloader.download(model.getLink(), DATA_PATH, APK_NAME)
                                .build()
                                .setOnStartOrResumeListener(() -> {
                                    updateForGroundNotification(
                                            getApplicationContext().getString(R.string.download_game),
                                            getApplicationContext().getString(R.string.downloaded),
                                            0, false);
                                })
                                .setOnPauseListener(() -> {
                                    updateForGroundNotification(
                                            getApplicationContext().getString(R.string.download_game),
                                            getApplicationContext().getString(R.string.download_paused),
                                            0, false);
                                })
                                .setOnCancelListener(() -> {
                                    updateForGroundNotification(
                                            getApplicationContext().getString(R.string.error),
                                            getApplicationContext().getString(R.string.download_cancel),
                                            0, false);
                                })
                                .setOnProgressListener(progress -> {
                                    // Same integer percentage as the data download, from the APK's
                                    // byte counts.
                                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                    updateForGroundNotification(
                                            getApplicationContext().getString(R.string.download_game)
                                                    + " - " + Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes),
                                            progressPercent + "%", (int) progressPercent, false);
                                })
                                .start(new OnDownloadListener() {
                                    // Nothing follows completion of the APK download; the last
                                    // notification stays at its final progress.
                                    @Override
                                    public void onDownloadComplete() {

                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        updateForGroundNotification(
                                                getApplicationContext().getString(R.string.error),
                                                getApplicationContext().getString(R.string.download_failed),
                                                0, false);
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Call<LinkModel> call, Throwable t) {
                    updateForGroundNotification(
                            getApplicationContext().getString(R.string.error),
                            getApplicationContext().getString(R.string.download_failed),
                            0, false);
                }
            });
        } else {
            updateForGroundNotification(
                    getApplicationContext().getString(R.string.error),
                    getApplicationContext().getString(R.string.disconnect),
                    0, false);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Does not call super, so the work starts here on the main thread instead of going through
     * onHandleIntent; the network and download callbacks run asynchronously.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created before the first notification that downloadData posts.
        createNotificationChannel();
        downloadData();
        // START_STICKY lets the system recreate the service after it is killed and call this
        // again, which restarts the chain from downloadData.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Reports a status to in-app listeners through LocalBroadcastManager, using mContext because
     * the method is static.
     */
    private static void sendDataToActivity(String dataDownloads, int progress, boolean checkGiveProgress) {

        // Receivers must register for the action "Downloads" and read the extras "Status",
        // "progress" and "isProgress".
        Intent intent = new Intent("Downloads");
        intent.putExtra("Status", dataDownloads);
        intent.putExtra("progress", progress);
        intent.putExtra("isProgress", checkGiveProgress);
        //send broadcast
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }
}
