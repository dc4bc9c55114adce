// Stand-in for Firebase Messaging (com.google.firebase.messaging.RemoteMessage): a push message as
// the host delivers it, a Bundle of strings. The keys "notification.title" and "notification.body"
// make its notification (none when both are absent); every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String TITLE = "notification.title";
    private static final String BODY = "notification.body";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        String title = bundle.getString(TITLE);
        String body = bundle.getString(BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
        // Keys go into data unfiltered here; Firebase's getData leaves out reserved keys such as
        // those beginning "google." or "gcm.".
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (!key.equals(TITLE) && !key.equals(BODY) && value != null) {
                data.put(key, value);
            }
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
