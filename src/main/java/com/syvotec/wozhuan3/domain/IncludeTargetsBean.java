/*
 * Holds the two notification-forward channels, each an on/off flag beside its target string;
 * FwdNotifSettings keeps one as its targets.
 */
package com.syvotec.wozhuan3.domain;

/**
 * Where forwarded notifications go: SMS numbers and/or email addresses.
 */
public class IncludeTargetsBean {
    /**
     * Flags and target strings are set separately, so a target string may be present while its
     * flag is off.
     */
    private boolean fwdToSMS;
    private String fwdToSMSTargets;
    private boolean fwdToEmail;
    private String fwdToEmailTargets;

    public void setFwdToSMS(boolean fwdToSMS) {
        this.fwdToSMS = fwdToSMS;
    }

    public void setFwdToSMSTargets(String fwdToSMSTargets) {
        this.fwdToSMSTargets = fwdToSMSTargets;
    }

    public void setFwdToEmail(boolean fwdToEmail) {
        this.fwdToEmail = fwdToEmail;
    }

    public void setFwdToEmailTargets(String fwdToEmailTargets) {
        this.fwdToEmailTargets = fwdToEmailTargets;
    }
}
