/*
 * Receives the WeChat SDK callback after a payment and confirms the result with the backend before
 * showing it. onCreate hands the launching intent to the shared IWXAPI, which calls onReq or
 * onResp on this activity. A pay response with errCode 0 starts queryPayResult; any other code
 * finishes the activity. queryPayResult posts the pending order number to the query URL on an IO
 * thread, then parses the reply on the main thread as an OrderRequest. An ipnResult of 1 saves the
 * order and opens BuyResultActivity; any other value shows an error alert whose button closes the
 * activity.
 */
package com.syvotec.wozhuan3.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lanrensms.base.utils.AlertUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.common.domain.OrderRequest;
import com.syvotec.wozhuan3.ui.vip.BuyResultActivity;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.AppSettings;
import com.syvotec.wozhuan3.utils.HttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Shared by all instances; used only for the order-status query.
     */
    private static HttpClient payUtils = new HttpClient();
    private static Gson gson = new Gson();

    /**
     * Runs on the RxJava IO scheduler, never on the main thread. With no pending order number it
     * returns "" without any network call.
     */
    private String loadOrderInfo() throws Exception {

        String orderNo = AppSettings.getPendingOrderNo(this);
        if (orderNo != null) {
            // query the paid order from the backend
            return payUtils.post(this, AppConstants.getQueryUrl(), orderNo);
        }
        return "";
    }

    private void queryPayResult() {

        // A new Observable is built for each query and emits a single value. An exception thrown
        // inside subscribe, such as a failed post, is delivered to onError.
        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        emitter.onNext(loadOrderInfo());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Not an Observer method: a helper that onNext calls on the main thread. A
                    // reply that parses to null makes getOrderNo throw, and the catch then
                    // finishes the activity.
                    public void onResult(String result) {
                        if (result != null) {
                            try {
                                OrderRequest req = gson.fromJson(result, OrderRequest.class);
                                AppLogger.debug("got wxpay query orderinfo result:" + req.getOrderNo());

                                // Only an ipnResult of exactly 1 is treated as paid; every other
                                // value takes the failure alert.
                                if (req.getIpnResult() == 1) {
                                    Intent i = new Intent(WXPayEntryActivity.this, BuyResultActivity.class);
                                    // The parsed order is saved before BuyResultActivity starts,
                                    // and the raw reply string goes along under the "orderRequest"
                                    // extra. This activity is not finished on this path.
                                    AppSettings.saveOrder(WXPayEntryActivity.this, gson.toJson(req));
                                    i.putExtra("orderRequest", result);
                                    startActivity(i);
                                } else {
                                    AlertUtils.showAlert(WXPayEntryActivity.this, R.string.title_pay_error, R.string.msg_pay_failed, new AlertUtils.AlertCallback() {
                                        @Override
                                        public void onClick(int which) {
                                            finish();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                AppLogger.error("", e);
                                finish();
                            }
                        } else {
                            AlertUtils.showAlert(WXPayEntryActivity.this, R.string.title_pay_error, R.string.msg_check_order_error, new AlertUtils.AlertCallback() {
                                @Override
                                public void onClick(int which) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Load or network errors close the activity without any alert.
                        finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((String) o);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppLogger.info(this, "wxpayentry called");

        try {
            // handleIntent calls back into onReq or onResp on this activity. If it throws, the
            // error is logged and the activity stays open.
            App.getWxApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            AppLogger.error("", e);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        AppLogger.info(this, "got baseReq:" + req.openId + "," + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are only logged and ignored; the activity is not finished
        // for them.
        if (resp.getType() == 5) // pay response
        {
            AppLogger.info(this, "onPayFinish,errCode=" + resp.errCode);

            // A zero errCode leads to the backend check; any other code closes the activity
            // without querying.
            if (resp.errCode == 0) {
                queryPayResult();
            } else {
                finish();
            }
        }
    }
}
