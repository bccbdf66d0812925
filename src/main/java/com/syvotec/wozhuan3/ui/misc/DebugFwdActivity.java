/*
 * Loads the message with the given id and tests each stored rule against it, listing every
 * outcome. It then appends the forward records stored under the message's key. prepareForForward
 * runs on the message before any rule is tested.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.SmsQueryUtils;

import java.util.List;

/**
 * Why a received SMS (extra "debugMsgId") was or was not forwarded: each rule, whether it is
 * enabled and matches the message, then the message's forward record.
 */
public class DebugFwdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_fwd);
        String id = getIntent().getStringExtra("debugMsgId");
        // A missing extra skips the query; a null id, or a message that loads as anything but a
        // MessageIn, such as a sent one, ends at the not-found text.
        ISMS sms = id == null ? null : SmsQueryUtils.loadSms(this, id);
        TextView text = findViewById(R.id.debug_text);
        if (!(sms instanceof MessageIn)) {
            text.setText(R.string.msg_not_found);
            return;
        }
        MessageIn msg = (MessageIn) sms;
        // Called before the loop, so isRuleMatched is given the message after this preparation.
        ForwardSender.prepareForForward(msg);
        StringBuilder sb = new StringBuilder().append(msg.getFromAddress()).append(": ").append(msg.getBody()).append("\n\n");
        for (Rule rule : RuleDao.loadAll(this, ForwardSender.RULES_KEY)) {
            // The match result is shown even for a disabled rule; being disabled only appends a
            // note after the match text.
            sb.append(rule.getDescription()).append(": ")
                    .append(getString(ForwardSender.isRuleMatched(this, rule, msg) ? R.string.rule_matches : R.string.rule_not_matches))
                    .append(rule.isEnable() ? "" : ", " + getString(R.string.rule_disabled)).append('\n');
        }
        sb.append('\n').append(getString(R.string.fwd_record)).append('\n');
        // Records are looked up by getKey, sender plus receipt time, so records of any message
        // sharing that key show here too.
        List<String> records = FwdRecordDao.getInstance(this).loadRecords(msg.getKey());
        // An empty list gets the no-record text instead of a blank section.
        sb.append(records.isEmpty() ? getString(R.string.no_fwd_record) : String.join("\n", records));
        text.setText(sb);
    }
}
