/*
 * Volley string-response listener tied at construction to a context, a list adapter and an action
 * type. onResponse branches on that action type, and refresh is the only case it lists.
 */
package com.cytalia.cytalia.common;

import android.content.Context;

import com.android.volley.Response;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;

public class AdoptListListener implements Response.Listener<String>{
    private Context mContext;

    private BaseArrayAdapter mAdapter;

    private ActionType mActionType;

    /**
     * The two modes a listener can be built for. The mode is set only in the constructor, so it
     * stays fixed for the listener's lifetime.
     */
    private enum ActionType {
        refresh,
        load
    }

    public AdoptListListener(Context context, ActionType actionType, BaseArrayAdapter adapter) {
        this.mContext = context;
        this.mActionType = actionType;
        this.mAdapter = adapter;
    }

    @Override
    public void onResponse(String response) {
        switch (mActionType) {
            case refresh:
                break;
        }
    }
}
