/*
 * Robolectric tests of the splash screen's startup check. Each test puts an answer at
 * /webapi/status.php on SiteTest's local server, builds a SplashActivity, and waits through await,
 * either for the screen it starts (opens) or for its error TextView to become visible (answer). A
 * status of true leads to MainActivity. A status of update leads to the help page in
 * WebViewActivity and shows the update message. Any other or missing status shows the server
 * update message, an HTTP failure or empty body shows the server down message, and having no
 * network shows the disconnect message without any request being sent.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import ir.evtavo.launcher.Activity.MainActivity;
import ir.evtavo.launcher.Activity.SplashActivity;
import ir.evtavo.launcher.Activity.WebViewActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends SiteTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Intent of the screen the splash started, filled in by opens.
     */
    private Intent next;

    @Test
    public void acceptedVersionOpensMain() throws Exception {
        opens("true");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // takeRequest gives the first request the server recorded, and the splash sends its
        // version as this form body.
        assertEquals("version=11", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void updateOpensHelpAndAsksForUpdate() throws Exception {
        SplashActivity splash = opens("update");
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url("/") + "help", next.getStringExtra(WebViewActivity.URL));
        assertEquals(app.getString(R.string.update), error(splash));
        // The splash stays open after starting the help page, so its update message is still there
        // to read.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void otherStatusMeansServerUpdate() throws Exception {
        assertEquals(app.getString(R.string.server_update), answer(json("{\"status\":\"old\"}")));
        // A body with no status key is handled like any unknown status.
        assertEquals(app.getString(R.string.server_update), answer(json("{}")));
    }

    @Test
    public void failedOrEmptyAnswerMeansServerDown() throws Exception {
        String down = app.getString(R.string.server_down);
        assertEquals(down, answer(new MockResponse().setResponseCode(500).setBody("oops")));
        // A 200 answer with an empty body counts as a failure, not as an unknown status.
        assertEquals(down, answer(json("")));
    }

    @Test
    public void offlineShowsDisconnectWithoutAsking() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.disconnect), answer(json("{\"status\":\"true\"}")));
        // No request reached the server, so the connection check comes before the status call.
        assertEquals(0, server.getRequestCount());
    }

    /** Starts the splash on a status and waits for the screen it opens, kept in next. */
    private SplashActivity opens(String status) throws Exception {
        site.put("/webapi/status.php", json("{\"status\":\"" + status + "\"}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent is stored inside the condition because getNextStartedActivity takes it off
        // Robolectric's queue, so a later call would return null.
        await(() -> (next = shadowOf(splash).getNextStartedActivity()) != null);
        return splash;
    }

    private String answer(MockResponse status) throws Exception {
        site.put("/webapi/status.php", status);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView e = splash.findViewById(R.id.error);
        await(() -> e.getVisibility() == View.VISIBLE);
        // An error answer must not start any screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        return e.getText().toString();
    }

    private static String error(SplashActivity splash) {
        TextView e = splash.findViewById(R.id.error);
        // This is checked without waiting, because opens has already waited for the next screen,
        // so the message must be set by then.
        assertEquals(View.VISIBLE, e.getVisibility());
        return e.getText().toString();
    }
}
