/*
 * Starts the app through the manifest's launcher entry with AppStart.launch and checks the shell
 * it lands on. The activity and application must be the app's own classes. The ViewPager must hold
 * two pages and rest on page 0, and both tab views must exist. The first fragment must be a
 * resumed MainTabFragment.
 */
package com.bd.ad.game.union;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bd.ad.game.union.activity.main.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheMainTabWithTwoTabs() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppStart.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof UApplication);
        ViewPager pager = activity.findViewById(R.id.view_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.main_tab));
        assertNotNull(activity.findViewById(R.id.my_tab));
        // The fragment manager's first fragment must be the main tab, and isResumed shows that
        // setup() took it to resumed along with the activity.
        Fragment shown = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof MainTabFragment);
        assertTrue(shown.isResumed());
    }
}
