/* Stand-in for PRDownloader (com.downloader), which no registry here serves. */
package com.downloader;

/** Its own builder. Time-outs in milliseconds; databaseEnabled is kept, but no database is used. */
public class PRDownloaderConfig {
    boolean databaseEnabled;
    int readTimeout = 20000;
    int connectTimeout = 20000;

    public static PRDownloaderConfig newBuilder() {
        return new PRDownloaderConfig();
    }

    public PRDownloaderConfig setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
        return this;
    }

    public PRDownloaderConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public PRDownloaderConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public PRDownloaderConfig build() {
        return this;
    }
}
