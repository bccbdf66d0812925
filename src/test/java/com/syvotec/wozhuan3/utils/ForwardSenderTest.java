/*
 * Checks rule matching for one incoming SMS, then what forwarding does to the stored message as
 * the rule is enabled and set to delete.
 */
package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.*;
import com.syvotec.wozhuan3.ui.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ForwardSenderTest {
    private final Context c = LauncherRun.app();
    private MessageIn m;
    private final Rule r = new Rule();

    private boolean match() {
        return ForwardSender.isRuleMatched(c, r, m);
    }

    @Test
    public void rulesMatchThenActOnTheStore() throws Exception {
        LauncherRun.reset();
        Calendar t = Calendar.getInstance();
        // 23:00 on a Monday, inside the weekday-1 window from 22 to 6 set below.
        t.set(2024, 0, 1, 23, 0); // a Monday
        m = (MessageIn) SmsQueryUtils.loadSms(c, LauncherRun.sms(1, "+86 138-0013", "a", t.getTimeInMillis()));
        // The rule's from value 138 does not match the sender +86 138-0013 until fromNumberLike
        // allows a partial match. Excluding +861380013 then blocks it, though that value has no
        // space or dash.
        r.setFrom("138");
        assertFalse(match());
        r.setFromNumberLike(true);
        assertTrue(match());
        r.setExcludeNumbers("1,+861380013");
        assertFalse(match());
        r.setExcludeNumbers(null);
        r.setTimeRangeJsonString("[{weekDays:[1],timeFromHour:22,timeToHour:6}]"); // over midnight
        assertTrue(match());
        r.setReadAfterFwd(true);
        // The asserted number codes the message state: 0 still unread, 1 read, 2 gone.
        for (int i = 0; i < 3; i++) { // disabled; enabled; + deleteOriginSMS
            RuleDao.save(c, r, "user.rules");
            ForwardSender.forward(null, c, m);
            MessageIn now = (MessageIn) SmsQueryUtils.loadSms(c, m.getMessageId());
            assertEquals(i, now == null ? 2 : now.isUnRead() ? 0 : 1);
            // deleteOriginSMS copies isEnable before enable is set, so it stays off for the first
            // two passes and turns on only for the third.
            r.setDeleteOriginSMS(r.isEnable());
            r.setEnable(true);
        }
    }
}
