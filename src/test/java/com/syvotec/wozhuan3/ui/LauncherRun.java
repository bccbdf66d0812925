/*
 * Drives the app's main screen under Robolectric with native graphics, and also serves as a helper
 * library for other UI tests that import its statics. reset prepares shared state and a new
 * CloudServer whose base URL is saved as DB_SERVER_URL, and sms seeds the fake SMS provider.
 * launch starts MainActivity and waits for the list. The row, text, menu and dialog helpers then
 * work on the static activity and list fields, so launch, or a test setting a and l itself, must
 * come before them.
 */
package com.syvotec.wozhuan3.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.syvotec.wozhuan3.*;
import com.syvotec.wozhuan3.db.SettingsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.*;

/** The app's start (README): prints the list's rows, writes target/launcher.png. Test helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
    /**
     * T is 2^40 ms, a fixed timestamp the tests build message dates from, so row order does not
     * depend on the clock.
     */
    static final long T = 1L << 40;
    /**
     * Static, so a and l hold the last activity and list set up by launch or by a test, and every
     * helper below reads them.
     */
    static MainActivity a;
    static ListView l;
    /**
     * Replaced by a new stub server on each reset.
     */
    static CloudServer server;

    @Test
    public void run() throws Exception {
        reset();
        long now = System.currentTimeMillis();
        // Seeds three messages dated now, one hour earlier and two hours earlier: two of type 1
        // and one of type 2, with the oldest also marked read.
        sms(1, "10086", "Balance: 12.50", now);
        sms(2, "13800138000", "See you at six", now - 3600_000);
        sms(1, "95588", "Paid 30.00", now - 7200_000, "read", 1);
        launch(true, 3);
        // Each row has In and Out variants of its name, date and body views. Both variants are
        // joined, so the printed line holds the text of whichever side the row filled.
        for (int i = 0; i < 3; i++) {
            View r = row(i);
            System.out.println(text(r, R.id.chatItemShowNameIn) + text(r, R.id.chatItemShowNameOut) + " | "
                    + text(r, R.id.chatItemShowDateIn) + text(r, R.id.chatItemShowDateOut) + " | "
                    + text(r, R.id.chatItemShowBodyIn) + text(r, R.id.chatItemShowBodyOut));
        }
        View screen = a.getWindow().getDecorView();
        // Draws the whole decor view into an ARGB bitmap of its own size. Native graphics mode
        // makes real pixels, so the PNG shows the screen.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        png.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/launcher.png"));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The server URL is saved last, so it lands in the settings store after the singletons were
     * reset. Before that, the Rx hooks are cleared, the SIM info cache is dropped and the fake
     * provider is registered under the sms authority.
     */
    public static void reset() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installSmsService();
        io.reactivex.plugins.RxJavaPlugins.reset();
        App.simcardInfos = null;
        Robolectric.setupContentProvider(PhoneStoreProvider.class, "sms");
        server = new CloudServer(0);
        SettingsDao.getInstance(app()).save(app(), "DB_SERVER_URL", server.getBaseUrl());
    }

    /**
     * more holds column and value pairs read two at a time, and each value is stored as its string
     * form. For example, sms(1, "95588", ..., "read", 1) adds read = "1". An odd count of extra
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    public static String sms(int type, String address, String body, long date, Object... more) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("address", address);
        cv.put("body", body);
        cv.put("date", date);
        for (int i = 0; i < more.length; i += 2) {
            cv.put((String) more[i], "" + more[i + 1]);
        }
        // The inserted row's id is the last path segment of the URI returned by insert.
        return app().getContentResolver().insert(Uri.parse("content://sms"), cv).getLastPathSegment();
    }

    /**
     * When granted is true, grants the activity's permissions before it starts. It then waits
     * until the list holds exactly rows entries.
     */
    static void launch(boolean granted, int rows) throws Exception {
        if (granted) {
            shadowOf(app()).grantPermissions(MainActivity.PERMISSIONS);
        }
        a = Robolectric.setupActivity(MainActivity.class);
        l = a.findViewById(R.id.sms_list);
        await(() -> l.getCount() == rows);
    }

    /**
     * Polls for up to 5000 ms of wall-clock time. Each pass advances the main looper by 20 ms of
     * fake time and checks done, then sleeps 20 ms of real time so background threads can move on.
     * If done never holds, it throws AssertionError.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Builds a new view for position i from the adapter instead of reading a visible child, so it
     * also works for rows scrolled off screen.
     */
    static View row(int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Long-clicks the body view on the chosen side to open the row's menu dialog, then clicks
     * entry number item in that dialog's list.
     */
    static void menu(int row, boolean in, int item) {
        row(row).findViewById(in ? R.id.chatItemShowBodyIn : R.id.chatItemShowBodyOut).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog)).performItemClick(null, item, 0);
    }

    static void alerted(int res) {
        assertEquals(app().getString(res), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Clicks the latest alert's positive button, then idles the main looper so work posted by the
     * click runs before the caller checks.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Takes the next activity intent the tested activity started, removing it from the shadow's
     * queue, and fully sets up that activity.
     */
    static <X extends Activity> X open(Class<X> c) {
        return Robolectric.buildActivity(c, next()).setup().get();
    }

    static void toasted(int res) {
        assertEquals(app().getString(res), ShadowToast.getTextOfLatestToast());
    }

    static void type(Activity x, int id, String text) {
        ((TextView) x.findViewById(id)).setText(text);
    }
}
