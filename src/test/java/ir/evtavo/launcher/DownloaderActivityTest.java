/*
 * Drives the downloader screen under Robolectric against a mock web server. Each test registers
 * replies with site.put, starts a download with start, then polls with await while the work runs
 * on other threads. Results are read from views, toasts, started intents and files on disk. The
 * tests cover the full download, unzip and install flow, reuse of finished files, pause, resume
 * and cancel, failures, receiver registration across pause and resume, and the service's Wi-Fi
 * lock.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import ir.evtavo.launcher.Activity.DownloaderActivity;
import ir.evtavo.launcher.Broadcast.ConnectionReceiver;
import ir.evtavo.launcher.Utility.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest extends SiteTest {

    private DownloaderActivity start(ActivityController<DownloaderActivity> controller) {
        DownloaderActivity a = controller.get();
        a.findViewById(R.id.start).performClick();
        // Robolectric records a startService call instead of running it, so the service is built
        // from the recorded intent and started by hand with no flags and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloaderActivity.DownloadService.class, service).create().startCommand(0, 1);
        return a;
    }

    private void linkData() {
        // The data endpoint answers with a link back to this mock server, so the zip download is
        // served by the test too.
        site.put("/webapi/data.php", json("{\"link\":\"" + server.url("/data.zip") + "\"}"));
    }

    private static String status(DownloaderActivity a) {
        return ((TextView) a.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void startDownloadsUnzipsAndInstalls() throws Exception {
        // Builds an in-memory zip holding a folder entry and one file containing "game", so both
        // entry kinds get unpacked.
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry("gta/"));
            out.putNextEntry(new ZipEntry("gta/main.obb"));
            out.write("game".getBytes());
        }
        linkData();
        site.put("/data.zip", new MockResponse().setBody(zip));
        site.put("/webapi/apk.apk", new MockResponse().setBody("apk"));
        // Allows installs from unknown sources, so the flow should open the package installer
        // rather than settings.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityController<DownloaderActivity> c = Robolectric.buildActivity(DownloaderActivity.class).setup();
        DownloaderActivity a = start(c);
        Intent[] next = new Intent[1];
        // The array cell lets the lambda hand out the intent it found; polling stops at the first
        // started activity.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        // The APK is shared through a content URI whose authority is the app's package name.
        assertEquals("content", next[0].getData().getScheme());
        assertEquals("ir.evtavo.launcher", next[0].getData().getAuthority());
        // Entries go under android/ in external storage, so gta/main.obb lands at
        // android/gta/main.obb.
        File unzipped = new File(Environment.getExternalStorageDirectory(), "android/gta/main.obb");
        assertEquals("game", new String(Files.readAllBytes(unzipped.toPath())));
        assertEquals("apk", new String(Files.readAllBytes(new File(Utils.getRootDirPath(a), "IranMta.apk").toPath())));

        // Both files are kept: a second start skips the downloads; installs not allowed open the settings.
        int requests = server.getRequestCount();
        // Withdrawing the install permission makes the second run open the unknown-sources
        // settings for this package.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(false);
        start(c);
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next[0].getAction());
        assertEquals("package:ir.evtavo.launcher", next[0].getDataString());
        // The request count is unchanged, which shows that neither file was fetched again.
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void pauseResumeCancelAndBackRefused() throws Exception {
        linkData();
        // A 1 MB body throttled to 4096 bytes every 100 ms takes about 25 s to send, so the
        // download is still running while pause and resume are tested.
        site.put("/data.zip", new MockResponse().setBody(new Buffer().write(new byte[1 << 20]))
                .throttleBody(4096, 100, TimeUnit.MILLISECONDS));
        DownloaderActivity a = start(Robolectric.buildActivity(DownloaderActivity.class).setup());
        ImageView pause = a.findViewById(R.id.pause);
        String running = a.getString(R.string.downloaded);
        TextView size = a.findViewById(R.id.download_size);
        // Waits for the size text, which appears once bytes flow, before reading the status.
        await(() -> size.length() > 0);
        assertEquals(running, status(a));
        // Back is refused while a download runs: a toast shows and the activity does not finish.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        pause.performClick();
        await(() -> status(a).equals(a.getString(R.string.download_paused)));
        // Pausing swaps the icon to play, and resuming swaps it back to pause.
        assertEquals(R.drawable.ic_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        await(() -> status(a).equals(running));
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        // Skips the link lookup and the first download request; the third request, sent on resume,
        // must carry a Range header so the download continues from the bytes already saved.
        server.takeRequest();
        server.takeRequest();
        assertTrue(server.takeRequest().getHeader("Range").startsWith("bytes="));

        a.findViewById(R.id.cancel).performClick();
        await(() -> status(a).equals(a.getString(R.string.download_cancel)));
        // Cancel brings the start button back.
        assertTrue(a.findViewById(R.id.start).isShown());
    }

    @Test
    public void serverErrorAndFailedDownloadAreShown() throws Exception {
        ActivityController<DownloaderActivity> c = Robolectric.buildActivity(DownloaderActivity.class).setup();
        DownloaderActivity a = start(c);
        // With no data link served, the status reads server_down and start is offered again.
        await(() -> status(a).equals(a.getString(R.string.server_down)));
        assertTrue(a.findViewById(R.id.start).isShown());

        // The link is now served, but nothing is registered at /data.zip, so the download itself
        // fails.
        linkData();
        start(c);
        await(() -> status(a).equals(a.getString(R.string.download_failed)));
        assertTrue(a.findViewById(R.id.start).isShown());
    }

    @Test
    public void pauseAndResumeTwiceKeepOneReceiver() {
        ActivityController<DownloaderActivity> c = Robolectric.buildActivity(DownloaderActivity.class).setup();
        // Two pause/resume cycles must not stack registrations: one ConnectionReceiver remains
        // while resumed, and none after the final pause.
        c.pause().resume().pause().resume();
        assertEquals(1, receivers());
        c.pause();
        assertEquals(0, receivers());
    }

    @Test
    public void serviceHoldsOneWifiLockUntilDestroyed() {
        ServiceController<DownloaderActivity.DownloadService> c =
                Robolectric.buildService(DownloaderActivity.DownloadService.class).create().startCommand(0, 1);
        WifiManager.WifiLock first = ReflectionHelpers.getField(c.get(), "mWifiLock");
        // A second start command leaves a different lock in the field, and only that newest lock
        // is held; destroy releases it too.
        WifiManager.WifiLock last = ReflectionHelpers.getField(c.startCommand(0, 2).get(), "mWifiLock");
        assertFalse(first.isHeld());
        assertTrue(last.isHeld());
        c.destroy();
        assertFalse(last.isHeld());
    }

    private static long receivers() {
        // Counts only the ConnectionReceiver instances among the app's registered receivers.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof ConnectionReceiver).count();
    }
}
