/*
 * Switches the JVM default locale and the given context's resources to a language code, then
 * returns that same context.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources to a language.
 */
public class LocaleHelper {

    public Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Updates the context's Resources in place, so the returned context is the one passed in.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
