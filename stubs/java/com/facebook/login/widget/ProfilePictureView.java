/*
 * Stand-in for the Facebook SDK's ProfilePictureView (see com.facebook.FacebookSdk): a plain
 * placeholder square instead of the profile's photo.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF90A4AE);
    }

    public void setProfileId(String profileId) {
    }

    public void setPresetSize(int sizeType) {
    }
}
