/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk). The stand-in LoginButton
 * signs in without another activity, so no activity result ever belongs to it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
