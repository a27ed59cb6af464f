/*
 * A payment screen for an order the game passes in. It shows the price in yuan and the item text,
 * adds one button per pay type from PayTypeLoader, and on a tap creates a server order and then
 * asks whether it was paid. Every way out goes through answer, which turns the outcome into one of
 * the three SdkCore pay callbacks. answer uses the stored pay_no_callback flag so that a payment
 * is answered at most once. Closing or backing out answers cancel, and order or query errors
 * answer fail with the server message shown.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.prompt.PayTypeLoader;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.DeviceUtil;
import com.rensavex.core.util.SpUtil;
import com.rensavex.core.util.UiUtil;

import java.util.Locale;

/**
 * 支付中心: 显示金额、商品描述和支付方式, 选择后下单并查询订单状态
 */
public class PayCenterActivity extends Activity {
    private static final String TAG = Logger.tag("PayCenterActivity");

    // 回调游戏的结果, 与 SdkCore 的 func_pay 结果一致
    private static final int PAY_SUCCESS = 1;
    private static final int PAY_CANCEL = 2;
    private static final int PAY_FAIL = 3;

    /**
     * The price is an integer count of fen, and 0 when the intent carries none.
     */
    private int price;
    private String serverId;
    private String desc;
    private String order;

    public static void start(Context ctx, int price, String serverId, String desc, String order) {
        Intent intent = new Intent(ctx, PayCenterActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("serverId", serverId);
        intent.putExtra("desc", desc);
        intent.putExtra("order", order);
        UiUtil.startActivity(ctx, intent);
    }

    /** 分转为元, 带单位 */
    static String yuan(Context ctx, int fen) {
        // Divides fen by 100 and formats with two decimals in the US locale, so 1999 gives "19.99"
        // followed by the my_money_unit string.
        return String.format(Locale.US, "%.2f", fen / 100.0)
                + ResourceUtil.getString(ctx, "my_money_unit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_pay"));
        Intent intent = getIntent();
        price = intent.getIntExtra("price", 0);
        serverId = intent.getStringExtra("serverId");
        desc = intent.getStringExtra("desc");
        order = intent.getStringExtra("order");
        ((TextView) findViewById(ResourceUtil.getViewId(this, "my_price_tv")))
                .setText(yuan(this, price));
        ((TextView) findViewById(ResourceUtil.getViewId(this, "my_desc_tv"))).setText(desc);
        LinearLayout container = findViewById(ResourceUtil.getViewId(this, "my_container"));
        // Buttons are added in the order getPayTypes returns them, and each one sends its own type
        // code to pay.
        for (final PayTypeLoader.PayType payType : PayTypeLoader.getPayTypes()) {
            Button button = new Button(this);
            button.setText(payType.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay(payType.getType());
                }
            });
            container.addView(button);
        }
        findViewById(ResourceUtil.getViewId(this, "my_close_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close goes through onBackPressed, so it answers cancel the same way back
                        // does.
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        answer(PAY_CANCEL);
        // answer runs before super finishes the activity, so the cancel is reported before the
        // screen closes.
        super.onBackPressed();
    }

    private void pay(int payType) {
        Logger.d(TAG, "pay: order = [" + order + "], payType = [" + payType + "]");
        // The loading dialog stays up until finishWith hides it, whichever branch ends the
        // payment.
        DeviceUtil.getInstance().showLoading(this);
        ApiClient.createOrder(this, price, serverId, order, desc, payType,
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String orderId) {
                        // The order id from createOrder is queried once: paid true answers success
                        // and false answers fail.
                        ApiClient.queryOrder(PayCenterActivity.this, orderId, new ApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean paid) {
                                finishWith(paid ? PAY_SUCCESS : PAY_FAIL, null);
                            }

                            @Override
                            public void onError(int error, String msg) {
                                finishWith(PAY_FAIL, msg);
                            }
                        });
                    }

                    @Override
                    public void onError(int error, String msg) {
                        finishWith(PAY_FAIL, msg);
                    }
                });
    }

    /** 接口在工作线程回调: 回到 UI 线程, 提示错误, 回调游戏并关闭 */
    private void finishWith(final int result, final String msg) {
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.getInstance().hide();
                // Success passes a null message, which showTip ignores, so a toast appears only
                // for errors.
                ToastUtil.showTip(PayCenterActivity.this, msg);
                answer(result);
                finish();
            }
        });
    }

    /** 每次支付只回调一次 */
    private void answer(int result) {
        SpUtil sp = SpUtil.getInstance(this);
        // A true flag, which is also the default when none is stored, means no callback is owed,
        // and nothing is sent.
        if (sp.get("pay_no_callback", true)) {
            return;
        }
        // Set before dispatching, so a second answer for the same payment does nothing; for
        // example, back pressed while the order query runs answers cancel, and the later query
        // result is dropped.
        sp.put("pay_no_callback", true);
        Logger.d(TAG, "answer: result = [" + result + "]");
        if (result == PAY_SUCCESS) {
            SdkCore.getInstance().callbackPaySuccess2();
        } else if (result == PAY_CANCEL) {
            SdkCore.getInstance().callbackPayCancel2();
        } else {
            // Any result other than success or cancel, which in this class can only be PAY_FAIL,
            // reports failure.
            SdkCore.getInstance().callbackPayFail2();
        }
    }
}
