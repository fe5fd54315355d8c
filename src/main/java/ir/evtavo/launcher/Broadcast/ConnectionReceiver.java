/*
 * Reacts to connectivity broadcasts by reading a status string from Utils. A lost connection shows
 * a warning and sets a flag. The next broadcast with a usable connection shows a success toast,
 * clears the flag and calls the registered listener. Broadcasts that keep an existing connection
 * do nothing.
 */
package ir.evtavo.launcher.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import es.dmoral.toasty.Toasty;

import ir.evtavo.launcher.R;
import ir.evtavo.launcher.Utility.Utils;

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * True after a disconnect warning, so the success toast and the callback fire once per
     * reconnect rather than on every broadcast.
     */
    private boolean isShowConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = Utils.getConnectivityStatusString(context);
        Log.d("network", status);
        // Treats an empty string and either of the two no-connection texts as offline; any other
        // string counts as connected.
        if (status.isEmpty() || status.equals("No internet is available") || status.equals("No Internet Connection")) {
            Toasty.warning(context, context.getString(R.string.disconnect_detail)).show();
            isShowConnected = true;
        } else if (isShowConnected) {
            Toasty.success(context, context.getString(R.string.connect)).show();
            isShowConnected = false;
            // Called without a null check, so a listener must be registered through onConnected
            // before a reconnect is reported.
            broadcastListener.onConnected();
        }
    }

    private BroadcastListener broadcastListener;

    public interface BroadcastListener {
        void onConnected();
    }

    /**
     * Stores one listener; a second call replaces the first.
     */
    public void onConnected(BroadcastListener broadcastListener) {
        this.broadcastListener = broadcastListener;
    }
}
