package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import java.util.Locale;

/**
 * Stand-in for the localization library's LocalizationActivity, which no registry serves here:
 * an AppCompatActivity shown in the kept language; setLanguage keeps a new one and recreates the screen.
 */
public class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = LanguageSetting.getLanguage(base);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    public void setLanguage(String language) {
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        if (!locale.equals(LanguageSetting.getLanguage(this))) {
            LanguageSetting.setLanguage(this, locale);
            recreate();
        }
    }
}
