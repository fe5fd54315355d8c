/* Stand-in for PRDownloader (com.downloader), which no registry here serves. */
package com.downloader;

/** What went wrong: an HTTP error status (exception null) or a failed request. */
public class Error {
    public final String message;
    public final Exception exception;

    Error(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }
}
