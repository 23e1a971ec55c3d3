/*
 * Runs one turreted enemy: update() sets a target heading toward the player while within range, or
 * toward homePosition once beyond it, creeps forward 0.2 units only when facing that heading and
 * clear of terrain and other enemies, and fires through MainActivity.secondaryGun. draw() eases
 * body and turret toward that heading, so turning happens only in frames where the enemy is drawn
 * as visible. takeDamage() flips it to dead and burning, after which draw() animates the turret
 * falling away.
 */
package draridor.helicopterairattack.entities;

import android.opengl.Matrix;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.MainActivity;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

import javax.microedition.khronos.opengles.GL11;

public class EnemyHelicopter {
	public IntVertices turretModel, bodyModel, projectileModel;
	public Vector3 position = new Vector3(0,0,0), rotation = new Vector3(0, 0, 0), turretRotation = new Vector3(0, 0, 0),
			forward = new Vector3();
	public boolean burning = false, dead = false;
	public int deathTimer = 0;
	private int burnFrame = 0;
	public Texture texture, damagedTexture;
	public int health = 100;
	public BoundingSphere hitSphere;
	final float[] matrix = new float[16];
	final float[] forwardDirection = {0, 0, -1, 1};
	final float[] transformedDirection = new float[4];
	private float targetHeading = 0f;
	int aiTimer = 0;
	boolean visible = true;
	// A warrior on a tower (Shell) attacks within its own range and never moves.
	float range = 500f;
	boolean mobile = true;
	public Vector3 homePosition = new Vector3(0,0,0);
	public MainActivity activity;
	public EnemyHelicopter(MainActivity act, IntVertices body, IntVertices turret, IntVertices proj, Texture t,
			Texture damaged, Vector3 pos) {
		activity = act;
		position = pos;
		bodyModel = body;
		turretModel = turret;
		projectileModel = proj;
		texture = t;
		damagedTexture = damaged;
		homePosition = pos.copy();
		// hitSphere's center is the same object as position, so moving the enemy moves its hit
		// sphere.
		hitSphere = new BoundingSphere(pos, 10);
	}
	/**
	 * Touching counts as colliding: radii 10 and 15 collide up to distance 25, i.e. squared
	 * distance 625.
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
	 * Tests a radius-15 sphere around this enemy against every other live entry of
	 * MainActivity.tanks.
	 */
	private boolean collidesWithOtherEnemy() {
		for (EnemyHelicopter t: MainActivity.tanks) {
			if (t == this)
				continue;
			if (t.dead)
				continue;
			// Radius 15 around this enemy, tested against another's hit sphere (10 as
			// constructed), blocks movement once the centres are within 25.
			BoundingSphere b = new BoundingSphere(position, 15);
			if (collides(t.hitSphere, b))
				return true;
		}
		return false;
	}
	public void draw(GL11 gl) {
		if (deathTimer < 1000) {
			visible = CollisionHelper.containsPoint(MainActivity.player.detectionSphere, position);
			if (dead)
				deathTimer++;
			if (burning)
				burnFrame++;
			if (visible) {
				if (deathTimer > 10)
					damagedTexture.bind();
				else
					texture.bind();
				gl.glPushMatrix();
					gl.glTranslatef(position.x, position.y, position.z);
					// Body eases 1/200 of the heading gap per frame; the turret below eases 1/100,
					// so it leads the body.
					rotation.y += (targetHeading - rotation.y) / 200f;
					gl.glRotatef(rotation.y, 0, 1, 0);
					gl.glRotatef(rotation.x, 1, 0, 0);
					gl.glRotatef(rotation.z, 0, 0, 1);
					bodyModel.render(gl, GL11.GL_TRIANGLES, 0, bodyModel.getVertexCount());
					if (burning) {
						// Drawn inside the body transform, so (0,1,0) is relative to the
						// enemy.
						MainActivity.explosion.drawFrame(gl, burnFrame, new Vector3(0,1,0), 4, 18);
					}
					// a destroyed enemy's turret drops away from the body
					if (dead) {
						// Offset is (-deathTimer, deathTimer) capped at -15 and 10; e.g.
						// deathTimer 12 gives (-12, 10).
						int m = deathTimer * -1;
						if (m < -15)
							m = -15;
						float n = deathTimer;
						if (n > 10)
							n = 10;
						gl.glTranslatef(m, n, 0);
					}
					turretRotation.y += (targetHeading - turretRotation.y) / 100f;
					// Undoes the body yaw applied above, so the turret's absolute heading is
					// turretRotation.y.
					gl.glRotatef(turretRotation.y - rotation.y, 0, 1, 0);
					gl.glRotatef(turretRotation.x, 1, 0, 0);
					// Turret rolls 3 degrees per dead frame, capped at 180 after 60 frames.
					float angle = deathTimer * 3;
					if (angle > 180)
						angle = 180;
					gl.glRotatef(turretRotation.z + angle, 0, 0, 1);
					turretModel.render(gl, GL11.GL_TRIANGLES, 0, turretModel.getVertexCount());
				gl.glPopMatrix();
			}
		}
	}
	/**
	 * Further hits push health lower, but the score point and sound happen only on the first
	 * lethal hit, since dead and burning stay set.
	 */
	public void takeDamage(int damage) {
		health -= damage;
		if (health <= 0) {
			if (!dead)
				MainActivity.score++;
			dead = true;
			if (!burning)
				MainActivity.explosion.playSound();
			burning = true;
		}
	}
	/**
	 * The matrix is Rz·Ry·Rx, so local forward (0,0,-1) is pitched by x, then yawed by y, then
	 * rolled by z; the reused forward field is returned and overwritten on each call.
	 */
	public Vector3 getForwardDirection() {
		Matrix.setIdentityM(matrix, 0);
		Matrix.rotateM(matrix, 0, rotation.z, 0, 0, 1);
		Matrix.rotateM(matrix, 0, rotation.y, 0, 1, 0);
		Matrix.rotateM(matrix, 0, rotation.x, 1, 0, 0);
		Matrix.multiplyMV(transformedDirection, 0, matrix, 0, forwardDirection, 0);
		forward.set(transformedDirection[0], transformedDirection[1], transformedDirection[2]);
		return forward;
	}
	/**
	 * With d as distance/20, as update() passes, the result is 20 units long and points at the
	 * player.
	 */
	public Vector3 getVectorToPlayer(float d) {
		return new Vector3(	(MainActivity.player.position.x - position.x) / d,
							(MainActivity.player.position.y - position.y) / d,
							(MainActivity.player.position.z - position.z) / d);
	}
	public void update(Helicopter h) {
		aiTimer++;
		// player within range: turn towards it, approach and fire
		if (!dead && h.position.dist(position) < range) {
			// Bearing in degrees from +Z, plus 180 so the model's -Z forward faces the player;
			// e.g. a player straight along +Z gives atan2(0, dz) = 0 and heading 180.
			targetHeading = (float)Math.atan2(h.position.x - position.x, h.position.z - position.z) * 57.295776f + 180;
			if (targetHeading < 0)
				targetHeading += 360;
			Vector3 previous = position.copy();
			// Stops approaching within twice the player's height, e.g. 100 units for a player at y
			// 50, yet keeps turning and firing.
			if (h.position.dist(position) > h.position.y * 2) {
				// only move forward once facing the target heading
				if (		mobile &&
							targetHeading - rotation.y < 3 &&
							targetHeading - rotation.y > -3 &&
							!MainActivity.terrain.collidesWithAny(new BoundingSphere(position, 4)) &&
							!collidesWithOtherEnemy()) {
					Vector3 step = getForwardDirection();
					step.mul(0.2f);
					position.add(step);
					if (MainActivity.terrain.collidesWithAny(new BoundingSphere(position, 20)))
						position.copyFrom(previous);
				}
			}
			// aiTimer resets only after firing, so once past 200 it fires as soon as the turret
			// faces within 3 degrees.
			if (aiTimer > 200) {
				if (		targetHeading - turretRotation.y < 3 &&
							targetHeading - turretRotation.y > -3) {
					aiTimer = 0;
					float speed = position.dist(h.position) / 20;
					// Player height over distance times the degree factor, used as the
					// projectile's pitch; height 50 at distance 200 gives about 14.3.
					float dropFactor = h.position.y / (position.dist(h.position)) * 57.295776f;
					if (!h.dead) {
						// Drift scale 0.15 on a length-20 drift moves the projectile 3 units per
						// draw toward where the player was when fired.
						MainActivity.secondaryGun.addProjectile(
							new Projectile(	projectileModel, 0.15f,
											new Vector3(position.x, position.y, position.z),
											new Vector3(dropFactor, targetHeading, 5),
											getVectorToPlayer(speed).copy(),
											true, 1));
					}
				}
			}
		}
			// player out of range: return to the home position
			if (!dead && h.position.dist(position) > range) {
				// At exactly range distance neither branch runs, so the target heading stays as it
				// was.
				targetHeading = (float)Math.atan2(homePosition.x - position.x, homePosition.z - position.z) * 57.295776f + 180;
				if (targetHeading < 0)
					targetHeading += 360;
				Vector3 previous = position.copy();
				if (		mobile &&
							targetHeading - rotation.y < 3 &&
							targetHeading - rotation.y > -3 &&
							!MainActivity.terrain.collidesWithAny(new BoundingSphere(position, 4)) &&
							!collidesWithOtherEnemy()) {
					Vector3 step = getForwardDirection();
					step.mul(0.2f);
					position.add(step);
					if (MainActivity.terrain.collidesWithAny(new BoundingSphere(position, 20)))
						position.copyFrom(previous);
				}
			}
	}
}
