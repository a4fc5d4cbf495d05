/*
 * Sets the start layout, hides the action bar and makes the email button open EmailActivity. As a
 * BaseActivity, it is shown in the saved language.
 */
package com.jalteren.app.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.jalteren.app.R;
import com.jalteren.app.ui.BaseActivity;

/**
 * The start screen; its button leads to the email-code login.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        getSupportActionBar().hide();
        findViewById(R.id.loginEmailButton).setOnClickListener(v ->
                startActivity(new Intent(this, EmailActivity.class)));
    }
}
