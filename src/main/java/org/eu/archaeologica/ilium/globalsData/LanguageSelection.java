/*
 * Lets the user pick the app language and a cultural location with two spinners, and applies each
 * choice as soon as it is selected rather than on OK. A language position is turned into a
 * language code and passed to setLanguage. The culture position is stored as the int "culture" in
 * the same "SessionData" preferences file that SessionData uses. The OK button only closes the
 * screen.
 */
package org.eu.archaeologica.ilium.globalsData;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

import java.util.Arrays;

/**
 * This class allow language selection
 *
 *
 */
public class LanguageSelection extends LocalizationActivity {


    private final String TAG = this.getClass().getSimpleName();
    /**
     * Same string as SessionData.PREFS_NAME, so both screens share one preferences file: "culture"
     * is kept next to the "user", "trench", "area" and "sector" keys.
     */
    public static final String PREFS_NAME = "SessionData";
    private Spinner spinnerCulture;
    /**
     * Assigned only inside the culture listener; it stays null until the first culture selection
     * is reported.
     */
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_selection);

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                finish();
            }
        });
        Spinner spinnerLanguage = findViewById(R.id.languageSpinner);
        spinnerCulture = findViewById(R.id.cultureSpinner);
        //get the language list from the array resource
        ArrayAdapter<CharSequence> adapterLanguage = ArrayAdapter.createFromResource(this,
                R.array.language_array, R.layout.spinner_item);

        adapterLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(adapterLanguage);
        // A Spinner reports its initial selection once it is laid out, so it starts on the kept
        // language (positions as in the switch below) and opening this screen keeps that language.
        spinnerLanguage.setSelection(Math.max(0, Arrays.asList("", "it", "ca", "en", "es", "pt", "la")
                .indexOf(LanguageSetting.getLanguage(this).getLanguage())));
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Positions 1 to 6 follow the order of the language_array entries. Position 0 and
                // any other value fall to the default and select "en". For example, picking
                // position 4 calls setLanguage("es").
                switch (position){
                    case 1:
                        setLanguage("it");
                        break;
                    case 2:
                        setLanguage("ca");
                        break;
                    case 3:
                        setLanguage("en");
                        break;
                    case 4:
                        setLanguage("es");
                        break;
                    case 5:
                        setLanguage("PT");
                        break;
                    case 6:
                        setLanguage("la");
                        break;
                    default:
                        setLanguage("en");
                        break;

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<CharSequence> adapterCultureLocation = ArrayAdapter.createFromResource(this,
                R.array.cultural_location, R.layout.spinner_item);

        adapterCultureLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCulture.setAdapter(adapterCultureLocation);
        // Starts on the saved culture, so the selection reported on layout saves it again unchanged.
        spinnerCulture.setSelection(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt("culture", 0));
        spinnerCulture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                //TODO to be sure that all text spinner are initialized from saved culture

                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("culture", spinnerCulture.getSelectedItemPosition());
                // Apply the edits
                editor.apply();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


}
