package com.syvotec.wozhuan3.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.TestSupport;
import com.syvotec.wozhuan3.db.SettingsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.CloudServer;
import stubs.PhoneStoreProvider;

/**
 * The app's start in its host (README, "Start the app"): the cloud server and SMS store
 * stand-ins with a few messages, the launcher with its permissions granted; prints the rows the
 * list shows and writes the screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void run() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = new CloudServer(0);
        SettingsDao.getInstance(app).save(app, "DB_SERVER_URL", server.getBaseUrl());
        Robolectric.setupContentProvider(PhoneStoreProvider.class, "sms");
        long now = System.currentTimeMillis();
        String[][] messages = {{"1", "10086", "Your balance is 12.50"}, {"2", "13800138000", "See you at six"},
                {"1", "+8613912345678", "Code 4711, valid for 5 minutes"}, {"1", "95588", "Card payment of 30.00"}};
        for (int i = 0; i < messages.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("type", Integer.parseInt(messages[i][0]));
            cv.put("address", messages[i][1]);
            cv.put("body", messages[i][2]);
            cv.put("date", now - i * 3600_000L);
            cv.put("read", i == 0 ? 0 : 1);
            app.getContentResolver().insert(Uri.parse("content://sms"), cv);
        }
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.sms_list);
        for (long end = System.currentTimeMillis() + 5000; list.getCount() < messages.length && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean in = row.findViewById(R.id.layoutSmsListItemIn).getVisibility() == View.VISIBLE;
            System.out.println(text(row, in ? R.id.chatItemShowNameIn : R.id.chatItemShowNameOut) + " | "
                    + text(row, in ? R.id.chatItemShowDateIn : R.id.chatItemShowDateOut) + " | "
                    + text(row, in ? R.id.chatItemShowBodyIn : R.id.chatItemShowBodyOut));
        }
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
