package com.syvotec.wozhuan3.utils;

/**
 * Receives the outcome of a post to the cloud server, on the main thread.
 */
public interface ResultCallback {

    void onSuccess(String result);

    void onResult(String result);

    void onError(Exception e);
}
