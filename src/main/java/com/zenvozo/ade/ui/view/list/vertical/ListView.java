package com.zenvozo.ade.ui.view.list.vertical;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's vertical list, used from layouts.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
