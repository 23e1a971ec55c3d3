package draridor.helicopterairattack.hud;

import javax.microedition.khronos.opengles.GL10;

import draridor.helicopterairattack.GLGraphics;

/**
 * Orthographic camera for the 2D overlay: width x height units over the whole surface, with
 * (0,0) at the bottom left.
 */
public class OrthoCamera {
    final GLGraphics graphics;
    final float width;
    final float height;

    public OrthoCamera(GLGraphics graphics, float width, float height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }

    public void apply() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, width, 0, height, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Turns a touch in surface pixels, y down, into overlay units, y up.
     */
    public void touchToWorld(TouchPoint touch) {
        touch.x = touch.x / graphics.getWidth() * width;
        touch.y = (1 - touch.y / graphics.getHeight()) * height;
    }
}
