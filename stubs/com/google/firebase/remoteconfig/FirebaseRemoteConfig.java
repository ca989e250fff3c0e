/*
 * Stand-in for Firebase Remote Config, which is not served here. The in-app defaults are read for
 * real from the XML resource (<defaultsMap><entry><key/><value/></entry>...); there is no server,
 * so fetchAndActivate completes successfully having activated nothing. As in Firebase, values
 * activated earlier persist across launches (here in the "frc_activated" preferences) and win over
 * the defaults.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The app's instance; like Firebase's own, it is bound to the running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value") && key != null) {
                        values.put(key, parser.getText().trim());
                    }
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The value as a number, or 0 when the key has none or it is not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The activated value, else the default, or "" when the key has neither. */
    public String getString(String key) {
        String value = context.getSharedPreferences("frc_activated", Context.MODE_PRIVATE).getString(key, values.get(key));
        return value == null ? "" : value;
    }
}
