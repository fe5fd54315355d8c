/*
 * Runs a three-step setup. It fetches a data zip from a link returned by the API, unzips it to
 * external storage, then downloads an APK and opens the system installer for it. The activity
 * checks storage permission and starts the nested DownloadService. The service drives PRDownloader
 * and reports progress both in a notification and through the activity's static views, posting to
 * them with runOnUI. The steps run strictly in order (data zip, unzip, APK, install), and each
 * download step is skipped when its file already exists in DATA_PATH. Shared state is static:
 * DATA_PATH, UNZIP_LOCATION, DownloadService.DOWNLOAD_ID and the view fields, all read by both
 * classes.
 */
package ir.evtavo.launcher.Activity;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Status;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.dmoral.toasty.Toasty;

import ir.evtavo.launcher.Broadcast.ConnectionReceiver;
import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Remote.ApiService;
import ir.evtavo.launcher.Utility.Decompress;
import ir.evtavo.launcher.Utility.StaticConfig;
import ir.evtavo.launcher.Utility.Utils;
import ir.evtavo.launcher.models.DecompressCallbackModel;
import ir.evtavo.launcher.models.LinkModel;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloaderActivity extends AppCompatActivity {
    private ApiService mService;
    /**
     * Bound to the main looper in the static initializer, so download, Retrofit and decompress
     * callbacks on any thread can post view updates through it.
     */
    public static Handler UIHandler;
    /**
     * Directory holding both the data zip and the APK. It is set from Utils.getRootDirPath in both
     * the activity's and the service's onCreate, so it is filled whichever of them runs first.
     */
    static String DATA_PATH;
    /**
     * Target directory for unzipping. It is set only in DownloadService.onCreate, so it is null
     * until the service has been created.
     */
    static String UNZIP_LOCATION;
    private final static String APK_NAME = "IranMta.apk";
    private final static String DATA_NAME = "com.rockstargames.gtasa.zip";

    /**
     * These views are static so the nested service, which holds no activity instance, can update
     * them. They stay null until onCreate has run findViewById.
     */
    private static TextView downloadSizeTv, progressCountTv, statusTv;
    private static ImageView pauseBtn;
    private static View startBtn, actionLay;
    private ConnectionReceiver connectionReceiver = null;
    private static ProgressBar progressBar;
    /**
     * The activity itself, used by the static helpers statusIcon and installApk. The service's own
     * mContext field hides this one inside DownloadService.
     */
    private static Context mContext;

    static {
        UIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Drops the runnable when statusTv is still null, which means the activity never bound its
     * views. Otherwise it posts to the main thread, so the runnable always runs later, even when
     * the caller is already on the main thread.
     */
    public static void runOnUI(Runnable runnable) {
        if (statusTv == null) return;
        UIHandler.post(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);
        mContext = this;
        mService = StaticConfig.getApiService();

        connectionReceiver = new ConnectionReceiver();
        // The callback resumes the current download only when PRDownloader reports its status as
        // UNKNOWN. Running, paused or cancelled downloads are left as they are.
        connectionReceiver.onConnected(() -> {
            if (PRDownloader.getStatus(DownloadService.DOWNLOAD_ID) == Status.UNKNOWN) {
                PRDownloader.resume(DownloadService.DOWNLOAD_ID);
            }
        });

        // This is global Toasty configuration, so it applies to every toast shown afterwards,
        // including those raised from the service.
        Toasty.Config.getInstance()
                .tintIcon(true)
                .setToastTypeface(ResourcesCompat.getFont(mContext, R.font.peyda_medium))
                .setTextSize(10)
                .apply();

        DATA_PATH = Utils.getRootDirPath(mContext);

        // Both timeouts are 30000 ms, which is 30 seconds. The database option lets PRDownloader
        // keep download progress so a later resume can continue a partial file.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true).setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build();

        // PRDownloader must be initialized before the getStatus, pause and resume calls below,
        // including the check at the end of onCreate.
        PRDownloader.initialize(mContext, config);

        actionLay = findViewById(R.id.action_layout);
        statusTv = findViewById(R.id.status);
        downloadSizeTv = findViewById(R.id.download_size);
        progressCountTv = findViewById(R.id.progress_count);
        progressBar = findViewById(R.id.progress);

        ImageView cancelBtn = findViewById(R.id.cancel);
        // Cancelling fires the download's cancel listener, which resets the views through
        // statusIcon(false). The service is then stopped, which also clears its notifications in
        // onDestroy.
        cancelBtn.setOnClickListener(v -> {
            PRDownloader.cancel(DownloadService.DOWNLOAD_ID);
            stopService(new Intent(getApplicationContext(), DownloadService.class));
        });

        pauseBtn = findViewById(R.id.pause);
        // Acts as a toggle. A RUNNING download is paused, and every other status, including
        // PAUSED, is sent to resume.
        pauseBtn.setOnClickListener(v -> {
            if (PRDownloader.getStatus(DownloadService.DOWNLOAD_ID) == Status.RUNNING) {
                PRDownloader.pause(DownloadService.DOWNLOAD_ID);
            } else {
                PRDownloader.resume(DownloadService.DOWNLOAD_ID);
            }
        });

        startBtn = findViewById(R.id.start);
        startBtn.setOnClickListener(v -> downloadData());

        // If a download is still running when the activity is recreated, the service is started
        // again. Its onStartCommand then re-runs its own downloadData and brings the views back to
        // the busy state.
        if (PRDownloader.getStatus(DownloadService.DOWNLOAD_ID) == Status.RUNNING) {
            downloadData();
        }
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts. It is called from onResume and paired with the
     * unregister in onPause, so the receiver is only registered while the activity is in the
     * foreground.
     */
    public void broadcastIntent() {
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        broadcastIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectionReceiver);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void downloadData() {
        // On SDK R (30) and lower, READ_EXTERNAL_STORAGE is requested through Dexter and the
        // service starts only once it is granted. On newer versions the service starts straight
        // away.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Dexter.withContext(mContext).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).
                    withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                runOnUI(() -> {
                                    statusIcon(true);
                                    statusTv.setText(getText(R.string.get_data));
                                });
                                startService(new Intent(getApplicationContext(), DownloadService.class));

                            } else {
                                // On denial the service is not started and the start button stays
                                // visible, so the user can tap it to ask again.
                                Toasty.error(mContext, getString(R.string.permission_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            Toasty.error(mContext, getString(R.string.permission_error), Toast.LENGTH_SHORT).show();
                            // Continuing the token lets the system permission dialog still appear
                            // after the explanatory toast.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else {
            runOnUI(() -> {
                statusIcon(true);
                statusTv.setText(getText(R.string.get_data));
            });
            startService(new Intent(getApplicationContext(), DownloadService.class));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void installApk() {
        if (mContext == null) return;

        runOnUI(() -> {
            progressBar.setIndeterminate(false);
            statusTv.setText(mContext.getText(R.string.install));
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mContext.getPackageManager().canRequestPackageInstalls()) {
            mContext.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mContext.getPackageName())));
        } else {
            File file = new File(DATA_PATH + "/" + APK_NAME);

            // The authority must match a FileProvider whose paths cover DATA_PATH, otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(mContext, "ir.evtavo.launcher", file);

            final Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Without this read grant, the installer receiving the content URI could not open the
            // APK file.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            mContext.startActivity(installIntent);
        }
    }

    /**
     * Passing true switches the views to busy: the start button is hidden and the bar becomes
     * indeterminate. Passing false resets them to idle: the start button is shown, pause and
     * cancel are hidden, and the bar is set back to zero.
     */
    private static void statusIcon(boolean downloading) {
        runOnUI(() -> {
            if (downloading) {
                startBtn.setVisibility(View.GONE);
                progressBar.setIndeterminate(true);
            } else {
                startBtn.setVisibility(View.VISIBLE);
                actionLay.setVisibility(View.GONE);
                progressCountTv.setText(mContext.getString(R.string.not_data));
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is blocked only while the current download is RUNNING. A paused
        // download or an unzip in progress does not block it.
        if (PRDownloader.getStatus(DownloadService.DOWNLOAD_ID) == Status.RUNNING) {
            Toasty.error(mContext, getString(R.string.exit_error), Toast.LENGTH_SHORT, true).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The work starts from onStartCommand, which is overridden without calling super. Intents
     * therefore never reach onHandleIntent. The chain runs from the main thread and continues in
     * PRDownloader, Retrofit and Decompress callbacks, each step starting the next one.
     */
    public static class DownloadService extends IntentService {

        public static final String NORMAL_NOTIFICATION_CHANNEL_ID = "2";
        private ApiService mService;
        private final int NOTIFICATION_ID = 22;
        private NotificationCompat.Builder builder;
        /**
         * Id of whichever download is current, first the data zip and later the APK. The
         * activity's pause, resume, cancel and back-press checks all act on this value, and it is
         * 0 before the first download starts.
         */
        public static int DOWNLOAD_ID;
        private NotificationManager notificationManager;
        private WifiManager.WifiLock mWifiLock;
        private PowerManager.WakeLock mWakeLock;
        /**
         * The service itself. Inside this class, mContext means the service, while the outer
         * static helpers statusIcon and installApk still use the activity's field.
         */
        private static Context mContext;


        public DownloadService() {
            super("Downloader EvtaVo");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            mContext = this;
            mService = StaticConfig.getApiService();
            notificationManager = getSystemService(NotificationManager.class);
            DATA_PATH = Utils.getRootDirPath(this);

            // Up to SDK Q (29), data is unzipped under android/data in external storage. On newer
            // versions it goes one level higher, under android.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                UNZIP_LOCATION = Environment.getExternalStorageDirectory() + "/android/data";
            } else {
                UNZIP_LOCATION = Environment.getExternalStorageDirectory() + "/android";
            }
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            // Stopping here ends the service and runs onDestroy, which cancels the notification
            // and releases the Wi-Fi lock.
            stopSelf();
        }

        /**
         * Must run before updateForGroundNotification, because it creates the builder that method
         * reuses. On O and later it first registers the channel, since notifications posted to a
         * channel id that does not exist are not shown there. It then posts the first notification
         * under NOTIFICATION_ID 22.
         */
        private void createNotificationChannel() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.v("createNoticationChannel", " oreo");
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel downloadsChannel = NotificationChannelFactory.create(
                        NORMAL_NOTIFICATION_CHANNEL_ID,
                        "downloads",
                        importance);
                downloadsChannel.setDescription("Download Data and APK");
                notificationManager.createNotificationChannel(downloadsChannel);
            }

            // The notification is marked ongoing only while the current download is RUNNING, which
            // on the first run is normally not yet the case.
            boolean onGoing = (PRDownloader.getStatus(DownloadService.DOWNLOAD_ID) == Status.RUNNING);

            builder = new NotificationCompat.Builder(mContext, NORMAL_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(mContext.getText(R.string.app_name))
                    .setContentText(mContext.getText(R.string.get_data))
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setOngoing(onGoing);

            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);

        }

        /**
         * Updates the notification only while the current download is RUNNING, QUEUED or UNKNOWN.
         * For PAUSED, COMPLETED or CANCELLED it stops the service instead. The same builder is
         * reused, so the title, text and last progress carry over between calls.
         */
        public void updateForGroundNotification(String Title, String Text, int progress, boolean indeterminate) {
            if (PRDownloader.getStatus(DOWNLOAD_ID) == Status.RUNNING ||
                    PRDownloader.getStatus(DOWNLOAD_ID) == Status.QUEUED ||
                    PRDownloader.getStatus(DOWNLOAD_ID) == Status.UNKNOWN) {

                boolean onGoing = (PRDownloader.getStatus(DOWNLOAD_ID) == Status.RUNNING);

                builder.setContentTitle(Title)
                        .setContentText(Text)
                        .setOngoing(onGoing);

                // For an indeterminate call the progress bar is left untouched, so the last value
                // stays visible. For example, progress 42 shows as 42 of 100.
                if (!indeterminate) {
                    builder.setProgress(100, progress, indeterminate);
                }

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } else {
                stopService(new Intent(getApplicationContext(), DownloadService.class));
            }

        }

        void downloadData() {

            updateForGroundNotification(getApplicationContext().getString(R.string.downloaded),
                    getApplicationContext().getString(R.string.get_data), 0, true);
            runOnUI(() -> {
                statusIcon(true);
                statusTv.setText(getText(R.string.get_data));
            });
            // When offline, only error states are shown and nothing is downloaded. When online and
            // the zip is already in DATA_PATH, the download is skipped and the flow goes straight
            // to unzipData.
            if (Utils.isOnline(getApplicationContext())) {
                File file = new File(DATA_PATH + "/" + DATA_NAME);
                if (file.isFile()) {
                    unzipData();
                } else {
                    Call<LinkModel> linkCall = mService.data();
                    linkCall.enqueue(new Callback<LinkModel>() {
                        @Override
                        public void onResponse(@NonNull Call<LinkModel> call, @NonNull Response<LinkModel> response) {
                            LinkModel link = response.body();
                            // A missing body, for example from a non-2xx response, is treated the
                            // same as a server failure, and the views are reset to idle.
                            if (link == null) {
                                updateForGroundNotification(mContext.getString(R.string.error), mContext.getString(R.string.server_down),
                                        0, true);
                                runOnUI(() -> {
                                    statusIcon(false);
                                    statusTv.setText(mContext.getText(R.string.server_down));
                                });
                            } else {
                                // Storing the id here points the activity's pause, resume and
                                // cancel buttons at the data download.
                                DOWNLOAD_ID = PRDownloader.download(link.getLink(), DATA_PATH, DATA_NAME)
                                        .build()
                                        .setOnStartOrResumeListener(() -> {
                                            updateForGroundNotification(getApplicationContext().getString(R.string.download_data),
                                                    getApplicationContext().getString(R.string.downloaded), 0, false);
                                            runOnUI(() -> {
                                                pauseBtn.setImageResource(R.drawable.ic_pause);
                                                actionLay.setVisibility(View.VISIBLE);
                                                statusTv.setText(mContext.getText(R.string.downloaded));
                                            });
                                        }).setOnPauseListener(() -> {
                                    updateForGroundNotification(getApplicationContext().getString(R.string.download_data),
                                            getApplicationContext().getString(R.string.download_paused), 0, true);
                                    runOnUI(() -> {
                                        pauseBtn.setImageResource(R.drawable.ic_play);
                                        statusTv.setText(mContext.getText(R.string.download_paused));
                                    });
                                }).setOnCancelListener(() -> {
                                    updateForGroundNotification(getApplicationContext().getString(R.string.download_data),
                                            getApplicationContext().getString(R.string.download_cancel), 0, true);
                                    runOnUI(() -> {
                                        statusIcon(false);
                                        statusTv.setText(mContext.getText(R.string.download_cancel));
                                    });
                                }).setOnProgressListener(progress -> {
                                    // Multiplying before dividing keeps the value exact in long
                                    // arithmetic. For example, 25,000,000 of 100,000,000 bytes
                                    // gives 2,500,000,000 / 100,000,000 = 25. totalBytes must be
                                    // nonzero, since long division by zero throws
                                    // ArithmeticException.
                                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                    updateForGroundNotification(getApplicationContext().getString(R.string.download_data) + " - "
                                                    + Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes),
                                            progressPercent + "%", (int) progressPercent, false);
                                    // With no bound views only the notification is updated. The
                                    // views are then set directly in this listener instead of
                                    // through runOnUI.
                                    if (progressBar == null) return;
                                    progressBar.setProgress((int) progressPercent);
                                    progressCountTv.setText(progressPercent + "%");
                                    downloadSizeTv.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                                    progressBar.setIndeterminate(false);
                                })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // The next step, unzipping, starts only after the
                                                // data zip has downloaded completely.
                                                unzipData();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                updateForGroundNotification(getApplicationContext().getString(R.string.error),
                                                        getApplicationContext().getString(R.string.download_failed), 0, true);
                                                runOnUI(() -> {
                                                    statusIcon(false);
                                                    statusTv.setText(mContext.getText(R.string.download_failed));
                                                });
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LinkModel> call, Throwable t) {
                            updateForGroundNotification(getApplicationContext().getString(R.string.error), getApplicationContext().getString(R.string.server_down),
                                    0, true);
                            runOnUI(() -> {
                                statusIcon(false);
                                statusTv.setText(mContext.getText(R.string.server_down));
                            });
                        }
                    });
                }
            } else {
                updateForGroundNotification(getApplicationContext().getString(R.string.error), getApplicationContext().getString(R.string.disconnect), 0, true);
                runOnUI(() -> {
                    statusIcon(false);
                    statusTv.setText(getText(R.string.disconnect));
                });
            }
        }

        /**
         * Unzips the data zip from DATA_PATH into UNZIP_LOCATION using Decompress. Its callbacks
         * report progress, continue to the APK step on success, or reset the views on error.
         */
        void unzipData() {
            updateForGroundNotification(getApplicationContext().getString(R.string.download_data),
                    getApplicationContext().getString(R.string.unzip), 0, true);

            runOnUI(() -> {
                actionLay.setVisibility(View.GONE);
                progressBar.setIndeterminate(true);
                statusTv.setText(mContext.getText(R.string.unzip));
            });

            String zipPath = DATA_PATH + "/" + DATA_NAME;

            Decompress unzip = new Decompress(mContext, zipPath, UNZIP_LOCATION);
            unzip.execute();
            unzip.callbackListener(new Decompress.Callback() {
                @Override
                public void onProgress(DecompressCallbackModel callbackModel) {
                    // Computes the percent as count times 100 divided by the total size. For
                    // example, 30 of 120 gives 3000 / 120 = 25. getMaxSize must be nonzero, or the
                    // division throws.
                    long progressPercent = callbackModel.getCont() * 100L / callbackModel.getMaxSize();
                    updateForGroundNotification(getApplicationContext().getString(R.string.download_data) + " - "
                            + callbackModel.getMaxSize() + " / " +
                            callbackModel.getCont(), progressPercent + "%", (int) progressPercent, false);
                    if (progressBar == null) return;
                    progressBar.setProgress((int) progressPercent);
                    progressCountTv.setText(progressPercent + "%");
                    downloadSizeTv.setText(callbackModel.getMaxSize() + " / " +
                            callbackModel.getCont());
                    progressBar.setIndeterminate(false);
                    // The green tint marks the unzip phase on the bar. It is not reset to the
                    // earlier tint afterwards.
                    progressBar.setProgressBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green));
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.green));

                }

                @Override
                public void onComplete() {
                    runOnUI(() -> statusTv.setText(mContext.getText(R.string.ok)));
                    // The APK step begins only after a successful unzip. A failed unzip stops the
                    // chain in onError.
                    downloadApk();
                }

                @Override
                public void onError(String message) {
                    updateForGroundNotification(getApplicationContext().getString(R.string.download_data),
                            getApplicationContext().getString(R.string.unzip_error), 0, false);
                    runOnUI(() -> {
                        statusIcon(false);
                        statusTv.setText(mContext.getText(R.string.unzip_error));
                    });
                }
            });
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        private void downloadApk() {
            updateForGroundNotification(getApplicationContext().getString(R.string.downloaded),
                    getApplicationContext().getString(R.string.get_data), 0, true);
            runOnUI(() -> {
                statusIcon(true);
                statusTv.setText(getText(R.string.get_data));
                downloadSizeTv.setText(getString(R.string.not_data));
            });
            if (Utils.isOnline(mContext)) {
                File file = new File(DATA_PATH + "/" + APK_NAME);
                if (file.isFile()) {
                    installApk();
                } else {
                    // Reassigning DOWNLOAD_ID moves the activity's pause, resume and cancel
                    // buttons from the finished data download to this APK download.
                    DOWNLOAD_ID = PRDownloader.download(StaticConfig.getBaseUrl() + "webapi/apk.apk", DATA_PATH, APK_NAME)
                            .build()
                            .setOnStartOrResumeListener(() -> {
                                updateForGroundNotification(getApplicationContext().getString(R.string.download_game), getApplicationContext().getString(R.string.downloaded), 0, false);
                                runOnUI(() -> {
                                    pauseBtn.setImageResource(R.drawable.ic_pause);
                                    actionLay.setVisibility(View.VISIBLE);
                                    statusTv.setText(mContext.getText(R.string.downloaded));
                                });
                            }).setOnPauseListener(() -> {
                        updateForGroundNotification(getApplicationContext().getString(R.string.download_game), getApplicationContext().getString(R.string.download_paused), 0, false);
                        runOnUI(() -> {
                            pauseBtn.setImageResource(R.drawable.ic_play);
                            statusTv.setText(mContext.getText(R.string.download_paused));
                        });
                    })
                            .setOnCancelListener(() -> {
                                updateForGroundNotification(getApplicationContext().getString(R.string.error), getApplicationContext().getString(R.string.download_cancel), 0, false);
                                runOnUI(() -> {
                                    statusIcon(false);
                                    statusTv.setText(mContext.getText(R.string.download_cancel));
                                });

                            })
                            .setOnProgressListener(progress -> {
                                // Uses the same percent calculation as the data download, so
                                // totalBytes must also be nonzero here.
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                updateForGroundNotification(getApplicationContext().getString(R.string.download_game) + " - "
                                                + Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes),
                                        progressPercent + "%", (int) progressPercent, false);
                                if (progressBar == null) return;
                                progressBar.setProgress((int) progressPercent);
                                progressCountTv.setText(progressPercent + "%");
                                downloadSizeTv.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                                progressBar.setIndeterminate(false);
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // installApk runs on the activity side and needs the activity
                                    // to have been created. Otherwise it returns and the APK is
                                    // left in place.
                                    installApk();
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    updateForGroundNotification(getApplicationContext().getString(R.string.error),
                                            getApplicationContext().getString(R.string.download_failed), 0, false);
                                    runOnUI(() -> {
                                        statusIcon(false);
                                        statusTv.setText(mContext.getText(R.string.download_failed));
                                    });
                                }
                            });
                }
            } else {
                updateForGroundNotification(getApplicationContext().getString(R.string.error), getApplicationContext().getString(R.string.disconnect), 0, false);
                runOnUI(() -> {
                    statusIcon(false);
                    statusTv.setText(getText(R.string.disconnect));
                });
            }
        }

        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            //empty
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int onStartCommand(Intent intent, int flags, int startid) {
            // The order matters. The builder must exist before downloadData calls
            // updateForGroundNotification. START_STICKY asks the system to restart the service
            // after it is killed, which re-runs the whole chain, and files already present are
            // skipped.
            createNotificationChannel();
            downloadData();
            setWifiLock();
            return START_STICKY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }

        /**
         * The partial wake lock keeps the CPU running for at most 3 * 60 * 1000 = 180000 ms and is
         * released only by that timeout. Any Wi-Fi lock already held from an earlier start is
         * released before a new one replaces it. The new one is reference counted, so one acquire
         * is matched by the single release in onDestroy.
         */
        private void setWifiLock() {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            mWakeLock.acquire(3 * 60 * 1000L /*3 minutes*/);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLockExampleAppTag");
            mWifiLock.setReferenceCounted(true);
            mWifiLock.acquire();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID
            // 22.
            notificationManager.cancelAll();
            if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
        }
    }
}
