/*
 * Gives each network adapter one shared lifecycle. loadAd and destroyAd clear the loaded flag
 * before calling the subclass hooks. notifyLoaded and notifyError set or clear that flag before
 * forwarding to the alliance listener of the current request body. isLoaded and isExpired read
 * back that flag and the load time. Until setRequestBody is called, or while the body or its
 * listener is null, the notify methods still update the flag but reach no one.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.Iad;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.utils.AdLogUtil;

/**
 * Base of every ad-network adapter. It keeps the state the mediation reads (loaded, price, ttl,
 * placement id ...), turns loadAd/destroyAd into the adapter's onLoadAd/onDestroyAd, and gives the
 * adapter notify methods that reach the alliance listener of the request body.
 * Adapters are built by reflection; each Base* subclass says which public constructor it needs.
 */
public abstract class BaseAd implements Iad {

    /**
     * getClass runs on the concrete object, so logs carry the subclass name rather than BaseAd.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected String mCid;
    protected String mPlacementId;
    protected TrackInfor mTrackInfor;
    protected TAdRequestBody mAdRequestBody;
    protected int mAdType;
    protected int mAdSource;
    /** 2 = a bidding network. */
    protected int mType;
    protected int mPriority;
    /** Time to live of a filled ad in seconds; 0 or less = never expires. */
    protected int mTtl;
    protected double mEcpmPrice;
    protected int mGroupIndex;
    protected String mBidInfo = "";
    protected boolean mLoaded;
    protected long mLoadedTime;

    public BaseAd(Context context, String cid, String placementId, TrackInfor trackInfor) {
        mContext = context;
        mCid = cid;
        mPlacementId = placementId;
        mTrackInfor = trackInfor;
        // A null trackInfor throws NullPointerException here, because ad type and source are read
        // from it at construction.
        mAdType = trackInfor.getAdType();
        mAdSource = trackInfor.getAdSource();
    }

    /** Starts the network's load. */
    protected abstract void onLoadAd();

    /** Releases the network's ad. */
    protected abstract void onDestroyAd();

    /** Stops a load in progress; nothing by default. */
    protected void onStopLoader() {
    }

    @Override
    public void loadAd() {
        AdLogUtil.Log().d(TAG, "load ad, source:" + mAdSource + " placementId:" + mPlacementId);
        // Clearing the flag first means a reload reports not loaded until the adapter calls
        // notifyLoaded again. An adapter that notifies synchronously inside onLoadAd still ends up
        // loaded.
        mLoaded = false;
        onLoadAd();
    }

    @Override
    public void destroyAd() {
        AdLogUtil.Log().d(TAG, "destroy ad, source:" + mAdSource + " placementId:" + mPlacementId);
        // The flag is cleared before onDestroyAd, so isExpired returns false for a destroyed ad.
        mLoaded = false;
        onDestroyAd();
    }

    @Override
    public void stopLoader() {
        onStopLoader();
    }

    // Called by the adapter: each reaches the alliance listener of the current request body.

    protected void notifyLoaded() {
        mLoaded = true;
        // The timestamp is the start of the ttl window used by isExpired. A second notifyLoaded
        // restarts the window.
        mLoadedTime = System.currentTimeMillis();
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onAllianceLoad();
        }
    }

    protected void notifyError(TAdErrorCode error) {
        // An error after an earlier fill drops that fill, so isLoaded and isExpired both turn
        // false.
        mLoaded = false;
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onAllianceError(error);
        }
    }

    protected void notifyShow() {
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onShow();
        }
    }

    protected void notifyClicked() {
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onClicked();
        }
    }

    protected void notifyClosed() {
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onClosed();
        }
    }

    protected void notifyClickIntercept(InterceptAdapter adapter) {
        TAdAllianceListener listener = getAllianceListener();
        if (listener != null) {
            listener.onClickIntercept(adapter);
        }
    }

    /**
     * The listener is looked up on each call, so a body swapped in by setRequestBody takes effect
     * for the next notification.
     */
    protected final TAdAllianceListener getAllianceListener() {
        return mAdRequestBody == null ? null : mAdRequestBody.getAllianceListener();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public boolean isExpired() {
        // The ttl is in seconds and the elapsed time in milliseconds, so ttl is scaled by 1000L.
        // The long literal keeps large ttl values from overflowing int. Example: loaded at 10000
        // ms with ttl 30, it is still valid at 40000 (elapsed 30000 is not greater than 30000) and
        // expired at 40001.
        return mLoaded && mTtl > 0 && System.currentTimeMillis() - mLoadedTime > mTtl * 1000L;
    }

    @Override
    public void setRequestBody(TAdRequestBody requestBody) {
        mAdRequestBody = requestBody;
    }

    @Override
    public TAdRequestBody getRequestBody() {
        return mAdRequestBody;
    }

    @Override
    public String getCid() {
        return mCid;
    }

    @Override
    public int getAdType() {
        return mAdType;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public int getAdSource() {
        return mAdSource;
    }

    /**
     * This replaces the source read from trackInfor in the constructor. Later log lines and
     * toString show the new value.
     */
    public void setAdSource(int adSource) {
        mAdSource = adSource;
    }

    @Override
    public double getEcpmPrice() {
        return mEcpmPrice;
    }

    @Override
    public void setEcpmPrice(double price) {
        mEcpmPrice = price;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setTtl(int ttl) {
        mTtl = ttl;
    }

    @Override
    public void setGroupIndex(int groupIndex) {
        mGroupIndex = groupIndex;
    }

    @Override
    public int getGroupIndex() {
        return mGroupIndex;
    }

    @Override
    public void setBidInfo(String payload) {
        mBidInfo = payload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{adSource=" + mAdSource + ", placementId='" + mPlacementId
                + "', ecpmPrice=" + mEcpmPrice + ", loaded=" + mLoaded + "}";
    }
}
