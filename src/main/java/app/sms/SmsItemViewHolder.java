/*
 * The fields are public, unchecked and null until something assigns them, and nothing here ties a
 * field to a view id. A field's name is its only link to the row's layout.
 */
package app.sms;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the SMS list, kept in the row's tag.
 */
public class SmsItemViewHolder {
    public RelativeLayout inContainer;
    public RelativeLayout outContainer;
    public RelativeLayout itemContainer;
    public RelativeLayout extraContainer;
    public RelativeLayout checkLayout;
    public CheckBox checkBox;
    public TextView fromNameView;
    public TextView bodyInView;
    public TextView recvDateView;
    public TextView sentDateView;
    public TextView bodyOutView;
    public TextView toNameView;
    /**
     * extraViewA through extraViewG are seven fields of the same type, told apart only by their
     * letter.
     */
    public TextView extraViewA;
    public TextView extraViewB;
    public TextView extraViewC;
    public TextView extraViewD;
    public TextView extraViewE;
    public TextView extraViewF;
    public TextView extraViewG;
    public TextView fwdInMenuView;
    public TextView fwdOutMenuView;
    public TextView fwdStateView;
    public TextView sentStateView;
    public TextView deliveryStateView;
    public TextView fwdButtonView;
    public ImageView iconView;
    public FrameLayout iconFrame;
}
