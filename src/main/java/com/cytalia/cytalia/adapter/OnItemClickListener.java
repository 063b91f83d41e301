/*
 * Callback for a row tap, receiving the tapped view and the row's position.
 */
package com.cytalia.cytalia.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
