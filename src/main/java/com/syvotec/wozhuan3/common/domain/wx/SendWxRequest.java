/*
 * Describes one message to send to a wxNumber. It is identified by a key hashed from smsKey and
 * wxNumber, and that key drives equals, hashCode, toString and the IfaceRequest getKey. Extra
 * state such as the first try time and the real body is kept as strings in otherProps, which the
 * setters create on first use. getTarget exposes wxNumber to the IfaceRequest contract.
 */
package com.syvotec.wozhuan3.common.domain.wx;

import app.strings.CryptoHelper;
import app.strings.StringUtil;

import com.syvotec.wozhuan3.common.domain.IfaceRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendWxRequest implements Serializable,IfaceRequest {

    private String wxNumber;

    private String smsKey;

    private String smsFrom;

    private String body;

    private String deviceId;

    private String smsFromName;

    private long smsRecvTime;

    private Map<String, String> otherProps;

    /**
     * Hashes smsKey plus wxNumber. On any exception it returns hashCode as text, which is the
     * String.hashCode of that same joined text, so the fallback also depends only on those two
     * fields.
     */
    private static String getKey(SendWxRequest r) {
        try {
            return CryptoHelper.getInstance().hash(r.getSmsKey() + r.getWxNumber());
        } catch (Exception e) {
        }
        return String.valueOf(r.hashCode());
    }


    /**
     * Two requests are equal when their keys match, so body, sender, device and otherProps are
     * ignored. This agrees with hashCode, which uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SendWxRequest that = (SendWxRequest) o;
        if (!getKey(this).equals(getKey(that))) {
            return false;
        }
        return true;
    }

    @Override
    public String getBody() {
        return body;
    }


    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads the "firstTryTime" property as millisecond text written by setFirstTryTime. When the
     * map or the value is missing, it returns the current time, which differs on each call. A
     * non-numeric value throws NumberFormatException.
     */
    public long getFirstTryTime() {
        if (getOtherProps() != null) {
            String text = getOtherProps().get("firstTryTime");
            if (StringUtil.isNotBlank(text)) {
                return Long.parseLong(text);
            }
        }
        return System.currentTimeMillis();
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getRealBody() {
        if (getOtherProps() != null) {
            return getOtherProps().get("realBody");
        }
        return null;
    }

    @Override
    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    @Override
    public String getSmsKey() {
        return smsKey;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    @Override
    public String getTarget() {
        return getWxNumber();
    }

    public String getWxNumber() {
        return wxNumber;
    }

    @Override
    public int hashCode() {
        return (smsKey + wxNumber).hashCode();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Creates the props map lazily, so a request with null otherProps gains a HashMap here; the
     * time is stored as decimal text.
     */
    public void setFirstTryTime(long time) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        getOtherProps().put("firstTryTime", String.valueOf(time));
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setRealBody(String realBody) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        getOtherProps().put("realBody", realBody);
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setWxNumber(String wxNumber) {
        this.wxNumber = wxNumber;
    }

    @Override
    public String toString() {
        return "SendWxRequest{" + "key=" + getKey(this) +
                "smsKey='" + smsKey + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", body='" + body + '\'' +
                '}';
    }

    @Override
    public String getKey() {
        synchronized (this) {
            return getKey(this);
        }
    }
}
