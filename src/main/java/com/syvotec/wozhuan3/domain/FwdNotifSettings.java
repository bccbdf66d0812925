package com.syvotec.wozhuan3.domain;

/**
 * The settings of notification forwarding: on or off, all apps or some, and the targets. Stored
 * as JSON by SettingsUtils.
 */
public class FwdNotifSettings {
    private boolean switchOn;
    private boolean fwdAll;
    private IncludeTargetsBean targets;

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public void setFwdAll(boolean fwdAll) {
        this.fwdAll = fwdAll;
    }

    public void setTargets(IncludeTargetsBean targets) {
        this.targets = targets;
    }
}
