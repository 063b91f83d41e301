/*
 * Fills a list with Bank cards: each item_bank row shows the card number masked down to its last
 * four characters, over a background picked from Default.bankIcon by the bank's code.
 */
package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Bank;
import com.cytalia.cytalia.util.Default;

import java.util.List;

/**
 * BankList中的adapter
 */

public class BankAdapter extends ArrayAdapter<Bank> {

    private LayoutInflater mInflater;
    private Context context;

    public BankAdapter(Context context, List<Bank> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows inflate and look up their views; recycled rows reuse the holder kept in
        // the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bank, null);
            holder = new ViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.tv_bank_number);
            holder.rl_bankBackround = (RelativeLayout) convertView.findViewById(R.id.rl_bankBackround);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        int numberSize=getItem(position).getBankNumber().length();
        // Keeps the last four characters, e.g. a 16-character number gives substring(12), so
        // 1234567812345678 shows 5678; a number shorter than four characters throws.
        String number=getItem(position).getBankNumber().substring(numberSize-4);
        holder.number.setText("**** **** **** "+number);
        // getBankName is used as a 1-based index, so code 1 picks bankIcon[0]; a value of 0 or
        // past the array's length throws.
        holder.rl_bankBackround.setBackgroundResource(Default.bankIcon[getItem(position).getBankName()-1]);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView number;
        RelativeLayout rl_bankBackround;
    }

}
