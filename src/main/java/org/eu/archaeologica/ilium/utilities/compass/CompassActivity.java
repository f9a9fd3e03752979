/*
 * Shows the phone's heading as a number of degrees and a compass letter. Each time the activity
 * resumes it builds a fresh CompassAssistant, registers itself as its listener and starts it, and
 * on pause it stops and drops it. Only the smoothed-heading callback updates the two text views;
 * the other listener callbacks are empty. If the device has no magnetic field sensor, the activity
 * shows a message and closes.
 */
package org.eu.archaeologica.ilium.utilities.compass;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.utilities.Statistics;

public class CompassActivity extends LocalizationActivity implements CompassAssistant.CompassAssistantListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    TextView directionInText;
    TextView directionInDegrees;
    private CompassAssistant compassAssistant;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    // update GUI
    @Override
    public void onNewSmoothedDegreesToNorth(final float degreesToNorth) {

        // The assistant sends the negated smoothed heading, so negating again restores it; Java's
        // % keeps the sign, e.g. 545 gives 185 but -185 stays -185.
        float degToNorthCorr = (-degreesToNorth + 0) % 360;

        // keep the value in the 0..360 range
        if (degToNorthCorr < 0) {
            // Brings a negative remainder into range, e.g. -185 becomes 175, which the text lookup
            // below needs to avoid its fallback message.
            degToNorthCorr += 360;
        }

        directionInDegrees.setText(Float.toString(Statistics.round2(degToNorthCorr, 1)) + "\u00B0");

        directionInText.setText(CompassAssistant.convertDegreesToTextDirection(degToNorthCorr));

    }


    // Stop it when going to next page if still running, to avoid complications
    @Override
    public void onPause() {
        super.onPause();
        // The null check and reset let onResume build a new assistant, so sensors stay
        // unregistered while the activity is hidden.
        if (compassAssistant != null) {
            compassAssistant.stop();
            compassAssistant = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The activity has become visible (it is now "resumed").
        compassAssistant = new CompassAssistant(this);
        compassAssistant.addListener(this);
        // Starting happens before the sensor check, so the toast and finish come after
        // registration.
        compassAssistant.start();

        // check if TYPE_MAGNETOMETER is present
        if (compassAssistant.getMagnetometer() != null) {
            // success! we have a magnetometer
            Log.d(TAG, "iliumcontrol. TYPE_MAGNETOMETER present");

        }

        else {
            // fail! we don't have a magnetometer
            Log.d(TAG, "iliumcontrol. TYPE_MAGNETOMETER NOT present");
            Toast.makeText(this, getResources().getString(R.string.sensor_not_present), Toast.LENGTH_LONG).show();
            // Ends the activity when no magnetometer is found, after the user is told by the
            // toast.
            finish();

        }

    }

    @Override
    public void onCompassStarted() {
    }

    @Override
    public void onCompassStopped() {
    }

    @Override
    public void onNewDegreesToNorth(float v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two view lookups depend on this layout being set first.
        setContentView(R.layout.compass);

        directionInText = findViewById(R.id.directionInText);
        directionInDegrees = findViewById(R.id.directionInDegrees);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
