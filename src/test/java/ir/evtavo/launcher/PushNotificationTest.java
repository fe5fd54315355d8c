/*
 * Checks that only a push carrying data queues MyWorker. Two messages go to the service, one empty
 * and one with a data pair. The test then polls WorkManager for work tagged with the worker's
 * class name until the work succeeds, and expects exactly one item.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import ir.evtavo.launcher.Services.MyWorker;
import ir.evtavo.launcher.Services.PushNotification;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends SiteTest {

    @Test
    public void dataMessageRunsWorker() throws Exception {
        // Runs the androidx startup provider so WorkManager is initialised before getInstance is
        // called.
        Robolectric.setupContentProvider(InitializationProvider.class, "ir.evtavo.launcher.androidx-startup");
        PushNotification s = Robolectric.buildService(PushNotification.class).create().get();
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        List<WorkInfo>[] w = new List[1];
        // A message with no data must not queue any work; the final size check depends on that.
        s.onMessageReceived(new RemoteMessage.Builder("x@fcm").build());
        s.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("k", "v").build());
        await(() -> {
            try {
                // WorkManager tags each request with its worker's class name, so this finds the
                // MyWorker runs; get blocks on the returned future.
                w[0] = wm.getWorkInfosByTag(MyWorker.class.getName()).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return !w[0].isEmpty() && w[0].get(0).getState() == WorkInfo.State.SUCCEEDED;
        });
        assertEquals(1, w[0].size());
    }
}
