package org.eu.archaeologica.ilium.globalsData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import org.eu.archaeologica.ilium.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Test
    public void choosingSpanishAndACultureKeepsThem() {
        ActivityController<LanguageSelection> controller =
                Robolectric.buildActivity(LanguageSelection.class).setup();
        Spinner language = controller.get().findViewById(R.id.languageSpinner);
        language.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("es", LanguageSetting.getLanguage(app).getLanguage());

        controller.recreate();
        LanguageSelection screen = controller.get();
        ((Spinner) screen.findViewById(R.id.cultureSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.getSharedPreferences("SessionData", Context.MODE_PRIVATE).getInt("culture", -1));
        assertEquals("es", LanguageSetting.getLanguage(app).getLanguage());
        assertEquals("es", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
