/*
 * Shows a form that binds an email address to the signed-in account, or changes it when the
 * preferences say one is already bound. onCreateView reads the app token, user id and bound flag
 * from the default SharedPreferences before initView builds the toolbar and field watchers, so
 * that flag decides which fields are shown and which request the button sends. A click goes to
 * bindingEmail for a first binding or to changeEmail for an update. Each builds a GET URL with
 * query parameters and queues a Volley JsonObjectRequest tagged with this fragment, which
 * onDestroy cancels.
 */
package com.cytalia.cytalia.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.EditTextWatcher;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingEmailFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText et_NewEmail;
    private Button btn_BindingEmail;
    private RequestQueue mRequestQueue;
    private String mApp_Token;
    private int mUserId;
    private View rootView;
    private EditText et_OldEmail;
    private boolean isEmailBindinged;//是否绑定过邮箱

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the host activity or other fragments added, so only
        // menu_noselect remains.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The queue is built on every view creation and kept in a field for the request methods
        // and onDestroy.
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored value the flag is false, so the screen behaves as a first binding.
        isEmailBindinged = sp.getBoolean("is_BindingEmail", false);
        LogUtil.i("response", "" + isEmailBindinged);
        // A missing token stays null and a missing user id becomes 0; both are appended to the
        // URLs as they are.
        mApp_Token = sp.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sp.getInt("com.cytalia.oldranch.currentId", 0);
        // The inflated view is kept across view recreation, but initView still runs each time
        // onCreateView is called.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_binding_email, container, false);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request is tagged with this fragment, so this removes all of them still pending,
        // and Volley then delivers no response for them.
        mRequestQueue.cancelAll(this);
    }

    private void initView(View view) {
        // Needed for onCreateOptionsMenu to be called, which replaces the menu with menu_noselect.
        setHasOptionsMenu(true);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("绑定邮箱");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_NewEmail = (EditText) view.findViewById(R.id.et_NewEmail);
        et_OldEmail = (EditText) view.findViewById(R.id.et_OldEmail);
        btn_BindingEmail = (Button) view.findViewById(R.id.btn_BindingEmail);
        btn_BindingEmail.setOnClickListener(this);

        // The old-email field shows only for an already bound account; otherwise it keeps its
        // layout visibility.
        if (isEmailBindinged) {
            et_OldEmail.setVisibility(View.VISIBLE);
        }
        // Each watcher gets the fields that matter in this mode plus the submit button, and a new
        // ImageButton that is never added to the layout fills the clear-button slot.
        if (isEmailBindinged) {
            et_NewEmail.addTextChangedListener(new EditTextWatcher(new ImageButton(getActivity()), new EditText[]{et_NewEmail, et_OldEmail}, btn_BindingEmail));
            et_OldEmail.addTextChangedListener(new EditTextWatcher(new ImageButton(getActivity()), new EditText[]{et_NewEmail, et_OldEmail}, btn_BindingEmail));
        } else {
            et_NewEmail.addTextChangedListener(new EditTextWatcher(new ImageButton(getActivity()), new EditText[]{et_NewEmail}, btn_BindingEmail));
        }
    }

    /**
     * Builds, for example, FIRST_BINDINGEMAIL?user_email=a%40b.com&app_token=T&uid=7; only the
     * email goes through Uri.encode, which turns '@' into %40.
     */
    private void bindingEmail(String newEmail) {
        StringBuilder sb = new StringBuilder(Default.FIRST_BINDINGEMAIL)
                .append("?user_email=")
                .append(Uri.encode(newEmail))
                .append("&app_token=")
                .append(mApp_Token)
                .append("&uid=")
                .append(mUserId);
        LogUtil.i("response", sb.toString());
        // Either status shows the server's message; a reply missing "status" or "message" throws
        // JSONException, whose stack trace is printed and nothing is shown.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i("response", response.toString());
                        try {
                            int status = response.getInt("status");
                            String message = response.getString("message");
                            if (status == 1) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new CommonErrorListener(getActivity()));
        // The tag ties the request to this fragment for cancelAll in onDestroy.
        jor.setTag(this);
        mRequestQueue.add(jor);
    }

    /**
     * Sends both addresses encoded, with the old one taken as typed in its field.
     */
    private void changeEmail(String newEmail, String oldEmail) {
        StringBuilder sb = new StringBuilder(Default.CHANGE_EMAIL)
                .append("?new_email=")
                .append(Uri.encode(newEmail))
                .append("&old_email=")
                .append(Uri.encode(oldEmail))
                .append("&app_token=")
                .append(mApp_Token)
                .append("&uid=")
                .append(mUserId);
        LogUtil.i("response", sb.toString());
        // Volley's constructor without a method uses GET when the request body is null, so this is
        // a GET like bindingEmail.
        JsonObjectRequest jor = new JsonObjectRequest(sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.i("response", response.toString());
                        try {
                            int status = response.getInt("status");
                            String message = response.getString("message");
                            if (status == 1) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new CommonErrorListener(getActivity()));
        jor.setTag(this);
        mRequestQueue.add(jor);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click; in first-binding mode the old-email text is simply
        // not used.
        String newEmail = et_NewEmail.getText().toString();
        String oldEmail = et_OldEmail.getText().toString();
        switch (v.getId()) {
            case R.id.btn_BindingEmail:
                if (isEmailBindinged) {
                    //这是更新邮箱
                    changeEmail(newEmail, oldEmail);
                } else {
                    //第一次绑定邮箱
                    bindingEmail(newEmail);
                }
                break;
        }

    }
}
