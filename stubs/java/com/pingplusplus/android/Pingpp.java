/*
 * Stand-in for the Ping++ payment SDK, a billing service that can't be had here. A payment opens
 * the stand-in's PaymentActivity, which takes no money and answers unpaid ("fail") through the
 * caller's onActivityResult, as the real SDK answers a failed payment.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge), REQUEST_CODE_PAYMENT);
    }
}
