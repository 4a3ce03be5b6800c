/*
 * Sets the login layout and nothing more; all sign-in behaviour lives in the views and fragment
 * that layout brings in.
 */
package com.evdelin.prodeargentino.Login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evdelin.prodeargentino.R;

/**
 * Pantalla de inicio: muestra LoginFragment.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
