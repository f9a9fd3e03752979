/*
 * Smooths and calibrates motion-sensor readings. SensorFusion offers three independent filters,
 * each keeping its own state between calls. One is a complementary filter that blends
 * accelerometer angles with integrated gyroscope rates, one is a ten-sample moving average, and
 * one is a one-dimensional Kalman filter built with Apache Commons Math. SensorCalibration runs a
 * 20-second guided session that records per-axis extremes of magnetometer and accelerometer
 * readings, then turns them into the offsets and scale factors that applyCalibration applies.
 */
package org.eu.archaeologica.ilium.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.filter.MeasurementModel;
import org.apache.commons.math3.filter.ProcessModel;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class SensorFusion {
    private static final double MEASUREMENT_NOISE = 0.1;
    private static final double PROCESS_NOISE = 0.1;
    /**
     * Weight given to the gyro-integrated angle; the accelerometer angle gets the remaining 0.04.
     */
    private static final float ALPHA = 0.96f;
    private KalmanFilter kalmanFilter;
    /**
     * Set at construction, so the first complementary-filter call integrates over all the time
     * since then.
     */
    private long lastUpdateTime;
    /**
     * Per-axis angle state of the complementary filter, starting at 0 on each axis.
     */
    private float[] previousAngle = new float[3];
    private static final int WINDOW_SIZE = 10;
    /**
     * Ring buffer for applyMovingAverage. windowIndex is the next slot to write, and windowFilled
     * turns true once the index wraps.
     */
    private final float[] movingAverageWindow = new float[WINDOW_SIZE];
    private int windowIndex = 0;
    private boolean windowFilled = false;
    private final SensorCalibration sensorCalibration;

    public SensorFusion() {
        initializeKalmanFilter();
        lastUpdateTime = System.nanoTime();
        // Agregar calibración
        sensorCalibration = new SensorCalibration();
    }

    /**
     * The state is [position, velocity] with a fixed step of 0.1 in A, so each applyKalmanFilter
     * call advances one such step whatever the real elapsed time. H observes only the position,
     * and B is zero, so no control input acts. The filter starts at zero with identity error
     * covariance.
     */
    private void initializeKalmanFilter() {
        // Modelo de estado (posición, velocidad)
        RealMatrix A = new Array2DRowRealMatrix(new double[][]{{1, 0.1}, {0, 1}});// Matriz de transición
        RealMatrix B = new Array2DRowRealMatrix(new double[][]{{0}, {0}});// Matriz de control (opcional)
        RealMatrix H = new Array2DRowRealMatrix(new double[][]{{1, 0}});// Matriz de observación
        RealMatrix Q = new Array2DRowRealMatrix(new double[][]{{PROCESS_NOISE, 0}, {0, PROCESS_NOISE}});// Matriz de covarianza del proceso
        RealMatrix R = new Array2DRowRealMatrix(new double[][]{{MEASUREMENT_NOISE}});// Matriz de covarianza de la medición
        RealVector initialState = new ArrayRealVector(new double[]{0, 0});// Estado inicial
        RealMatrix initialErrorCovariance = new Array2DRowRealMatrix(new double[][]{{1, 0}, {0, 1}});// Matriz de covarianza del error inicial

        ProcessModel pm = new DefaultProcessModel(A, B, Q, initialState, initialErrorCovariance);
        MeasurementModel mm = new DefaultMeasurementModel(H, R);
        kalmanFilter = new KalmanFilter(pm, mm);
    }

    public float[] applyComplementaryFilter(float[] accelAngle, float[] gyroRate) {
        float[] angle = new float[3];
        long currentTime = System.nanoTime();
        // Converts nanoseconds to seconds; the same dt applies to all three axes.
        float dt = (currentTime - lastUpdateTime) / 1_000_000_000.0f;

        // Example: previous angle 10, gyro rate 2, dt 0.5 and accelerometer angle 20 give 0.96 ×
        // 11 + 0.04 × 20 = 11.36. Both inputs need at least three elements.
        for (int i = 0; i < 3; i++) {
            // El filtro complementario combina el ángulo estimado por el acelerómetro y el giroscopio
            previousAngle[i] = ALPHA * (previousAngle[i] + (gyroRate[i] * dt)) + (1 - ALPHA) * accelAngle[i];
            // A new array is returned, so callers cannot change previousAngle through it.
            angle[i] = previousAngle[i];
        }

        lastUpdateTime = currentTime;
        return angle;
    }

    public float applyMovingAverage(float input) {
        movingAverageWindow[windowIndex] = input;
        windowIndex = (windowIndex + 1) % WINDOW_SIZE;
        if (windowIndex == 0) windowFilled = true;

        float sum = 0;
        // Before the first wrap only the slots written so far are averaged: inputs 1, 2, 3 leave
        // the index at 3 and give a mean of 2. After ten inputs every slot holds one of the last
        // ten values.
        int count = windowFilled ? WINDOW_SIZE : windowIndex;

        for (int i = 0; i < count; i++) {
            sum += movingAverageWindow[i];
        }

        return sum / count;
    }

    /**
     * Predicts one step, corrects with the measurement, and returns the estimated position, which
     * is the first state component.
     */
    public double applyKalmanFilter(double measurement) {
        kalmanFilter.predict();
        kalmanFilter.correct(new double[]{measurement});
        return kalmanFilter.getStateEstimation()[0];
    }

    public SensorCalibration getCalibration() {
        return sensorCalibration;
    }

    public static class SensorCalibration {
        private static final int CALIBRATION_DURATION_MS = 20000; // 20 segundos
        private static final int SAMPLES_PER_SECOND = 50; // Frecuencia de muestreo esperada
        /**
         * 20000 ms × 50 per second / 1000 = 1000 sample slots, shared by both sensors.
         */
        private static final int TOTAL_SAMPLES = CALIBRATION_DURATION_MS * SAMPLES_PER_SECOND / 1000;

        // Almacenamiento de muestras
        private float[][] magneticData;
        private float[][] accelerometerData;
        /**
         * Advances on every accepted addSensorData call whatever the sensor type, so each data
         * array is written only at the slots where its own sensor's reading arrived.
         */
        private int currentSample = 0;
        private boolean isCalibrating = false;

        // Factores de calibración
        private float[] magMax = new float[3];
        /**
         * The min and max arrays hold running per-axis extremes. resetCalibration sets them to
         * opposite infinities, so the first sample sets both.
         */
        private float[] magMin = new float[3];
        private float[] accMax = new float[3];
        private float[] accMin = new float[3];
        /**
         * After a reset, offsets are 0 and scales are 1, so applyCalibration leaves values
         * unchanged until a calibration finishes.
         */
        private float[] magOffset = new float[3];
        private float[] magScale = new float[3];
        private float[] accOffset = new float[3];
        private float[] accScale = new float[3];

        public SensorCalibration() {
            magneticData = new float[TOTAL_SAMPLES][3];
            accelerometerData = new float[TOTAL_SAMPLES][3];
            resetCalibration();
        }

        /**
         * The factors are reset and sampling is enabled only when the user starts, together with
         * the timer; a cancel keeps the earlier calibration. Only finishCalibration turns sampling
         * off, and that runs when the timer ends.
         */
        public void startCalibration(Context context) {
            // Crear y mostrar el diálogo de instrucciones
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Calibración de Sensores");
            builder.setMessage(
                    "Para calibrar los sensores:\n\n" +
                            "1. Mueva el dispositivo dibujando un '8' en el aire\n" +
                            "2. Gire el dispositivo en todas las direcciones\n" +
                            "3. Continúe estos movimientos durante 20 segundos\n\n" +
                            "¿Desea comenzar la calibración?"
            );

            builder.setPositiveButton("Comenzar", (dialog, which) -> {
                currentSample = 0;
                resetCalibration();
                isCalibrating = true;
                // The timer ticks once a second with the seconds left. When the 20 s end, onFinish
                // computes the factors, even if the 1000 slots filled earlier and later samples
                // were dropped.
                Toast.makeText(context, "Calibración iniciada - Dibuje un 8", Toast.LENGTH_LONG).show();

                // Iniciar temporizador
                new CountDownTimer(CALIBRATION_DURATION_MS, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Mostrar tiempo restante y estado
                        int secondsLeft = (int)(millisUntilFinished / 1000);
                        String status = "Continúe el movimiento: " + secondsLeft + "s";
                        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        finishCalibration();
                        Toast.makeText(context, "¡Calibración completada!", Toast.LENGTH_LONG).show();
                    }
                }.start();
            });

            builder.setNegativeButton("Cancelar", null);
            builder.show();
        }

        public void addSensorData(float[] values, int sensorType) {
            // Ignored outside a session or once all 1000 slots are used; values needs at least
            // three elements.
            if (!isCalibrating || currentSample >= TOTAL_SAMPLES) return;

            // Almacenar datos según el tipo de sensor
            if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(values, 0, magneticData[currentSample], 0, 3);
                updateMinMax(values, magMin, magMax);
            } else if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(values, 0, accelerometerData[currentSample], 0, 3);
                updateMinMax(values, accMin, accMax);
            }

            // Counted even for other sensor types, whose readings are not stored.
            currentSample++;
        }

        private void updateMinMax(float[] values, float[] minArray, float[] maxArray) {
            for (int i = 0; i < 3; i++) {
                if (values[i] < minArray[i]) {
                    minArray[i] = values[i];
                }
                if (values[i] > maxArray[i]) {
                    maxArray[i] = values[i];
                }
            }
        }

        /**
         * Each axis gets its midpoint as offset and its half-range as scale, then the scales are
         * normalized. Example magnetometer ranges x −40..60, y −20..20 and z −30..30 give offsets
         * 10, 0, 0 and half-ranges 50, 20, 30, which normalize to 1, 2.5 and about 1.67.
         */
        private void finishCalibration() {
            isCalibrating = false;

            // Calcular offsets y factores de escala
            for (int i = 0; i < 3; i++) {
                // A sensor that sent no sample keeps offset 0 and scale 1.
                if (magMax[i] >= magMin[i]) {
                    // Calcular offset (punto medio)
                    magOffset[i] = (magMax[i] + magMin[i]) / 2;
                    magScale[i] = (magMax[i] - magMin[i]) / 2;
                }
                if (accMax[i] >= accMin[i]) {
                    accOffset[i] = (accMax[i] + accMin[i]) / 2;
                    accScale[i] = (accMax[i] - accMin[i]) / 2;
                }
            }

            // Normalizar factores de escala
            normalizeScaleFactors(magScale);
            normalizeScaleFactors(accScale);
        }

        /**
         * Replaces each half-range with largest / own, so after calibration every axis spans the
         * largest half-range. An axis with zero range, meaning one distinct value, gets 1.
         */
        private void normalizeScaleFactors(float[] scale) {
            float maxScale = Math.max(Math.max(scale[0], scale[1]), scale[2]);
            for (int i = 0; i < 3; i++) {
                scale[i] = (scale[i] != 0) ? (maxScale / scale[i]) : 1.0f;
            }
        }

        /**
         * Also clears the factors from an earlier calibration, so applyCalibration becomes the
         * identity again.
         */
        public void resetCalibration() {
            for (int i = 0; i < 3; i++) {
                magMax[i] = Float.NEGATIVE_INFINITY;
                magMin[i] = Float.POSITIVE_INFINITY;
                accMax[i] = Float.NEGATIVE_INFINITY;
                accMin[i] = Float.POSITIVE_INFINITY;
                magOffset[i] = 0.0f;
                magScale[i] = 1.0f;
                accOffset[i] = 0.0f;
                accScale[i] = 1.0f;
            }
        }

        public float[] applyCalibration(float[] values, int sensorType) {
            float[] calibratedValues = new float[3];
            // Any type other than TYPE_MAGNETIC_FIELD uses the accelerometer factors.
            float[] offset = (sensorType == Sensor.TYPE_MAGNETIC_FIELD) ? magOffset : accOffset;
            float[] scale = (sensorType == Sensor.TYPE_MAGNETIC_FIELD) ? magScale : accScale;

            for (int i = 0; i < 3; i++) {
                // With the example factors, x = 60 gives (60 − 10) × 1 = 50 and y = 20 gives 20 ×
                // 2.5 = 50.
                calibratedValues[i] = (values[i] - offset[i]) * scale[i];
            }

            return calibratedValues;
        }

        public boolean isCalibrating() {
            return isCalibrating;
        }

        /**
         * Mean axis range, as (mag / 100) × (acc / 20), capped at 1. Ranges 100 and 20 give 1.0;
         * ranges 50 and 20 give 0.5. A sensor with no sample yet counts as range 0.
         */
        public float getCalibrationQuality() {
            // Calcular la calidad de la calibración basada en el rango de valores
            float magRange = 0;
            float accRange = 0;

            // Before any sample each axis range is −∞ − (+∞) = −∞, so the mean is −∞ and Math.max
            // clamps it to 0.
            for (int i = 0; i < 3; i++) {
                magRange += (magMax[i] - magMin[i]);
                accRange += (accMax[i] - accMin[i]);
            }

            magRange /= 3;
            accRange /= 3;

            // Normalizar la calidad con 100 para el magnetómetro y 20 para el acelerómetro, limitada a 1.0
            return Math.min(1.0f, Math.max(0, magRange) / 100.0f * Math.max(0, accRange) / 20.0f);
        }

    }
}
