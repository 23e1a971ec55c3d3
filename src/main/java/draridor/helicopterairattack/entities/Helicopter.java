/*
 * Holds the player helicopter's pose, which other code steers through adjustRotation and setTilt,
 * and draws body and rotor with one transform: yaw, half the pitch, and a roll of five degrees per
 * unit of tilt. Its hit sphere (radius 6) and detection sphere (radius 2000) share the position
 * object, so both follow it. setRotorModels must be called before drawRotor.
 */
package draridor.helicopterairattack.entities;

import android.opengl.Matrix;

import draridor.helicopterairattack.IntVertices;
import draridor.helicopterairattack.Texture;
import draridor.helicopterairattack.Vector3;

import javax.microedition.khronos.opengles.GL11;

public class Helicopter {
	public IntVertices bodyModel, rotorModel;
	Texture bodyTexture;
	public Texture[] rotorTextures;
	public Vector3 position = new Vector3(0,0,0), rotation = new Vector3(0, 0, 0), forward = new Vector3();
	public float tilt = 0, health = 20;
	public boolean dead = false;
	public BoundingSphere hitSphere, detectionSphere;
	final float[] matrix = new float[16];
	final float[] forwardDirection = {0, 0, -1, 1};
	final float[] transformedDirection = new float[4];
	private int rotorPhase = 0;
	int frameCounter = 0;
	public Helicopter(IntVertices body, Texture bodyTexture, Texture damagedTexture) {
		bodyModel = body;
		this.bodyTexture = bodyTexture;
		hitSphere = new BoundingSphere(position, 6);
		detectionSphere = new BoundingSphere(position, 2000);
	}
	public void draw(GL11 gl) {
		if (!dead) {
			bodyTexture.bind();
			gl.glPushMatrix();
				gl.glTranslatef(position.x, position.y, position.z);
				gl.glRotatef(rotation.y, 0, 1, 0);
				gl.glRotatef(rotation.x / 2, 1, 0, 0);
				gl.glRotatef(-tilt * 5, 0, 0, 1);
				bodyModel.render(gl, GL11.GL_TRIANGLES, 0, bodyModel.getVertexCount());
			gl.glPopMatrix();
		}
	}
	public void drawRotor(GL11 gl) {
		if (!dead) {
			frameCounter++;
			// The rotor advances a texture step every 3 + animSpeed draws, where animSpeed is
			// (int)(2·tilt), doubled and negated if negative; tilt 2.3 steps every 7 draws, tilt
			// -1.5 every 9 and backwards.
			int animSpeed = (int)(tilt * 2);
			if (animSpeed < 0)
				animSpeed = -2 * animSpeed;
			int inc;
			if (tilt < -1.2)
				inc = -1;
			else
				inc = 1;
			if (frameCounter % (3 + animSpeed) == 0)
				rotorPhase += inc;
			// Phase stays in -6..6 and negatives map to 0..5, so rotorTextures needs at least 7
			// entries.
			if (rotorPhase > 6)
				rotorPhase = 0;
			if (rotorPhase < -6)
				rotorPhase = 0;
			int r = rotorPhase;
			if (r < 0) { r += 6; }
			rotorTextures[r].bind();
			gl.glPushMatrix();
				gl.glTranslatef(position.x, position.y, position.z);
				gl.glRotatef(rotation.y, 0, 1, 0);
				gl.glRotatef(rotation.x/2, 1, 0, 0);
				gl.glRotatef(-tilt * 5, 0, 0, 1);
				rotorModel.render(gl, GL11.GL_TRIANGLES, 0, rotorModel.getVertexCount());
			gl.glPopMatrix();
		}
	}
	public Vector3 getForward() {
		Matrix.setIdentityM(matrix, 0);
		Matrix.rotateM(matrix, 0, rotation.z, 0, 0, 1);
		Matrix.rotateM(matrix, 0, rotation.y, 0, 1, 0);
		Matrix.rotateM(matrix, 0, rotation.x, 1, 0, 0);
		Matrix.multiplyMV(transformedDirection, 0, matrix, 0, forwardDirection, 0);
		forward.set(transformedDirection[0], transformedDirection[1], transformedDirection[2]);
		return forward;
	}
	/**
	 * Yaw only, for a level heading; rotation.y 90 gives (-1, 0, 0). Shares the forward field with
	 * getForward.
	 */
	public Vector3 getYawDirection() {
		Matrix.setIdentityM(matrix, 0);
		Matrix.rotateM(matrix, 0, rotation.y, 0, 1, 0);
		Matrix.multiplyMV(transformedDirection, 0, matrix, 0, forwardDirection, 0);
		forward.set(transformedDirection[0], transformedDirection[1], transformedDirection[2]);
		return forward;
	}
	public void reduceHealth() {
		health -= 10;
	}
	public void adjustRotation(float deltaX, float deltaY, float deltaZ) {
		// Yaw is wrapped before the delta is added, so it may lie just outside ±360; pitch clamps
		// to [-60, 30], roll to [-10, 10].
		rotation.y %= 360;
		rotation.x += deltaX;
		rotation.y += deltaY;
		rotation.z += deltaZ;
		if (rotation.x > 30)
			rotation.x = 30;
		if (rotation.x < -60)
			rotation.x = -60;
		if (rotation.z > 10)
			rotation.z = 10;
		if (rotation.z < -10)
			rotation.z = -10;
	}
	public void setRotorModels(IntVertices rotor, Texture[] textures) {
		rotorModel = rotor;
		rotorTextures = textures;
	}
	public void setTilt(float newTilt) {
		// Closes 1/30 of the gap per call; from 0 toward 3, tilt becomes 0.1.
		tilt = tilt - ( (tilt - newTilt) / 30);
		if (tilt < -10)
			tilt = -10;
		if (tilt > 10)
			tilt = 10;
	}
}
