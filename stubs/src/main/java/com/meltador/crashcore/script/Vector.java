// Replacement for the core plug-in's type com.meltador.crashcore.script.Vector: a 3D float vector of the scripts.
package com.meltador.crashcore.script;

public class Vector {

    public float[] values;

    public Vector(float x, float y, float z) {
        this.values = new float[] {x, y, z};
    }

    public Vector copy() {
        return new Vector(values[0], values[1], values[2]);
    }

    /**
     * Scales this vector to length 1 in place; a zero vector stays as it is.
     */
    public Vector normalize() {
        double length = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        if (length > 0) {
            values[0] = (float) (values[0] / length);
            values[1] = (float) (values[1] / length);
            values[2] = (float) (values[2] / length);
        }
        return this;
    }

    /**
     * Rodrigues' rotation of this vector about the axis by the angle (right-handed), as a new
     * vector. Results within 1e-9 of a whole number are snapped to it, so quarter turns of whole
     * block offsets stay whole.
     */
    public Vector rotateVector(float[] axis, double radians) {
        double length = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
        double kx = axis[0] / length;
        double ky = axis[1] / length;
        double kz = axis[2] / length;
        double vx = values[0];
        double vy = values[1];
        double vz = values[2];
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double dot = kx * vx + ky * vy + kz * vz;
        double cx = ky * vz - kz * vy;
        double cy = kz * vx - kx * vz;
        double cz = kx * vy - ky * vx;
        return new Vector(snap(vx * cos + cx * sin + kx * dot * (1 - cos)),
                snap(vy * cos + cy * sin + ky * dot * (1 - cos)),
                snap(vz * cos + cz * sin + kz * dot * (1 - cos)));
    }

    private static float snap(double value) {
        double rounded = Math.rint(value);
        if (Math.abs(value - rounded) < 1e-9) {
            return (float) rounded + 0.0f;
        }
        return (float) value;
    }
}
