package draridor.helicopterairattack.n;

import java.util.List;

import draridor.helicopterairattack.hud.TouchPoint;

/**
 * Touch and tilt input as the screens read it, once a frame.
 */
public interface TouchInput {
    /**
     * Hands back the touches that came since the last call and starts a new list. Fingers that
     * are down stay down.
     */
    List<TouchPoint> getTouchEvents();

    boolean isTouchDown(int pointer);

    int getTouchX(int pointer);

    int getTouchY(int pointer);

    float getAccelX();

    float getAccelY();
}
