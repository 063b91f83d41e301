// Stand-in for the Fuiou payment SDK (com.fuiou.pay): the order request always answers UNPAID.
package com.fuiou.pay.activity;

import android.content.Context;

import com.fuiou.pay.util.AppConfig;

public class RequestOrder {
    private Context mContext;

    public RequestOrder(Context context) {
        mContext = context;
    }

    /** Records a failed payment (rsp_code 9999, rsp_desc UNPAID, no sdk_data); never succeeds. */
    public void Request() {
        AppConfig.setData(mContext, "rsp_code", "9999");
        AppConfig.setData(mContext, "rsp_desc", "UNPAID");
        AppConfig.setData(mContext, "sdk_data", "");
    }
}
