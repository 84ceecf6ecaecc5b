/*
 * Stand-in for Firebase's push message, written for this project: the push service cannot be had
 * here. It reads the message from intent extras: "from", "notification_body" and, as data, every
 * other string extra.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString(KEY_FROM);
        String body = bundle.getString(KEY_NOTIFICATION_BODY);
        notification = body == null ? null : new Notification(body);
        for (String key : bundle.keySet()) {
            if (!KEY_FROM.equals(key) && !KEY_NOTIFICATION_BODY.equals(key) && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
