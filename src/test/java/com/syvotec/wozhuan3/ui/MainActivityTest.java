/*
 * Tests the SMS list screen through the LauncherRun helpers: reset before each test, messages
 * seeded in the fake provider, then MainActivity started. Each test then checks rows, menus,
 * dialogs and started activities. Some tests steer background work by replacing the Rx io
 * scheduler, either with a hand-drained queue or with trampoline, so results reach the list in a
 * known order. Forwarding is observed at the stub CloudServer's paths and at the shadow
 * SmsManager.
 */
package com.syvotec.wozhuan3.ui;

import static com.syvotec.wozhuan3.ui.LauncherRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.*;
import com.syvotec.wozhuan3.db.*;
import com.syvotec.wozhuan3.domain.*;
import com.syvotec.wozhuan3.ui.misc.*;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

/** The SMS list's jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * True while the id can still be loaded from the store; the tests use it to see deletes.
     */
    private static boolean stored(String id) {
        return SmsQueryUtils.loadSms(app(), id) != null;
    }

    @Test
    public void firstStartListsEachMessageOnceWithItsSim() throws Exception {
        // Three SMS dated T, T-1 and T-2, the first on subscription 3. One network message is
        // inserted straight into net_messages, so four rows are expected.
        sms(1, "1", "a", T, "sub_id", 3);
        sms(2, "2", "b", T - 1);
        sms(1, "3", "c", T - 2);
        DbAdapter.getInstance(app()).getWritableDb().execSQL("insert into net_messages(recv_date,from_address,body) values (0,'n','d')");
        // Subscription 3 sits in slot 0 with number 139, which the first row's name shows as SIM1
        // 139.
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).setNumber("139").buildSubscriptionInfo());
        // Forwarding message 1 to 139 before the screen opens gives that row the forward state
        // SMS: 139.
        ForwardSender.forwardTo(app(), (MessageIn) SmsQueryUtils.loadSms(app(), "1"), "139");
        // background work runs one task at a time, first in first out, the main looper idle between
        List<Runnable> tasks = new ArrayList<>();
        // Every io task is added to the list instead of running, so drain decides when each one
        // runs.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.from(tasks::add));
        Runnable drain = () -> {
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        };
        // The activity is built before any permission is granted. The first drain runs whatever
        // work it started without the grant.
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        l = a.findViewById(R.id.sms_list);
        drain.run();
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        }, new IntentFilter(MainActivity.BC_PERM_SMS_GRANTED));
        // Pause, grant, deliver the result, then resume, as the system permission dialog would.
        // The all-zero results array means every permission is PERMISSION_GRANTED, which is 0.
        c.pause();
        shadowOf(app()).grantPermissions(MainActivity.PERMISSIONS);
        a.onRequestPermissionsResult(1, MainActivity.PERMISSIONS, new int[MainActivity.PERMISSIONS.length]);
        c.resume();
        drain.run();
        assertEquals(4, l.getCount());
        String bc = MainActivity.BC_PERM_SMS_GRANTED;
        // The broadcast carries its own action name as a string extra under that same key.
        assertEquals(bc, sent.get(0).getStringExtra(bc));
        assertEquals("SMS from 1 (SIM1 139)", text(row(0), R.id.chatItemShowNameIn));
        assertEquals("SMS: 139", text(row(0), R.id.smsFwdState_1_In));
        assertEquals("SMS to 2", text(row(1), R.id.chatItemShowNameOut));
        assertEquals("Net from n", text(row(3), R.id.chatItemShowNameIn));
        // Style 1 is Typeface.BOLD, so the first row's body is shown in bold.
        assertEquals(1, ((TextView) row(0).findViewById(R.id.chatItemShowBodyIn)).getTypeface().getStyle());
        row(0).findViewById(R.id.fwdButtonView).performClick();
        toasted(R.string.sms_fwded_hint);
        // For the network row, in-menu entry 4 opens DebugFwdActivity, whose text starts with
        // sender n and body d.
        menu(3, true, 4);
        assertTrue(text(open(DebugFwdActivity.class).getWindow().getDecorView(), R.id.debug_text).startsWith("n: d\n"));
    }

    @Test
    public void loadMoreAndRefresh() throws Exception {
        // loads run in turn: a late result of one load can't land on the next (the adapter
        // picks replace or append when a result arrives)
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        // 25 messages dated T-i. Message 20 gets T-19, which ties with message 19. Launch expects
        // the first 20 rows, and the later checks show all 25 arrive with m24 at row 24.
        for (int i = 0; i < 25; i++) {
            sms(1, "1", "m" + i, T - i + (i == 20 ? 1 : 0));
        }
        launch(true, 20);
        // Scrolling 500 px on each poll pushes the list to its end so the next page loads, until
        // the count reaches 25.
        await(() -> {
            l.scrollListBy(500);
            return l.getCount() == 25;
        });
        assertEquals("m24", text(row(24), R.id.chatItemShowBodyIn));
        // Dated T+1, this message is newer than every other, so after refresh it must be row 0.
        sms(1, "1", "new", T + 1);
        ((SmsListFragment) a.getFragmentManager().findFragmentById(R.id.fragment_container)).refresh();
        await(() -> text(row(0), R.id.chatItemShowBodyIn).equals("new"));
    }

    @Test
    public void selectAllTwice() throws Exception {
        sms(1, "1", "a", T);
        sms(2, "2", "b", T);
        launch(true, 2);
        // Select mode is turned on first. Then the first select_all click checks both rows and the
        // second unchecks them.
        a.findViewById(R.id.select_mode).performClick();
        for (boolean checked : new boolean[]{true, false}) {
            a.findViewById(R.id.select_all).performClick();
            for (int i = 0; i < 2; i++) {
                assertEquals(checked, ((CheckBox) row(i).findViewById(R.id.smsItemCheckbox)).isChecked());
            }
        }
    }

    @Test
    public void tapShowsTheMessage() throws Exception {
        sms(1, "1", "a", T);
        launch(true, 1);
        row(0).findViewById(R.id.chatItemShowBodyIn).performClick();
        View d = open(NewMessageDetailActivity.class).getWindow().getDecorView();
        // The detail screen must show sender 1 and body a.
        assertEquals("1 a", text(d, R.id.detail_from) + " " + text(d, R.id.detail_body));
    }

    @Test
    public void contactPopup() throws Exception {
        sms(1, "1", "a", T);
        launch(true, 1);
        // Long-pressing the name opens a popup. Its copy item toasts the address, and its
        // create-contact item starts an intent that forces a new contact.
        row(0).findViewById(R.id.chatItemShowNameIn).performLongClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener click = shadowOf(p).getOnMenuItemClickListener();
        click.onMenuItemClick(p.getMenu().findItem(R.id.menuContactCopy));
        assertEquals("Copied:1", ShadowToast.getTextOfLatestToast());
        click.onMenuItemClick(p.getMenu().findItem(R.id.menuCreateContact));
        assertTrue(next().getBooleanExtra(android.provider.ContactsContract.Intents.EXTRA_FORCE_CREATE, false));
    }

    @Test
    public void inMenu() throws Exception {
        sms(1, "1", "a", T);
        sms(1, "2", "b", T - 1);
        launch(true, 2);
        // Entry 0 copies the body and entry 1 opens FwdSMSActivity for this message.
        menu(0, true, 0);
        toasted(R.string.sms_copied);
        menu(0, true, 1);
        FwdSMSActivity f = open(FwdSMSActivity.class);
        // Sending with no target is refused with a toast. Once an email address is typed in,
        // exactly one request reaches the server's /email path.
        f.findViewById(R.id.fwd_send).performClick();
        toasted(R.string.fwd_target_empty);
        type(f, R.id.fwd_target, "me@x.cn");
        f.findViewById(R.id.fwd_send).performClick();
        await(() -> server.received("/email").size() == 1);

        // Row 1, from address 2, matches no rule yet, so entry 2 shows an alert instead of
        // forwarding. Entry 3, once confirmed, opens the rule editor.
        menu(1, true, 2);
        alerted(R.string.ask_no_rule_matched);
        menu(0, true, 3);
        confirm();
        EditRuleActivity e = open(EditRuleActivity.class);
        // Saving a rule with no target is refused. With to set to 139 and an email address filled
        // in, the rule saves, and row 0 now matches it.
        e.findViewById(R.id.rule_save).performClick();
        toasted(R.string.rule_no_target);
        type(e, R.id.rule_to, "139");
        type(e, R.id.rule_email, "me@x.cn");
        e.findViewById(R.id.rule_save).performClick();
        // Row 0 was already forwarded by hand, so entry 2 asks about a duplicate, and confirming
        // sends a second email. Entry 4's debug text then reports the match and the SMS target
        // 139.
        menu(0, true, 2);
        alerted(R.string.ask_fwd_sms_dup);
        confirm();
        await(() -> server.received("/email").size() == 2);
        menu(0, true, 4);
        String debug = text(open(DebugFwdActivity.class).getWindow().getDecorView(), R.id.debug_text);
        assertTrue(debug, debug.contains(": matches") && debug.contains("SMS: 139"));

        // Entry 5, once confirmed, removes message 1, and a message with id 3 is then stored.
        // Entry 6 removes message 2 with no dialog, leaving one row.
        menu(0, true, 5);
        confirm();
        await(() -> stored("3") && !stored("1"));
        menu(1, true, 6);
        assertFalse(stored("2"));
        assertEquals(1, l.getCount());
    }

    @Test
    public void outMenu() throws Exception {
        sms(2, "2", "b", T);
        launch(true, 1);
        // Out-menu entry 1, once confirmed, sends the text again to its address 2 through
        // SmsManager and removes the original message.
        menu(0, false, 1);
        confirm();
        ShadowSmsManager sms = shadowOf(app().getSystemService(SmsManager.class));
        await(() -> !stored("1") && sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("2", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Entries 2 and 3 each open a rule editor prefilled with ruleTo 2, with ruleType 1 for
        // entry 2 and ruleType 3 for entry 3.
        for (int item = 2; item <= 3; item++) {
            menu(0, false, item);
            confirm();
            Intent i = next();
            assertEquals(item == 2 ? 1 : 3, i.getIntExtra("ruleType", 0));
            assertEquals("2", i.getStringExtra("ruleTo"));
        }
    }
}
