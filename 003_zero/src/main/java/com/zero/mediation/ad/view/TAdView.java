/*
 * Makes WrapTadView always receive the application context in place of whatever context the caller
 * passed, in all three constructors.
 */
package com.zero.mediation.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zero.common.widget.WrapTadView;

public class TAdView extends WrapTadView {
    public TAdView(Context context) {
        super(context.getApplicationContext());
    }

    public TAdView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public TAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }
}
