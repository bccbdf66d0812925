/*
 * Exercises the key-value settings store under Robolectric against a real SQLite file named
 * wozhuan.sqlite. It covers creation on first open, upgrade from an old schema version, and save,
 * load, increase and remove. TestSupport.resetSingletons runs before each test. The upgrade test
 * depends on DbAdapter not having opened the file yet when it writes the old schema.
 */
package com.syvotec.wozhuan3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvotec.wozhuan3.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * A fresh open must create the file under the app's database path along with all eight listed
     * tables. It must also seed defaults: autoswitch is the text true, the network timeout is 1,
     * and the email template holds a {content} placeholder.
     */
    @Test
    public void freshInstallCreatesTablesAndDefaults() {
        SQLiteDatabase db = DbAdapter.getInstance(context).getReadableDb();
        assertEquals(context.getDatabasePath("wozhuan.sqlite").getPath(), db.getPath());
        assertTrue(context.getDatabasePath("wozhuan.sqlite").exists());
        for (String table : new String[]{"the_table", "fwd_logs", "forward_logs", "net_messages",
                "net_messages_out", "taged_messages", "new_messages", "the_table_statusmap"}) {
            // moveToFirst is true only when sqlite_master returned a row for that name. The table
            // name is the assertion message, so a failure names the missing table.
            try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table})) {
                assertTrue(table, c.moveToFirst());
            }
        }
        SettingsDao dao = SettingsDao.getInstance(context);
        assertEquals("true", dao.load(context, "autoswitch"));
        assertEquals("1", dao.load(context, "FWD_MSG_VIA_NETWORK_MAX_TIMEOUT"));
        assertTrue(dao.load(context, "DB_EMAIL_TEMPLATE_CONTENT").contains("{content}"));
    }

    /**
     * Writes a version-71 database holding only the_table before DbAdapter opens it, so
     * DbAdapter's open takes the upgrade path. Afterwards forward_logs and the_table_statusmap
     * must exist.
     */
    @Test
    public void upgradeFromBeforeVersion72AddsTheLaterTables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("wozhuan.sqlite"), null);
        old.execSQL("create table the_table (the_key text primary key, the_value text)");
        old.setVersion(71);
        // Closing the handle makes sure the stored version 71 is what DbAdapter finds when it
        // opens the file.
        old.close();
        SQLiteDatabase db = DbAdapter.getInstance(context).getReadableDb();
        for (String table : new String[]{"forward_logs", "the_table_statusmap"}) {
            try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table})) {
                assertTrue(table, c.moveToFirst());
            }
        }
    }

    @Test
    public void savesReadsBackAndKnowsUnsetKeys() {
        SettingsDao dao = SettingsDao.getInstance(context);
        // A key that was never saved loads as null, not as an empty string.
        assertNull(dao.load(context, "never.set"));
        dao.save(context, "autoswitch", "false");
        assertEquals("false", dao.load(context, "autoswitch"));
    }

    @Test
    public void increaseAddsAndRemoveClears() {
        SettingsDao dao = SettingsDao.getInstance(context);
        // increase returns the running total. The counter starts unset, the first call brings it
        // to 1, and the second returns 1 + 2 = 3. After remove, load gives null, the same as for a
        // key never set.
        dao.increase(context, "DB_LCINFO_FAILED_COUNT", 1);
        assertEquals(3L, dao.increase(context, "DB_LCINFO_FAILED_COUNT", 2));
        dao.remove(context, "DB_LCINFO_FAILED_COUNT");
        assertNull(dao.load(context, "DB_LCINFO_FAILED_COUNT"));
    }
}
