/*
 * Builds a NotificationChannel from an id, name and importance; callers must run on API 26 or
 * higher.
 */
package ir.evtavo.launcher.Activity;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static NotificationChannel create(String id,CharSequence name,int importance){
        return new NotificationChannel(id, name, importance);
    }

}
