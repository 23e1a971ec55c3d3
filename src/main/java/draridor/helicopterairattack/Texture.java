package draridor.helicopterairattack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL11;

/**
 * Keeps its source, either a bitmap or an asset name, so reload() can upload it again into a new
 * GL context. All GL calls here must run on the GL thread.
 */
public class Texture {
	
	public int			width;
	public int			height;

	int					textureId;
	int					minFilter;
	int					magFilter;
	GLGraphics			graphics;
	Bitmap				bitmap 		= null;
	boolean             fromBitmap	= false;
	boolean             mipmap;
	String				fileName;
	GameActivity		activity;

	/**
	 * The bitmap is kept and never recycled here, because reload() uploads from it again.
	 */
	public Texture(GameActivity activity, Bitmap bitmap){
		this.activity = activity;
	    graphics = activity.getGraphics();
	    this.bitmap = bitmap;
	    mipmap = false;
	    fromBitmap = true;
	    uploadBitmap(bitmap);
	}

	public Texture(GameActivity activity, String fileName) {
	    this(activity, fileName, false);
	}

	public Texture(GameActivity activity, String fileName, boolean mipmap)
	{
	    this.activity = activity;
	    graphics = activity.getGraphics();
		this.fileName = fileName;
	    this.mipmap = mipmap;
	    loadFromAsset();
	}

	private void uploadBitmap(Bitmap bitmap){
		GL11 gl = graphics.getGL();
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
		// setFilter acts on whatever texture is bound, so it must follow the bind.
		setFilter(GL11.GL_LINEAR, GL11.GL_LINEAR);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	/**
	 * Each level halves the previous one until both sides are 1. A 64×64 bitmap gives 7 levels:
	 * 64, 32, 16, 8, 4, 2 and 1; a 64×16 one ends 4×1, 2×1 and 1×1. The bitmap passed in is
	 * recycled, so the caller must not use it afterwards.
	 */
	private void uploadMipmaps(GL11 gl, Bitmap bitmap){
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		setFilter(GL11.GL_LINEAR_MIPMAP_NEAREST, GL11.GL_LINEAR);
		
		int currentWidth = width;
		int currentHeight = height;
		int level = 0;
		while(true){
			GLUtils.texImage2D(GL11.GL_TEXTURE_2D, level, bitmap, 0);
			currentWidth /= 2;
			currentHeight /= 2;
			if(currentWidth > 0 || currentHeight > 0)	{
				// The shorter side stays at 1 until the longer one reaches it.
				currentWidth = Math.max(currentWidth, 1);
				currentHeight = Math.max(currentHeight, 1);
	       	// create the bitmap for the next mip map level
		    	Bitmap nextBitmap = Bitmap.createBitmap(currentWidth, currentHeight, bitmap.getConfig());
		    	Canvas canvas = new Canvas(nextBitmap);
		    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, currentWidth, currentHeight), null);
		    	bitmap.recycle();
		    	bitmap = nextBitmap;
		    	level++;
			} else {
				break;
			}
		}
		gl.glBindTexture(GL11.GL_TEXTURE_2D,	0);
	    // Free the bitmap
	    bitmap.recycle();
	}

	/**
	 * The decoded bitmap is recycled after upload, so every reload decodes the asset again.
	 */
	private void loadFromAsset(){
		GL11 gl = graphics.getGL();
		Bitmap bitmap = GameActivity.loadBitmap(activity.getAssets(), fileName);
		
		// creating texture
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		
		if(mipmap){
			uploadMipmaps(gl, bitmap);
		} else {
			
			gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
			setFilter(GL11.GL_LINEAR, GL11.GL_LINEAR);
			gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			bitmap.recycle();
		}
	}

	/**
	 * Binds the texture to the GL_TEXTURE_2D target
	 */
	public void bind(){
		// Leaves this texture bound to GL_TEXTURE_2D.
		graphics.getGL().glBindTexture(GL11.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Frees the texture memory
	 */
	public void delete(){
		GL11 gl = graphics.getGL();
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		int[] textureIds = new int[] { textureId };
		gl.glDeleteTextures(1, textureIds, 0);
	}

	/**
	 * Reloads the texture into memory from the asset or the bitmap it was made from.
	 */
	public void reload(){
		// Generates a new texture id rather than reusing the old one. Ids from a lost context are
		// no longer valid.
		if(fromBitmap) uploadBitmap(bitmap);
		else loadFromAsset();
	    bind();
	    setFilter(minFilter, magFilter);
	}

	/**
	 * Set the texture parameters, both for down- and upscaling
	 * @param minFilter filter for downscaling
	 * @param magFilter filter for upscaling
	 */
	public void setFilter(int minFilter, int magFilter){
	    // The values are stored so reload() can apply them again. They act on the currently bound
	    // texture.
	    this.minFilter 	= minFilter;
	    this.magFilter 	= magFilter;
	    GL11 gl 		= graphics.getGL();
	    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
	    gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
	}
	
}
