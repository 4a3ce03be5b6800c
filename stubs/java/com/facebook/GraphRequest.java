/*
 * Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk). It answers "me" with the asked
 * fields of the stand-in account and "/me/friends" with its friends' ids, on the main thread, and
 * fails when the token is not the current one (nobody signed in).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The httpMethod argument is ignored in this stub, unlike the Facebook SDK, whose request is
     * sent with that HTTP method; here every request is answered locally the same way.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        // Only the very token object that is currently set passes here, unlike the SDK, which
        // sends any given token to the Graph API to be checked.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookException("No valid access token"));
        }
        Properties account = FacebookSdk.getAccount();
        JSONObject answer = new JSONObject();
        try {
            if (graphPath.equals("/me/friends")) {
                JSONArray friends = new JSONArray();
                for (String id : account.getProperty("friends", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        friends.put(new JSONObject().put("id", id.trim()));
                    }
                }
                answer.put("data", friends);
            } else if (graphPath.equals("me") || graphPath.equals("/me")) {
                String fields = parameters == null ? "id,name" : parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (account.containsKey(field)) {
                        answer.put(field, account.getProperty(field));
                    }
                }
            } else {
                return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
        return new GraphResponse(answer, null);
    }
}
