/*
 * A ListView that measures its height to fit every row instead of the height its parent offers.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LoadAllListView extends ListView {

    public LoadAllListView(Context context) {
        super(context);
    }

    public LoadAllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadAllListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size must fit in the other 30:
        // Integer.MAX_VALUE >> 2 is 536870911. AT_MOST with that bound lets ListView report its
        // full content height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
