/*
 * Renders one Financing item as a row of companyinvest_list_adapter: name, annual rate, total
 * amount, term, progress, and a strip of type icons. onCreateViewHolder caches the views and sets
 * a touch listener; onBindViewHolder fills text and progress, then rebuilds the icon strip from
 * PNG files under the assets "type/" folder. Because the strip is cleared and rebuilt on each
 * bind, a reused row never keeps icons from an earlier item.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Financing;

import java.io.IOException;
import java.io.InputStream;

public class CompanyViewHolder extends ViewHolder<Financing> {
   private TextView tv_adapter_QYZT_name;
   private TextView tv_adapter_QYZT_limitTime;
   private TextView tv_adapter_QYZT_nianhuanlilv;
   private TextView tv_adapter_QYZT_percent;
   private TextView tv_adapter_QYZT_totleMoney;
    private ProgressBar prg_adapter_QYZT;
    private LinearLayout mTypeLayout;


    @Override
    public ViewHolder onCreateViewHolder(View v) {
        // The listener passes each touch event to the row's own onTouchEvent and returns what that
        // call returns.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return v.onTouchEvent(event);
            }
        });
        tv_adapter_QYZT_name = (TextView) v.findViewById(R.id.tv_adapter_QYZT_name);
        tv_adapter_QYZT_nianhuanlilv = (TextView) v.findViewById(R.id.tv_adapter_QYZT_nianhuanlilv);
        tv_adapter_QYZT_totleMoney = (TextView) v.findViewById(R.id.tv_adapter_QYZT_totleMoney);
        tv_adapter_QYZT_limitTime = (TextView) v.findViewById(R.id.tv_adapter_QYZT_limitTime);
        prg_adapter_QYZT = (ProgressBar) v.findViewById(R.id.prg_adapter_QYZT);
        tv_adapter_QYZT_percent = (TextView) v.findViewById(R.id.tv_adapter_QYZT_percent);
        mTypeLayout = (LinearLayout) v.findViewById(R.id.layout_type);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, Financing item) {


        tv_adapter_QYZT_name.setText(item.getmName());
        tv_adapter_QYZT_nianhuanlilv.setText(item.getRatYear()+"%");
        tv_adapter_QYZT_totleMoney.setText("￥"+item.getmTotalMoney());
        // TextUtils.isEmpty is true for null as well as "", and either case clears the label
        // explicitly so a reused row doesn't keep the previous item's term.
        if (!TextUtils.isEmpty(item.getmLimitDays())) {
            tv_adapter_QYZT_limitTime.setText(item.getmLimitDays());
        }else {
            tv_adapter_QYZT_limitTime.setText("");
        }
        // The bar takes an int, so the cast drops any fraction: a progress of 99.7 fills the bar
        // to 99 while the label reads "99.7%".
        prg_adapter_QYZT.setProgress((int) item.getmProgress());
        tv_adapter_QYZT_percent.setText(item.getmProgress()+"%");

        try {
            // Removes the icons from the last bind before adding new ones.
            mTypeLayout.removeAllViews();
            //先占位
            TextView tv = new TextView(context);
            // Zero width with weight 1 makes this empty TextView take up the free space in the
            // row, so the icons added after it are pushed to the far end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            tv.setLayoutParams(params);
            mTypeLayout.addView(tv);

            for (String type : item.getmTypes()) {
                // Each type string names an asset file, so type "abc" loads "type/abc.png".
                InputStream is = context.getResources().getAssets().open("type/" + type + ".png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                ImageView img = new ImageView(context);
                // Only left padding, taken from the content_padding dimension, is set, which
                // spaces the icons apart horizontally.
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
        return R.layout.companyinvest_list_adapter;
    }
}
