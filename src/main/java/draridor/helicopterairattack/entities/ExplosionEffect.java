/*
 * Animates an explosion as eleven textured frames of one growing model, and plays its sound once
 * per playSound call through a SoundPool.
 */
package draridor.helicopterairattack.entities;

import android.media.SoundPool;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

import javax.microedition.khronos.opengles.GL11;

public class ExplosionEffect {
	public IntVertices model;
	public Texture[] frames;
	SoundPool soundPool;
	int soundId;
	public ExplosionEffect(SoundPool sp, int sound, IntVertices model, Texture[] frames) {
		soundPool = sp;
		soundId = sound;
		this.model = model;
		this.frames = frames;
	}
	public boolean drawFrame(GL11 gl, int count, Vector3 pos, int length, float size) {
		// Each frame lasts length calls; with length 4, count 43 is the last drawn (frame 10, full
		// size), and frame 0 has size zero.
		int frame = count / length;
		if (frame < 11) {
			frames[frame].bind();
			gl.glPushMatrix();
				// the explosion grows with each frame
				float curSize = size / 10f * frame;
				gl.glTranslatef(pos.x, pos.y + curSize/2, pos.z);
				gl.glScalef(curSize, curSize, curSize);
				model.render(gl, GL11.GL_TRIANGLES, 0, model.getVertexCount());
			gl.glPopMatrix();
			return true;
		}
		return false;
	}
	public void playSound() {
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
}
