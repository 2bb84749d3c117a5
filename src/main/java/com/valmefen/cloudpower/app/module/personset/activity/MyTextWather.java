/*
 * Removes every whitespace character from the bound EditText after each edit and moves the cursor
 * to the end; only afterTextChanged does any work.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码输入框：去掉输入的空白字符
 */
public class MyTextWather implements TextWatcher {

    private final EditText editText;

    public MyTextWather(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String trimmed = text.replaceAll("\\s", "");
        // Rewrite only when something was removed, because setText fires this watcher again and
        // the second pass, finding no whitespace, stops the recursion.
        if (!trimmed.equals(text)) {
            editText.setText(trimmed);
            editText.setSelection(trimmed.length());
        }
    }
}
