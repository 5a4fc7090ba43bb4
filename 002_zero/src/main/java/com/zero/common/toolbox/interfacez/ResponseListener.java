package com.zero.common.toolbox.interfacez;

import com.zero.ta.common.bean.AdImage;

/**
 * Callback interface for adImage requests.
 */
public interface ResponseListener {
    /**
     * Called when the adImage load is completed successfully.
     *
     * @param adImage The loaded adImage.
     */
    void onSuccess(AdImage adImage);

    /**
     * Called when the adImage could not be loaded.
     *
     */
    void onFail();
}
