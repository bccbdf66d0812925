package com.syvotec.wozhuan3.domain;

import java.util.Map;

/**
 * A missed call read from the call log: the calling number and further columns by name
 * (phone_account_id: the SIM's phone account).
 */
public class MissedCall {
    private final String fromNumber;
    private final Map<String, String> props;

    public MissedCall(String fromNumber, Map<String, String> props) {
        this.fromNumber = fromNumber;
        this.props = props;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public Map<String, String> getProps() {
        return props;
    }
}
