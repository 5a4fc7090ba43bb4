/*
 * Handles connectivity-change broadcasts by checking the network state again through NetUtil and
 * passing the connected result to an optional watcher given at construction.
 */
package com.zero.mediation.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.transsion.core.utils.NetUtil;
import com.zero.common.utils.AdLogUtil;

public class NetworkBroadcastReceive extends BroadcastReceiver {

    public interface NetworkStateWatcher {
        void onChange(boolean status);
    }

    private NetworkStateWatcher listener;

    public NetworkBroadcastReceive(NetworkStateWatcher listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Other actions are ignored, and nothing is read from the intent's extras; the state
        // always comes from a fresh NetUtil check.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean connected = NetUtil.checkNetworkState();
            AdLogUtil.Log().d("NetworkBroadcastReceive", "network connect:" + connected);
            // A null watcher is allowed, in which case the state is only logged.
            if (listener != null) {
                listener.onChange(connected);
            }
        }
    }
}
