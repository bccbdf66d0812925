package com.syvotec.wozhuan3.common.domain;

/**
 * A request about a device group on the cloud server; actionType names the action (and the path).
 */
public class NetGroupRequest {
    private String actionType;
    private String groupName;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
