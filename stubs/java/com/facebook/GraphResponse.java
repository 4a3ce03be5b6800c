/* Stand-in for the Facebook SDK's GraphResponse (see FacebookSdk). */
package com.facebook;

import org.json.JSONObject;

/**
 * Errors are FacebookException here, not the SDK's FacebookRequestError.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookException error;

    public GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }
}
