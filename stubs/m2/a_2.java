/*
 * Stand-in for the app-rating prompt library, which is not served here. It counts launches from
 * the first one (e()), and n() asks for a rating once the install is old enough, the app has been
 * launched often enough and the remind interval has passed, unless the user has rated or declined.
 */
package m2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class a_2 {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static a_2 instance;

    private final SharedPreferences store;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLater = true;
    private boolean debug;
    private e_2 listener;

    private a_2(Context context) {
        store = context.getApplicationContext().getSharedPreferences("app_rate", Context.MODE_PRIVATE);
    }

    public static synchronized a_2 o(Context context) {
        if (instance == null || instance.store != context.getApplicationContext().getSharedPreferences("app_rate", Context.MODE_PRIVATE)) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** Days after the first launch before the prompt may show. */
    public a_2 g(int days) {
        installDays = days;
        return this;
    }

    /** Launches before the prompt may show. */
    public a_2 h(int times) {
        launchTimes = times;
        return this;
    }

    /** Days to wait after "later". */
    public a_2 j(int days) {
        remindInterval = days;
        return this;
    }

    /** Whether the prompt offers "later". */
    public a_2 k(boolean show) {
        showLater = show;
        return this;
    }

    /** Debug mode shows the prompt whatever the counts. */
    public a_2 f(boolean debug) {
        this.debug = debug;
        return this;
    }

    public a_2 i(e_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Records this launch, and the install time on the first one. */
    public void e() {
        SharedPreferences.Editor editor = store.edit();
        if (store.getLong("install_date", 0) == 0) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", store.getInt("launch_times", 0) + 1).apply();
    }

    private boolean shouldShow() {
        long now = System.currentTimeMillis();
        return debug || (store.getBoolean("show", true)
                && store.getInt("launch_times", 0) >= launchTimes
                && now - store.getLong("install_date", now) >= installDays * DAY_MILLIS
                && now - store.getLong("remind_date", 0) >= remindInterval * DAY_MILLIS);
    }

    /** Shows the rating prompt if its conditions are met. */
    public static void n(Activity activity) {
        a_2 prompt = o(activity);
        if (!prompt.shouldShow()) {
            return;
        }
        DialogInterface.OnClickListener click = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                prompt.store.edit().putLong("remind_date", System.currentTimeMillis()).apply();
            } else {
                prompt.store.edit().putBoolean("show", false).apply();
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            }
            if (prompt.listener != null) {
                prompt.listener.a(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you take a moment to rate it?")
                .setPositiveButton("Rate it now", click)
                .setNegativeButton("No, thanks", click);
        if (prompt.showLater) {
            builder.setNeutralButton("Remind me later", click);
        }
        builder.show();
    }
}
