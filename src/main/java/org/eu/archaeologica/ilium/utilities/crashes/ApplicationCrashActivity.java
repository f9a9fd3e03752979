/*
 * Shows the text passed in the launching intent's "error" extra in the crash report layout.
 */
package org.eu.archaeologica.ilium.utilities.crashes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.eu.archaeologica.ilium.R;

public class ApplicationCrashActivity extends Activity {
    TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_report);

        error = findViewById(R.id.error);
        error.setText(getIntent().getStringExtra("error"));
    }
}
