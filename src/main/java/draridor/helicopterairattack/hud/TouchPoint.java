package draridor.helicopterairattack.hud;

/**
 * A touch position, first in surface pixels, then in overlay units once turned by OrthoCamera.
 */
public class TouchPoint {
    public float x;
    public float y;

    public TouchPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
