/*
 * Holds the slot id and result listener that all requests share, with setters that return the
 * concrete subclass type for chaining. netRequestPreExecute only delegates to the subclass's
 * netRequestPosExecute.
 */
package com.zero.mediation.http.request;

import com.zero.mediation.http.callback.ResponseBaseListener;

/**
 * 基础请求类，所有请求的父类
 */
public abstract class RequestBase<T extends RequestBase> {

    public String slotId = "0";
    public ResponseBaseListener listener = null;

    public T setSlotId(String slotId) {
        this.slotId = slotId;
        return (T) this;
    }

    /**
     * 设置请求结果回调
     */
    public T setListener(ResponseBaseListener listener) {
        this.listener = listener;
        return (T) this;
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        this.listener = null;
    }


    /**
     * 需要发起请求之前的操作
     */
    public void netRequestPreExecute() {
        netRequestPosExecute();
    }

    /**
     * 发送网络请求
     */
    public abstract void netRequestPosExecute();

}
