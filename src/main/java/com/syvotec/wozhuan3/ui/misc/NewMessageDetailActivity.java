/*
 * Shows one ISMS from the intent: the other party's number, with the contact name before it when
 * one is found, then the formatted occurrence time and the body.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.utils.DateFormatUtils;

/**
 * One message (extra "smsIn"): its sender (the recipient of a sent one), date and text.
 */
public class NewMessageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ISMS sms = (ISMS) getIntent().getSerializableExtra("smsIn");
        if (sms == null) {
            finish();
            return;
        }
        // A MessageOut has no sender, so its recipient is shown; every other ISMS shows its
        // sender.
        String number = sms instanceof MessageOut ? sms.getToAddress() : sms.getFromAddress();
        // When no contact matches, name is null and only the number shows; otherwise name N and
        // number 555 show as "N 555".
        String name = ContactUtils.getContactName(this, number);
        ((TextView) findViewById(R.id.detail_from)).setText(name == null ? number : name + " " + number);
        ((TextView) findViewById(R.id.detail_date)).setText(DateFormatUtils.formatDateTime(this, sms.getOccurTime()));
        ((TextView) findViewById(R.id.detail_body)).setText(sms.getBody());
    }
}
