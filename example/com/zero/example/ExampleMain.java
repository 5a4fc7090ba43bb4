/*
 * Drives ExampleActivity under Robolectric against the local AdServer. It starts the server and
 * builds the activity, then alternately sleeps and runs the main looper until every ad reports
 * load and show, or until 30 seconds pass. It then acts as the user, clicking each "standin-ad"
 * view and each "standin-close" view in the activity window and in every extra window added
 * through the WindowManager. Finally it destroys the activity and prints a per-ad summary from the
 * activity's events. The test passes only if every ad in ADS was loaded and shown, and the server
 * is stopped even on failure.
 */
package com.zero.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.AdServer;

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server and ad network, then plays the user: clicks
 * every placeholder ad and its close button. Set -Dexample.log=true to see the SDK's own log as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleMain {

    /**
     * The names ExampleActivity passes to print; has builds its "name callback" prefixes from
     * them, so a name renamed there must be renamed here.
     */
    private static final String[] ADS = {"banner", "interstitial", "native", "rewarded", "splash", "entirety", "bidding"};

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("example.log")) {
            ShadowLog.stream = System.out;
        }
        AdServer.start();
        try {
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            ExampleActivity activity = controller.get();
            // Wall-clock deadline: the loop must also give pool threads real time for their HTTP
            // answers, so the looper's clock alone would not do.
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && !allShown(activity)) {
                idle(50);
            }

            // the user: click each placeholder ad, then close it
            Set<View> roots = new LinkedHashSet<>();
            roots.add(activity.getWindow().getDecorView());
            WindowManager windows = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Interstitial and rewarded ads appear in windows of their own, which the decor view
            // does not contain. The set keeps insertion order and drops a root listed twice.
            roots.addAll(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());
            for (View root : roots) {
                for (View ad : find(root, "standin-ad")) {
                    System.out.println("[user] click ad '" + ((TextView) ad).getText() + "'");
                    ad.performClick();
                    // idle(0) runs the work the click posted, without moving the looper clock.
                    idle(0);
                }
                for (View close : find(root, "standin-close")) {
                    // The ad placeholder is a sibling of its close button, found through their
                    // shared parent only for the log line.
                    View ad = ((View) close.getParent()).findViewWithTag("standin-ad");
                    System.out.println("[user] close ad '" + ((TextView) ad).getText() + "'");
                    close.performClick();
                    idle(0);
                }
            }
            // Destroying the activity runs onDestroy on every ad before the summary, so callbacks
            // fired during teardown are counted too.
            controller.pause().stop().destroy();
            idle(0);

            System.out.println("[example] summary:");
            for (String ad : ADS) {
                System.out.println("[example]   " + ad + ": loaded=" + has(activity, ad + " onAllianceLoad")
                        + " shown=" + has(activity, ad + " onShow") + " clicked=" + has(activity, ad + " onClicked")
                        + " closed=" + has(activity, ad + " onClosed")
                        + ("rewarded".equals(ad) ? " rewarded=" + has(activity, ad + " onRewarded") : ""));
            }
            assertTrue("every ad type loaded and shown", allShown(activity));
        } finally {
            AdServer.stop();
        }
    }

    /** Lets pool-thread HTTP answers arrive, then runs what is due on the main looper, moving its clock by ms. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean allShown(ExampleActivity activity) {
        // Each of the seven names needs both callbacks; a single missing one keeps the wait loop
        // running until the deadline.
        for (String ad : ADS) {
            if (!has(activity, ad + " onAllianceLoad") || !has(activity, ad + " onShow")) {
                return false;
            }
        }
        return true;
    }

    private static boolean has(ExampleActivity activity, String event) {
        synchronized (activity.events) {
            for (String e : activity.events) {
                // Prefix match, so an entry with more text after the event still counts, such as
                // the list printed by the native overload.
                if (e.startsWith(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<View> find(View view, String tag) {
        List<View> found = new ArrayList<>();
        // Depth-first walk: the view itself comes before its descendants, in child order; a view
        // with a null tag never matches.
        if (tag.equals(view.getTag())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), tag));
            }
        }
        return found;
    }
}
