package loader;

import android.content.Context;
import android.view.View;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.domain.MessageIn;

import java.util.Map;
import java.util.TreeMap;

import app.sms.SmsItemViewHolder;

/**
 * Shows on a row of the SMS list where its incoming message was forwarded: the texts of the
 * message's forward states (one line each, in the order of their keys) and the forwarded mark.
 * A message with no state text shows neither.
 */
public class SmsStatusLoader {
    private final Context context;
    private final SmsItemViewHolder holder;
    private final MessageIn msg;

    public SmsStatusLoader(Context context, SmsItemViewHolder holder, MessageIn msg) {
        this.context = context;
        this.holder = holder;
        this.msg = msg;
    }

    public void load() {
        Map<String, Object> states = msg.getStates();
        if (states == null) {
            return;
        }
        StringBuilder texts = new StringBuilder();
        for (Object state : new TreeMap<>(states).values()) {
            if (state != null) {
                texts.append(texts.length() > 0 ? "\n" : "").append(state);
            }
        }
        if (texts.length() == 0) {
            return;
        }
        if (holder.fwdStateView != null) {
            holder.fwdStateView.setText(texts);
            holder.fwdStateView.setVisibility(View.VISIBLE);
        }
        if (holder.fwdButtonView != null) {
            holder.fwdButtonView.setText(context.getString(R.string.sms_fwded));
            holder.fwdButtonView.setVisibility(View.VISIBLE);
        }
    }
}
