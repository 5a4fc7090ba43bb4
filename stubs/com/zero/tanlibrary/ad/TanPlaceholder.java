// Plain stand-in of a service that is not rebuilt (the "tan" ad network): what its ads share — the fill decision
// (a placement id starting with "nofill" never fills) and the placeholder view an ad shows.
package com.zero.tanlibrary.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zero.common.bean.TAdErrorCode;

import java.util.function.Consumer;

/**
 * The placeholder is a FrameLayout holding a solid TextView with the placement id (tag "standin-ad", a click on it
 * is an ad click) and, for ads that can be closed, a small "X" TextView (tag "standin-close").
 */
final class TanPlaceholder {

    static final String TAG_AD = "standin-ad";
    static final String TAG_CLOSE = "standin-close";

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TanPlaceholder() {
    }

    /**
     * The answer of the network to a load of placementId: null for a fill, else the error.
     */
    static TAdErrorCode fillError(String placementId) {
        if (placementId == null || placementId.startsWith("nofill")) {
            return new TAdErrorCode(3001, "no fill for placement " + placementId);
        }
        return null;
    }

    /**
     * The network's answer to a load of placementId, to post to the main looper: fill, or error for a no-fill one.
     */
    static Runnable answer(String placementId, Runnable fill, Consumer<TAdErrorCode> error) {
        return () -> {
            TAdErrorCode code = fillError(placementId);
            if (code != null) {
                error.accept(code);
            } else {
                fill.run();
            }
        };
    }

    static FrameLayout view(Context context, String placementId, int colour, View.OnClickListener onClick,
                            View.OnClickListener onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText(placementId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(colour);
        ad.setTag(TAG_AD);
        ad.setOnClickListener(onClick);
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("X");
            close.setTag(TAG_CLOSE);
            close.setOnClickListener(onClose);
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /**
     * Shows a full-screen placeholder in a window of its own.
     */
    static void addWindow(Context context, View view) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        windowManager(context).addView(view, params);
    }

    /**
     * Takes view off its parent or out of its window.
     */
    static void remove(Context context, View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else if (view.isAttachedToWindow()) {
            windowManager(context).removeView(view);
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
