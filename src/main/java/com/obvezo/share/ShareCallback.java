/*
 * Receives how a share ended, with the target platform named in each callback.
 */
package com.obvezo.share;

/**
 * Told how a share ended.
 */
public interface ShareCallback {
    void onComplete(String platform);

    void onError(String platform, Throwable throwable);

    void onCancel(String platform);
}
