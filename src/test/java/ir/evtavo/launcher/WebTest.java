/*
 * Robolectric checks that the web views load pages from SiteTest's server base URL. MainActivity's
 * tab fragments at positions 0 and 2 load shop and news.php. WebViewActivity loads the URL from
 * its URL extra and finishes when its close view is clicked. Only the URL handed to each WebView
 * is compared, as Robolectric's shadow records it without fetching anything, so the site map stays
 * empty.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import ir.evtavo.launcher.Activity.MainActivity;
import ir.evtavo.launcher.Activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends SiteTest {

    @Test
    public void storeAndNewsTabsLoadTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(server.url("/") + "shop", loaded(main, 0));
        assertEquals(server.url("/") + "news.php", loaded(main, 2));
    }

    @Test
    public void webViewActivityLoadsItsUrlAndCloses() {
        String url = server.url("/") + "help";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL, url);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    private static String loaded(MainActivity main, int page) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // this finds the fragment of one tab.
        WebView view = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
                .requireView().findViewById(R.id.web_view);
        return shadowOf(view).getLastLoadedUrl();
    }
}
