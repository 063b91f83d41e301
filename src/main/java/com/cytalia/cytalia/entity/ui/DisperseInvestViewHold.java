/*
 * Renders one Financing item as a row of disperse_list_adapter: name, repayment type, annual rate,
 * total amount, term, progress and type icons. onCreateViewHolder caches the views and returns
 * this. onBindViewHolder fills the text and bar, then clears and rebuilds the icon strip from
 * "type/<name>.png" assets so a reused row shows only the current item's icons. It shares the
 * Financing type and the icon-building steps with CompanyViewHolder but uses a different layout.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Financing;

import java.io.IOException;
import java.io.InputStream;

public class DisperseInvestViewHold extends ViewHolder<Financing> {
   private TextView tv_adapter_SBTZ_name;
   private TextView tv_adapter_SBTZ_nianhuanlilv;
   private TextView tv_adapter_SBZT_payBackStyle;
   private TextView tv_adapter_SBTZ_totleMoney;
   private TextView tv_adapter_SBTZ_limitTime;
   private TextView tv_adapter_SBTZ_percent;
    private ProgressBar prg_adapter_SBTZ;
    private LinearLayout mTypeLayout;


    @Override
    public ViewHolder onCreateViewHolder(View v) {
        tv_adapter_SBTZ_name = (TextView) v.findViewById(R.id.tv_adapter_SBTZ_name);
        tv_adapter_SBZT_payBackStyle = (TextView) v.findViewById(R.id.tv_adapter_SBZT_payBackStyle);
        tv_adapter_SBTZ_nianhuanlilv = (TextView) v.findViewById(R.id.tv_adapter_SBTZ_nianhuanlilv);
        tv_adapter_SBTZ_totleMoney = (TextView) v.findViewById(R.id.tv_adapter_SBTZ_totleMoney);
        tv_adapter_SBTZ_limitTime = (TextView) v.findViewById(R.id.tv_adapter_SBTZ_limitTime);
        tv_adapter_SBTZ_percent = (TextView) v.findViewById(R.id.tv_adapter_SBTZ_percent);
        prg_adapter_SBTZ = (ProgressBar) v.findViewById(R.id.prg_adapter_SBTZ);
        mTypeLayout = (LinearLayout) v.findViewById(R.id.layout_type);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, Financing item) {
        tv_adapter_SBTZ_name.setText(item.getmName());
        tv_adapter_SBZT_payBackStyle.setText(item.getRepaymentType());
        tv_adapter_SBTZ_nianhuanlilv.setText(item.getRatYear()+"%");
        tv_adapter_SBTZ_totleMoney.setText("￥"+item.getmTotalMoney());
        // The term string is passed through as it is, with no empty check and no unit added.
        tv_adapter_SBTZ_limitTime.setText(item.getmLimitDays());
        tv_adapter_SBTZ_percent.setText(item.getmProgress()+"%");
        // The cast to int drops any fraction, e.g. 66.6 fills the bar to 66 while the label reads
        // "66.6%".
        prg_adapter_SBTZ.setProgress((int)item.getmProgress());

        try {
            // Clears icons left by an earlier bind, because the holder's views are reused.
            mTypeLayout.removeAllViews();
            //先占位
            TextView tv = new TextView(context);
            // A zero-width spacer with weight 1 takes the leftover width, so the icons that follow
            // it end up at the far edge.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            tv.setLayoutParams(params);
            mTypeLayout.addView(tv);

            for (String type : item.getmTypes()) {
                // The asset path comes straight from the type string, so type "abc" opens
                // "type/abc.png".
                InputStream is = context.getResources().getAssets().open("type/" + type + ".png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                ImageView img = new ImageView(context);
                img.setPadding((int) context.getResources().getDimension(R.dimen.content_padding), 0, 0, 0);
                img.setImageBitmap(bitmap);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mTypeLayout.addView(img);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.disperse_list_adapter;
    }
}
