package com.syvotec.wozhuan3;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application and data folder but keeps static fields, so tests
 * drop the database singletons first.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.syvotec.wozhuan3.db.DbAdapter", "com.syvotec.wozhuan3.db.SettingsDao"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
