/*
 * Reports whether a device binding is usable: it must be non-null and have a non-blank identity,
 * user name and password, as StringUtil.isNotBlank judges them.
 */
package com.syvotec.wozhuan3.common.domain.device;

import app.strings.StringUtil;

public class DeviceTypeUtils {


    public static boolean isNotEmpty(DeviceBindInfo deviceBindInfo){

        return deviceBindInfo!=null
                &&StringUtil.isNotBlank(deviceBindInfo.getDeviceIdentity())
                &&StringUtil.isNotBlank(deviceBindInfo.getUserName())
                &&StringUtil.isNotBlank(deviceBindInfo.getDevicePasswd());
    }


}
