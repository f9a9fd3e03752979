/*
 * Turns accelerometer and magnetic field readings into a compass heading and pushes it to
 * registered listeners, both raw and as a 10-reading moving average. Sensor events fill two
 * reading buffers; once both have data, each event yields a rotation matrix, an azimuth corrected
 * by the optional location-based declination, a value unwrapped against the previous heading and a
 * new average. Both values are sent to listeners negated. Callers add listeners, call start, and
 * call stop to unregister and reset all reading state; static helpers map degrees to direction
 * text, and a bearing helper compares a target azimuth with the current heading.
 */
package org.eu.archaeologica.ilium.utilities.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CompassAssistant (CA :)
 *
 */
public class CompassAssistant implements SensorEventListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Latest sensor values; the matching flags below record whether each has been filled since
     * start or the last stop.
     */
    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    private boolean lastAccelerometerSet = false;
    private boolean lastMagnetometerSet = false;
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    /**
     * Unwrapped raw heading; it is also the reference cleanDegrees compares the next reading
     * against.
     */
    private float currentDegree = 0f;
    private float currentSmoothedDegree = 0f;

    private int currentAccuracy = 0; // accuracy of the magnetometer as reported by onAccuracyChanged; below 1 means "needs calibration"

    private Context context;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Added to the magnetic azimuth in onSensorChanged, so headings are relative to true north
     * when a location was given.
     */
    private float declination = 0.0f; // 0 degrees of magnetic declination by default, set from the location when one is given
    private SensorManager sensorManager;
    /**
     * Averages the last 10 unwrapped headings; since cleanDegrees keeps them continuous, readings
     * around 359 and 1 average near 0 instead of 180.
     */
    private MovingAverageList moovingAverageList = new MovingAverageList(10);

    public Sensor getMagnetometer() {
        return magnetometer;
    }

    private List<CompassAssistantListener> listeners = new ArrayList<>();


    // Observer pattern
    public static interface CompassAssistantListener {
        public void onNewDegreesToNorth(float newDegree);
        public void onNewSmoothedDegreesToNorth(float newSmoothedDegree);
        public void onCompassStarted();
        public void onCompassStopped();
    }

    //constructor
    public CompassAssistant(Context context, Location location) {
        this.context = context;
        if (location != null) {
            // Declination is computed once, for the location and the current time; later location
            // changes do not update it.
            GeomagneticField geomagneticField = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), (float)location.getAltitude(), new Date().getTime());
            declination = geomagneticField.getDeclination();
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // getDefaultSensor returns null when the device lacks the sensor, which callers detect
            // through getMagnetometer.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager != null) {
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

    }

    // constructor
    public CompassAssistant(Context context) {
        this(context, null);
    }

    //some CA methods
    public void addListener(CompassAssistantListener compassListener) {
        this.listeners.add(compassListener);
    }

    public void removeListener(CompassAssistantListener compassListener) {
        this.listeners.remove(compassListener);
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, getMagnetometer(), SensorManager.SENSOR_DELAY_UI);
        // Only listeners added before start receive onCompassStarted.
        for (CompassAssistantListener listener : listeners) {
            listener.onCompassStarted();
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, getMagnetometer());

        // Clearing buffers, flags, headings and the average means a later start waits for fresh
        // readings from both sensors and unwraps from 0 again.
        lastAccelerometer = new float[3];
        lastMagnetometer = new float[3];
        lastAccelerometerSet = false;
        lastMagnetometerSet = false;
        currentAccuracy = 0;
        currentDegree = 0f;
        currentSmoothedDegree = 0f;
        moovingAverageList = new MovingAverageList(10);

        for (CompassAssistantListener listener : listeners) {
            listener.onCompassStopped();
        }
    }

    // if calibration required... warn the user
    public boolean calibrationRequired() {
        return calibrationRequired(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
    }

    public boolean calibrationRequired(int minimumAcceptedAccuracy) {
        // With the default MEDIUM threshold only HIGH accuracy passes; after construction or stop
        // accuracy is 0, so calibration counts as required until the magnetometer reports.
        return currentAccuracy <= minimumAcceptedAccuracy;
    }

    //actual sensor readings
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == accelerometer) {
            System.arraycopy(event.values, 0, lastAccelerometer, 0, event.values.length);
            lastAccelerometerSet = true;
        } else if (event.sensor == getMagnetometer()) {
            System.arraycopy(event.values, 0, lastMagnetometer, 0, event.values.length);
            lastMagnetometerSet = true;
        }
        // A heading needs both a gravity and a magnetic vector, so nothing is emitted until each
        // sensor has reported once.
        if (lastAccelerometerSet && lastMagnetometerSet) {
            SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagnetometer);
            SensorManager.getOrientation(rotationMatrix, orientation);
            float azimuthInRadians = orientation[0];
            // orientation[0] is the azimuth in radians, in -pi..pi; e.g. 0.5 rad is about 28.6
            // degrees, plus a declination of 2 gives 30.6.
            float azimuthInDegrees = (float) Math.toDegrees(azimuthInRadians) + declination;
            currentDegree = cleanDegrees(azimuthInDegrees);
            informListenersAboutNewDegree(currentDegree);
            // The average is taken over unwrapped values, so it can lie outside 0..360 as well.
            currentSmoothedDegree = moovingAverageList.addAndGetAverage(currentDegree);
            informListenersAboutNewSmoothedDegree(currentSmoothedDegree);
        }
    }

    //convert degrees to human readable text directions
    public static String convertDegreesToText(float degrees) {
        // Branches are tested in order, so a boundary value such as 22.5 goes to the earlier one;
        // anything outside 0..360, or NaN, falls through to the message.
        if (degrees >= 337.5 && degrees <= 360) {
            return "S-N";
        } else if (degrees >= 0 && degrees <= 22.5) {
            return "S-N";
        } else if (degrees >= 22.5 && degrees <= 67.5) {
            return "SO-NE";
        } else if (degrees >= 67.5 && degrees <= 112.5) {
            return "O-E";
        } else if (degrees >= 112.5 && degrees <= 157.5) {
            return "NO-SE";
        } else if (degrees >= 157.5 && degrees <= 202.5) {
            return "N-S";
        } else if (degrees >= 202.5 && degrees <= 247.5) {
            return "NE-SO";
        } else if (degrees >= 247.5 && degrees <= 292.5) {
            return "E-O";
        } else if (degrees >= 292.5 && degrees <= 337.5) {
            return "SE-NO";
        } else {
            return "Cannot calculate. Keep moving.";
        }
    }

    public static String convertDegreesToTextDirection(float degrees) {
        // Same sectors and boundary order as convertDegreesToText, but returns a single compass
        // point; CompassActivity passes it values already brought into 0..360.
        if (degrees >= 337.5 && degrees <= 360) {
            return "N";
        } else if (degrees >= 0 && degrees <= 22.5) {
            return "N";
        } else if (degrees >= 22.5 && degrees <= 67.5) {
            return "NE";
        } else if (degrees >= 67.5 && degrees <= 112.5) {
            return "E";
        } else if (degrees >= 112.5 && degrees <= 157.5) {
            return "SE";
        } else if (degrees >= 157.5 && degrees <= 202.5) {
            return "S";
        } else if (degrees >= 202.5 && degrees <= 247.5) {
            return "SO";
        } else if (degrees >= 247.5 && degrees <= 292.5) {
            return "O";
        } else if (degrees >= 292.5 && degrees <= 337.5) {
            return "NO";
        } else {
            return "Cannot calculate. Keep moving.";
        }
    }

    // compass accuracy toast notification
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes of the accelerometer are ignored; only the magnetometer's status is
        // stored and shown.
        if (sensor == getMagnetometer()) {
            currentAccuracy = accuracy;
            // don't imagine there is anything the user can do, but for debugging
            // purposes...
            if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                Toast.makeText(context, "Compass needs calibration", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Compass accuracy: " + accuracy, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // check the smoothness of degrees
    private float cleanDegrees(float newDegree) {
        // in case we switch from 359 to 0 or from 0 to 359 we don't want to
        // make a big cycle, but just a 1 degree cycle.
        while (Math.abs(currentDegree - newDegree) > 180) {
            // Shifts by whole turns towards the previous value, e.g. previous 170, new -175 gives
            // 185; previous -170, new 175 gives -185; previous 530, new -175 gives 545. Values may
            // drift outside +-180.
            newDegree += (currentDegree > newDegree) ? 360 : -360;
        }
        // The loop ends because each pass shrinks the gap to the previous value by 360.
        return newDegree;
    }

    // inform listeners about degree change
    private void informListenersAboutNewDegree(float newDegree) {
        for (CompassAssistantListener listener : listeners) {
            listener.onNewDegreesToNorth(-newDegree); // the -sign in order to
            // correct to get it
            // right direction.
        }
    }

    private void informListenersAboutNewSmoothedDegree(float newDegree) {
        for (CompassAssistantListener listener : listeners) {
            listener.onNewSmoothedDegreesToNorth(-newDegree); // the -sign in order to
            // correct to get it
            // right direction.
        }
    }

    // return bearing between 2 locations
    public float getBearingBetweenLocations(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        // Defaults to comparing against the smoothed heading.
        return getBearingBetweenLocations(startLatitude, startLongitude, endLatitude, endLongitude, true);
    }

    public float getBearingBetweenLocations(double startLatitude, double startLongitude, double endLatitude, double endLongitude, boolean smoothed) {

        //calculate bearing using geodesy
        double l2 = endLongitude - startLongitude;
        // Math.sin and Math.cos take radians, so the coordinates are used here as radians as
        // passed in.
        double y = Math.sin(l2) * Math.cos(endLatitude);
        double x = Math.cos(startLatitude) * Math.sin(endLatitude) - Math.sin(startLatitude) * Math.cos(endLatitude) * Math.cos(l2);
        double azimuthInRadians = Math.atan2(y, x);
        double bearing = smoothed ? currentSmoothedDegree: currentDegree;
        // Subtracts the current heading from the target azimuth, e.g. azimuth 90 and heading 30
        // give 60.
        return (-(float)bearing + (float) ((Math.toDegrees(azimuthInRadians)))); // the -sign is to correct the direction

    }
}
