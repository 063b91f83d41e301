/*
 * Reads the current token and user id from the default shared preferences, requests the card list
 * each time the view is created and refills the mBanks list that BankAdapter shows. The same reply
 * carries the user's real name, which is handed to the add-card screen as the cardholder, while a
 * tapped row hands its bank id to the withdraw screen. The fragment installs its own layout
 * toolbar as the support action bar with an up arrow.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.AddBankCardActivity;
import com.cytalia.cytalia.activity.WithdrawActivity;
import com.cytalia.cytalia.adapter.BankAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.Bank;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现: the user's bank cards; a card opens WithdrawActivity, 添加银行卡 opens AddBankCardActivity.
 */
public class CashAdvanceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Toolbar mToolbar;
    private ListView lv_BankCards;
    private Button btn_AddBankCard;
    /**
     * This exact list object is given to BankAdapter, so it is cleared and refilled in place and
     * the adapter only notified, never replaced.
     */
    private List<Bank> mBanks = new ArrayList<Bank>();
    private BankAdapter mAdapter;
    /**
     * Stays null until a successful list reply arrives; tapping the add button before then puts a
     * null cardholder extra in the intent.
     */
    private String mRealName;
    private String mApp_Token;
    private int mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cash_advance, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing token stays null and a missing id is 0; both are appended to the query string
        // as they are, the null token as the text null.
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("提现");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_BankCards = (ListView) v.findViewById(R.id.lv_BankCards);
        btn_AddBankCard = (Button) v.findViewById(R.id.btn_AddBankCard);
        mAdapter = new BankAdapter(getActivity(), mBanks);
        lv_BankCards.setAdapter(mAdapter);
        lv_BankCards.setOnItemClickListener(this);
        btn_AddBankCard.setOnClickListener(this);
        // Runs on every view creation, so returning to this fragment with a fresh view reloads the
        // cards.
        initData();
        return v;
    }

    private void initData() {
        // Produces a URL such as BANK_CARD_LIST?app_token=abc&uid=12, the token and id being taken
        // as stored.
        StringBuilder builder = new StringBuilder(Default.BANK_CARD_LIST)
                .append("?app_token=").append(mApp_Token).append("&uid=").append(mUserId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogUtil.d("response", jsonObject.toString());
                            // Status 1 marks success; any other status only toasts the server
                            // message and keeps the rows already shown.
                            if (jsonObject.getInt("status") == 1) {
                                mRealName = jsonObject.getString("real_name");
                                JSONArray array = jsonObject.getJSONArray("card_list");
                                // Cleared only after the status check, so a failed reply never
                                // empties the list.
                                mBanks.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    Bank bank = new Bank();
                                    bank.fromJson(array.getJSONObject(i));
                                    mBanks.add(bank);
                                }
                                // The adapter is notified once, after every card of the reply has
                                // been added.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        // Network and HTTP errors go to CommonErrorListener instead of the listener above.
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, so the clicked view needs no
        // check.
        Intent intent = new Intent(getActivity(), AddBankCardActivity.class);
        intent.putExtra(EditBankFragment.CARDHOLDER, mRealName);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), WithdrawActivity.class);
        // The list view has no header views, so position is the index into mBanks, the list behind
        // the adapter.
        intent.putExtra(WithdrawFragment.BANK_ID, mBanks.get(position).getId());
        startActivity(intent);
    }
}
