package com.zero.common.toolbox.interfacez;

import com.zero.common.toolbox.AdImage;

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
