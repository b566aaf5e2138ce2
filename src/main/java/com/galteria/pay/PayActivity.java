package com.galteria.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import payment.PayService;

/**
 * 在线支付. Built with new by the paying screen and opened with openApay; the answer goes back to
 * that screen as the in-app broadcast "success1" (paid) or the broadcast "faile" (not paid).
 */
public class PayActivity {
    private String subject;
    private String price;
    private String body;
    private String notifyUrl;
    private Activity activity;
    private String orderId;

    public PayActivity(String subject, String price, String body, String notifyUrl, Activity activity, String orderId) {
        this.subject = subject;
        this.price = price;
        this.body = body;
        this.notifyUrl = notifyUrl;
        this.activity = activity;
        this.orderId = orderId;
    }

    public void openApay() {
        boolean paid = PayService.pay(orderId, subject, body, price, notifyUrl);
        if (paid) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("success1"));
        } else {
            Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
            activity.sendBroadcast(new Intent("faile"));
        }
    }
}
