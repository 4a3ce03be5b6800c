/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). The signed-in account and
 * its friends come from the settings file facebook-account.properties in stubs/.
 */
package com.facebook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    /** The stand-in account: id, name, email, gender, locale, age_range and friends (ids). */
    public static Properties getAccount() {
        Properties account = new Properties();
        try (InputStream in = FacebookSdk.class.getClassLoader().getResourceAsStream("facebook-account.properties")) {
            account.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new FacebookException("facebook-account.properties: " + e);
        }
        return account;
    }
}
