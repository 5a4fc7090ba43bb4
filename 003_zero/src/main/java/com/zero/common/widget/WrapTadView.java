package com.zero.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container an app gives to show(); the ad-network adapter puts the ad's view into it.
 */
public class WrapTadView extends FrameLayout {

    public WrapTadView(Context context) {
        super(context);
    }

    public WrapTadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapTadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
