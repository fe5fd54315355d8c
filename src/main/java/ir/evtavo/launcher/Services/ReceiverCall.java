/*
 * Starts DownloaderActivity.DownloadService when the broadcast action is screen off, screen on or
 * boot completed; any other action starts nothing.
 */
package ir.evtavo.launcher.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.evtavo.launcher.Activity.DownloaderActivity;

public class ReceiverCall extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String check = intent.getAction();

        // Screen off and screen on send the same start request; starting a service that is already
        // running delivers another start command to it rather than creating a second instance.
        if (Intent.ACTION_SCREEN_OFF.equals(check)) {
            Intent serviceIntent = new Intent(context, DownloaderActivity.DownloadService.class);
            context.startService(serviceIntent);
        } else if (Intent.ACTION_SCREEN_ON.equals(check)) {

            Intent serviceIntent = new Intent(context, DownloaderActivity.DownloadService.class);
            context.startService(serviceIntent);
        }

        if (check.equals(Intent.ACTION_BOOT_COMPLETED)){

            Intent serviceIntent = new Intent(context, DownloaderActivity.DownloadService.class);
            context.startService(serviceIntent);

        }



    }
}
