/*
 * Exercises MediaSync.sync and the ConfigUtil readers built on what sync stores. sync requests
 * only when the stored last load time is older than the stored offdur and a network is active.
 * Each answer field goes into its own SpUtil key. A failed or unparsable answer writes an offdur
 * of 1, so the next try comes an hour later. ConfigUtil then reads ad_flag, the per-source
 * switches and the silence window from those same keys.
 */
package com.zero.mediation.config;

import static com.zero.mediation.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.zero.common.constant.Constants;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.util.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/** MediaSync.sync against the stand-in server (media_config.json: adFlag 1, offdur 6, splashJump 0, silenceDays 0). */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {

    /**
     * Default that no stored value uses, so a read returning it means the key was never written.
     */
    private static final int UNSET = -7;
    private final SpUtil sp = SpUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        AdTestSupport.initApp();
    }

    @Test
    public void syncStoresTheMediaConfig() throws Exception {
        // Silenced, the URL carries isSilence=true and the answer's silence days get stored;
        // splashJumpSwitch starts at 1 so the assert below proves sync set it from the answer.
        TAdManager.silenced = true;
        Constants.splashJumpSwitch = 1;
        // Expected query order: appid, gaid, isSilence, appver, sdkver, lang, brand, model.
        assertEquals(ServerManager.getMediaConfigUrl() + "?appid=10001&gaid=" + DeviceInfo.getGAId()
                + "&isSilence=true&appver=" + AppUtil.getVersionCode() + "&sdkver=2.3.0.0&lang="
                + Locale.getDefault().getLanguage() + "&brand=" + Build.BRAND + "&model=" + Build.MODEL,
                MediaSync.buildConfigUrl());

        // A last load time of 0 makes the sync due.
        sp.putLong("config_last_load_time", 0L);
        MediaSync.sync();

        assertTrue(idleUntil(() -> sp.getInt("config_offdur_time", UNSET) == 6, 10000));
        assertEquals(1, sp.getInt("ad_flag", UNSET));
        assertEquals(0, sp.getInt("config_splash_jump", UNSET));
        assertEquals(0, Constants.splashJumpSwitch);
        for (String source : new String[]{"fan", "admob", "tan", "adx"}) {
            assertEquals(source, 1, sp.getInt(source, UNSET));
        }
        // stored while silenced; initPlatform then takes 0 days and ends the silence
        assertEquals(0, sp.getInt("silence_days", UNSET));
        assertEquals(0, TAdManager.getSilenceDays());
        assertFalse(TAdManager.isSilence());
        assertFalse(MediaSync.isExpires());
        assertTrue(ConfigUtil.isAdEnabled());
        // A stored source switch of 1 reads back as status 0, and a stored 0 reads back as 1
        // further down.
        assertEquals(0, ConfigUtil.getSourceStatus("fan"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void syncRequestsOnlyWhenDueAndOnline() throws Exception {
        TAdManager.silenced = false;
        ShadowLog.clear();
        // Loaded 5 hours ago with a 6-hour offdur, so this first sync is not due.
        sp.putLong("config_last_load_time", System.currentTimeMillis() - 5 * 60 * 60 * 1000);
        sp.putInt("config_offdur_time", 6);
        MediaSync.sync();
        sp.putLong("config_last_load_time", 0L);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // Due now, but with no active network the second sync does not request either.
        shadowOf(manager).setActiveNetworkInfo(null);
        MediaSync.sync();
        // neither call may have requested: a request is logged as it is sent
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaSync")) {
            assertNotEquals("media sync request", item.msg);
        }

        shadowOf(manager).setActiveNetworkInfo(online);
        MediaSync.sync();
        // Back online, the sync requests and stores the answer.
        assertTrue(idleUntil(() -> sp.getInt("ad_flag", UNSET) == 1, 10000));
        // not silenced: the silence days are not stored
        assertEquals(UNSET, sp.getInt("silence_days", UNSET));
    }

    @Test
    public void failedRequestWaitsOneHour() throws Exception {
        sp.putLong("config_last_load_time", 0L);
        // Requests go to a closed port; the previous server base is restored in the finally.
        String base = AdTestSupport.pointAtClosedPort();
        try {
            MediaSync.sync();
            // A failed request stores an offdur of 1 and a fresh last load time, but no answer
            // fields such as ad_flag.
            assertTrue(idleUntil(() -> sp.getInt("config_offdur_time", UNSET) == 1, 10000));
        } finally {
            System.setProperty("zero.server.base", base);
        }
        assertTrue(sp.getLong("config_last_load_time", 0L) > 0);
        assertEquals(UNSET, sp.getInt("ad_flag", UNSET));
        assertFalse(MediaSync.isExpires());
        // 61 minutes after the failure, the one-hour wait has passed and the config is expired
        // again.
        sp.putLong("config_last_load_time", System.currentTimeMillis() - 61 * 60 * 1000);
        assertTrue(MediaSync.isExpires());

        // an answer that does not parse fails the same way
        sp.putInt("config_offdur_time", UNSET);
        AdTestSupport.serveOnly("media_config.json", "{");
        try {
            MediaSync.sync();
            assertTrue(idleUntil(() -> sp.getInt("config_offdur_time", UNSET) == 1, 10000));
        } finally {
            AdTestSupport.serveOnly(null, null);
        }
    }

    @Test
    public void configUtilReadsSwitchesAndSilence() {
        assertTrue(ConfigUtil.isAdEnabled());
        sp.putInt("ad_flag", 0);
        assertFalse(ConfigUtil.isAdEnabled());

        sp.putInt("fan", 0);
        assertEquals(1, ConfigUtil.getSourceStatus("fan"));
        assertEquals(0, ConfigUtil.getSourceStatus("tan"));
        // An empty source name gives status 4, and so does any source while checkEnabled is off.
        assertEquals(4, ConfigUtil.getSourceStatus(""));
        ConfigUtil.checkEnabled = false;
        assertEquals(4, ConfigUtil.getSourceStatus("fan"));
        ConfigUtil.checkEnabled = true;

        // With 2 silence days, a silence start 1.5 days back is inside the window; one two days
        // back has passed it.
        TAdManager.AdConfig.setSilenceDays(TAdManager.config, 2);
        long day = 24 * 60 * 60 * 1000L;
        sp.putLong("silence_millis", System.currentTimeMillis() - day - day / 2);
        assertTrue(ConfigUtil.isSilenced());
        sp.putLong("silence_millis", System.currentTimeMillis() - 2 * day);
        assertFalse(ConfigUtil.isSilenced());
    }
}
