package com.syvotec.wozhuan3.domain;

/**
 * One SIM card of the phone, as the list shows it beside a message received through that slot.
 */
public class SimcardInfo {
    private String mNumber;

    public SimcardInfo(String number) {
        this.mNumber = number;
    }

    public String getmNumber() {
        return mNumber;
    }
}
