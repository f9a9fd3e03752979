package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import java.util.Locale;

/**
 * Stand-in for the localization library's LocalizationActivity, which no registry serves here:
 * an AppCompatActivity shown in the kept language, which it also gives the application's resources so that
 * every context of the app shows it; setLanguage keeps a new one and recreates the screen, and a screen that
 * comes back after another one changed the language is recreated in it.
 */
public class LocalizationActivity extends AppCompatActivity {

    private Locale shownLocale;

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = LanguageSetting.getLanguage(base);
        Locale.setDefault(locale);
        shownLocale = locale;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        Resources application = base.getApplicationContext().getResources();
        application.updateConfiguration(configuration, application.getDisplayMetrics());
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LanguageSetting.getLanguage(this).equals(shownLocale)) {
            recreate();
        }
    }

    public void setLanguage(String language) {
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        if (!locale.equals(LanguageSetting.getLanguage(this))) {
            LanguageSetting.setLanguage(this, locale);
            recreate();
        }
    }
}
