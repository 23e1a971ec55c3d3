package draridor.helicopterairattack.view;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import draridor.helicopterairattack.Vector3;
import draridor.helicopterairattack.entities.Helicopter;

/**
 * Perspective camera looking from position at target, with +Y up.
 */
public class Camera {
    /**
     * How far behind and above the player follow() puts the camera.
     */
    static final float FOLLOW_DISTANCE = 40f;
    static final float FOLLOW_HEIGHT = 12f;

    final Vector3 position = new Vector3();
    final Vector3 target = new Vector3();
    final Vector3 direction = new Vector3();
    float fieldOfView;
    float aspectRatio;
    float near;
    float far;

    public Camera(float fieldOfView, float aspectRatio, float near, float far) {
        this.fieldOfView = fieldOfView;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getTarget() {
        return target;
    }

    /**
     * Sets the projection and the view, and leaves the model-view matrix current.
     */
    public void apply(GL11 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, fieldOfView, aspectRatio, near, far);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, position.x, position.y, position.z, target.x, target.y, target.z, 0, 1, 0);
    }

    /**
     * Puts the camera behind and a little above the player along its heading, looking at it.
     */
    public void follow(Helicopter player) {
        Vector3 back = player.getYawDirection().copy().mul(-FOLLOW_DISTANCE);
        position.copyFrom(player.position).add(back).y += FOLLOW_HEIGHT;
        target.copyFrom(player.position);
    }

    /**
     * The offset from the target back to the camera, not normalised; the returned vector is
     * overwritten by the next call.
     */
    public Vector3 getDirection() {
        return direction.copyFrom(target).mul(-1).add(position);
    }

    /**
     * The turn about Y, in degrees, that faces a model looking down -Z the way the camera looks.
     */
    public float getYaw() {
        return (float) Math.toDegrees(Math.atan2(position.x - target.x, position.z - target.z));
    }
}
