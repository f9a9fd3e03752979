/*
 * Turns accelerometer readings into a tilt angle and pushes it to registered listeners in the
 * order they were added. start registers for accelerometer events and calls onLevelStarted. Each
 * reading in onSensorChanged is normalised, converted to the angle between the device's z axis and
 * the measured acceleration, rounded to whole degrees and passed to every listener's onNewSlope.
 * stop unregisters, resets the per-session fields and calls onLevelStopped.
 */
package org.eu.archaeologica.ilium.utilities.level;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.utilities.compass.MovingAverageList;

public class LevelAssistant implements SensorEventListener {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private Sensor magnetometer;
    private Sensor accelerometer;
    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    private boolean lastAccelerometerSet = false;
    private boolean lastMagnetometerSet = false;

    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];

    private float currentDegree = 0f;
    private float currentSmoothedDegree = 0f;

    private int currentAccuracy = 0;

    private int slope = 0;

    private float declination = 0;

    private MovingAverageList moovingAverageList = new MovingAverageList(10);

    private List<LevelAssistantListener> listeners = new ArrayList<>();


    private SensorManager sensorManager;

    /**
     * Only the accelerometer is looked up here, and start and stop register and unregister for
     * that one sensor.
     */
    public LevelAssistant(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public interface LevelAssistantListener {
        void onNewSlope(int slope);
        void onLevelStarted();
        void onLevelStopped();
    }

    public void addListener(LevelAssistantListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LevelAssistantListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // SENSOR_DELAY_NORMAL sets the sampling rate, and each delivered event produces one
        // onNewSlope call per listener.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        for (LevelAssistantListener listener : listeners) {
            listener.onLevelStarted();
        }
    }

    public void stop() {
        // make sure to release resource once the activity is paused or killed
        sensorManager.unregisterListener(this, accelerometer);
        // Resetting these fields returns the assistant to its freshly built state before listeners
        // hear onLevelStopped.
        lastAccelerometer = new float[3];
        lastAccelerometerSet = false;
        currentAccuracy = 0;
        slope = 0;
        moovingAverageList = new MovingAverageList(10);
        for (LevelAssistantListener listener : listeners) {
            listener.onLevelStopped();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Vector used to calculate slope
            float[] acceleration = event.values.clone();
            float x = acceleration[0];
            float y = acceleration[1];
            float z = acceleration[2];
            // Length of the acceleration vector. At rest it is about the strength of gravity, so
            // dividing by it leaves a unit vector whose z component is the cosine of the tilt.
            double norm_Of_g = Math.sqrt(x * x + y * y + z * z);

            // Normalize the accelerometer vector
            acceleration[0] = (float) (acceleration[0] / norm_Of_g);
            acceleration[1] = (float) (acceleration[1] / norm_Of_g);
            acceleration[2] = (float) (acceleration[2] / norm_Of_g);

            // Flat and face up (z ≈ 9.81, x = y = 0) gives acos(1) = 0°, upright (z ≈ 0) gives
            // 90°, and face down gives 180°. An all-zero reading divides by zero, giving NaN, and
            // Math.round(NaN) is 0, so that case reports 0°.
            int inclination = (int) Math.round(Math.toDegrees(Math.acos(acceleration[2])));
            slope = inclination;
            informListenersAboutNewSlope(slope);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only accelerometer accuracy changes are stored, and the raw accuracy constant is shown
        // in a short toast.
        if (sensor == accelerometer) {
            currentAccuracy = accuracy;
            Toast.makeText(context, "Slope accuracy: " + accuracy, Toast.LENGTH_SHORT).show();
        }

    }

    private void informListenersAboutNewSlope(int slope) {
        for (LevelAssistantListener listener : listeners) {
            listener.onNewSlope(slope);
        }
    }

}
