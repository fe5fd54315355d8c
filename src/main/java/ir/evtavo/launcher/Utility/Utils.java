/*
 * Static helpers. The network checks read the active network from ConnectivityManager. The text
 * helpers format with the US locale, so digits and separators stay the same in any device
 * language. getRootDirPath picks the download folder.
 */
package ir.evtavo.launcher.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Utils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network counts as offline, and so does a network that is not connected.
        return info != null && info.isConnected();
    }

    /**
     * "No internet is available" when offline, else the kind of the connected network.
     */
    public static String getConnectivityStatusString(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "No internet is available";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi enabled";
        }
        // Any connected network that is not Wi-Fi, Ethernet included, reads as mobile data.
        return "Mobile data enabled";
    }

    public static String numberFormat(int number) {
        // Groups thousands with commas, so 1000 gives "1,000".
        return String.format(Locale.US, "%,d", number);
    }

    /**
     * The folder downloads go to: the app's external files folder, or its internal one when no
     * external storage is mounted.
     */
    public static String getRootDirPath(Context context) {
        // Checks the mount state first, but getExternalFilesDir can still return null, and that
        // case also falls back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + " / " + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        // Divides by 1024 × 1024 in floating point, so 1572864 bytes gives "1.50 MB".
        return String.format(Locale.US, "%.2f MB", bytes / (1024.00 * 1024.00));
    }
}
