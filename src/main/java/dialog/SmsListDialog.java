package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that lists the actions offered for a message.
 */
public class SmsListDialog extends Dialog {

    public SmsListDialog(Context context) {
        super(context);
    }
}
