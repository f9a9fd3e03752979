/*
 * Shows the device's current tilt as a whole number of degrees. On each resume the activity builds
 * a new LevelAssistant, registers itself as its listener and starts it. On pause it stops the
 * assistant and drops it, so no sensor events reach the screen while it is in the background. Each
 * reported slope is stored and written into slopeText on the UI thread.
 */
package org.eu.archaeologica.ilium.utilities.level;

import android.os.Bundle;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

public class LevelActivity extends LocalizationActivity implements LevelAssistant.LevelAssistantListener{

    private final String TAG = getClass().getSimpleName();
    private LevelAssistant levelAssistant;
    private int slope = 0;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    private boolean compassForSlopeActive = false;

    private float currentDegree;

    private TextView suFormCompassForSlope;
    TextView directionInDegrees;

    TextView slopeText;

    /**
     * Called by LevelAssistant once per accelerometer reading. The text update is posted through
     * runOnUiThread so the view is only touched on the UI thread. It is skipped once onPause has
     * cleared levelAssistant.
     */
    @Override
    public void onNewSlope(int slope) {
        this.slope = slope;
        if (levelAssistant != null) {
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    slopeText.setText(String.valueOf(slope)+"°");
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(levelAssistant != null) {
            levelAssistant.stop();
            levelAssistant = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh assistant is built on every resume because onPause discards the previous one.
        // The listener is added before start so that onLevelStarted reaches this activity.
        levelAssistant = new LevelAssistant(this);
        levelAssistant.addListener(this);
        levelAssistant.start();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level);
        slopeText = findViewById(R.id.slopeText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onLevelStarted() {}

    @Override
    public void onLevelStopped() {}
}
