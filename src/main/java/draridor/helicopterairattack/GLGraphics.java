package draridor.helicopterairattack;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL11;

/**
 * Pairs the view, used for the surface size in pixels, with the GL11 instance. gl stays null until
 * GameActivity.onSurfaceCreated sets it, so anything uploading textures must run after that.
 */
public class GLGraphics {
	
	GL11           gl;
	GLSurfaceView   glView;

	GLGraphics(GLSurfaceView glView) {
	    this.glView = glView;
	}

	/**
	 * Returns the OpenGL ES 1.1 implementation
	 * @return GL11 instance
	 */
	public GL11 getGL() {
		return gl;
	}

	/**
	 * Returns the height in pixels of the GL surface
	 * @return the height in pixels of the GL surface
	 */
	public int getHeight() {
		return glView.getHeight();
	}

	/**
	 * Return surface width in pixels
	 * @return surface width in pixels
	 */
	public int getWidth() {
		return glView.getWidth();
	}

	/**
	 * Internal call, do not call! Called by {@link GameActivity}
	 * @param gl
	 *              A GL11 Instance
	 */
	void setGL(GL11 gl) {
	    this.gl = gl;
	}

}
