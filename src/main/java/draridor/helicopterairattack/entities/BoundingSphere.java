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
		center = new Vector3();
		center = c;
		radius = r;
	}
	/**
	 * Calls rotate on the existing center object, which other holders may share, and returns this
	 * for chaining.
	 */
	public BoundingSphere setCenter(float a, float b, float c, float cAmount) {
		Vector3 temp = center;
		temp.rotate(a, b, c, cAmount);
		center = temp;
		return this;
	}
}
