/*
 * Base for screens: built from a host, then driven through update, render, pause, resume and
 * dispose.
 */
package draridor.helicopterairattack;

public abstract class Scene {
    public Scene(SceneHost host) {}

    public abstract void dispose();
    public abstract void pause();
    public abstract void render(float deltaTime);
    public abstract void resume();
    public abstract void update(float deltaTime);
}
