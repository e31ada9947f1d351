/*
 * Receives connectivity broadcasts and pushes a connected-or-not flag into the ConnectivityListner
 * singleton, which then notifies its listener.
 */
package com.dalredex.fincasysadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the system's connectivity broadcasts and hands the state on to ConnectivityListner.
 */
public class InternetConnection extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected, and so does a network that exists but
        // is not connected.
        ConnectivityListner.getInstance().changeState(network != null && network.isConnected());
    }
}
