/*
 * Tests the WeChat payment callback activity under Robolectric against a local HTTP server. Each
 * test saves the pending order number into SettingsDao, points the app at the server through
 * start(), and feeds the activity a response through onResp. It then checks what the server
 * received, which dialog or activity followed, what was stored, and whether the activity finishes.
 */
package com.syvotec.wozhuan3.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.TestSupport;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.ui.vip.BuyResultActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private SettingsDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        dao = SettingsDao.getInstance(context);
        // "T-42" is the pending order number; the order query must post it as its body, and the
        // assertions below expect it back.
        dao.save(context, "DB_PENDING_ORDER_NO", "T-42");
    }

    @After
    public void tearDown() {
        // The server field is set only in start(), so every test has to call start() or this line
        // meets a null server.
        server.stop();
    }

    private WXPayEntryActivity start(CloudServer cloud, Intent intent) {
        server = cloud;
        // CloudServer(0) binds a free ephemeral port, so the actual URL is saved here, before
        // buildActivity, so that setup() already finds it.
        dao.save(context, "DB_SERVER_URL", cloud.getBaseUrl());
        return buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round so that results posted from the network thread get delivered. If the condition is
     * still false at the end, the test fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void foreignIntentIsIgnored() throws Exception {
        Intent intent = new Intent().putExtra("_mmessage_content", "x");
        WXPayEntryActivity act = start(new CloudServer(0), intent);
        // An intent carrying only an unrelated extra is not a WeChat message, so handleIntent
        // returns false and no order query is made.
        assertFalse(App.getWxApi().handleIntent(intent, act));
        assertTrue(server.received("/order/query").isEmpty());
    }

    @Test
    public void unpaidShowsPayErrorThatFinishes() throws Exception {
        WXPayEntryActivity act = start(new CloudServer(0), new Intent());
        // Error code 0 is WeChat's success code, but the default server reports ipnResult 0, so
        // the activity has to show the payment-failed dialog.
        act.onResp(pay(0));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("T-42", server.received("/order/query").get(0).body);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_pay_error), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(R.string.msg_pay_failed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void paidOrderIsSavedAndShown() throws Exception {
        // Overriding ipnResult to 1 makes the server report the order as paid.
        WXPayEntryActivity act = start(new CloudServer(0) {
            @Override
            protected int ipnResult(String orderNo) {
                return 1;
            }
        }, new Intent());
        act.onResp(pay(0));
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(BuyResultActivity.class.getName(), next.getComponent().getClassName());
        // The server's reply is stored unchanged under DB_ORDER, and the result screen below reads
        // the order from it.
        assertEquals("{\"orderNo\":\"T-42\",\"ipnResult\":1}", dao.load(context, "DB_ORDER"));
        BuyResultActivity result = buildActivity(BuyResultActivity.class, next).setup().get();
        assertEquals("Order T-42: paid", result.<TextView>findViewById(R.id.orderInfo).getText().toString());
    }

    @Test
    public void failedQueryFinishes() throws Exception {
        CloudServer stopped = new CloudServer(0);
        // Stopping the server before start() makes the query's connection fail, and the activity
        // must then finish without showing a dialog.
        stopped.stop();
        WXPayEntryActivity act = start(stopped, new Intent());
        act.onResp(pay(0));
        await(act::isFinishing);
    }

    @Test
    public void otherResponsesDoNothingAndCancelFinishes() throws Exception {
        WXPayEntryActivity act = start(new CloudServer(0), new Intent());
        // An auth response is not a payment response, so it must neither finish the activity nor
        // contact the server.
        act.onResp(new SendAuth.Resp());
        shadowOf(getMainLooper()).idle();
        assertFalse(act.isFinishing());
        // -2 is WeChat's user-cancel code; the activity finishes at once, with no query and no
        // dialog.
        act.onResp(pay(-2));
        assertTrue(act.isFinishing());
        assertTrue(server.received("/order/query").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
