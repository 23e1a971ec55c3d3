/*
 * Mutable 3D float vector. add, mul, rotate, set and copyFrom change the vector in place and
 * return it for chaining, while copy and the two distance methods leave it unchanged. rotate works
 * through an android.opengl.Matrix rotation.
 */
package draridor.helicopterairattack;

import android.opengl.Matrix;

public class Vector3 {

    /**
     * Scratch arrays shared by every instance, so rotate must run on one thread at a time.
     */
    private static final float[] rotationMatrix = new float[16];
    private static final float[] inVector = new float[4];
    private static final float[] outVector = new float[4];

    public float x;
    public float y;
    public float z;

    public Vector3() {

    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3 add(Vector3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
        return this;
    }

    public Vector3 copy() {
        return new Vector3(x, y, z);
    }

    public float dist(Vector3 other) {
        float dx = this.x - other.x;
        float dy = this.y - other.y;
        float dz = this.z - other.z;
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Skips the square root, which is enough when only comparing distances.
     */
    public float distSquared(Vector3 other) {
        float dx = this.x - other.x;
        float dy = this.y - other.y;
        float dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vector3 mul(float scalar) {
        this.x *= scalar;
        this.y *= scalar;
        this.z *= scalar;
        return this;
    }

    /**
     * Rotates by angle degrees about the axis (x, y, z). The vector is treated as a point with w =
     * 1, so (1, 0, 0) rotated 90 degrees about (0, 0, 1) becomes (0, 1, 0).
     */
    public Vector3 rotate(float angle, float x, float y, float z) {
        inVector[0] = this.x;
        inVector[1] = this.y;
        inVector[2] = this.z;
        inVector[3] = 1.0f;
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.rotateM(rotationMatrix, 0, angle, x, y, z);
        Matrix.multiplyMV(outVector, 0, rotationMatrix, 0, inVector, 0);
        this.x = outVector[0];
        this.y = outVector[1];
        this.z = outVector[2];
        return this;
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 copyFrom(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        return this;
    }
}
