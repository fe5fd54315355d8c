package ir.evtavo.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;

/**
 * Tests that talk to the game's website get one on this machine, set as StaticConfig's base URL;
 * each path answers what the test puts in {@link #site}, anything else 404.
 */
public abstract class SiteTest {

    protected final MockWebServer server = new MockWebServer();
    /**
     * Keys are request paths with any query, as RecordedRequest.getPath gives them; a path with no
     * entry answers 404.
     */
    protected final Map<String, MockResponse> site = new HashMap<>();

    @Before
    public void startSite() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = site.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The value ends in '/', so tests build page URLs as server.url("/") + "help" and they
        // follow the port the server was given.
        System.setProperty("launcher.base_url", server.url("/").toString());
    }

    @After
    public void stopSite() throws Exception {
        server.shutdown();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
    }

    /** Runs the main looper, as a device would, until done holds or ten seconds pass. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        // 200 rounds of 50 ms make the ten seconds; done is checked once before any idling, so a
        // condition that already holds returns at once.
        for (int i = 0; i < 200 && !held; i++) {
            // Robolectric's paused main looper runs posted tasks only when idled, so callbacks
            // posted from worker threads would never run without this.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }
}
