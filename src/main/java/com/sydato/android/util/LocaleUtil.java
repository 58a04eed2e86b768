/*
 * Applies the language stored in the default preferences to the process's default locale and to
 * the context's resources.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleUtil {
    /** Default preference holding a language tag such as "de" or "pt-BR". */
    public static final String PREF_LOCALE = "locale";

    public static void setLocaleFromPref(Context context) {
        String tag = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOCALE, null);
        // Without a stored tag, the current locale is left as it is.
        if (tag == null) return;
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The change is made on a copy, which updateConfiguration then applies together with the
        // current display metrics.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
