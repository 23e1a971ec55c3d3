/*
 * A stationary ground target that draws itself, counts its burn and death frames in draw(), and
 * scores once when health first drops to zero. Its radius-35 hit sphere shares the position
 * object.
 */
package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.MainActivity;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

import javax.microedition.khronos.opengles.GL11;

public class GroundEnemy {
	public IntVertices bodyModel;
	public Vector3 position = new Vector3(0,0,0), rotation = new Vector3(0, 0, 0);
	public boolean burning = false, dead = false;
	public int deathTimer = 0;
	private int burnFrame = 0;
	public Texture texture, damagedTexture;
	public int health = 100;
	public BoundingSphere hitSphere;
	boolean inView = true;
	public MainActivity activity;
	public GroundEnemy(MainActivity act, IntVertices body, Texture t, Texture damaged, Vector3 pos, Vector3 rot) {
		activity = act;
		position = pos;
		rotation = rot;
		bodyModel = body;
		texture = t;
		damagedTexture = damaged;
		hitSphere = new BoundingSphere(pos, 35);
	}
	public void draw(GL11 gl) {
		// Once dead for 1000 draws, nothing here runs, including the counters.
		if (deathTimer < 1000) {
			// inView hides only the model: the texture bind, the explosion and both counters still
			// run while out of view.
			inView = CollisionHelper.containsPoint(MainActivity.player.detectionSphere, position);
			// Switches to the damaged texture after 10 dead draws.
			if (deathTimer > 10)
				damagedTexture.bind();
			else
				texture.bind();
			gl.glPushMatrix();
				gl.glTranslatef(position.x, position.y + 1, position.z);
				gl.glRotatef(rotation.y, 0, 1, 0);
				gl.glRotatef(rotation.x, 1, 0, 0);
				gl.glRotatef(rotation.z, 0, 0, 1);
				if (inView)
					bodyModel.render(gl, GL11.GL_TRIANGLES, 0, bodyModel.getVertexCount());
				if (burning) {
					// Drawn inside the enemy's transform, so (0,1,0) is one unit above the lifted
					// position.
					MainActivity.explosion.drawFrame(gl, burnFrame, new Vector3(0,1,0), 4, 18);
					burnFrame++;
				}
				if (dead) {
					deathTimer++;
				}
				gl.glPopMatrix();
		}
	}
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
}
