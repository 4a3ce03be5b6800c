/* Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService). */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String collapseKey;
    private final Map<String, String> data;

    public RemoteMessage(String collapseKey, Map<String, String> data) {
        this.collapseKey = collapseKey;
        this.data = data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }
}
