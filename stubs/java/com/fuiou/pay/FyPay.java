// Stand-in for the Fuiou payment SDK (com.fuiou.pay, a vendor library not in any registry):
// a billing service that never charges. Only the calls this app makes.
package com.fuiou.pay;

import android.content.Context;

public class FyPay {
    private FyPay() {
    }

    /** The real SDK sets itself up here; the stand-in needs nothing. */
    public static void init(Context context) {
    }
}
