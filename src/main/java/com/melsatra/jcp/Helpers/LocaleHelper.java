/*
 * Stores the chosen language code under one preferences key and applies it by changing both the
 * process default locale and the given context's resources. With no stored choice, the device
 * language at the moment of each call is used.
 */
package com.melsatra.jcp.Helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language in the preferences and applies it to every context it wraps.
 */
public class LocaleHelper {

    private static final String LANGUAGE_KEY = "LOCALE_LANGUAGE";

    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        return updateResources(context, getLanguage(context, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return getLanguage(context, Locale.getDefault().getLanguage());
    }

    private static String getLanguage(Context context, String defaultLanguage) {
        return BasicUtil.getSharedPreferences(context).getString(LANGUAGE_KEY, defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        // commit writes synchronously, so a getLanguage right after sees the new code.
        BasicUtil.getSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    /**
     * Updates the context's own resources and returns a context built with the locale.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes Locale.getDefault, so from now on the fallback in getLanguage is the
        // chosen language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Updating the context's own resources lets code that keeps using the original context see
        // the language, not only code using the returned one.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
