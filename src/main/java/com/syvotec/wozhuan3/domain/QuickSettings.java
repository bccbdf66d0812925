/*
 * Carries the answers of the quick setup as plain fields with getters and setters and no checks.
 * Three strings name this phone and the forward targets. The booleans are independent switches
 * that all start false until a setter runs.
 */
package com.syvotec.wozhuan3.domain;

/**
 * What the quick setup asks: this phone's number, the master phone and email address that
 * forwards go to, and which forwarding features to turn on.
 */
public class QuickSettings {
    /**
     * This phone's own number; it may be null or empty, and nothing here checks its format.
     */
    private String localPhone;
    /**
     * The number forwards go to; like the other strings, it is stored exactly as given.
     */
    private String masterPhone;
    /**
     * The email address forwards go to; it is not validated here.
     */
    private String emailNewTo;
    /**
     * This and each switch below is a plain field that defaults to false when no setter has been
     * called.
     */
    private boolean incomingSMSFwdOn;
    private boolean deleteAfterFwdOn;
    private boolean readAfterFwdOn;
    private boolean onlyWorkdayFwdOn;
    private boolean onlyFwdContacts;
    /**
     * The general forwarding switch; the class does not tie the other switches to it, so any of
     * them may be true while this is false.
     */
    private boolean fwdOn;
    private boolean lowBatteryFwdOn;
    private boolean notifFwdOn;
    private boolean missedCallFwdOn;
    private boolean popupNewOn;
    private boolean wifiSendEmailOn;
    private boolean fwdByNetOn;
    /**
     * Like the other switches, it has no dependency on any field here; reading code decides what a
     * combination means.
     */
    private boolean fwdNotLossOn;

    public String getLocalPhone() {
        return localPhone;
    }

    /**
     * Null and empty strings are stored as they are, so readers must handle both.
     */
    public void setLocalPhone(String localPhone) {
        this.localPhone = localPhone;
    }

    public String getMasterPhone() {
        return masterPhone;
    }

    public void setMasterPhone(String masterPhone) {
        this.masterPhone = masterPhone;
    }

    public String getEmailNewTo() {
        return emailNewTo;
    }

    public void setEmailNewTo(String emailNewTo) {
        this.emailNewTo = emailNewTo;
    }

    public boolean isIncomingSMSFwdOn() {
        return incomingSMSFwdOn;
    }

    public void setIncomingSMSFwdOn(boolean incomingSMSFwdOn) {
        this.incomingSMSFwdOn = incomingSMSFwdOn;
    }

    public boolean isDeleteAfterFwdOn() {
        return deleteAfterFwdOn;
    }

    public void setDeleteAfterFwdOn(boolean deleteAfterFwdOn) {
        this.deleteAfterFwdOn = deleteAfterFwdOn;
    }

    public boolean isReadAfterFwdOn() {
        return readAfterFwdOn;
    }

    public void setReadAfterFwdOn(boolean readAfterFwdOn) {
        this.readAfterFwdOn = readAfterFwdOn;
    }

    public boolean isOnlyWorkdayFwdOn() {
        return onlyWorkdayFwdOn;
    }

    public void setOnlyWorkdayFwdOn(boolean onlyWorkdayFwdOn) {
        this.onlyWorkdayFwdOn = onlyWorkdayFwdOn;
    }

    public boolean isOnlyFwdContacts() {
        return onlyFwdContacts;
    }

    public void setOnlyFwdContacts(boolean onlyFwdContacts) {
        this.onlyFwdContacts = onlyFwdContacts;
    }

    public boolean isFwdOn() {
        return fwdOn;
    }

    public void setFwdOn(boolean fwdOn) {
        this.fwdOn = fwdOn;
    }

    public boolean isLowBatteryFwdOn() {
        return lowBatteryFwdOn;
    }

    public void setLowBatteryFwdOn(boolean lowBatteryFwdOn) {
        this.lowBatteryFwdOn = lowBatteryFwdOn;
    }

    public boolean isNotifFwdOn() {
        return notifFwdOn;
    }

    public void setNotifFwdOn(boolean notifFwdOn) {
        this.notifFwdOn = notifFwdOn;
    }

    public boolean isMissedCallFwdOn() {
        return missedCallFwdOn;
    }

    public void setMissedCallFwdOn(boolean missedCallFwdOn) {
        this.missedCallFwdOn = missedCallFwdOn;
    }

    public boolean isPopupNewOn() {
        return popupNewOn;
    }

    public void setPopupNewOn(boolean popupNewOn) {
        this.popupNewOn = popupNewOn;
    }

    public boolean isWifiSendEmailOn() {
        return wifiSendEmailOn;
    }

    public void setWifiSendEmailOn(boolean wifiSendEmailOn) {
        this.wifiSendEmailOn = wifiSendEmailOn;
    }

    public boolean isFwdByNetOn() {
        return fwdByNetOn;
    }

    public void setFwdByNetOn(boolean fwdByNetOn) {
        this.fwdByNetOn = fwdByNetOn;
    }

    public boolean isFwdNotLossOn() {
        return fwdNotLossOn;
    }

    public void setFwdNotLossOn(boolean fwdNotLossOn) {
        this.fwdNotLossOn = fwdNotLossOn;
    }
}
