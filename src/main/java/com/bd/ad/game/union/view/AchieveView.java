/*
 * A LinearLayout subclass whose only constructor is protected and passes a null context.
 */
package com.bd.ad.game.union.view;

import android.widget.LinearLayout;

public class AchieveView extends LinearLayout {
    protected AchieveView() {
        super(null);
    }
}
