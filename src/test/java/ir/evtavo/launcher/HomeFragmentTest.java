/*
 * Checks the home tab of the main screen against a mock site. start serves the learn link and
 * builds MainActivity. serverInfo also serves a server status and waits until the players text
 * fills. Assertions read drawable resource ids and tint colours through Robolectric shadows, and
 * click returns the activity a click started, or null. The tests cover server up and down, failed
 * loads even after the screen is gone, the run button with and without the game installed, and
 * links that open pages or stay grey and idle.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ir.evtavo.launcher.Activity.DownloaderActivity;
import ir.evtavo.launcher.Activity.MainActivity;
import ir.evtavo.launcher.Activity.WebViewActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends SiteTest {

    /**
     * Package id whose presence decides whether the run button opens the game or the downloader.
     */
    private static final String GAME = "ru.unisamp_mobile.launcher";
    private static final String LEARN = "http://learn.example/page";
    /**
     * SOCIAL[i] names the link endpoint behind the icon at ICONS[i], so the two arrays must stay
     * in the same order.
     */
    private static final String[] SOCIAL = {"dis", "tel", "ins"};
    private static final int[] ICONS = {R.id.discord, R.id.telegram, R.id.instagram};

    private MainActivity start() {
        site.put("/webapi/learn.php", json("{\"link\":\"" + LEARN + "\"}"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity serverInfo(boolean up) throws Exception {
        // up sets both join and server, so one flag drives both the lock icon and the status dot.
        site.put("/webapi/svstatus.php", json("{\"join\":" + up + ",\"maxplayers\":1000,"
                + "\"players\":250,\"mode\":\"Freeroam\",\"ping\":\"42\",\"server\":" + up + "}"));
        MainActivity a = start();
        TextView players = a.findViewById(R.id.player);
        // The status reply is handled on another thread, so the test waits for the text instead of
        // reading it at once.
        await(() -> players.getText().length() > 0);
        return a;
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static Intent click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertLock(MainActivity a, int image, int tint, int dot) {
        ImageView lock = a.findViewById(R.id.joined);
        assertEquals(image, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertEquals(color(tint), lock.getImageTintList().getDefaultColor());
        View status = a.findViewById(R.id.status_server);
        assertEquals(color(dot), status.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void openServerShowsItsInfo() throws Exception {
        MainActivity a = serverInfo(true);
        // Max players comes first, then players, each grouped with commas.
        assertEquals("1,000 / 250", ((TextView) a.findViewById(R.id.player)).getText().toString());
        assertEquals("Freeroam", ((TextView) a.findViewById(R.id.game_mode)).getText().toString());
        assertEquals("42", ((TextView) a.findViewById(R.id.ping)).getText().toString());
        assertLock(a, R.drawable.ic_unlock, R.color.white, R.color.green);
    }

    @Test
    public void closedServerShowsLockAndRedDot() throws Exception {
        // With join and server both false, the lock turns red and the dot turns red.
        assertLock(serverInfo(false), R.drawable.ic_lock, R.color.red, R.color.red);
    }

    @Test
    public void failedServerInfoWarns() throws Exception {
        MainActivity a = start();
        await(() -> a.getString(R.string.error_load).equals(ShadowToast.getTextOfLatestToast()));
        // With no status served, the failed load shows the error_load toast and the players text
        // stays empty.
        assertEquals("", ((TextView) a.findViewById(R.id.player)).getText().toString());
    }

    @Test
    public void leavingHomeBeforeTheNoticeLinkFailsStillWarns() throws Exception {
        for (String p : new String[] {"/webapi/learn.php", "/webapi/svstatus.php"}) {
            // Both endpoints reply 404 after a 300 ms delay, so the failures arrive after the
            // activity is destroyed; the warning toast must still appear.
            site.put(p, new MockResponse().setResponseCode(404).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
        await(() -> a.getString(R.string.error_load).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void runWithoutGameOpensDownloader() {
        MainActivity a = start();
        TextView title = a.findViewById(R.id.run_title);
        // Without the game installed, the button reads download_game on yellow and opens
        // DownloaderActivity.
        assertEquals(a.getString(R.string.download_game), title.getText().toString());
        assertEquals(color(R.color.yellow),
                a.findViewById(R.id.run).getBackgroundTintList().getDefaultColor());
        Intent next = click(a, R.id.run);
        assertEquals(DownloaderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void runWithGameStartsIt() throws Exception {
        // Installs a fake game package with a MAIN/LAUNCHER activity, so the package manager can
        // resolve a launch intent for it.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(game);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        MainActivity a = start();
        TextView title = a.findViewById(R.id.run_title);
        assertEquals(a.getString(R.string.open_game), title.getText().toString());
        assertEquals(color(R.color.green),
                a.findViewById(R.id.run).getBackgroundTintList().getDefaultColor());
        // The click starts the game's own launcher activity.
        assertEquals(main, click(a, R.id.run).getComponent());
    }

    @Test
    public void helpAndLoadedLinksOpenPages() throws Exception {
        for (String p : SOCIAL) {
            // Each social endpoint returns a distinct https link, so each icon's target can be
            // told apart.
            site.put("/" + p + ".php", json("{\"link\":\"https://" + p + ".example/\"}"));
        }
        MainActivity a = start();
        Intent help = click(a, R.id.learn_layout);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Help is clickable at once and opens the site's /help.php in the in-app web view.
        assertEquals(server.url("/help.php").toString(), help.getStringExtra(WebViewActivity.URL));

        View notice = a.findViewById(R.id.unsupported_layout);
        // Waits until the loaded links have given the notice and every icon a click listener.
        await(() -> notice.hasOnClickListeners()
                && Arrays.stream(ICONS).allMatch(i -> a.findViewById(i).hasOnClickListeners()));
        for (int i = 0; i < ICONS.length; i++) {
            // Icons whose link loaded carry no grey colour filter.
            assertNull(((ImageView) a.findViewById(ICONS[i])).getColorFilter());
            Intent view = click(a, ICONS[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://" + SOCIAL[i] + ".example/", view.getDataString());
        }
        Intent learn = click(a, R.id.unsupported_layout);
        assertEquals(WebViewActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(LEARN, learn.getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void failedSocialLinksStayGreyAndIdle() throws Exception {
        // tel.php returns an empty 200 body with no link, and the other two endpoints have nothing
        // served; every icon must end grey with a filter, and clicking it starts nothing.
        site.put("/tel.php", new MockResponse());
        MainActivity a = start();
        await(() -> Arrays.stream(ICONS)
                .allMatch(i -> ((ImageView) a.findViewById(i)).getColorFilter() != null));
        for (int i : ICONS) {
            assertNull(click(a, i));
        }
    }
}
