package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Gives a context whose resources are in the chosen display language. */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    public static Context wrap(Context base, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
