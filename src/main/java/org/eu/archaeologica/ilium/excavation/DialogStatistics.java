/*
 * Shows a statistics report received as HTML and offers to export it. onCreate reads the stats
 * string extra, renders it into the TextView with Html.fromHtml, and wires two buttons: OK closes
 * the activity, and Export passes the same raw string, with the database names from Globals, to
 * DataExporter and reports the outcome in a Toast.
 */
package org.eu.archaeologica.ilium.excavation;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.utilities.export.DataExporter;

public class DialogStatistics extends LocalizationActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Kept as the string the caller sent, not the rendered text, so export gets the extra exactly
     * as passed.
     */
    String stats;

    TextView statisticsText;
    Button okButton, exportButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.statistics_screen);

        stats = getIntent().getStringExtra("stats");

        statisticsText = findViewById(R.id.statisticsText);
        // FROM_HTML_MODE_LEGACY gives the same rendering as the one-argument call, which is
        // deprecated from Android N on, so both branches show the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           statisticsText.setText(Html.fromHtml(stats, Html.FROM_HTML_MODE_LEGACY));
        } else {
            statisticsText.setText(Html.fromHtml(stats));
        }

        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exportButton = findViewById(R.id.exportButton);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DataExporter dataExporter = new DataExporter();
                try {
                    // Runs on the UI thread; the success Toast appears only when the export
                    // returns without an IOException.
                    dataExporter.exportStatisticsToText(getApplicationContext(), Globals.dbName, Globals.dbNameWithoutExtension, stats);
                      Toast.makeText(getApplicationContext(), "Stats exported ", Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    // Inside the listener, this.getClass() is the anonymous click-listener class,
                    // so this tag differs from TAG.
                    Log.e(this.getClass().getSimpleName(),"ilium error. Data export Failed. "+e);
                    Toast.makeText(getApplicationContext(), R.string.Error_occurred, Toast.LENGTH_LONG).show();
                }
            }
        });

    }



}
