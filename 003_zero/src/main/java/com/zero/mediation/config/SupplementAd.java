/*
 * Downloads the config's main image and logo and, once both load, sets isAdReady on the shared
 * config object and persists it so later calls skip the download. A static flag blocks a second
 * batch while one is running; it is cleared after every image has reported back, or at once on a
 * null image.
 */
package com.zero.mediation.config;

import com.transsion.core.utils.NetUtil;
import com.zero.common.toolbox.AdImageLoadHelper;
import com.zero.common.toolbox.interfacez.ResponseListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.CloudControlConfig;
import com.zero.common.toolbox.AdImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SupplementAd {

    /**
     * Separate from CloudControlConfigSync.requesting and guards only this image batch.
     */
    public static boolean requesting = false;

    public static void preloadSupplementAd() {
        if (!NetUtil.checkNetworkState()) {
            return;
        }

        CloudControlConfig config = CloudControlConfigSync.getCloudControlConfig();
        // Skips when there is no config data or the images are already marked as loaded.
        if (requesting || (config == null || config.data == null || config.data.isAdReady)) {
            return;
        }

        requesting = true;
        AdLogUtil.Log().d("SupplementAd", "send supplement ad request");
        List<String> preloadUrls = new ArrayList<>();
        preloadUrls.add(config.data.mainImage);
        preloadUrls.add(config.data.logo);

        // successCounter reaches zero only if both loads succeed, while imageCounter counts every
        // callback; if the main image succeeds and the logo fails, success stays at 1, image
        // reaches 0, the flag clears, and isAdReady stays false so a later call retries.
        AtomicInteger successCounter = new AtomicInteger(preloadUrls.size());
        AtomicInteger imageCounter = new AtomicInteger(preloadUrls.size());
        for (String url: preloadUrls) {
            AdImageLoadHelper.with().loadImage(url, new ResponseListener() {
                @Override
                public void onSuccess(AdImage adImage) {
                    // A null image clears the flag at once without touching either counter.
                    if (adImage == null) {
                        requesting = false;
                        return;
                    }

                    if (successCounter.decrementAndGet() == 0) {
                        AdLogUtil.Log().d("SupplementAd", "supplement ad request success");
                        config.data.isAdReady = true;
                        CloudControlConfigSync.saveConfig(config);
                    }

                    if (imageCounter.decrementAndGet() == 0) {
                        requesting = false;
                    }
                }

                @Override
                public void onFail() {
                    if (imageCounter.decrementAndGet() == 0) {
                        requesting = false;
                    }

                    AdLogUtil.Log().d("SupplementAd", "supplement ad request failed");
                }
            });
        }
    }
}
