/*
 * Builds a new Rule from the prefilled and typed fields when save is pressed. It refuses to save
 * when both the SMS and email targets are blank. Otherwise it stores the rule through RuleDao
 * under ForwardSender.RULES_KEY and closes.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.utils.DateFormatUtils;
import com.syvotec.wozhuan3.utils.ForwardSender;

/**
 * A new forwarding rule, prefilled from the extras "ruleType", "ruleFrom" (the sender) and
 * "ruleTo" (the SMS target). Saving stores it under user.rules; it needs an SMS or email target.
 */
public class EditRuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_rule);
        final int type = getIntent().getIntExtra("ruleType", AppConstants.DEFAULT_RULE_TYPE);
        final EditText from = findViewById(R.id.rule_from);
        final EditText to = findViewById(R.id.rule_to);
        final EditText email = findViewById(R.id.rule_email);
        // A missing extra gives null, which the field shows as empty text.
        from.setText(getIntent().getStringExtra("ruleFrom"));
        to.setText(getIntent().getStringExtra("ruleTo"));
        findViewById(R.id.rule_save).setOnClickListener(v -> {
            String smsTo = to.getText().toString().trim();
            String emailTo = email.getText().toString().trim();
            // Both targets are trimmed first, so fields holding only spaces count as empty.
            if (smsTo.isEmpty() && emailTo.isEmpty()) {
                Toast.makeText(this, R.string.rule_no_target, Toast.LENGTH_LONG).show();
                return;
            }
            // One timestamp feeds the description and both times, so createTime equals updateTime
            // on a new rule.
            long now = System.currentTimeMillis();
            Rule rule = new Rule();
            rule.setType(type);
            // The description is the type's display name followed directly by the formatted time,
            // with no separator added here.
            rule.setDescription(Rule.getRuleTypeString(this, type) + DateFormatUtils.formatDateTime(this, now));
            rule.setEnable(true);
            // The sender is stored trimmed and may be empty; this screen sets no number-like
            // matching, exclusions or time ranges, so they keep their defaults.
            rule.setFrom(from.getText().toString().trim());
            // Follows whether an SMS number was typed, so an email-only rule saves with toSms
            // false and an empty to.
            rule.setToSms(!smsTo.isEmpty());
            rule.setTo(smsTo);
            rule.setToEmailAddresses(emailTo);
            rule.setCreateTime(now);
            rule.setUpdateTime(now);
            RuleDao.save(this, rule, ForwardSender.RULES_KEY);
            Toast.makeText(this, R.string.addSuccess, Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
