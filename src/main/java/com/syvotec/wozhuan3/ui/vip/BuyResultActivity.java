/*
 * Parses the order JSON from the intent and shows its order number inside a paid or not-paid
 * message.
 */
package com.syvotec.wozhuan3.ui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.common.domain.OrderRequest;

/**
 * Shows the order of a finished purchase, given as JSON in the extra "orderRequest".
 */
public class BuyResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_result);

        // Gson returns null for a null or empty string, so with no extra the text view keeps its
        // layout text.
        OrderRequest order = new Gson().fromJson(getIntent().getStringExtra("orderRequest"), OrderRequest.class);
        if (order != null) {
            // Only an IPN result of exactly 1 counts as paid; any other value picks the not-paid
            // text.
            int state = order.getIpnResult() == 1 ? R.string.order_paid : R.string.order_not_paid;
            ((TextView) findViewById(R.id.orderInfo)).setText(getString(state, order.getOrderNo()));
        }
    }
}
