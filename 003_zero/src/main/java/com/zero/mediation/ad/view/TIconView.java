/*
 * A FrameLayout that holds the icon view taken from a BaseNativeViewHolder, filling its full size.
 * attachLayout swaps in that icon, and getIconView reads it back as the first child.
 */
package com.zero.mediation.ad.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zero.common.base.BaseNativeViewHolder;

public class TIconView extends FrameLayout {
    public TIconView(@NonNull Context context) {
        super(context);
    }

    public TIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void attachLayout(@NonNull BaseNativeViewHolder baseNativeViewHolder) {
        // Removes any earlier icon, so repeated calls leave at most one child, the one getIconView
        // returns.
        this.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View iconView = baseNativeViewHolder.getIconView(getContext());
        // If the holder gives no icon, the container stays empty.
        if (iconView != null) {
            this.addView(iconView, layoutParams);
        }
    }

    public View getIconView() {
        // Returns null before attachLayout or when the holder had no icon.
        return this.getChildAt(0);
    }
}
