package com.syvotec.wozhuan3.domain;

/**
 * The outcome of the local licence check: valid or not, a warning, and the message to show.
 */
public class CheckLicenseResult {
    private final boolean valid;
    private final boolean warning;
    private final String message;

    public CheckLicenseResult(boolean valid, boolean warning, String message) {
        this.valid = valid;
        this.warning = warning;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isWarning() {
        return warning;
    }

    public String getMessage() {
        return message;
    }
}
