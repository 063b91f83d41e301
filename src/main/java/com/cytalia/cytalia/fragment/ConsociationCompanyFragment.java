/*
 * Shows a vertical list of partner images whose URLs come from one GET to Default.PARTNER_LIST.
 * onCreateView sets up the toolbar and the RecyclerView's layout manager, then initData queues the
 * request on the shared Volley queue. The response listener turns the "data" array into a list of
 * strings and only then attaches a CertificateAdapter, so the list stays empty until a successful
 * reply arrives. A status other than 1 shows the server's message instead, and network errors go
 * to CommonErrorListener.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.CertificateAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作机构: the partners' images from Default.PARTNER_LIST in a list.
 */
public class ConsociationCompanyFragment extends Fragment {
    /**
     * Kept as a field so the asynchronous response listener can attach the adapter after
     * onCreateView has already returned.
     */
    private RecyclerView recycler_Partner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consociation_company, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("合作机构");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recycler_Partner = (RecyclerView) v.findViewById(R.id.recycler_Partner);
        // The layout manager is set here, before any adapter exists, so the list can lay out items
        // as soon as the adapter arrives from the response.
        recycler_Partner.setLayoutManager(new LinearLayoutManager(getActivity()));
        initData();
        return v;
    }

    private void initData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Default.PARTNER_LIST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.i("response", response.toString());
                            // Only status 1 counts as success; any other value shows the message
                            // and leaves the list without an adapter.
                            if (response.getInt("status") != 1) {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONArray array = response.getJSONArray("data");
                            ArrayList<String> urls = new ArrayList<>();
                            // Each element is read as a plain string, so the array must hold the
                            // URLs directly rather than objects; an empty array yields an adapter
                            // with no items.
                            for (int i = 0; i < array.length(); i++) {
                                urls.add(array.getString(i));
                            }
                            recycler_Partner.setAdapter(new CertificateAdapter(getActivity(), urls));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }
}
