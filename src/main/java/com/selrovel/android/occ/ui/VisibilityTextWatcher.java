/*
 * Shows a target view only while every registered EditText holds text, and sets it GONE as soon as
 * any is empty. One watcher serves all fields, and each edit rescans the whole set.
 */
package com.selrovel.android.occ.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class VisibilityTextWatcher implements TextWatcher {

    private View mTargetView;
    private Set<EditText> mSupervised;

    public VisibilityTextWatcher(View targetView) {
        mTargetView = targetView;
        mSupervised = new HashSet<>();
    }

    public void addEditText(EditText e) {
        e.addTextChangedListener(this);
        mSupervised.add(e);
        // Checks immediately so the target reflects the field's current text without waiting for
        // an edit.
        performCheck();
    }

    public void performCheck() {
        int countEmpty = 0;
        for (EditText e : mSupervised) {
            if (e.getText().toString().isEmpty()) {
                countEmpty++;
            }
        }
        // Zero registered fields also counts as all filled, leaving the target visible.
        if (countEmpty == 0) {
            mTargetView.setVisibility(View.VISIBLE);
        } else {
            mTargetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        performCheck();
    }

}
