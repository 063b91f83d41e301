/*
 * Collects card details for a recharge whose amount and order number arrive as extras on the host
 * activity's intent, then signs the order and hands it to the FyPay SDK. onCreateView reads the
 * user id from default shared preferences, turns the amount into a whole number of hundredths and
 * fills the amount field. onClick writes the order fields and an MD5 signature into AppConfig
 * storage, then starts a RequestOrder. When the fragment becomes visible again, onStart reads the
 * SDK's result keys from that same storage, acts on them and clears them with reset.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fuiou.pay.FyPay;
import com.fuiou.pay.activity.RequestOrder;
import com.fuiou.pay.util.AppConfig;
import com.fuiou.pay.util.MD5UtilString;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.MainActivity;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.EditTextWatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RechargeFragment extends Fragment implements View.OnClickListener{
    /**
     * Written to AppConfig under the key mchnt_cd before each order request.
     */
    public static final String MCHNT_CD = "";
    public static final String PRIVATE_KEY = "";
    public static final String MCHNTCD_TAG ="MCHNTCD";
    /**
     * Intent extra key for the order number. RechargeReadyFragment puts it, and onCreateView here
     * reads it back into shoppingNumber.
     */
    public static final String MCHNTORDERID_TAG ="MCHNTORDERID";

    private Button btn_RechargeOK;
    private EditText et_RechargMoney;
    private EditText et_BankNumber;
    private EditText et_RechargName;
    private EditText et_RechargNumber;
    private LinearLayout ll_RechargeContext;
    private RelativeLayout rl_ChargeProgressBar;
    private View rootView;
    private Toolbar mToolbar;
    private SharedPreferences mSharedPreferences;
    //当前用户的id
    private int userID;
    /**
     * Amount in hundredths as a whole-number string: "12.5" becomes "1250". It is used both for
     * mchnt_amt and inside the signed string, so the two always agree.
     */
    private String moneyChanged;
    private String daqianNumber;
    private String shoppingNumber;

    /**
     * A new instance is created on every confirm click.
     */
    public RequestOrder requestOrder;
    //AMT充值金额
    public static final String MONEY ="AMT";
    /**
     * Amount text exactly as received in the extra, shown unchanged in et_RechargMoney.
     */
    private String money;

    /**
     * onStart:每次回到界面时检查富友SDK返回的支付结果
     */
    @Override
    public void onStart (){
        // These are the result keys the SDK leaves in AppConfig storage. reset empties them after
        // each check.
        Log.i("response","应答码："+AppConfig.getData(getActivity(), "rsp_code"));
        Log.i("response","描述："+AppConfig.getData(getActivity(),"rsp_desc"));
        Log.i("response","发送成功请求的返回数据："+AppConfig.getData(getActivity(),"sdk_data"));
        // A returned sdk_data longer than 20 characters is treated as success and returns to
        // MainActivity. The empty value left by reset skips this branch.
        if(AppConfig.getData(getActivity(),"sdk_data").length()>20){
            Toast.makeText(getActivity(),"充值成功",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
        }
        // Clearing after the check means each stored result is acted on once. The next onStart
        // sees empty values unless the SDK writes new ones.
        reset();
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 0 when no current user id has been stored.
        userID = mSharedPreferences.getInt("com.cytalia.oldranch.currentId",0);
        // The inflated view is kept in rootView and reused if the view is recreated.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        }
        // Initialises the SDK before any order request can be made from onClick.
        FyPay.init(getActivity());
        initView(rootView);
        Intent intent = getActivity().getIntent();
        // The host intent must carry extras holding MONEY. If getExtras() is null or the amount is
        // not numeric, this line or the parse below throws.
        money = intent.getExtras().getString(MONEY);
        // "12.5" is parsed to 12.5, multiplied to 1250.0, then Math.round gives 1250 and the
        // result "1250".
        moneyChanged =String.valueOf(Math.round(Double.parseDouble(money)*100));
        shoppingNumber = intent.getExtras().getString(MCHNTORDERID_TAG);
        Log.d("response","daqianNumber"+daqianNumber+"shoppingNumber"+shoppingNumber);
        et_RechargMoney.setText(money);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items so only menu_noselect is shown for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    private void initView(View v) {
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity, because the casts below install this toolbar as
        // its support action bar.
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("充值");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ll_RechargeContext = (LinearLayout) v.findViewById(R.id.ll_RechargeContext);
        rl_ChargeProgressBar = (RelativeLayout) v.findViewById(R.id.rl_ChargeProgressBar);
        et_RechargMoney = (EditText) v.findViewById(R.id.et_RechargMoney);
        et_BankNumber =(EditText) v.findViewById(R.id.et_BankNumber);
        et_RechargName =(EditText) v.findViewById(R.id.et_RechargName);
        et_RechargNumber =(EditText) v.findViewById(R.id.et_RechargNumber);
        btn_RechargeOK =(Button) v.findViewById(R.id.btn_RechargeOK);
        // Every field gets a watcher built over the same four-field array and the confirm button,
        // so a change in any field reaches a watcher that sees all four. The first argument is a
        // fresh Button that is not attached to the layout.
        et_RechargMoney.addTextChangedListener(new EditTextWatcher(new Button(getActivity()),
                new EditText[]{et_RechargMoney,et_BankNumber,et_RechargName,et_RechargNumber},btn_RechargeOK));
        et_BankNumber.addTextChangedListener(new EditTextWatcher(new Button(getActivity()),
                new EditText[]{et_RechargMoney,et_BankNumber,et_RechargName,et_RechargNumber},btn_RechargeOK));
        et_RechargName.addTextChangedListener(new EditTextWatcher(new Button(getActivity()),
                new EditText[]{et_RechargMoney,et_BankNumber,et_RechargName,et_RechargNumber},btn_RechargeOK));
        et_RechargNumber.addTextChangedListener(new EditTextWatcher(new Button(getActivity()),
                new EditText[]{et_RechargMoney,et_BankNumber,et_RechargName,et_RechargNumber},btn_RechargeOK));
        btn_RechargeOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())){
            case R.id.btn_RechargeOK:
                // 按富友SDK要求的字段顺序拼接后生成MD5签名
                String Sing=MD5UtilString.MD5Encode("02|2.0||"+shoppingNumber+"|"+userID+"|"+moneyChanged+"|"+et_BankNumber.getText().toString()+"|"+ Default.RECHARGE_CALLBANKURL+"|"+et_RechargName.getText().toString()+"|"+et_RechargNumber.getText().toString()+"|0|");
                AppConfig.setData(getActivity(),"mchnt_cd",MCHNT_CD);
                AppConfig.setData(getActivity(),"mchnt_amt",moneyChanged);
                AppConfig.setData(getActivity(),"mchnt_url",Default.RECHARGE_CALLBANKURL);
                AppConfig.setData(getActivity(), "mchnt_bank_number", et_BankNumber.getText().toString());
                AppConfig.setData(getActivity(), "mchnt_order_id", shoppingNumber);
                AppConfig.setData(getActivity(), "mchnt_user_idcard_type", "0");
                // The int user id is converted to a string through concatenation.
                AppConfig.setData(getActivity(), "mchnt_user_id", "" + userID);
                AppConfig.setData(getActivity(), "mchnt_user_idnu", et_RechargNumber.getText().toString());
                AppConfig.setData(getActivity(), "mchnt_user_name", et_RechargName.getText().toString());
                // Stored together with mchnt_sdk_signtp "MD5", which names how Sing was produced.
                AppConfig.setData(getActivity(), "mchnt_sing_key",Sing);
                AppConfig.setData(getActivity(), "mchnt_sdk_signtp","MD5");
                AppConfig.setData(getActivity(), "mchnt_sdk_type", "02");
                AppConfig.setData(getActivity(), "mchnt_SDK_version", "2.0");
                // RequestOrder receives only the activity, so every field above must be written
                // before Request() is called.
                requestOrder=new RequestOrder(getActivity());
                requestOrder.Request();
                break;
        }
    }

    /**
     * 重置
     */
    private void reset(){
        // Empties the three keys that onStart checks, so the same result is not acted on twice.
        AppConfig.setData(getActivity(), "rsp_code", "");
        AppConfig.setData(getActivity(), "rsp_desc", "");
        AppConfig.setData(getActivity(), "sdk_data", "");
    }

    /**
     * 　String转换成流
     */
    public static InputStream getStringStream(String sInputString) {
        // Returns null for null, empty or whitespace-only input. Otherwise the stream holds the
        // string's bytes in the platform default charset.
        if (sInputString != null && !sInputString.trim().equals("")) {
            try {
                ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(sInputString.getBytes());
                return tInputStringStream;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取响应报文的内容以及判断充值结果
     * @param inputStream
     */
    private void mXMLPULL(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser mXMLPULL = Xml.newPullParser();
        // The input is decoded as UTF-8, whatever charset produced the bytes.
        mXMLPULL.setInput(inputStream, "UTF-8");

        String EventType = "";
        // Walks the parser's events until END_DOCUMENT, which drives each next() call.
        for (int i = mXMLPULL.getEventType(); i != XmlPullParser.END_DOCUMENT; i = mXMLPULL.next()) {
            switch (i) {
                case XmlPullParser.START_TAG:
                    EventType = mXMLPULL.getName();
                    // nextText() reads the element's text and moves the parser to its end tag, so
                    // the loop then continues after the RESPONSEMSG element.
                    if ("RESPONSEMSG".equals(EventType)) {
                        Toast.makeText(getActivity(), "充值" +mXMLPULL.nextText(),0);
                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        startActivity(intent);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    EventType = mXMLPULL.getName();
                    if ("OrderId".equals(EventType)) {

                    }
                    break;

                default:
                    break;
            }
        }
    }
}
