package com.belnevo.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Watches a password field: the eye icon shows only while the field has text, and ShowHidePass toggles between
 * showing and hiding the password (the cursor stays at the end).
 */
public class PasswordShowHideWatcherHelper implements TextWatcher {
    private final EditText password;
    private final ImageView eye;
    private boolean shown;

    public PasswordShowHideWatcherHelper(EditText password, ImageView eye) {
        this.password = password;
        this.eye = eye;
        eye.setVisibility(password.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void ShowHidePass() {
        shown = !shown;
        password.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        eye.setSelected(shown);
        password.setSelection(password.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        eye.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
