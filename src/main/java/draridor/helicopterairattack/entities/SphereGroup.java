package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.Vector3;

/**
 * A group of bounding spheres; a sphere or point hits the group if it hits any of its members.
 */
public class SphereGroup {
	public BoundingSphere[] spheres;
	public SphereGroup(BoundingSphere[] s) {
		spheres = s;
	}
	/**
	 * Touching spheres count as colliding; squared distances avoid a square root.
	 */
	public static boolean collides(BoundingSphere a, BoundingSphere b) {
		float distSq = a.center.distSquared(b.center);
		float spheresDist = a.radius + b.radius;
		if (distSq <= spheresDist * spheresDist)
			return true;
		else
			return false;
	}
	/**
	 * An empty group never collides.
	 */
	public boolean collidesWithAny(BoundingSphere b) {
		for (int i=0; i<spheres.length; i++) {
			if (collides(spheres[i], b))
				return true;
		}
		return false;
	}
	public boolean containsPoint(Vector3 point) {
		for (int i=0; i<spheres.length; i++) {
			float distSq = spheres[i].center.distSquared(point);
			// Strict test: a point exactly on a surface is outside.
			if (distSq < spheres[i].radius * spheres[i].radius)
				return true;
		}
		return false;
	}
}
