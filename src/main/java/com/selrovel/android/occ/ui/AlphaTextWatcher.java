/*
 * Dims a target view to half opacity while any registered EditText is empty, and restores full
 * opacity once all of them hold text. Each registered field reports its edits to this one watcher,
 * and every edit rescans all fields rather than only the one that changed.
 */
package com.selrovel.android.occ.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class AlphaTextWatcher implements TextWatcher {

    private View mTargetView;
    private Set<EditText> mSupervised;

    public AlphaTextWatcher(View targetView) {
        mTargetView = targetView;
        mSupervised = new HashSet<>();
    }

    public void addEditText(EditText e) {
        e.addTextChangedListener(this);
        mSupervised.add(e);
        // Checks at once so the target's alpha matches the text the field already holds, without
        // waiting for an edit.
        performCheck();
    }

    public void performCheck() {
        int countEmpty = 0;
        for (EditText e : mSupervised) {
            if (e.getText().toString().isEmpty()) {
                countEmpty++;
            }
        }
        // With no fields registered the count stays 0, so the target is fully opaque; for two
        // fields with one empty it is 0.5.
        if (countEmpty == 0) {
            mTargetView.setAlpha(1f);
        } else {
            mTargetView.setAlpha(0.5f);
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
