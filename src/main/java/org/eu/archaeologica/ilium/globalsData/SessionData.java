/*
 * A form for four session strings (user, trench, area and sector) kept in the "SessionData"
 * preferences. Each time the screen becomes visible, onStart fills the fields from the
 * preferences, using empty text for missing keys. OK writes all four fields back and closes the
 * screen; leaving any other way drops the edits. onCreate must find the fields before onStart
 * fills them, which the activity lifecycle order guarantees.
 */
package org.eu.archaeologica.ilium.globalsData;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

/**
 * This class create a activity
 * where user store session data
 * user/trench/area/sector
 **/
public class SessionData extends LocalizationActivity {
    private final String TAG = this.getClass().getSimpleName();

    private EditText et_sessionUser;
    private EditText et_sessionTrench;
    SharedPreferences settings;
    EditText et_sessionArea;
    EditText et_sessionSector;
    /**
     * Same name as LanguageSelection.PREFS_NAME, so the "culture" value sits in this file too.
     */
    public static final String PREFS_NAME = "SessionData";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_data);
        et_sessionUser = findViewById(R.id.sessionEditTextFilledByAuthor);
        et_sessionTrench = findViewById(R.id.sessionEditTextTrench);
        et_sessionArea = findViewById(R.id.sessionEditTextArea);
        et_sessionSector = findViewById(R.id.sessionEditTextSector);
        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                setPreferences();
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        //get settings
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        et_sessionUser.setText(settings.getString("user", ""));
        et_sessionTrench.setText(settings.getString("trench", ""));
        et_sessionArea.setText(settings.getString("area", ""));
        et_sessionSector.setText(settings.getString("sector", ""));

    }

    /**
     * Overwrites all four keys at once, so a field left empty saves an empty string. apply updates
     * the in-memory preferences at once and writes to disk in the background, so the next onStart
     * already sees the new values.
     */
    public void setPreferences() {
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user", et_sessionUser.getText().toString());
        editor.putString("trench", et_sessionTrench.getText().toString());
        editor.putString("area", et_sessionArea.getText().toString());
        editor.putString("sector", et_sessionSector.getText().toString());
        // Apply the edits
        editor.apply();
    }



}
