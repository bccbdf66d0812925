package com.syvotec.wozhuan3.utils;

/**
 * Supplies the text that a background post sends.
 */
public interface TaskListener {

    String getPayload();

    String getToken();
}
