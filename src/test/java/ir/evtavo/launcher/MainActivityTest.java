/*
 * Checks the main screen's tab layout and back handling. The pager opens on home, which sits at
 * index 1 between store and news. A back press from another tab only returns to home. On home, the
 * first back press warns with a toast and the next one finishes.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.evtavo.launcher.Activity.MainActivity;
import ir.evtavo.launcher.Fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SiteTest {

    @Test
    public void opensOnHomeBetweenStoreAndNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab);
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] names = {R.string.store, R.string.home, R.string.news};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(main.getString(names[i]), tabs.getTabAt(i).getText());
        }
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());
        // The tag follows the format FragmentPagerAdapter gives its pages, pager id then position,
        // so this fetches page 1.
        assertTrue(main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1") instanceof HomeFragment);
    }

    @Test
    public void backGoesHomeThenExitsOnSecondPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab);
        ViewPager pager = main.findViewById(R.id.viewpager);
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        // From the store tab, back moves both the pager and the tabs to home and keeps the
        // activity open.
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        main.onBackPressed();
        // The first back press on home only shows do_exit; the activity finishes on the second
        // press.
        assertEquals(main.getString(R.string.do_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
