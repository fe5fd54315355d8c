/* Stand-in for PRDownloader (com.downloader), which no registry here serves: only the members this app calls. */
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Its own builder. Each transfer gets a thread; listeners are called on the main thread. */
public class DownloadRequest {
    private final int id;
    private final String url;
    private final File file;
    private final File temp;
    private OnStartOrResumeListener onStart;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private OnDownloadListener onDownload;
    private Status status = Status.UNKNOWN;
    private Call call;
    private Thread worker;

    DownloadRequest(String url, String dirPath, String fileName) {
        id = (url + File.separator + dirPath + File.separator + fileName).hashCode();
        this.url = url;
        file = new File(dirPath, fileName);
        temp = new File(dirPath, fileName + ".temp");
    }

    /**
     * build returns this same object, so listeners can still be set after it; in PRDownloader,
     * download gives a separate builder whose build creates a new DownloadRequest.
     */
    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStart = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPause = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** If the id is known, that download takes these listeners (and resumes if paused). */
    public int start(OnDownloadListener listener) {
        onDownload = listener;
        DownloadRequest known = PRDownloader.REQUESTS.putIfAbsent(id, this);
        if (known == null) {
            transfer();
        } else {
            synchronized (known) {
                known.onStart = onStart;
                known.onPause = onPause;
                known.onCancel = onCancel;
                known.onProgress = onProgress;
                known.onDownload = onDownload;
                known.resume();
            }
        }
        return id;
    }

    synchronized Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status == Status.RUNNING || status == Status.QUEUED) {
            stop(Status.PAUSED);
            PRDownloader.onMainThread(onPause, () -> onPause.onPause());
        }
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            transfer();
        }
    }

    synchronized void cancel() {
        stop(Status.CANCELLED);
        temp.delete();
        PRDownloader.onMainThread(onCancel, () -> onCancel.onCancel());
    }

    private void stop(Status newStatus) {
        status = newStatus;
        if (call != null) {
            call.cancel();
        }
        if (newStatus != Status.PAUSED) {
            PRDownloader.REQUESTS.remove(id, this);
        }
    }

    /** Not from a stopped transfer, whose cancelled call fails. */
    private synchronized void fail(String message, Exception exception) {
        if (Thread.currentThread() == worker && (status == Status.RUNNING || status == Status.QUEUED)) {
            stop(Status.FAILED);
            PRDownloader.onMainThread(onDownload, () -> onDownload.onError(new Error(message, exception)));
        }
    }

    /** A new thread, which first waits for the last one to end. */
    private synchronized void transfer() {
        status = Status.QUEUED;
        Thread last = worker;
        worker = new Thread(() -> {
            try {
                if (last != null) {
                    last.join();
                }
                run();
            } catch (IOException | RuntimeException | InterruptedException e) {
                fail(e.toString(), e);
            }
            if (getStatus() == Status.CANCELLED) {
                temp.delete();
            }
        });
        worker.start();
    }

    private void run() throws IOException {
        temp.getParentFile().mkdirs();
        long had = temp.length();
        Request.Builder request = new Request.Builder().url(url);
        if (had > 0) {
            request.header("Range", "bytes=" + had + "-");
        }
        Call current = PRDownloader.client.newCall(request.build());
        synchronized (this) {
            if (status != Status.QUEUED) {
                return;
            }
            status = Status.RUNNING;
            call = current;
        }
        PRDownloader.onMainThread(onStart, () -> onStart.onStartOrResume());
        try (Response response = current.execute()) {
            if (!response.isSuccessful()) {
                fail("HTTP " + response.code() + " " + response.message(), null);
                return;
            }
            boolean append = response.code() == 206;
            long length = response.body().contentLength();
            had = append ? had : 0;
            long total = length < 0 ? -1 : had + length;
            long reported = 0;
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && getStatus() == Status.RUNNING; ) {
                    out.write(buffer, 0, n);
                    had += n;
                    if (System.currentTimeMillis() - reported >= 100) {
                        reported = System.currentTimeMillis();
                        progress(had, total);
                    }
                }
            }
            progress(had, total);
        }
        synchronized (this) {
            if (status != Status.RUNNING) {
                return;
            }
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp);
            }
            stop(Status.COMPLETED);
        }
        PRDownloader.onMainThread(onDownload, () -> onDownload.onDownloadComplete());
    }

    /** Only if the total is known and above 0: the app divides by it. */
    private void progress(long current, long total) {
        if (total > 0 && getStatus() == Status.RUNNING) {
            PRDownloader.onMainThread(onProgress, () -> onProgress.onProgress(new Progress(current, total)));
        }
    }
}
