/*
 * Builds the ad request body from the shared base fields plus the advertising id only, leaving out
 * the slot id and refreshed connection type that the parent adds.
 */
package com.zero.mediation.http.request;

import com.transsion.core.deviceinfo.DeviceInfo;

import org.json.JSONObject;

/**
 * 前置安装广告请求，向安装广告服务发送请求
 */
public class AppAdServerRequest extends AdServerRequest {

    @Override
    public String buildRequestBody() {
        try {
            return new JSONObject(baseBody)
                    //加入参数
                    .put("gaid", DeviceInfo.getGAId())
                    .toString();
        } catch (Throwable e) {

        }

        return "";
    }
}
