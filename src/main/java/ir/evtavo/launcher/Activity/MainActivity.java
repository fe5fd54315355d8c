/*
 * Hosts the main screen: a TabLayout with three tabs and a ViewPager that share positions 0 to 2.
 * Position 0 is a web page, 1 is the home fragment and 2 is a second web page. Page swipes update
 * the tab through a page-change listener, and tab taps move the pager through a tab listener. The
 * home tab opens first and acts as the back target, so leaving the app takes a back press on it
 * and then a second press within two seconds.
 */
package ir.evtavo.launcher.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import ir.evtavo.launcher.Fragments.HomeFragment;
import ir.evtavo.launcher.Fragments.WebFragment;
import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Utility.StaticConfig;

public class MainActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * Time in epoch milliseconds of the last exit hint; 0 means no hint shown yet, so the first
     * press always counts as outside the window.
     */
    private long exitTime = 0;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;

        // Sets Toasty's shared defaults once: font, icon tint and text size. This applies to every
        // Toasty toast shown later, including those in the fragments.
        Toasty.Config.getInstance().tintIcon(true)
                .setToastTypeface(ResourcesCompat.getFont(mContext, R.font.peyda_medium)).setTextSize(10).apply();

        TabLayout tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewpager);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.store))
                .setCustomView(R.layout.model_tab));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home))
                .setCustomView(R.layout.model_tab));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news))
                .setCustomView(R.layout.model_tab));

        // The page count comes from the tabs just added, so adding a fourth tab also needs a
        // matching case in getItem.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Only selection matters here; reselecting a tab that is already showing does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Starts on the home page at index 1 rather than the first tab.
        viewPager.setCurrentItem(1);
    }

    public void doExitApp() {
        // Double-press exit: a press more than 2000 ms after the last hint shows the hint and
        // restarts the window. For example, presses at t=5000 and t=6500 close the activity, since
        // 1500 is not over 2000; a second press at t=7500 would show the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toasty.info(mContext, getString(R.string.do_exit), Toast.LENGTH_SHORT, true).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        int current = viewPager.getCurrentItem();
        // Back on the store or news page returns to home instead of leaving, so the exit check
        // runs only from home.
        if (current != 1) {
            viewPager.setCurrentItem(1);
        } else {
            doExitApp();
        }
    }

    /**
     * Builds each page fragment on demand by position; the fragment manager keeps instances it has
     * already made.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private final int totalTab;

        public PagerAdapter(FragmentManager fm, int totalTab) {
            super(fm);
            this.totalTab = totalTab;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow the tab order set in onCreate: store, home, news.
            switch (position) {
                case 0:
                    return WebFragment.newInstance(StaticConfig.getBaseUrl() + "shop");
                case 1:
                    return new HomeFragment();
                case 2:
                    return WebFragment.newInstance(StaticConfig.getBaseUrl() + "news.php");
                default:
                    // Only reached if getCount grows past 3 without a new case here.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return totalTab;
        }
    }
}
