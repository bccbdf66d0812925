package com.syvotec.wozhuan3.domain;

import java.util.Map;

/** PLACEHOLDER for issue-7: only what CallUtils calls. */
public class MissedCall {

    public String getFromNumber() {
        return null;
    }

    public Map<String, Object> getProps() {
        return null;
    }
}
