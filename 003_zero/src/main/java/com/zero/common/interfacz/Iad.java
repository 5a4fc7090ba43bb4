package com.zero.common.interfacz;

import com.zero.common.bean.TAdRequestBody;

/**
 * One network's ad executer, as the mediation handlers drive it. Every Base* ad class is one.
 */
public interface Iad extends ICacheAd {

    void loadAd();

    void destroyAd();

    /**
     * Called when the handler that started the load is torn down.
     */
    void stopLoader();

    /**
     * The 1-based load group this executer was started in.
     */
    void setGroupIndex(int groupIndex);

    int getGroupIndex();

    /**
     * The bidding payload for this placement, "" when none is stored.
     */
    void setBidInfo(String payload);

    /**
     * The body whose alliance listener receives this executer's callbacks.
     */
    void setRequestBody(TAdRequestBody requestBody);

    TAdRequestBody getRequestBody();
}
