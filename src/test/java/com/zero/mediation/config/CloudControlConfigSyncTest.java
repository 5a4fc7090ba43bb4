/*
 * Covers how CloudControlConfigSync decides between fetching the cloud control config and keeping
 * the stored one, and how SupplementAd preloads the images that config names. The config is kept
 * as JSON under "cloudControlConfig", and its fetch time under "cloudControlRequestTime". Each
 * sync and preload sets a static requesting flag while it runs, and tests wait for that flag to
 * clear. A config is marked isAdReady only once both its main image and its logo have loaded into
 * AdImageLoadHelper's cache. Because those flags and caches are static, setUp resets them so that
 * answers from one test cannot leak into the next.
 */
package com.zero.mediation.config;

import static com.zero.mediation.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.http.util.MD5;
import com.transsion.json.Tson;
import com.zero.common.event.EventTrack;
import com.zero.common.toolbox.AdImageLoadHelper;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.bean.CloudControlConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The cloud control config (stand-in cloud_control.json) and the supplement ad images it names. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlConfigSyncTest {

    /**
     * In these tests a fetch 5 hours old counts as fresh and one 7 hours old as expired.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final SpUtil sp = SpUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        // answers to an earlier test's requests may still be on their way to the main looper: let them land,
        // then clear what an answer that came after that test's end would have cleared
        idleUntil(() -> false, 300);
        CloudControlConfigSync.requesting = false;
        CloudControlConfigSync.cloudConfig = null;
        CloudControlConfigSync.cloudConfigJson = null;
        SupplementAd.requesting = false;
        AdImageLoadHelper.instance = null;
        CoreUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the config as stored in preferences, or null when nothing has been stored yet.
     */
    private CloudControlConfig stored() {
        String json = sp.getString("cloudControlConfig");
        return TextUtils.isEmpty(json) ? null : Tson.fromJson(json, CloudControlConfig.class);
    }

    /**
     * Builds a config whose main image loads; the logo URL decides whether both images can load.
     */
    private static CloudControlConfig config(int id, String logo) {
        CloudControlConfig config = new CloudControlConfig();
        config.data = new CloudControlConfig.ConfigData();
        config.data.id = id;
        config.data.mainImage = "http://standin.invalid/img/main.png";
        config.data.logo = logo;
        return config;
    }

    @Test
    public void initFetchesConfigAndPreloadsSupplementImages() throws Exception {
        // Set to -1 so the asserts below prove the fetched config overwrote these values.
        EventTrack.BIDDING_TIME = -1;
        EventTrack.PRELOAD_LOGIC = -1;
        EventTrack.PARALLEL_REQUEST_COUNT = -1;
        EventTrack.PARALLEL_REQUEST_INTERVAL = -1;

        AdTestSupport.initApp();
        // initApp starts the request on the calling thread, so the flag is already set when it
        // returns.
        assertTrue(CloudControlConfigSync.requesting);
        assertTrue(idleUntil(() -> stored() != null && stored().data.isAdReady, 20000));

        assertFalse(CloudControlConfigSync.requesting);
        assertFalse(SupplementAd.requesting);
        assertTrue(sp.getLong("cloudControlRequestTime", 0L) > 0);
        CloudControlConfig config = CloudControlConfigSync.getCloudControlConfig();
        assertEquals("Stand-in ad", config.data.title);
        assertEquals(15.0f, config.data.adRequestOvertime, 0f);
        assertEquals(1.0f, EventTrack.BIDDING_TIME, 0f);
        assertEquals(0, EventTrack.PRELOAD_LOGIC);
        assertEquals(2, EventTrack.PARALLEL_REQUEST_COUNT);
        assertEquals(10.0f, EventTrack.PARALLEL_REQUEST_INTERVAL, 0f);
        // Cache entries are keyed by the MD5 of the image URL; both must still hold an image.
        assertNotNull(AdImageLoadHelper.imageCache.get(MD5.MD5Encode(config.data.mainImage)).get());
        assertNotNull(AdImageLoadHelper.imageCache.get(MD5.MD5Encode(config.data.logo)).get());
    }

    @Test
    public void freshConfigIsKeptAndReadyOnlyWithBothImages() throws Exception {
        // The logo URL of this config does not load; saving null next leaves this config stored.
        CloudControlConfigSync.saveConfig(config(7, "http://standin.invalid/missing/logo.png"));
        CloudControlConfigSync.saveConfig(null); // ignored
        // A fetch 5 hours ago is still fresh, so initApp below preloads the images without
        // requesting the config.
        sp.putLong("cloudControlRequestTime", System.currentTimeMillis() - 5 * HOUR);

        AdTestSupport.initApp();
        assertFalse(CloudControlConfigSync.requesting);
        assertTrue(SupplementAd.requesting);
        assertTrue(idleUntil(() -> !SupplementAd.requesting, 20000));
        assertEquals(7, stored().data.id);
        // The logo failed, so the stored config stays not ready.
        assertFalse(stored().data.isAdReady);

        // the next trigger loads both again; with the logo found the config is marked ready
        CloudControlConfigSync.saveConfig(config(7, "http://standin.invalid/img/logo.png"));
        // With the config held in memory set to null, the preload below works from the config just
        // saved, whose logo now loads.
        CloudControlConfigSync.setConfig(null);
        SupplementAd.preloadSupplementAd();
        assertTrue(idleUntil(() -> stored().data.isAdReady, 20000));
        assertEquals(7, stored().data.id);
    }

    @Test
    public void expiredConfigIsRequestedOnlineAndAFailureWaits() throws Exception {
        CloudControlConfigSync.saveConfig(config(7, ""));
        sp.putLong("cloudControlRequestTime", System.currentTimeMillis() - 7 * HOUR);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // Offline, an expired config is not requested.
        shadowOf(manager).setActiveNetworkInfo(null);
        AdTestSupport.initApp();
        assertFalse(CloudControlConfigSync.requesting);

        shadowOf(manager).setActiveNetworkInfo(online);
        // The server base is pointed at a closed port; the previous base, returned here, is put
        // back in the finally.
        String base = AdTestSupport.pointAtClosedPort();
        try {
            CloudControlConfigSync.init();
            assertTrue(CloudControlConfigSync.requesting);
            assertTrue(idleUntil(() -> !CloudControlConfigSync.requesting, 10000));
        } finally {
            System.setProperty("zero.server.base", base);
        }
        // A failed request keeps the stored config and restarts the wait, so it no longer counts
        // as expired.
        assertEquals(7, stored().data.id);
        assertFalse(CloudControlConfigSync.isExpires());

        sp.putLong("cloudControlRequestTime", System.currentTimeMillis() - 7 * HOUR);
        CloudControlConfigSync.init();
        // Against the real server the fetched config, with id 1, replaces the stored one, and its
        // images are preloaded.
        assertTrue(idleUntil(() -> stored().data.id == 1 && !SupplementAd.requesting, 10000));
        assertFalse(CloudControlConfigSync.isExpires());

        // an empty answer ends the request and keeps the stored config
        sp.putLong("cloudControlRequestTime", System.currentTimeMillis() - 7 * HOUR);
        // The server answers this file with an empty body for this case only; serveOnly(null,
        // null) restores normal answers.
        AdTestSupport.serveOnly("cloud_control.json", "");
        try {
            CloudControlConfigSync.init();
            assertTrue(CloudControlConfigSync.requesting);
            assertTrue(idleUntil(() -> !CloudControlConfigSync.requesting, 10000));
        } finally {
            AdTestSupport.serveOnly(null, null);
        }
        assertEquals(1, stored().data.id);
    }
}
