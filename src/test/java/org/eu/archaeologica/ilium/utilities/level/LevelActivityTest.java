/*
 * Tests the level screen and the calibration it uses. The first test registers an accelerometer on
 * the shadow SensorManager before building the screen, sends one reading, idles the main looper
 * and reads the slope text. The second drives a SensorFusion calibration through its confirmation
 * dialog, shown on the screen, and checks that samples from one sensor leave another sensor's
 * readings unchanged.
 */
package org.eu.archaeologica.ilium.utilities.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.utilities.SensorFusion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    @Test
    public void accelerometerReadingShowsTheSlope() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LevelActivity screen = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // y and z are equal, so the tilt is atan(6.94 / 6.94) = 45 degrees; the magnitude, about
        // 9.81, is one g.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 6.94f, 6.94f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45°", ((TextView) screen.findViewById(R.id.slopeText)).getText().toString());
    }

    @Test
    public void sensorCalibrationRunsFromTheUsersAnswerAndKeepsAnUnsampledSensorAsItIs() {
        // The screen is built only as the context on which startCalibration shows its dialog.
        LevelActivity screen = Robolectric.buildActivity(LevelActivity.class).setup().get();
        float[] reading = {1f, 2f, 3f};
        SensorFusion.SensorCalibration calibration = new SensorFusion().getCalibration();
        // Before any samples are taken, applyCalibration must return the reading exactly, with
        // zero tolerance.
        assertArrayEquals(reading, calibration.applyCalibration(reading, Sensor.TYPE_ACCELEROMETER), 0f);
        calibration.startCalibration(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering with the negative button must leave the calibration not running.
        assertFalse(calibration.isCalibrating());

        calibration.startCalibration(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Right after the positive answer no samples have been added, and the quality is 0.
        assertEquals(0f, calibration.getCalibrationQuality(), 0f);
        calibration.addSensorData(new float[] {50f, 10f, 0f}, Sensor.TYPE_MAGNETIC_FIELD);
        calibration.addSensorData(new float[] {-30f, -10f, 20f}, Sensor.TYPE_MAGNETIC_FIELD);
        // Moves the main looper's clock on by 21 seconds, so any work the calibration posted with
        // a delay up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Only magnetometer samples were added, so accelerometer readings must still come back
        // unchanged.
        assertArrayEquals(reading, calibration.applyCalibration(reading, Sensor.TYPE_ACCELEROMETER), 0f);
    }
}
