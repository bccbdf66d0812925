package com.syvotec.wozhuan3.common.domain;

/**
 * The group that the cloud server answers a NetGroupRequest with.
 */
public class NetGroupResponse {
    private String groupName;

    @Override
    public String toString() {
        return "NetGroupResponse{groupName='" + groupName + "'}";
    }
}
