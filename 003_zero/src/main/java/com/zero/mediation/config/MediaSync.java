/*
 * Fetches the remote media configuration at most once per configured interval and stores the
 * results in shared preferences for the rest of the SDK. sync() checks the network, then
 * isExpires() compares the time since "config_last_load_time" with "config_offdur_time" hours;
 * when a sync is due it sends a MediaConfigRequest to the URL from buildConfigUrl(). The success
 * callback records the load time, ad flag, interval, splash switch, silence days, per-network
 * switches and a brand-chosen keyword string, and calls TAdManager.initPlatform(). The error
 * callback records the time and a one-hour retry interval. TAdManager.isSilence() is read both to
 * build the query and to decide whether silence days are stored.
 */
package com.zero.mediation.config;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.http.callback.CommonResponseListener;
import com.zero.mediation.http.request.MediaConfigRequest;

import java.util.Locale;

public class MediaSync {

	private static String TAG = "MediaSync";
	public static void sync() {
		// Without a network nothing is requested and no timestamp is written, so the next sync()
		// call checks again.
		if(!NetUtil.checkNetworkState()){
			AdLogUtil.Log().d(TAG, "network error");
			return;
		}
		if (isExpires()) {
			AdLogUtil.Log().d(TAG,"media sync request");
			MediaConfigRequest request = new MediaConfigRequest();
			request.setListener(new CommonResponseListener<MediaConfig.ConfigData>() {
				@Override
				public void onRequestError(TAdErrorCode errorCode) {
					// On failure the load time is still stamped and the interval set to 1 hour, so
					// isExpires() stays false for the next hour instead of requesting again on
					// every call.
					SpUtil.getInstance().putLong("config_last_load_time",System.currentTimeMillis());
					SpUtil.getInstance().putInt("config_offdur_time",1);
					AdLogUtil.Log().e(TAG,"error msg "+errorCode.getErrorMessage());
				}

				@Override
				public void onRequestSuccess(int requestCode,final MediaConfig.ConfigData mediaConfig) {
					// A null body returns before any write and leaves the previous load time, so
					// the next sync() call requests again.
					if (mediaConfig == null) {
						return;
					}
					AdLogUtil.Log().d(TAG,"MediaConfig is+"+mediaConfig.toString());
					SpUtil.getInstance().putLong("config_last_load_time",System.currentTimeMillis());
					SpUtil.getInstance().putInt("ad_flag",mediaConfig.getAdFlag());
					SpUtil.getInstance().putInt("config_offdur_time",mediaConfig.getOffdur());
					// The preference is rewritten only when the synced value differs from the
					// in-memory switch, which is then updated to match.
					if(Constants.splashJumpSwitch!=mediaConfig.getSplashJump()){
						SpUtil.getInstance().putInt("config_splash_jump",mediaConfig.getSplashJump());
						Constants.splashJumpSwitch=mediaConfig.getSplashJump();
					}
					if(TAdManager.isSilence()){       // while silenced, store the synced silence days
						SpUtil.getInstance().putIntImmediately("silence_days",mediaConfig.getSilenceDays());
					}
                    // Runs after silence_days is stored because checkSilence() reads that key; the
                    // per-network switches below are written after this call.
                    TAdManager.initPlatform();

					if(null!=mediaConfig.getAd_config()){
						SpUtil.getInstance().putInt("fan",mediaConfig.getAd_config().getFan());
						SpUtil.getInstance().putInt("admob",mediaConfig.getAd_config().getAdmob());
						SpUtil.getInstance().putInt("tan",mediaConfig.getAd_config().getTan());
						SpUtil.getInstance().putInt("adx",mediaConfig.getAd_config().getAdx());
					}


					if(mediaConfig.getMsg()==null){
						return;
					}
					// Brand checks run in a fixed order, and the first non-empty value whose brand
					// name appears in the lower-cased Build.BRAND is stored. A brand with an empty
					// value falls through, and the generic value is stored for any device when no
					// earlier branch matched.
					if(!TextUtils.isEmpty(mediaConfig.getMsg().getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")){
						AdLogUtil.Log().d(TAG,"band is "+Build.BRAND.toLowerCase().trim());
						SpUtil.getInstance().putString("sensitive_keywords",mediaConfig.getMsg().getItel());
						return;
					}
					if(!TextUtils.isEmpty(mediaConfig.getMsg().getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")){
						AdLogUtil.Log().d(TAG,"band is "+Build.BRAND.toLowerCase().trim());
						SpUtil.getInstance().putString("sensitive_keywords",mediaConfig.getMsg().getInfinix());
						return;
					}
					if(!TextUtils.isEmpty(mediaConfig.getMsg().getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")){
						AdLogUtil.Log().d(TAG,"band is "+Build.BRAND.toLowerCase().trim());
						SpUtil.getInstance().putString("sensitive_keywords",mediaConfig.getMsg().getTecno());
						return;
					}
					if(!TextUtils.isEmpty(mediaConfig.getMsg().getOther())){
						AdLogUtil.Log().d(TAG,"band is "+Build.BRAND.toLowerCase().trim());
						SpUtil.getInstance().putString("sensitive_keywords",mediaConfig.getMsg().getOther());
						return;
					}
				}
			}).setUrl(buildConfigUrl()).netRequestPreExecute();
		} else {
			AdLogUtil.Log().d(TAG,"media sync is not right time");
		}

	}

	public static boolean isExpires() {

		// The stored interval is in hours. With nothing stored it is 0 and lastTime is 0, so dur
		// is the whole current epoch time and the first call is always due. Example: 6 hours gives
		// 21,600,000 ms.
		long syncInterval = SpUtil.getInstance().getInt("config_offdur_time", 0)*60*60*1000;
		long lastTime = SpUtil.getInstance().getLong("config_last_load_time", 0L);
		long currentTime = System.currentTimeMillis();
		long dur = currentTime - lastTime;

		return dur > syncInterval;
	}
	/**
	 * Builds the query on the mode-dependent base from ServerManager: app id, advertising id,
	 * silence flag, app version code, SDK version, language, brand and model, each value appended
	 * as returned, with model last and no trailing separator.
	 */
	public static String buildConfigUrl() {
		StringBuilder sb = new StringBuilder(
			ServerManager.getMediaConfigUrl());
		sb.append("?");
		sb.append("appid=").append(TAdManager.getAppId()).append("&");
		sb.append("gaid=").append(DeviceInfo.getGAId()).append("&");
		sb.append("isSilence=").append(TAdManager.isSilence()).append("&");
		sb.append("appver=").append(AppUtil.getVersionCode()).append("&");
        sb.append("sdkver=").append("2.3.0.0").append("&");
        sb.append("lang=").append(Locale.getDefault().getLanguage()).append("&");
        sb.append("brand=").append(Build.BRAND).append("&");

        sb.append("model=").append(Build.MODEL);

        return sb.toString();
	}

}
