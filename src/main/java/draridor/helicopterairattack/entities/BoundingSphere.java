package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.Vector3;

/**
 * Represents a collision sphere around an object.
 */
public class BoundingSphere {
	public Vector3 center;
	public float radius;
	public BoundingSphere(float a, float b, float c, float r) {
		center = new Vector3();
		center.set(a, b, c);
		radius = r;
	}
	/**
	 * Keeps the given vector itself, not a new one, so the sphere follows changes made to it in
	 * place.
	 */
	public BoundingSphere(Vector3 c, float r) {
		center = c;
		radius = r;
	}
	/**
	 * Rotates the existing center object, which other holders may share, by angle degrees about
	 * the axis (x, y, z) through the origin, and returns this for chaining.
	 */
	public BoundingSphere rotateCenter(float angle, float x, float y, float z) {
		center.rotate(angle, x, y, z);
		return this;
	}
}
