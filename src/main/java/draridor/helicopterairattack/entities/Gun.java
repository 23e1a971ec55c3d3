package draridor.helicopterairattack.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import draridor.helicopterairattack.MainActivity;
import draridor.helicopterairattack.Texture;

import javax.microedition.khronos.opengles.GL11;

/**
 * Holds the shots in flight. A shot that is not spinning is the player's and hurts enemies; a
 * spinning one is an enemy's and hurts the player.
 */
public class Gun {
	Texture texture;
	public List<Projectile> projectiles = new ArrayList<>();
	public Gun(MainActivity act, Texture t) {
		texture = t;
	}
	public void addProjectile(Projectile p) {
		projectiles.add(p);
	}
	/**
	 * Draws and moves every shot, then drops the ones that hit or have been drawn more than 300
	 * times.
	 */
	public void draw(GL11 gl) {
		for (Iterator<Projectile> it = projectiles.iterator(); it.hasNext();) {
			Projectile p = it.next();
			p.draw(gl, texture);
			boolean hit = p.spinning ? hitPlayer(p) : hitEnemy(p);
			if (hit || p.frameCount > 300)
				it.remove();
		}
	}
	private boolean hitPlayer(Projectile p) {
		Helicopter player = MainActivity.player;
		if (!CollisionHelper.containsPoint(player.hitSphere, p.position))
			return false;
		player.reduceHealth();
		if (player.health <= 0)
			player.dead = true;
		return true;
	}
	private boolean hitEnemy(Projectile p) {
		if (hitArmed(MainActivity.tanks, p) || hitArmed(MainActivity.warriors, p))
			return true;
		for (GroundEnemy t : MainActivity.tents) {
			if (!t.dead && CollisionHelper.containsPoint(t.hitSphere, p.position)) {
				t.takeDamage(25);
				return true;
			}
		}
		return false;
	}
	private static boolean hitArmed(List<? extends EnemyHelicopter> enemies, Projectile p) {
		for (EnemyHelicopter t : enemies) {
			if (!t.dead && CollisionHelper.containsPoint(t.hitSphere, p.position)) {
				t.takeDamage(25);
				return true;
			}
		}
		return false;
	}
}
