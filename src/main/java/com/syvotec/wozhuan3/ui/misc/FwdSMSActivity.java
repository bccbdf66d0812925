/*
 * Shows the body of the MessageIn passed in the intent. On send, it hands the message and the
 * typed target to ForwardSender.forwardTo, then closes.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.ForwardSender;

/**
 * Forwards one received message (extra "sms") to a phone number or an email address typed in.
 */
public class FwdSMSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fwd_sms);
        // Takes a MessageIn or a subclass such as NetMessageIn; any other Serializable type throws
        // ClassCastException, and without the extra the screen closes at once.
        final MessageIn msg = (MessageIn) getIntent().getSerializableExtra("sms");
        if (msg == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.fwd_body)).setText(msg.getBody());
        final EditText target = findViewById(R.id.fwd_target);
        findViewById(R.id.fwd_send).setOnClickListener(v -> {
            // Trimmed, so whitespace alone counts as empty and is refused with a toast.
            String to = target.getText().toString().trim();
            if (to.isEmpty()) {
                Toast.makeText(this, R.string.fwd_target_empty, Toast.LENGTH_LONG).show();
                return;
            }
            ForwardSender.forwardTo(this, msg, to);
            Toast.makeText(this, R.string.sms_banner_fwding, Toast.LENGTH_LONG).show();
            // The screen finishes once forwardTo returns, so no outcome of the forward is shown
            // here.
            finish();
        });
    }
}
