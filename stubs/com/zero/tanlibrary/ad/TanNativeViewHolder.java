// Plain stand-in of a service that is not rebuilt (the "tan" ad network): its native view holder; the icon is a
// solid square.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zero.common.base.BaseNativeViewHolder;

public class TanNativeViewHolder extends BaseNativeViewHolder {

    public TanNativeViewHolder() {
    }

    @Override
    public View getIconView(Context context) {
        View icon = new View(context);
        icon.setBackgroundColor(Color.GREEN);
        return icon;
    }
}
