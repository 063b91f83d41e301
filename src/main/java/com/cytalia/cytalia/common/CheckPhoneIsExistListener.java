/*
 * Volley JSON listener that records whether the server's resultCode reports a phone number as
 * existing; check() then reads that flag.
 */
package com.cytalia.cytalia.common;

import android.content.Context;

import com.android.volley.Response;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneIsExistListener implements Response.Listener<JSONObject>{
    private Context mContext;
    private boolean mPhoneIsExist;

    public CheckPhoneIsExistListener(Context context){
        this.mContext = context;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try{
            // resultCode 1 sets the flag, 4 clears it, and any other code keeps the last value. If
            // resultCode is missing or non-numeric, the call throws, the log line is skipped and
            // the flag is left unchanged.
            int resultCode =  jsonObject.getInt("resultCode");
            if(resultCode == 1){
                mPhoneIsExist = true;
            }else if(resultCode == 4){
                mPhoneIsExist = false;
            }
            LogUtil.d(mContext, jsonObject.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Answers only from the last handled response, so a call made before Volley delivers one
     * returns false.
     */
    public boolean check(){
        return mPhoneIsExist;
    }
}
