/*
 * Unzips on a new thread for each execute call. The zip's entries are walked in order: directory
 * entries become folders, and file entries are copied through an 8 KB buffer to the same relative
 * path under location. After each entry a progress model is posted to the main looper, and
 * onComplete is posted after the last one. An IOException ends the walk and posts onError with its
 * message instead. The callback must be set before those posts run, because each posted task reads
 * the field only when it runs.
 */
package ir.evtavo.launcher.Utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.evtavo.launcher.models.DecompressCallbackModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips every entry of a zip under a folder, off the main thread; progress, completion and errors
 * reach the callback later on the main thread.
 */
public class Decompress {

    private final String zipFile;
    private final String location;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public interface Callback {
        void onProgress(DecompressCallbackModel callbackModel);

        void onComplete();

        void onError(String message);
    }

    public Decompress(Context context, String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void callbackListener(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        new Thread(() -> {
            try (ZipFile zip = new ZipFile(zipFile)) {
                int count = 0;
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(location, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Makes the parent folders first, because a file entry may arrive without
                        // its folder entry and FileOutputStream fails on a missing folder.
                        file.getParentFile().mkdirs();
                        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    // count rises before use, so a zip of three entries reports 1, 2 and 3, each
                    // out of 3.
                    DecompressCallbackModel model = new DecompressCallbackModel(++count, zip.size());
                    mainHandler.post(() -> callback.onProgress(model));
                }
                mainHandler.post(() -> callback.onComplete());
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(e.getMessage()));
            }
        }).start();
    }
}
