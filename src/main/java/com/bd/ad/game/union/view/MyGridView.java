/*
 * A GridView that measures its height to fit every item, using the same AT_MOST bound as
 * LoadAllListView, and turns off clicking, pressed state and enabled state.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Because this runs on every measure pass, a setEnabled(true) made elsewhere lasts only
        // until the next layout.
        setClickable(false);
        setPressed(false);
        setEnabled(false);
    }

}
