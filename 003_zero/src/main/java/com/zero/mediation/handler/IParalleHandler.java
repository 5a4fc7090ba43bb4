/*
 * Declares how a coordinator drives one ad source in a parallel load, from setup and loading
 * through to destruction.
 */
package com.zero.mediation.handler;

import com.zero.common.bean.TAdRequestBody;
import com.zero.mediation.bean.NetWork;

public interface IParalleHandler<T> {

    void setRequestBody(TAdRequestBody requestBody);

    void loadAd();

    void destroyAd();

    void onParalleFilterTheBest();

    NetWork getNetwork();

    void setAllianceExecuter(T executer);
}
