/*
 * Fetches the investment reward rules once when the view is created and shows them as a single
 * block of text. Each rule object contributes its title, a line break and its content, with a
 * blank line between rules. A status other than 1 shows the server's message instead, and network
 * errors go to CommonErrorListener.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资奖励: the reward rules from Default.INVEST_AWARD, one title and its text after another.
 */
public class InvestAwarFragment extends Fragment {
    /**
     * Written only from the response listener, once the reply has been parsed.
     */
    private TextView tv_InvestAward;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invest_awar, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("投资奖励");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_InvestAward = (TextView) v.findViewById(R.id.tv_InvestAward);
        initData();
        return v;
    }

    private void initData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Default.INVEST_AWARD, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.i("response", response.toString());
                            if (response.getInt("status") != 1) {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            StringBuilder text = new StringBuilder();
                            JSONArray array = response.getJSONArray("data");
                            // For rules (A, a) and (B, b) the builder holds A\na\n\nB\nb\n\n, and
                            // trim() drops the trailing breaks, giving A\na\n\nB\nb; an empty
                            // array leaves the text empty.
                            for (int i = 0; i < array.length(); i++) {
                                // A rule that lacks a title or content throws JSONException, which
                                // abandons the whole loop, so none of the rules are shown.
                                JSONObject rule = array.getJSONObject(i);
                                text.append(rule.getString("title")).append("\n")
                                        .append(rule.getString("content")).append("\n\n");
                            }
                            tv_InvestAward.setText(text.toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }
}
