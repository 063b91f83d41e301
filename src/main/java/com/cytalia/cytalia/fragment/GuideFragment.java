/*
 * Renders one page of the first-run guide from its arguments. On a page that shows the enter
 * button, a tap records that the guide has been seen and moves on to MainActivity.
 */
package com.cytalia.cytalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.MainActivity;

/**
 * One full-screen guide page (args "bundleImgResId", "bundleHasEnterBtn"). The last page's enter
 * button marks the guide as seen (lead_config/First_Tag=false, read by StartActivity) and opens
 * MainActivity.
 */
public class GuideFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide, container, false);
        // Arguments are required, because the bundle is used without a null check; a missing image
        // id reads as 0.
        Bundle args = getArguments();
        ImageView guideImg = (ImageView) v.findViewById(R.id.img_guide);
        guideImg.setImageResource(args.getInt("bundleImgResId"));
        Button enterBtn = (Button) v.findViewById(R.id.btn_enter);
        // The listener is attached only when the flag is set, so onClick runs only on a page that
        // shows the button.
        if (args.getBoolean("bundleHasEnterBtn", false)) {
            enterBtn.setVisibility(View.VISIBLE);
            enterBtn.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // apply() updates the stored preference in memory at once and writes it to disk in the
        // background, so finishing straight after does not lose the flag.
        getActivity().getSharedPreferences("lead_config", Context.MODE_PRIVATE).edit()
                .putBoolean("First_Tag", false).apply();
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
