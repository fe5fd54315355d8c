/* Stand-in for PRDownloader (com.downloader), which no registry here serves. */
package com.downloader;

public enum Status {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
