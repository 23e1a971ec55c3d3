/*
 * Tests whether a point lies strictly inside a sphere by comparing squared distance against
 * squared radius.
 */
package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.Vector3;

public class CollisionHelper {
	public static boolean containsPoint(BoundingSphere hitbox, Vector3 point) {
		float distSq = hitbox.center.distSquared(point);
		if (distSq < hitbox.radius * hitbox.radius)
			return true;
		else
			return false;
	}
}
