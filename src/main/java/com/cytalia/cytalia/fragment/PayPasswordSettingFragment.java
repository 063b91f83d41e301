/*
 * Screen for setting or changing the user's payment password. onCreateView reads from default
 * shared preferences whether a payment password already exists, along with the stored token and
 * user id. initView sets up the toolbar and, in the change case, rewrites the hints and the button
 * text. Pressing the button calls commitPSW, which posts the typed passwords with the token and
 * user id, shows the server message as a toast, and closes the hosting activity only on the exact
 * success message. Requests carry this fragment as their tag so onDestroy can cancel them.
 */
package com.cytalia.cytalia.fragment;

import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// 支付密码设置管理Fragment
public class PayPasswordSettingFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Toolbar mToolbar;
    private EditText et_NewPayPassWord;
    private EditText et_OldPayPassWord;
    private Button btn_setPayPSW;
    private View rootView;
    private String mApp_Token;
    /**
     * True selects change mode, where the old password is sent; false selects first-time setup and
     * is the default when the flag was never stored.
     */
    private boolean isSetPayPassWord;
    private int mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isSetPayPassWord = sharedPreferences.getBoolean("is_SetPayPassWord", false);
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        // The inflated view is kept across view recreation, while initView runs again each time to
        // rebind the toolbar and the listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_change_user_info, container, false);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment in the builder's queue, matching the setTag
        // in commitPSW, so a response that arrives later is not delivered.
        RequestQueueBuilder.getInstance(getActivity()).build().cancelAll(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the activity or other fragments added, so only the menu_noselect items
        // show while this screen is up.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initView(View v) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity, because the casts below throw otherwise. The
        // toolbar from this layout becomes its action bar.
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("支付密码设置");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_NewPayPassWord = (EditText) v.findViewById(R.id.et_NewPayPassWord);
        et_OldPayPassWord = (EditText) v.findViewById(R.id.et_OldPayPassWord);
        btn_setPayPSW = (Button) v.findViewById(R.id.btn_setPayPSW);
        btn_setPayPSW.setOnClickListener(this);
        // Without a stored password, the layout's own hints and button text stay as they are.
        if (isSetPayPassWord) {
            et_NewPayPassWord.setHint("请输入新的支付密码");
            et_OldPayPassWord.setHint("请输入旧的支付密码");
            btn_setPayPSW.setText("确认修改");
        }
    }

    // 提交支付密码
    private void commitPSW() {
        String newPayPSW = et_NewPayPassWord.getText().toString();
        String oldPayPSW = et_OldPayPassWord.getText().toString();
        // The passwords and the token go in the POST body, not in the URL.
        final Map<String, String> map = new HashMap<>();
        // Both branches send newpwd1, app_token and uid; only the change case adds oldpwd. Empty
        // fields are sent as empty strings.
        if (isSetPayPassWord) {
            map.put("oldpwd", oldPayPSW);
            map.put("newpwd1", newPayPSW);
            map.put("app_token", mApp_Token);
            map.put("uid", "" + mUserId);
        } else {
            map.put("newpwd1", newPayPSW);
            map.put("app_token", mApp_Token);
            map.put("uid", "" + mUserId);
        }
        LogUtil.i("response", Default.SETPAYPASSWORD);
        RequestQueue requestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        StringRequest request = new StringRequest(Request.Method.POST, Default.SETPAYPASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtil.i("response", jsonObject.toString());
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // A status of 1 alone is not enough. The page closes only when the
                            // message also equals the set-success text, so any other message
                            // leaves it open.
                            if (status == 1 && "设置成功".equals(message)) {
                                //设置成功可以直接关闭该页面
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new CommonErrorListener(getActivity())) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map built before the request was queued, so edits to the fields
                // after the press are not sent.
                return map;
            }
        };
        request.setTag(this);
        requestQueue.add(request);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setPayPSW:
                commitPSW();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
