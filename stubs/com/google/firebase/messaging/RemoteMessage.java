// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a data message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final long sentTime;

    /** Not in the real API: builds a message to deliver by hand. */
    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = new HashMap<>(data);
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
