package com.zero.common.base;

import android.content.Context;
import android.view.View;

/**
 * Base of a network's native view holder, which gives the view the network draws a native ad's
 * icon in (see TIconView). Registered by the network's IBaseAdSummary.getNativeViewHolderClass().
 */
public abstract class BaseNativeViewHolder {

    /**
     * The icon view, or null when the network has none.
     */
    public abstract View getIconView(Context context);
}
