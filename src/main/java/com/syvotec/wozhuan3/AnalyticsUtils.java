/*
 * Writes each event as an info log line; with props, the map's toString follows, e.g. "event: x
 * {a=b}".
 */
package com.syvotec.wozhuan3;

import com.syvotec.wozhuan3.utils.AppLogger;

import java.util.Map;

/**
 * Usage events, kept in the app's log.
 */
public class AnalyticsUtils {

    public static void logEvent(String event) {
        AppLogger.logInfo("event: " + event);
    }

    public static void logEvent(String event, Map<String, String> props) {
        AppLogger.logInfo("event: " + event + " " + props);
    }
}
