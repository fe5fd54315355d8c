/*
 * Checks the app's broadcast receivers under Robolectric. ConnectionReceiver must react to
 * connectivity changes with toasts and a reconnect callback. ReceiverCall must start
 * DownloadService on boot and screen events. A boot-started download must finish with no
 * downloader screen in the process. send broadcasts an action and idles the main looper, so the
 * receivers run before the assertions.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import ir.evtavo.launcher.Activity.DownloaderActivity;
import ir.evtavo.launcher.Broadcast.ConnectionReceiver;
import ir.evtavo.launcher.Services.ReceiverCall;
import ir.evtavo.launcher.Utility.Utils;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends SiteTest {

    /**
     * Class name that each recorded service intent is compared against.
     */
    private static final String SERVICE = DownloaderActivity.DownloadService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionLostThenBack() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        int[] calls = {0};
        ConnectionReceiver r = new ConnectionReceiver();
        r.onConnected(() -> calls[0]++);
        app.registerReceiver(r, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        // A change while still online shows no toast and does not call onConnected.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, calls[0]);
        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        // Losing the network shows disconnect_detail and still does not call back.
        assertEquals(app.getString(R.string.disconnect_detail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls[0]);
        assertFalse(Utils.isOnline(app));
        shadowOf(cm).setActiveNetworkInfo(online);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
        // Coming back online shows connect and calls the callback exactly once.
        assertEquals(1, calls[0]);
        assertTrue(Utils.isOnline(app));
    }

    @Test
    public void bootDownloadsWithNoScreenInTheProcess() throws Exception {
        // After a reboot no downloader screen was ever created in the process.
        for (String field : new String[] {"mContext", "statusTv", "progressBar", "startBtn", "actionLay",
                "pauseBtn", "progressCountTv", "downloadSizeTv"}) {
            // Clears the activity's static context and view fields, leaving them as they are in a
            // fresh process, so the download has to work without them.
            ReflectionHelpers.setStaticField(DownloaderActivity.class, field, null);
        }
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry("gta/main.obb"));
            out.write("game".getBytes());
        }
        site.put("/webapi/data.php", json("{\"link\":\"" + server.url("/data.zip") + "\"}"));
        site.put("/data.zip", new MockResponse().setBody(zip));
        site.put("/webapi/apk.apk", new MockResponse().setBody("apk"));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must route BOOT_COMPLETED to ReceiverCall as the first matching receiver.
        assertEquals(ReceiverCall.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        send(Intent.ACTION_BOOT_COMPLETED);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SERVICE, service.getComponent().getClassName());
        // Started services are only recorded, so the test runs the service by hand from the
        // recorded intent.
        Robolectric.buildService(DownloaderActivity.DownloadService.class, service).create().startCommand(0, 1);
        File apk = new File(Utils.getRootDirPath(app), "IranMta.apk");
        await(apk::isFile);
        Thread.sleep(100); // the completion, which calls the installer, is posted just after
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded zip is kept in the download folder, and its entry is unpacked under
        // android/ in external storage.
        assertTrue(new File(Utils.getRootDirPath(app), "com.rockstargames.gtasa.zip").isFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "android/gta/main.obb").isFile());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(22);
        // The notification with id 22 must end showing progress 100.
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        // With no screen in the process, finishing the download starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOnAndOffStartDownloadService() {
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            // Both screen events make ReceiverCall start DownloadService.
            new ReceiverCall().onReceive(app, new Intent(action));
            assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
