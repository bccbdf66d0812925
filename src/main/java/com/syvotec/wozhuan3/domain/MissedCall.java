package com.syvotec.wozhuan3.domain;

import java.util.Map;

/**
 * PLACEHOLDER for issue-7: a missed call.
 */
public class MissedCall {
    private String fromNumber;
    private Map<String, Object> props;

    public String getFromNumber() {
        return fromNumber;
    }

    public Map<String, Object> getProps() {
        return props;
    }
}
