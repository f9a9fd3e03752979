/*
 * Drives the language screen under Robolectric and checks what a choice leaves behind: the start
 * screen's label, the locale kept by the localization library's LanguageSetting, the culture kept
 * in the SessionData preferences, and the translated arrays that relation and SU code compare.
 * Each test builds the screen, moves a spinner, idles the main looper so the selection takes
 * effect, then recreates or reopens an activity to read the result the way a user would see it
 * after a configuration change.
 */
package org.eu.archaeologica.ilium.globalsData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import org.eu.archaeologica.ilium.MainActivity;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;
import org.eu.archaeologica.ilium.su.SU;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    @Test
    public void spanishChosenFromTheStartScreenShowsItThere() {
        // setup runs the start screen through create, start and resume, so its language label is
        // already filled before the click.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        start.get().findViewById(R.id.textViewLanguageSelection).performClick();
        // The click only queues the intent; the language screen is then built by hand from that
        // same intent.
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        // Pausing and stopping the start screen lets the later restart and resume run its resume
        // path again, which is where the new label has to appear.
        start.pause().stop();
        LanguageSelection screen = Robolectric.buildActivity(LanguageSelection.class, intent).setup().get();
        ((Spinner) screen.findViewById(R.id.languageSpinner)).setSelection(4);
        // Spinner selection callbacks can be delivered through the main looper, so it is idled
        // before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.okButton).performClick();
        start.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The code es in the expected text shows that position 4 is Spanish, and the label itself
        // being Spanish shows the start screen took on the new locale.
        assertEquals("Idioma seleccionado (código: es)",
                ((TextView) start.get().findViewById(R.id.textViewLanguageSelection)).getText().toString());
    }

    /** In each language of the screen, the relation types reverse into each other and the positive type is positive. */
    @Test
    public void everyLanguageKeepsTheTypesThatTheCodeCompares() {
        ActivityController<LanguageSelection> controller =
                Robolectric.buildActivity(LanguageSelection.class).setup();
        // One app name per visited language; six distinct names at the end prove each of the six
        // positions switched the resources to a different language.
        Set<String> appNames = new HashSet<>();
        for (int position : new int[] {3, 1, 2, 4, 5, 6}) {
            ((Spinner) controller.get().findViewById(R.id.languageSpinner)).setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the activity so its resources use the locale just chosen; get()
            // then returns the new instance, which is why screen is fetched again each pass.
            controller.recreate();
            LanguageSelection screen = controller.get();
            appNames.add(screen.getString(R.string.app_name));
            String[] relations = screen.getResources().getStringArray(R.array.su_types_relations);
            // Index 0 is skipped; from 1 on, reversing a type twice must give the same string
            // back, so if reverseType maps X to Y it must map Y to X in every translation.
            for (int i = 1; i < relations.length; i++) {
                String reverse = StratigraphicRelationship.reverseType(screen, relations[i]);
                assertEquals(relations[i], StratigraphicRelationship.reverseType(screen, reverse));
            }
            String[] types = screen.getResources().getStringArray(R.array.su_types_array);
            // Type 1 must be positive and type 2 must not, whatever language the array is in.
            assertTrue(new SU("site-1", types[1], "Floor", "Roman").isPositive(screen));
            assertFalse(new SU("site-2", types[2], "Pit", "Roman").isPositive(screen));
        }
        assertEquals(6, appNames.size());
    }

    @Test
    public void choosingSpanishAndACultureKeepsThem() {
        ActivityController<LanguageSelection> controller =
                Robolectric.buildActivity(LanguageSelection.class).setup();
        Spinner language = controller.get().findViewById(R.id.languageSpinner);
        language.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        // The language is already stored at selection time, before any recreate.
        assertEquals("es", LanguageSetting.getLanguage(app).getLanguage());

        // The culture spinner is taken from the recreated instance, as the old one is destroyed.
        controller.recreate();
        LanguageSelection screen = controller.get();
        ((Spinner) screen.findViewById(R.id.cultureSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The culture position is kept as an int under "culture"; the default of -1 would show it
        // was never written.
        assertEquals(2, app.getSharedPreferences("SessionData", Context.MODE_PRIVATE).getInt("culture", -1));
        assertEquals("es", LanguageSetting.getLanguage(app).getLanguage());
        // Besides the stored setting, the recreated activity's own configuration must carry the
        // Spanish locale.
        assertEquals("es", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Opening the screen again, as a user does after choosing, keeps the language and culture chosen before. */
    @Test
    public void reopeningTheScreenKeepsTheChosenLanguageAndCulture() {
        LanguageSelection screen = Robolectric.buildActivity(LanguageSelection.class).setup().get();
        ((Spinner) screen.findViewById(R.id.languageSpinner)).setSelection(4);
        ((Spinner) screen.findViewById(R.id.cultureSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.okButton).performClick();

        // A fresh screen is built only for its start-up; the checks below make sure that start-up
        // did not overwrite the earlier choice with defaults.
        Robolectric.buildActivity(LanguageSelection.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("es", LanguageSetting.getLanguage(app).getLanguage());
        assertEquals(2, app.getSharedPreferences("SessionData", Context.MODE_PRIVATE).getInt("culture", -1));
    }
}
