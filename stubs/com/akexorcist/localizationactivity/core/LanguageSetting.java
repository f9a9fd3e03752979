package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the localization library's LanguageSetting, which no registry serves here:
 * keeps the language chosen in LocalizationActivity.setLanguage in the app's preferences.
 */
public class LanguageSetting {

    private static final String PREFS_NAME = "LocalizationLanguage";
    private static final String KEY_LANGUAGE = "language";

    /** The kept language, or the device's default before any was chosen. */
    public static Locale getLanguage(Context context) {
        String language = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, null);
        return language == null ? Locale.getDefault() : new Locale(language);
    }

    public static void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, locale.getLanguage()).apply();
    }
}
