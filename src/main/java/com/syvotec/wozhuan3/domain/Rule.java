/*
 * Holds one forwarding rule as plain fields. The sender, exclusions, time-range JSON and
 * contacts-only flag choose the messages, and the SMS and email fields give the targets.
 * getRuleTypeString turns a type number into its display name, and toString gives a short summary.
 */
package com.syvotec.wozhuan3.domain;

import android.content.Context;

import com.syvotec.wozhuan3.R;

/**
 * A forwarding rule: which messages (sender, excluded numbers, time ranges, contacts only) go
 * to which targets (SMS numbers, email addresses). Stored as JSON by RuleDao.
 */
public class Rule {
    private String description;
    private boolean enable;
    /**
     * A plain number; getRuleTypeString turns it into a display name, and EditRuleActivity sets it
     * from its ruleType extra.
     */
    private int type;
    private String from;
    private boolean fromNumberLike;
    private String excludeNumbers;
    /**
     * EditRuleActivity sets this to whether an SMS target was typed, so it can be false while to
     * holds an empty string.
     */
    private boolean toSms;
    private String to;
    private String toEmailAddresses;
    private boolean deleteOriginSMS;
    private boolean readAfterFwd;
    /**
     * Time ranges kept as a raw JSON string; nothing here parses or checks it, so a malformed
     * value shows up only where it is read.
     */
    private String timeRangeJsonString;
    private boolean onlyFwdContacts;
    /**
     * Epoch milliseconds; EditRuleActivity gives a new rule the same instant for both create and
     * update time.
     */
    private long createTime;
    private long updateTime;

    /**
     * Passes the type as the format argument of the rule_type_name resource, so that resource's
     * placeholder must accept an int, or getString throws.
     */
    public static String getRuleTypeString(Context context, int type) {
        return context.getString(R.string.rule_type_name, type);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isFromNumberLike() {
        return fromNumberLike;
    }

    public void setFromNumberLike(boolean fromNumberLike) {
        this.fromNumberLike = fromNumberLike;
    }

    public String getExcludeNumbers() {
        return excludeNumbers;
    }

    public void setExcludeNumbers(String excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
    }

    public boolean isToSms() {
        return toSms;
    }

    public void setToSms(boolean toSms) {
        this.toSms = toSms;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToEmailAddresses() {
        return toEmailAddresses;
    }

    public void setToEmailAddresses(String toEmailAddresses) {
        this.toEmailAddresses = toEmailAddresses;
    }

    public boolean isDeleteOriginSMS() {
        return deleteOriginSMS;
    }

    public void setDeleteOriginSMS(boolean deleteOriginSMS) {
        this.deleteOriginSMS = deleteOriginSMS;
    }

    public boolean isReadAfterFwd() {
        return readAfterFwd;
    }

    public void setReadAfterFwd(boolean readAfterFwd) {
        this.readAfterFwd = readAfterFwd;
    }

    public String getTimeRangeJsonString() {
        return timeRangeJsonString;
    }

    public void setTimeRangeJsonString(String timeRangeJsonString) {
        this.timeRangeJsonString = timeRangeJsonString;
    }

    public boolean isOnlyFwdContacts() {
        return onlyFwdContacts;
    }

    public void setOnlyFwdContacts(boolean onlyFwdContacts) {
        this.onlyFwdContacts = onlyFwdContacts;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out the exclusions, time ranges and flags other than enable, so two rules can
        // print alike yet differ.
        return "Rule{type=" + type + ", description='" + description + "', from='" + from
                + "', to='" + to + "', toEmailAddresses='" + toEmailAddresses + "', enable=" + enable + "}";
    }
}
