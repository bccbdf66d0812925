package com.syvotec.wozhuan3;

import android.content.Context;
import android.database.ContentObserver;

/** PLACEHOLDER for issue-7: only what CallUtils calls. */
public class PhoneObserver {
    private final ContentObserver observer = new ContentObserver(null) {
    };

    public PhoneObserver(App app, Context context) {
    }

    public ContentObserver getObserver() {
        return observer;
    }
}
