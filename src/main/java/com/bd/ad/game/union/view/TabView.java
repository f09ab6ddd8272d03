/*
 * Renders a tab as an inflated layout holding a name label and an indicator image. The XML
 * constructors also read an optional tab_name attribute into the label. Callers then change only
 * the indicator, through its visibility and alpha.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.ad.game.union.R;

public class TabView extends LinearLayout {
    private TextView tabNameView;
    private ImageView indicatorView;

    /**
     * Reads no attributes, so the label keeps whatever text the inflated layout gives it.
     */
    public TabView(Context context) {
        super(context);
        initView(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        applyAttributes(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's views are added directly under this LinearLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.u_main_tab_item_view, this, true);
        tabNameView = rootView.findViewById(R.id.tab_name);
        indicatorView = rootView.findViewById(R.id.indicator_iv);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TabView);
        String tabName = typedArray.getString(R.styleable.TabView_tab_name);
        // An empty or missing attribute leaves the layout's own label text in place.
        if (!TextUtils.isEmpty(tabName)) {
            tabNameView.setText(tabName);
        }
        // A TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }

    public void setIndicatorVisible(int visibility) {
        indicatorView.setVisibility(visibility);
    }

    /**
     * Only the indicator's alpha changes; the tab view itself and its label keep their opacity.
     */
    @Override
    public void setAlpha(float alpha) {
        indicatorView.setAlpha(alpha);
    }
}
