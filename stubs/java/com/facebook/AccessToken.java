/* Stand-in for the Facebook SDK's access token (see FacebookSdk). */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets the token and tells every tracking AccessTokenTracker. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.tellAll(oldAccessToken, accessToken);
    }
}
