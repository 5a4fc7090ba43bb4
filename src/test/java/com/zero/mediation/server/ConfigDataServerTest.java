/*
 * Robolectric tests of ConfigDataServer's local config seed, which runs when no config is stored;
 * no ssp_mediation.json asset exists, so each seed logs NO_FILE. The tests count exact lines under
 * the ConfigDataServer tag and wait for the fetching flag to go false. setUp clears logs, the
 * singleton and the database, so counts start at zero. Covered: a start with nothing stored, a
 * second start, a connectivity broadcast reading again, and no new seed once a row is stored or
 * empty_data is false.
 */
package com.zero.mediation.server;

import static com.zero.mediation.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.transsion.core.CoreUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.AdTestSupport;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.db.ResponseBodyDaoImp;
import com.zero.mediation.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The local config seed: the app has no ssp_mediation.json asset, so a seed ends in its logged failure. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDataServerTest {

    /**
     * The exact messages counted; LOADING is logged when a seed begins and NO_FILE when it finds
     * no asset.
     */
    private static final String LOADING = "start load local config data ...";
    private static final String NO_FILE = "no ssp mediation config file";

    @Before
    public void setUp() throws Exception {
        // a start of an earlier test may still post to the main looper: let it land before counting logs
        idleUntil(() -> false, 300);
        // Cleared after the idle wait so the late lines are not counted here.
        ShadowLog.clear();
        // Drops the singleton so getInstance gives a server with no state from an earlier test.
        ConfigDataServer.sInstance = null;
        AdTestSupport.resetDatabase();
        CoreUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // storedConfigIsNotSeededAgain switches AppUtil off; this puts it back even when that test
        // fails.
        AppUtil.enabled = true;
    }

    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConfigDataServer")) {
            if (message.equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    private static void awaitIdle() throws Exception {
        // Waits up to 10 s for the current fetch to finish.
        assertTrue(idleUntil(() -> !ConfigDataServer.getInstance().fetching, 10000));
    }

    @Test
    public void startWithNothingStoredEndsWithoutConfigFile() throws Exception {
        AdTestSupport.initApp();
        awaitIdle();
        // initApp seeds once: one LOADING and one NO_FILE.
        assertEquals(1, logged(LOADING));
        assertEquals(1, logged(NO_FILE));
        assertTrue(ResponseBodyDaoImp.getInstance().getAll().isEmpty());
        // A seed that found nothing stores no rows and leaves empty_data true.
        assertTrue(SpUtil.getInstance().getBoolean("empty_data", true));

        // Starting again with nothing stored seeds again, which adds a second NO_FILE.
        ConfigDataServer.getInstance().start();
        awaitIdle();
        assertEquals(2, logged(NO_FILE));

        // the network coming back reads the config again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled later, so the test waits for the third NO_FILE instead of
        // counting at once.
        assertTrue(idleUntil(() -> logged(NO_FILE) == 3, 10000));
    }

    @Test
    public void storedConfigIsNotSeededAgain() throws Exception {
        // With AppUtil off, the seed at init still runs and logs NO_FILE once.
        AppUtil.enabled = false;
        AdTestSupport.initApp();
        awaitIdle();
        assertEquals(1, logged(NO_FILE));

        ResponseBody row = new ResponseBody();
        row.setSlotid("slot_interstitial");
        // A stored row for slot_interstitial, so the config is no longer empty.
        ResponseBodyDaoImp.getInstance().insertAll(row);
        ConfigDataServer.getInstance().requestConfig();
        awaitIdle();

        AppUtil.enabled = true;
        // Both switched back: AppUtil on and empty_data false.
        SpUtil.getInstance().putBoolean("empty_data", false);
        ConfigDataServer.getInstance().requestConfig();
        awaitIdle();
        // Neither request after the row was stored started a seed, so LOADING stays at the one
        // from init.
        assertEquals(1, logged(LOADING));
    }
}
