/*
 * Holds a device's identity, user name and password. It has only getters, so this class never sets
 * them.
 */
package com.syvotec.wozhuan3.common.domain.device;

public class DeviceBindInfo {
    private String deviceIdentity;
    private String userName;
    private String devicePasswd;

    public String getDeviceIdentity() {
        return deviceIdentity;
    }

    public String getUserName() {
        return userName;
    }

    public String getDevicePasswd() {
        return devicePasswd;
    }
}
