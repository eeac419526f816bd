/*
 * Builds a rotation matrix from a rotation-vector reading, trying SensorManager first and
 * switching to a local quaternion computation once that call throws. The output array is filled as
 * a 3x3 or 4x4 row-major matrix depending on its length.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.hardware.SensorManager;

// Falls back to a local computation when SensorManager.getRotationMatrixFromVector throws
public class GameRotationVectorFixer {
    /**
     * Set on the first exception and never cleared, so every later call in the process goes
     * straight to the local path.
     */
    public static boolean getRotationMatrixFromVectorIsBroken;

    public static void getRotationMatrixFromVector(float[] R, float[] rotationVector) {

        if (!getRotationMatrixFromVectorIsBroken) {
            try {
                SensorManager.getRotationMatrixFromVector(R, rotationVector);
                return;
            } catch (Exception e) {
                getRotationMatrixFromVectorIsBroken = true;
            }
        }

        float q1 = rotationVector[0];
        float q2 = rotationVector[1];
        float q3 = rotationVector[2];

        float q0;

        // A fourth element is taken as the scalar part. Otherwise the scalar part is derived from
        // the unit-length constraint and clamped to zero when rounding leaves a negative
        // remainder. For example, (0.6, 0, 0) gives q0 = sqrt(1 - 0.36) = 0.8.
        if (rotationVector.length >= 4) {
            q0 = rotationVector[3];
        } else {
            q0 = 1 - q1 * q1 - q2 * q2 - q3 * q3;
            if (q0 > 0) {
                q0 = (float) Math.sqrt(q0);
            } else {
                q0 = 0;
            }
        }

        // Doubled products shared across several matrix entries.
        float sq_q1 = 2 * q1 * q1;
        float sq_q2 = 2 * q2 * q2;
        float sq_q3 = 2 * q3 * q3;
        float q1_q2 = 2 * q1 * q2;
        float q3_q0 = 2 * q3 * q0;
        float q1_q3 = 2 * q1 * q3;
        float q2_q0 = 2 * q2 * q0;
        float q2_q3 = 2 * q2 * q3;
        float q1_q0 = 2 * q1 * q0;

        // Arrays of any other length are left untouched.
        if (R.length == 9) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;

            R[3] = q1_q2 + q3_q0;
            R[4] = 1 - sq_q1 - sq_q3;
            R[5] = q2_q3 - q1_q0;

            R[6] = q1_q3 - q2_q0;
            R[7] = q2_q3 + q1_q0;
            R[8] = 1 - sq_q1 - sq_q2;
        } else if (R.length == 16) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;
            R[3] = 0.0f;

            R[4] = q1_q2 + q3_q0;
            R[5] = 1 - sq_q1 - sq_q3;
            R[6] = q2_q3 - q1_q0;
            R[7] = 0.0f;

            R[8] = q1_q3 - q2_q0;
            R[9] = q2_q3 + q1_q0;
            R[10] = 1 - sq_q1 - sq_q2;
            R[11] = 0.0f;

            // The 4x4 form pads the last row and column with zeros and puts 1 in the corner.
            R[12] = R[13] = R[14] = 0.0f;
            R[15] = 1.0f;
        }
    }
}
