package com.zero.mediation.config;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TAdManagerTest {

    @Test
    public void initKeepsTheFirstConfig() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        TAdManager.resetConfig();
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId("111").setAppToken("tok").build());
        TAdManager.init(context, new TAdManager.AdConfigBuilder().setAppId("222").setAppToken("other").build());
        assertEquals(111, TAdManager.getAppId());
        assertEquals("tok", TAdManager.getAppToken());
    }
}
