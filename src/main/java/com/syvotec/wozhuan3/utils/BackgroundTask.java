package com.syvotec.wozhuan3.utils;

/**
 * A thread for the service's background work.
 */
public class BackgroundTask extends Thread {

    public BackgroundTask(Runnable runnable) {
        super(runnable);
    }
}
