package com.syvotec.wozhuan3;

import android.content.Context;
import android.database.ContentObserver;

/**
 * PLACEHOLDER for issue-7: the call-log observer; it hands itself to App when made.
 */
public class PhoneObserver {
    private final ContentObserver observer = new ContentObserver(null) {
    };

    public PhoneObserver(App app, Context context) {
        app.setPhoneObserver(this);
    }

    public ContentObserver getObserver() {
        return observer;
    }
}
