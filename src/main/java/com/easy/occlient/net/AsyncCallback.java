package com.easy.occlient.net;

/**
 * Result of an asynchronous load or download. Callbacks come on the thread that did the work.
 */
public interface AsyncCallback<T> {
    void onSuccess(T data);
    void onFail(Throwable cause);
    /**
     * In Downloader the tag is the destination path and progress runs from 0 to 1.
     */
    void onProgress(String tag, float progress);
}
