package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import ir.evtavo.launcher.Activity.DownloaderActivity;
import ir.evtavo.launcher.Broadcast.ConnectionReceiver;
import ir.evtavo.launcher.Services.ReceiverCall;
import ir.evtavo.launcher.Utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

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
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, calls[0]);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(app.getString(R.string.disconnect_detail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls[0]);
        assertFalse(Utils.isOnline(app));
        shadowOf(cm).setActiveNetworkInfo(online);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls[0]);
        assertTrue(Utils.isOnline(app));
    }

    @Test
    public void bootStartsDownloadService() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(ReceiverCall.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOnAndOffStartDownloadService() {
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            new ReceiverCall().onReceive(app, new Intent(action));
            assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
