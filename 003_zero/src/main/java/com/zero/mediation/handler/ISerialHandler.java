/*
 * Declares how one link of a sequential fallback load is set up, started and destroyed.
 */
package com.zero.mediation.handler;

import com.zero.common.bean.TAdRequestBody;

public interface ISerialHandler<T> {

    void setRequestBody(TAdRequestBody requestBody);

    void loadAd();

    void destroyAd();

    void setAllianceExecuter(T executer);
}
