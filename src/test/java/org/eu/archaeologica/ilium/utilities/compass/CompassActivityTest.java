/*
 * Checks the compass screen end to end: sensors are registered on the shadow SensorManager before
 * the activity is built, readings are pushed to its listeners, and the main looper is idled before
 * the text views are read. A second test builds the screen with no sensors at all and expects a
 * toast and a closing screen. The last test calls the bearing calculation directly, with no
 * screen.
 */
package org.eu.archaeologica.ilium.utilities.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.eu.archaeologica.ilium.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void magnetometerAndAccelerometerGiveTheHeading() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors must be added before buildActivity, since the screen looks them up while it
        // is being set up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassActivity screen = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // Lying flat, with magnetic north along the device's -x axis: the top of the device faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
        // The field's horizontal part is (-30, 0), so north lies along -x and the top (+y) is 90
        // degrees clockwise from it; the -40 on z is the field's downward dip and does not change
        // the heading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {-30f, 0f, -40f}).build());
        // Runs whatever the screen queued on the main thread, so the text views hold the new
        // heading before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90.0\u00B0", ((TextView) screen.findViewById(R.id.directionInDegrees)).getText().toString());
        assertEquals("E", ((TextView) screen.findViewById(R.id.directionInText)).getText().toString());
    }

    @Test
    public void withoutMagnetometerTheScreenCloses() {
        // No sensor is added to the shadow SensorManager here, so the screen finds no
        // magnetometer.
        CompassActivity screen = Robolectric.buildActivity(CompassActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.sensor_not_present), ShadowToast.getTextOfLatestToast());
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void bearingToAPointDueEastIsNinetyDegrees() {
        CompassAssistant compass = new CompassAssistant(RuntimeEnvironment.getApplication());
        // The two points differ only in the last argument, by 0.01, which the test treats as due
        // east; the bearing must be 90 within 0.01 degrees.
        assertEquals(90f, compass.getBearingBetweenLocations(0, 0, 0, 0.01), 0.01f);
    }
}
