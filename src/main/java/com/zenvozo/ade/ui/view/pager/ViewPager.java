package com.zenvozo.ade.ui.view.pager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's pager, used from layouts.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
