/*
 * Collects a bank card's details and posts them to add the card for the stored user. On view
 * creation it reads the user id and token from default shared preferences, reads province and city
 * data from a raw resource on a worker thread, and requests the bank list; these results fill the
 * three spinners. Picking a province refills the city spinner from that province's cities. A
 * separate button asks for a verification code for the entered phone and starts a countdown. The
 * add button checks that the text fields are filled, then posts every field. On success it opens
 * CashAdvanceActivity and finishes the host activity.
 */
package com.cytalia.cytalia.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fuiou.pay.util.FileUtils;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CashAdvanceActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.City;
import com.cytalia.cytalia.entity.Province;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.RtxProgressDialog;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBankFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Intent extra key read from the host activity's intent. It supplies the cardholder name,
     * which is shown read-only in mCardHolderTv.
     */
    public static final String CARDHOLDER = "cardHolder";


    private Spinner mBankSpinner;
    private Spinner mProvinceSpinner;
    private Spinner mCitySpinner;
    private TextView mCardHolderTv;
    private EditText mCardNumberEditTv;
    private TextView et_phoneNumber;
    private EditText et_YZMcode;
    private EditText mSubranchEditTv;
    private Button mAddBtn;
    private Button btn_getYZM;

    private String mCardHolder;

    private RequestQueue mRequestQueue;
    private Response.ErrorListener mErrorListener;
    private Toolbar toolbar;
    private VerificationCodeCountDownTimer mCodeCountDownTimer;

    /**
     * Backing list of mCityAdapter. It is refilled in place rather than replaced, so the adapter
     * keeps pointing at the same list.
     */
    private List<City> mCitys;
    private ArrayAdapter<City> mCityAdapter;

    /**
     * Falls back to 0, and the token to null, when the preferences hold no value for these keys.
     */
    private int mUserId;
    private String mAppToken;

    private static final int WHAT_READ_FILE = 0;
    /**
     * Stays null until the file contents are parsed in mHandler. The province spinner has no
     * adapter before then, so onItemSelected cannot index this list any earlier.
     */
    private List<Province> mProvinces;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. JSON parsing and the spinner update therefore run there, not on
     * ReadFileThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_READ_FILE:
                    // The read may end after the screen is gone; its result is then dropped.
                    if (!isAdded()) {
                        break;
                    }
                    try {
                        // Encoding to UTF-8 and decoding the bytes back gives the same text for a
                        // well-formed string.
                        String content = new String(((String) msg.obj).getBytes("utf-8"), "utf-8");
                        JSONObject jb = new JSONObject(content);
                        // Expects a top-level object whose "level_data" array holds one object per
                        // province; each Province is filled from its element.
                        JSONArray array = jb.getJSONArray("level_data");
                        mProvinces = new ArrayList<Province>();
                        for (int i = 0; i < array.length(); i++) {
                            Province p = new Province();
                            p.fromJson(array.getJSONObject(i));
                            mProvinces.add(p);
                        }
                        ArrayAdapter<Province> provinceAdapter = new ArrayAdapter<Province>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mProvinces);
                        // Setting the adapter makes the spinner select position 0 and call
                        // onItemSelected, which fills the city list with the first province's
                        // cities.
                        mProvinceSpinner.setAdapter(provinceAdapter);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_bank, container, false);
        initView(v);
        initEvent();
        initData();
        return v;
    }

    private void initView(View v) {
        // The toolbar is installed as the activity's action bar, with the up arrow shown.
        setHasOptionsMenu(true);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("银行卡列表");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBankSpinner = (Spinner) v.findViewById(R.id.spinner_bank);
        mProvinceSpinner = (Spinner) v.findViewById(R.id.spinner_province);
        mCitySpinner = (Spinner) v.findViewById(R.id.spinner_city);
        mCardHolderTv = (TextView) v.findViewById(R.id.tv_cardholder);
        mCardNumberEditTv = (EditText) v.findViewById(R.id.edit_card_number);
        mSubranchEditTv = (EditText) v.findViewById(R.id.edit_subranch);
        et_phoneNumber = (EditText) v.findViewById(R.id.et_phoneNumber);
        et_YZMcode = (EditText) v.findViewById(R.id.et_YZMcode);
        btn_getYZM = (Button) v.findViewById(R.id.btn_getYZM);
        mAddBtn = (Button) v.findViewById(R.id.btn_add);
    }

    private void initEvent() {
        btn_getYZM.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mProvinceSpinner.setOnItemSelectedListener(this);
    }

    private void initData() {
        mCardHolder = getActivity().getIntent().getStringExtra(CARDHOLDER);
        mCardHolderTv.setText(mCardHolder);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mUserId = preferences.getInt("com.cytalia.oldranch.currentId", 0);
        mAppToken = preferences.getString("com.cytalia.oldranch.currentAppToken", null);
        // The error listener is shared by the bank-list request; the add request uses its own so
        // it can also close the progress dialog.
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mErrorListener = new CommonErrorListener(getActivity());

        mCitys = new ArrayList<City>();
        mCityAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mCitys);
        mCitySpinner.setAdapter(mCityAdapter);

        // The file is read on a worker thread, and its contents come back through mHandler.
        Thread readFileThread = new ReadFileThread();
        readFileThread.start();

        Response.Listener<String> bankInfoListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String res = new String(s.getBytes("utf-8"), "utf-8");
                    JSONObject json = new JSONObject(res);
                    LogUtil.d("response", json.toString());
                    if (json.getInt("status") == 1) {
                        JSONArray array = json.getJSONArray("bank_list");
                        ArrayList<BankBean> banks = new ArrayList<BankBean>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Each bank's numeric bank_code becomes its id. The spinner shows the
                            // name through toString, and the add request sends the id.
                            int id = jsonObject.getInt("bank_code");
                            String bankname = jsonObject.getString("bank_name");
                            BankBean bankBean = new BankBean(bankname, id);
                            banks.add(bankBean);
                        }
                        ArrayAdapter<BankBean> adapter = new ArrayAdapter<BankBean>(getActivity(), android.R.layout.simple_spinner_dropdown_item, banks);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The listener is attached before the adapter, so the first automatic
                        // selection also gets black text.
                        chageSpinerTextColor(mBankSpinner);
                        mBankSpinner.setAdapter(adapter);
                    } else {
                        // On a non-1 status the server's message is shown and the bank spinner is
                        // left without an adapter.
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        StringRequest banksRequest = new StringRequest(StringRequest.Method.POST, Default.BANKLIST_BACK, bankInfoListener, mErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", "" + mUserId);
                return map;
            }
        };
        // The tag lets onDestroy cancel this request with cancelAll(this).
        banksRequest.setTag(this);
        mRequestQueue.add(banksRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued and in-flight requests tagged with this fragment, so their listeners are
        // not called after the fragment is destroyed.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getYZM:

                String phoneNumber = et_phoneNumber.getText().toString();
                // Any non-empty text is accepted here; the phone number's format is not checked on
                // the client.
                if (phoneNumber.length() > 0) {
                    getYZM(phoneNumber);
                } else {
                    Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_add:
                // Fields are checked in this order and only the first empty one is reported. The
                // three spinner selections are not checked.
                if (mCardNumberEditTv.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "卡号不能为空", Toast.LENGTH_SHORT).show();
                } else if (mSubranchEditTv.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "开户行不能为空", Toast.LENGTH_SHORT).show();
                } else if (et_YZMcode.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading dialog is closed on every outcome: in the finally block after a
                    // response, or in the error listener on failure.
                    final Dialog dialog = RtxProgressDialog.createLoadingDialog(getActivity(), "正在添加...");
                    dialog.show();
                    Response.Listener<String> addListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                LogUtil.d("response", s);
                                String res = new String(s.getBytes("utf-8"), "utf-8");
                                JSONObject json = new JSONObject(res);
                                if (json.getInt("status") == 1) {
                                    Intent i = new Intent(getActivity(), CashAdvanceActivity.class);
                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                                // The server's message is shown whether adding succeeded or not.
                                Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                dialog.dismiss();
                            }
                        }
                    };

                    StringRequest addRequest = new StringRequest(StringRequest.Method.POST, Default.ADD_BANKCARD, addListener, new CommonErrorListener(getActivity()) {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            dialog.dismiss();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Values are read from the form when Volley builds the body, so they
                            // reflect the form at send time, not at the click.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", "" + mUserId);
                            map.put("app_token", mAppToken);
                            // The "bank_name" parameter carries the selected bank's numeric code,
                            // not its display name.
                            map.put("bank_name", "" + ((BankBean) mBankSpinner.getSelectedItem()).getId());
                            map.put("bank_num", mCardNumberEditTv.getText().toString());
                            map.put("province", "" + ((Province) mProvinceSpinner.getSelectedItem()).getProvinceId());
                            map.put("city", "" + ((City) mCitySpinner.getSelectedItem()).getCityId());
                            map.put("address", mSubranchEditTv.getText().toString());
                            map.put("code", et_YZMcode.getText().toString());
                            map.put("cellphone", et_phoneNumber.getText().toString());
                            return map;
                        }
                    };
                    addRequest.setTag(this);
                    mRequestQueue.add(addRequest);
                }
                break;
        }
    }

    private void getYZM(String phoneNumber) {
        StringBuilder builder = new StringBuilder(Default.retrievePasswordUrl);
        // The phone number is URI-encoded before it is appended as the cellphone query parameter.
        builder.append("?cellphone=").append(Uri.encode(phoneNumber));
        // Built here rather than taken from mRequestQueue; the request is still tagged with this
        // fragment.
        RequestQueue requestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, builder.toString(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtil.d("response", jsonObject.toString());
                try {
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 1) {
                        // 30000 ms in steps of 1000 ms gives 30 one-second ticks shown on
                        // btn_getYZM.
                        mCodeCountDownTimer = new VerificationCodeCountDownTimer(
                                getActivity(), btn_getYZM, 30000, 1000);
                        mCodeCountDownTimer.start();
                        // The button is made unclickable so another code cannot be requested while
                        // the countdown starts.
                        btn_getYZM.setClickable(false);
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new CommonErrorListener(getActivity()));
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Colours the selected item's view black each time the given spinner's selection changes. This
     * replaces any selection listener set earlier on that spinner.
     */
    private void chageSpinerTextColor(Spinner mSpinner) {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mProvinces directly, because the province adapter was built from that
        // same list.
        mCitys.clear();
        mCitys.addAll(mProvinces.get(position).getCityList());
        mCityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Loads the province/city list from the raw resource off the main thread
    class ReadFileThread extends Thread {
        @Override
        public void run() {
            // The whole raw resource is read into one string through FileUtils and handed to
            // mHandler as the message object.
            InputStream input = getResources().openRawResource(R.raw.citys);
            String content = FileUtils.readerStream(input);
            mHandler.obtainMessage(WHAT_READ_FILE, content).sendToTarget();
        }
    }

    /**
     * One bank choice for mBankSpinner: the name shown in the list and the numeric code sent to
     * the server.
     */
    public class BankBean {
        String name;
        int id;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public BankBean(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString for each row's text, so the spinner shows only the bank
            // name.
            return name;
        }
    }

}
