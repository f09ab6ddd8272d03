/*
 * BaseTabFragment gives both empty bodies; TabTwoFragment overrides refreshTabTwo.
 */
package com.bd.ad.game.union.activity.main;

/**
 * A main-screen tab that MainActivity can ask to redraw.
 */
public interface RefreshableFragment {
    void refreshTabOne();

    void refreshTabTwo();
}
