package com.zero.mediation.config;

import static org.junit.Assert.assertEquals;

import com.zero.mediation.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TAdManagerTest {

    @Test
    public void initKeepsTheFirstConfig() throws Exception {
        AdTestSupport.initApp();
        TAdManager.init(RuntimeEnvironment.getApplication(),
                new TAdManager.AdConfigBuilder().setAppId("222").setAppToken("other").build());
        assertEquals(10001, TAdManager.getAppId());
        assertEquals(AdTestSupport.APP_TOKEN, TAdManager.getAppToken());
    }
}
