/*
 * Reads the user id and token from the default shared preferences, shows the avatar URL passed in
 * the host's intent, and on the button opens the system content picker for any image type. The
 * picked content is read fully into memory, Base64-encoded without line breaks and posted as a
 * form with uid and token; the server message is always shown, and on status 1 the host activity
 * finishes. Control runs onClick, then the picker, then onActivityResult, then uploadHead, whose
 * reply arrives later on Volley's callback.
 */
package com.cytalia.cytalia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.ImageLoaderUtil;
import com.cytalia.cytalia.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像: shows the current avatar, picks a picture with the system picker and uploads it.
 */
public class ChangeHeadIconFragment extends Fragment implements View.OnClickListener {
    /**
     * Lets onActivityResult tell the picker's result apart from any other request this fragment
     * starts.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private Toolbar mToolbar;
    private ImageView mHeadImg;
    private Button mChooseBtn;
    private int mUserId;
    private String mAppToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_head_icon, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        // A null value in a POST form makes Volley throw, so a missing token is sent as "".
        mAppToken = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", "");
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("更换头像");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHeadImg = (ImageView) v.findViewById(R.id.img_head);
        mChooseBtn = (Button) v.findViewById(R.id.btn_choose_head);
        mChooseBtn.setOnClickListener(this);

        // A missing extra becomes an empty string, so the loader is never passed a null URL.
        String headUrl = getActivity().getIntent().getStringExtra(UserManagementFragment.HEADTAG);
        ImageLoaderUtil.getImage(getActivity(), mHeadImg, headUrl == null ? "" : headUrl
                , R.drawable.ic_user_header, R.drawable.ic_user_header);
        return v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result that carries no data.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the stream in 4 KB chunks until read returns -1 at the end of the content.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // NO_WRAP keeps the text on one line for the form field; Base64 grows the data by a
            // third, e.g. a 300000-byte picture becomes a 400000-character string.
            uploadHead(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // A read failure is only printed: nothing is uploaded and the user sees no message.
            e.printStackTrace();
        }
    }

    private void uploadHead(final String image) {
        StringRequest request = new StringRequest(Request.Method.POST, Default.UPLOAD_HEAD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply is plain text parsed here as JSON; a body that is not JSON is only
                    // printed.
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.d("response", jsonObject.toString());
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("status") == 1) {
                        // Only status 1 closes the screen; on any other status the user stays here
                        // and can pick again.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new CommonErrorListener(getActivity())) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams to build the form-encoded body; uid goes as its decimal
                // text, e.g. 12 becomes "12".
                Map<String, String> map = new HashMap<>();
                map.put("uid", mUserId + "");
                map.put("app_token", mAppToken);
                map.put("image", image);
                return map;
            }
        };
        // Errors of the request itself go to CommonErrorListener.
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }
}
