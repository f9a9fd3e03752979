package com.kircherelectronics.fsensor.util.gravity;

import android.hardware.SensorManager;

/**
 * Gravity utilities.
 */
public class GravityUtil {
    private final static String tag = "GravityUtil";

    private static float[] gravity =
            new float[]{SensorManager.GRAVITY_EARTH, SensorManager.GRAVITY_EARTH, SensorManager.GRAVITY_EARTH};

    /**
     * Convert Android orientation to gravity.
     *
     * @param orientation The Android orientation values.
     * @return The gravity vector.
     */
    public static float[] getGravityFromOrientation(float[] orientation) {
        // Azimuth at index 0 is not used.
        float pitch = orientation[1];          // pitch (-PI/2 to PI/2)
        float roll = orientation[2];           // roll (-PI to PI)

        float[] output = new float[3];

        // The two minus signs cancel, so x is g·cos(pitch)·sin(roll); lying flat (pitch 0, roll 0)
        // gives {0, 0, g}.
        output[0] = (float) -(gravity[0] * -Math.cos(pitch) * Math.sin(roll));
        output[1] = (float) (gravity[1] * -Math.sin(pitch));
        output[2] = (float) (gravity[2] * Math.cos(pitch) * Math.cos(roll));

        return output;
    }

    /**
     * Set the gravity value used per axis.
     *
     * @param gravity The gravity vector as three floating point values {x, y, z}
     */
    public static void setGravity(float[] gravity) {
        // Keeps the caller's array itself, shared by every later call; it needs at least three
        // values.
        GravityUtil.gravity = gravity;
    }
}
