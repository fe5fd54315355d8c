package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.evtavo.launcher.Activity.MainActivity;
import ir.evtavo.launcher.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends SiteTest {

    @Test
    public void acceptedVersionOpensMain() throws Exception {
        site.put("/webapi/status.php", json("{\"status\":\"true\"}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("version=11", server.takeRequest().getBody().readUtf8());
    }
}
