/*
 * Prepares a NestedScrollView by turning off its over-scroll effect, whatever the length of its
 * content.
 */
package com.bd.ad.game.union.view.helper;

import android.view.View;

import androidx.core.widget.NestedScrollView;

public class ScrollHelper {

    /**
     * No over-scroll glow, so the top of the page stays under the transparent header.
     */
    public static void setUp(NestedScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
