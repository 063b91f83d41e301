/*
 * Volley error listener that shows each failure's message as a short toast in the context given at
 * construction.
 */
package com.cytalia.cytalia.common;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommonErrorListener implements Response.ErrorListener{
    private Context mContext;

    public CommonErrorListener(Context context) {
        mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
