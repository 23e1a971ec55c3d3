/*
 * Moves and draws a projectile in one step: each draw() adds drift × driftScale to position, then
 * renders the model with yaw, pitch, optional spin and scale. While anchor is set it neither moves
 * nor renders, though frameCount still counts and the texture is bound.
 */
package draridor.helicopterairattack.entities;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

import javax.microedition.khronos.opengles.GL11;

public class Projectile {
	public Vector3 position = new Vector3(0,0,0), anchor = null, rotation = new Vector3(0,0,0), drift = new Vector3(0,0,0);
	float driftScale = 0.1f;
	public boolean ready = false, spinning = false;
	float spinAngle = 0, scale = 1;
	public int frameCount = 0, lifeCount = 0;
	public IntVertices model;
	public Projectile(IntVertices m, float ds, Vector3 pos, Vector3 rot, Vector3 drift, boolean spinning, float scale) {
		model = m;
		driftScale = ds;
		position = pos;
		rotation = rot;
		this.drift = drift;
		this.spinning = spinning;
		this.scale = scale;
	}
	public void draw(GL11 gl, Texture t) {
		frameCount++;
		t.bind();
		// only moved and drawn while not attached to an anchor
		if (anchor == null) {
			Vector3 temp = drift.copy();
			temp.mul(driftScale);
			position.x += temp.x;
			position.y += temp.y;
			position.z += temp.z;
			gl.glPushMatrix();
				gl.glTranslatef(position.x, position.y, position.z);
				// Yaw then pitch, read from rotation.y and rotation.x respectively.
				gl.glRotatef(rotation.y, 0, 1, 0);
				gl.glRotatef(rotation.x, 1, 0, 0);
				if (spinning) {
					// Spin adds 30 degrees per draw, a full turn every 12 draws.
					spinAngle += 30;
					spinAngle %= 360;
					gl.glRotatef(spinAngle, 0, 0, 1);
				}
				if (scale != 1)
					gl.glScalef(scale, scale, scale);
				model.render(gl, GL11.GL_TRIANGLES, 0, model.getVertexCount());
			gl.glPopMatrix();
		}
	}
}
