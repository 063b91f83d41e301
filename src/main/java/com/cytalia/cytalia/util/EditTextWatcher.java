package com.cytalia.cytalia.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Watches one field of a form: its clear button shows while the field has text, and the action
 * button is enabled only while every field of the group has text.
 */
public class EditTextWatcher implements TextWatcher {
    private View mClearBtn;
    private EditText[] mGroup;
    private Button mActionBtn;

    public EditTextWatcher(View clearBtn, EditText[] group, Button actionBtn) {
        mClearBtn = clearBtn;
        mGroup = group;
        mActionBtn = actionBtn;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        boolean allFilled = true;
        for (EditText editText : mGroup) {
            if (editText.length() == 0) {
                allFilled = false;
                break;
            }
        }
        mActionBtn.setEnabled(allFilled);
    }
}
