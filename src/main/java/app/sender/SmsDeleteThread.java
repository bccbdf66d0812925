package app.sender;

import android.content.Context;

import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.SmsQueryUtils;

/**
 * Resends a message: deletes it from its store, then puts a received one back as new (so it is
 * taken up again as a new message) and sends a sent one again to its recipient.
 */
public class SmsDeleteThread extends Thread {
    private final ISMS sms;
    private final Context context;

    public SmsDeleteThread(ISMS sms, Context context) {
        this.sms = sms;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            SmsQueryUtils.deleteSms(context, sms);
            if (sms instanceof MessageIn) {
                SmsQueryUtils.insertAsNew(context, (MessageIn) sms);
            } else {
                ForwardSender.sendSms(context, sms.getBody(), sms.getToAddress());
            }
        } catch (Exception e) {
            AppLogger.error("resend failed", e);
        }
    }
}
