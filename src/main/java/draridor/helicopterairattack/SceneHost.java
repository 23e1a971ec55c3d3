/*
 * Marker type with no members, passed to Scene's constructor.
 */
package draridor.helicopterairattack;

public interface SceneHost {
}
