/*
 * Checks MainActivity's shell after a fresh launch. Tapping a tab switches the pager, a fake drag
 * cross-fades the two tab indicators, and scrolling the main tab fades in its header and the tab
 * bar. setUp clears static app state with AppStart.freshApp before launching through MainTabTest,
 * and tearDown closes the app through MainTabTest so the next test starts clean.
 */
package com.bd.ad.game.union;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.bd.ad.game.union.activity.main.MainTabTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app shell: MainActivity's pager and tab bar, as started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppStart.freshApp();
        activity = MainTabTest.launch();
    }

    @After
    public void tearDown() {
        MainTabTest.closeApp();
    }

    /**
     * Alpha of the indicator image inside the given tab view: 1 is fully opaque and 0 invisible.
     */
    private float indicator(int tab) {
        return activity.findViewById(tab).findViewById(R.id.indicator_iv).getAlpha();
    }

    /**
     * Background drawable alpha, on Drawable's 0 to 255 scale.
     */
    private int alpha(int id) {
        return activity.findViewById(id).getBackground().getAlpha();
    }

    @Test
    public void tappingATabSwitchesThePageAndDraggingCrossFadesTheIndicators() throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_page);
        activity.findViewById(R.id.my_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.main_tab).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1f, indicator(R.id.main_tab), 0);
        assertEquals(0f, indicator(R.id.my_tab), 0);

        // A negative offset drags left by a quarter of the pager's width, a quarter of the way to
        // page 1. So the main indicator falls from 1 to 0.75 and the my tab's rises from 0 to
        // 0.25, within 0.01.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 4f);
        assertEquals(0.75f, indicator(R.id.main_tab), 0.01);
        assertEquals(0.25f, indicator(R.id.my_tab), 0.01);
        pager.endFakeDrag();
    }

    @Test
    public void scrollingTheMainTabFadesInItsHeaderAndTheTabBar() throws Exception {
        NestedScrollView scroll = activity.findViewById(R.id.scroll_view);
        assertEquals(0, alpha(R.id.main_tab_bg_ll));
        assertEquals(0, alpha(R.id.tab_layout));
        // bottom is the farthest the content can scroll. It must be positive, or the fades could
        // not be checked. Halfway down, both backgrounds sit strictly between 0 and 255 and match
        // each other; at the bottom both reach 255.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue(bottom > 0);
        scroll.scrollTo(0, bottom / 2);
        int half = alpha(R.id.tab_layout);
        assertTrue(half > 0 && half < 255);
        assertEquals(half, alpha(R.id.main_tab_bg_ll));
        scroll.scrollTo(0, bottom);
        assertEquals(255, alpha(R.id.main_tab_bg_ll));
        assertEquals(255, alpha(R.id.tab_layout));
        scroll.scrollTo(0, 0);
        assertEquals(0, alpha(R.id.tab_layout));
    }
}
