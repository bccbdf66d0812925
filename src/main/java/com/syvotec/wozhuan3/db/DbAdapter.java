/*
 * Provides one shared SQLite helper for the app's settings table, forward logs, message stores and
 * a dated status map. getInstance creates the adapter on the first call that passes a non-null
 * context. getWritableDb and getReadableDb open the database through DbHelper on each call.
 * DbHelper creates every table and seeds default settings on a fresh install. On upgrade it
 * re-runs the same create-if-not-exists statements and then applies version-gated steps. Callers
 * must handle a null database when opening fails twice.
 */
package com.syvotec.wozhuan3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.AppSettings;

public class DbAdapter {
    /**
     * Shared instance; it stays null until getInstance receives a non-null context.
     */
    private static DbAdapter instance = null;
    protected Context context;
    /**
     * Holds the last handle returned by the matching getter; each getter overwrites its field on
     * every call.
     */
    private SQLiteDatabase writableDb;

    private SQLiteDatabase readableDb;
    private DbHelper dbHelper;

    private static Gson gson = new Gson();

    private DbAdapter(Context context) {
        this.context = context;
        this.dbHelper = new DbHelper(this.context);
    }

    /**
     * Returns the existing instance whatever context is passed. If none exists and context is
     * null, it returns null, so the first caller must supply a context.
     */
    public static DbAdapter getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new DbAdapter(context);
            }
        }
        return instance;
    }

    public void release() {
    }

    /**
     * Asks the helper for a writable database, tries once more after a SQLiteException, and
     * returns null if the second attempt also fails. Opening may run onCreate or onUpgrade first.
     */
    public SQLiteDatabase getWritableDb() {
        try {
            writableDb = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            try {
                writableDb = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex2) {
                writableDb = null;
            }
        }
        return writableDb;
    }

    /**
     * Uses the same retry pattern as getWritableDb and returns null after two failed opens.
     */
    public SQLiteDatabase getReadableDb() {
        try {
            readableDb = dbHelper.getReadableDatabase();
        } catch (SQLiteException ex) {
            try {
                readableDb = dbHelper.getReadableDatabase();
            } catch (SQLiteException ex2) {
                readableDb = null;
            }
        }
        return readableDb;
    }



    /**
     * Owns the database file and its schema. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is below the one given in the constructor.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            // Version 77 must be raised whenever a new upgrade step is added, or onUpgrade will
            // not run on existing installs.
            super(context, "wozhuan.sqlite", null, 77);
            this.context = context;
        }

        /**
         * Set to the database passed to onCreate; onUpgrade does not set it.
         */
        SQLiteDatabase database;

        @Override
        public void onCreate(SQLiteDatabase db) {
            database = db;
            try {
                // the_table is a key-value store of settings, one row per the_key, which the
                // replace calls below fill.
                db.execSQL("CREATE TABLE if not exists the_table (" + "the_key TEXT primary key, "
                        + "the_value TEXT); " + "create index idx1 on the_table (the_key);");

                // fwd_logs and the two net_messages tables use autoincrement _id keys, so inserted
                // rows never reuse an id.
                db.execSQL("create table if not exists  fwd_logs(_id integer primary key autoincrement,msg_from text,msg_to text,msg text,auto_forward integer,fwd_time integer,device_id text,msg_sent_result text,todo_time integer,ext1 text,ext2 text,ext3 text);");
                // log_datetime is the primary key of forward_logs, so two log rows with the same
                // timestamp value cannot both be inserted.
                db.execSQL("CREATE TABLE if not exists forward_logs (log_datetime integer primary key,log_from TEXT,log_fwdto TEXT,log_rule_name TEXT," +
                        "  log_content TEXT,log_source_messagetype TEXT,log_dest_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
                db.execSQL("create table if not exists  net_messages(_id integer primary key autoincrement,recv_date integer,from_address text,body text,unread integer,src_device_id text,src_real_address text,props text);");
                db.execSQL("create table if not exists  net_messages_out(_id integer primary key autoincrement,sent_date integer,to_address text,body text,dest_device_id,props text);");
                db.execSQL("CREATE TABLE if not exists taged_messages (id integer primary key," + "thread_id integer,body TEXT,date integer,type integer, " +
                        "from_address TEXT,to_address TEXT," +
                        "ext1 TEXT,ext2 TEXT,ext3 TEXT); " + "create index idx_taged_messages on taged_messages (id);");
                // new_messages rows are keyed by msg_key text, one row per key.
                db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer," +
                        "  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); " + "create index idx_new_messages on new_messages (msg_key);");
                //二维状态表，第一个key为日期
                db.execSQL("CREATE TABLE if not exists the_table_statusmap (status_date TEXT , status_type TEXT, status_key TEXT, status_value TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT,primary key (status_date,status_type,status_key)); " +
                        "create index idx20211025 on the_table_statusmap (status_date,status_type,status_key);");

                // One ContentValues is reused for every default. Each put overwrites the_key and
                // the_value, and replace inserts the row or overwrites an existing row with that
                // key.
                ContentValues cv = new ContentValues();
                cv.put("the_key", "autoswitch");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "FWDSMS_ONGOING_STATE");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "retaindays");
                cv.put("the_value", String.valueOf(30));
                db.replace("the_table", null, cv);

                cv.put("the_key", "notify_method");
                cv.put("the_value", "none");
                db.replace("the_table", null, cv);

                cv.put("the_key", "FWD_MSG_VIA_NETWORK_MAX_TIMEOUT");
                // This is a number stored into a TEXT column, so SQLite's text affinity keeps it
                // as the text "1".
                cv.put("the_value", 1L);
                db.replace("the_table", null, cv);


                cv.put("the_key", "NEW_SMS_NOTIFY_METHOD");
                cv.put("the_value", "none");
                db.replace("the_table", null, cv);

                cv.put("the_key", "contain_source_number");
                // The default comes from AppConstants, unlike the literal string defaults around
                // it.
                cv.put("the_value", AppConstants.DEFAULT_CONTAIN_SOURCE_NUMBER);
                db.replace("the_table", null, cv);

                cv.put("the_key", "contain_source_date");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "contain_source_name");
                cv.put("the_value", AppConstants.DEFAULT_CONTAIN_SOURCE_NAME);
                db.replace("the_table", null, cv);

                cv.put("the_key", "notify_vibrate");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "NOTIFY_FWDSMS_STATE");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "fwd_set_read");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "fwd_delete_sms");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "fwd_time_all");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "db_popup_switch");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "NEW_SMS_RINGTONE");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "split_long_sms");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "CHECK_UNFWD_SMS");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

				cv.put("the_key", "FWD_TO_SENTBOX");
				cv.put("the_value", "true");
				db.replace("the_table", null, cv);

				cv.put("the_key", "DB_LOW_BATTERY_INTERVAL");
				cv.put("the_value", "10");
				db.replace("the_table", null, cv);

				cv.put("the_key", "DB_FWD_INCLUDEOWNER_SWITCH");
				cv.put("the_value", "true");
				db.replace("the_table", null, cv);

                cv.put("the_key", "DB_EMAIL_FWDBYCLOUD_SWITCH");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "DB_MMS_FWD_SWITCH");
                cv.put("the_value", "false");
                db.replace("the_table", null, cv);

                cv.put("the_key", "DB_USE_DEFAULT_EMAIL_TEMPLATE");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);

                cv.put("the_key", "DB_EMAIL_TEMPLATE_CONTENT");
                // The template language follows AppSettings.isEnglish at creation time. Both
                // variants use the placeholders {senderContactName}, {senderAddress}, {recvDate},
                // {recvTime} and {content}.
                if (AppSettings.isEnglish(context)) {
					cv.put("the_value", "New text message forwarded by Lanren SMS Forwarder<br><br>\n" +
							"\n" +
							"<b>Sender:</b>{senderContactName}<br>\n" +
							"<b>Sent from:</b>{senderAddress}<br>\n" +
							"<b>Date received:</b>{recvDate}<br>\n" +
							"<b>Time received:</b>{recvTime}<br>\n" +
							"<b>Content:</b>{content}");
				} else {
                    cv.put("the_value", "<br><br>\n" +
                            "\n" +
                            "<b>发件人姓名:</b>{senderContactName}<br>\n" +
                            "<b>发件人号码:</b>{senderAddress}<br>\n" +
                            "<b>消息发送日期:</b>{recvDate}<br>\n" +
                            "<b>消息发送时间:</b>{recvTime}<br>\n" +
                            "<b>消息内容:</b>{content}<br><br>\n" +
                            "--- 由懒人短信转发");
                }

                db.replace("the_table", null, cv);
            } catch (SQLException ex) {
                Log.e("WoZhuan2", "error creating the_table.");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DBAdapter",
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", which SHOULD BE DONE CAREFULLY.");
            // These create-if-not-exists statements run on every upgrade, whatever the old
            // version, so a missing table is recreated. They repeat the definitions in onCreate
            // and in the helpers below, and all copies must change together when a schema changes.
            db.execSQL("create table if not exists  fwd_logs(_id integer primary key autoincrement,msg_from text,msg_to text,msg text,auto_forward integer,fwd_time integer,device_id text,msg_sent_result text,todo_time integer,ext1 text,ext2 text,ext3 text);");
            db.execSQL("create table if not exists  net_messages(_id integer primary key autoincrement,recv_date integer,from_address text,body text,unread integer,src_device_id text,src_real_address text,props text);");
            db.execSQL("create table if not exists  net_messages_out(_id integer primary key autoincrement,sent_date integer,to_address text,body text,dest_device_id,props text);");
            db.execSQL("CREATE TABLE if not exists taged_messages (id integer primary key," + "thread_id integer,body TEXT,date integer,type integer, " +
                    "from_address TEXT,to_address TEXT," +
                    "ext1 TEXT,ext2 TEXT,ext3 TEXT); " + "create index idx_taged_messages on taged_messages (id);");
            db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer," +
                    "  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); " + "create index idx_new_messages on new_messages (msg_key);");

            // Each step runs when oldVersion is below its number, so an install upgraded across
            // several versions gets every step it missed.
            if (oldVersion < 68) {
                // update DB
                try {
                    // Each step has its own try block, so a failure in one still lets the later
                    // steps run.
                    createNewMessagesTable(db);

                } catch (Exception e) {
                }
            }

            if (oldVersion < 72) {
                // update DB
                try {
                    createForwardLogsTable(db);

                } catch (Exception e) {
                }
            }
            // For example, upgrading from 74 runs this step and the steps for 76 and 77, but not
            // the 68 or 72 steps.
            if (oldVersion < 75) {
                // update DB
                try {
                    addReplaceRulesFlag(db);
                } catch (Exception e) {
                }
            }

            if (oldVersion < 76) {
                // update DB
                try {
                    createStatusMapTable(db);
                } catch (Exception e) {
                }
            }

            // Adds the setting that onCreate already writes, so upgraded installs get
            // contain_source_date too.
            if (oldVersion < 77) {
                // update DB
                try {
                    addContainSourceDateFlag(db);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Repeats the new_messages statement already run at the top of onUpgrade; "if not exists"
         * makes the second run do nothing.
         */
        private void createNewMessagesTable(SQLiteDatabase db) {
            Log.i("WoZhuan2", "upgrading db to version 68");
            // update DB
            try {
                db.execSQL("CREATE TABLE if not exists new_messages (msg_key TEXT primary key,msg_body TEXT,msg_recvdate integer,msg_myrecvdate integer," +
                        "  msg_from_address TEXT,msg_id TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT); " + "create index idx_new_messages on new_messages (msg_key);");
            } catch (Exception e) {

            }
        }

        //最新log功能
        private void createForwardLogsTable(SQLiteDatabase db) {
            Log.i("WoZhuan2", "upgrading db to version 72");
            // update DB
            try {
                db.execSQL("CREATE TABLE if not exists forward_logs (log_datetime integer primary key,log_from TEXT,log_fwdto TEXT,log_rule_name TEXT," +
                        "  log_content TEXT,log_source_messagetype TEXT,log_dest_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
            } catch (Exception e) {

            }
        }

        //动态替换功能
        private void addReplaceRulesFlag(SQLiteDatabase db) {
            Log.i("WoZhuan2", "upgrading db to version 75");
            // update DB
            try {
                // replace sets the flag to true even if the key already holds another value.
                ContentValues cv = new ContentValues();
                cv.put("the_key", "DB_NEED_CHECK_UPGRADE_DYNAMIC_REPLACE_RULES");
                cv.put("the_value", "true");
                db.replace("the_table", null, cv);
            } catch (Exception e) {

            }
        }

        private void createStatusMapTable(SQLiteDatabase db) {
            Log.i("WoZhuan2", "upgrading db to version 76");
            // update DB
            try {
                // Failures are logged through AppLogger here, unlike the earlier helpers, which
                // drop them.
                db.execSQL("CREATE TABLE if not exists the_table_statusmap (status_date TEXT , status_type TEXT, status_key TEXT, status_value TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT,primary key (status_date,status_type,status_key)); " +
                        "create index idx20211025 on the_table_statusmap (status_date,status_type,status_key);");
            } catch (Exception e) {
                AppLogger.logError("", e);

            }
        }

        private void addContainSourceDateFlag(SQLiteDatabase db) {
            Log.i("WoZhuan2", "upgrading db to version 77");
            //默认开启消息来源日期
            try {
                ContentValues cv = new ContentValues();
                cv.put("the_key", "contain_source_date");
                cv.put("the_value", "true");
                // Overwrites any earlier value of contain_source_date, so an install upgraded from
                // below 77 ends with the setting true.
                db.replace("the_table", null, cv);
            } catch (Exception e) {
                AppLogger.logError("", e);
            }
        }

    }


}
