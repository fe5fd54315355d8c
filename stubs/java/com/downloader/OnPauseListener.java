/* Stand-in for PRDownloader (com.downloader), which no registry here serves. */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
