/*
 * Shows the "more" screen: a toolbar with an up arrow and rows for the phone line, email, cache
 * clearing, version and company details. onCreateView inflates the layout once into rootView.
 * initView sets up the toolbar, finds the rows, writes the app version into tv_VersonCode and
 * registers this fragment as each row's click listener. onClick dispatches on the row id: the
 * phone row opens a confirmation dialog that places a call, the email row opens an app chooser for
 * a prepared message, and the about row starts AboutCompanyActivity. The cache and version rows
 * only show a toast. onCreateOptionsMenu replaces the menu with menu_noselect.
 */
package com.cytalia.cytalia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.AboutCompanyActivity;
import com.cytalia.cytalia.util.Default;

public class LookMoreFragment extends Fragment implements View.OnClickListener {

    private Toolbar mToolbar;
    private RelativeLayout rl_CompanyTel, rl_CompanyEmail, rl_CleanCach,
            rl_VersonCode, rl_AboutCompany;
    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the same inflated
     * layout.
     */
    private View rootView;
    private TextView tv_VersonCode;

    public LookMoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_look_more, container, false);
        }

        initView(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called because initView sets setHasOptionsMenu(true); clearing first removes items added
        // by the host or other fragments, so only menu_noselect's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initView(View v) {
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);// Set a Toolbar to replace the ActionBar.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("查看更多");
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        rl_CompanyTel = (RelativeLayout) v.findViewById(R.id.rl_CompanyTel);
        rl_CompanyEmail = (RelativeLayout) v
                .findViewById(R.id.rl_CompanyEmail);
        rl_CleanCach = (RelativeLayout) v.findViewById(R.id.rl_CleanCach);
        rl_VersonCode = (RelativeLayout) v.findViewById(R.id.rl_VersonCode);
        rl_AboutCompany = (RelativeLayout) v
                .findViewById(R.id.rl_AboutCompany);

        tv_VersonCode = (TextView) v.findViewById(R.id.tv_VersonCode);

        getCurrentVersonCode(tv_VersonCode);
        setEvent();
    }

    private void setEvent() {
        rl_CompanyTel.setOnClickListener(this);
        rl_CompanyEmail.setOnClickListener(this);
        rl_CleanCach.setOnClickListener(this);
        rl_VersonCode.setOnClickListener(this);
        rl_AboutCompany.setOnClickListener(this);
    }

    /**
     * Each row id maps to one action; ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_CleanCach:

                Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT)
                        .show();
                break;

            case R.id.rl_CompanyTel:
                showDialog();
                break;
            case R.id.rl_CompanyEmail:
                sendEmail();
                break;
            case R.id.rl_AboutCompany:
                Intent intent = new Intent(getActivity(),
                        AboutCompanyActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_VersonCode:
                Toast.makeText(getActivity(), "当前版本是最新版本", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;

        }
    }

    /**
     * 弹出拨打客服电话的确认对话框
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("电话客服");
        builder.setMessage("亲！您要拨通示例平台客服电话吗？");
        // 积极操作
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent_tel;
                // ACTION_CALL places the call directly instead of opening the dialer, and starting
                // it needs the CALL_PHONE permission.
                intent_tel = new Intent(Intent.ACTION_CALL, Uri
                        .parse(
                                "tel:55500000"));

                startActivity(intent_tel);
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();

    }

    /**
     * 发送邮件
     */
    private void sendEmail() {
        Intent data = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses; the body is Default.ip followed by "index.php".
        data.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@mail.example"});
        data.putExtra(Intent.EXTRA_SUBJECT, "联系官方邮箱");
        data.putExtra(Intent.EXTRA_TEXT, Default.ip + "index.php");
        data.setType("text/html");
        // createChooser lets the user pick which app handles the text/html send intent.
        startActivity(Intent.createChooser(data, "选择操作"));
    }

    /**
     * 获取当前版本号
     *
     * @param tv
     */
    private void getCurrentVersonCode(TextView tv) {
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            // Flags 0 requests only the basic package info, which includes versionName; a
            // versionName of "1.2" shows as "V1.2".
            packInfo = packageManager.getPackageInfo(getActivity()
                    .getPackageName(), 0);

            tv.setText("V" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the error is only logged and the text view keeps its text from
            // the layout.
            e.printStackTrace();
        }
    }
}
