/*
 * Stand-in for the Facebook SDK's LoginButton (see com.facebook.FacebookSdk). A tap signs the
 * stand-in account in: it sets the current token and profile, which tells the trackers, and then
 * the registered callback.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.Properties;

/**
 * A tap signs in at once, without the SDK's login screen; read permissions, fragment and callback
 * manager are ignored, unlike the SDK, which uses them.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Entrar con Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        Properties account = FacebookSdk.getAccount();
        String id = account.getProperty("id");
        AccessToken accessToken = new AccessToken("stand-in-token-" + id, id);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(id, account.getProperty("name")));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
