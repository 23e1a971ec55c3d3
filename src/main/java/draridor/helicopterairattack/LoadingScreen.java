/*
 * Shows a loading spinner until MainActivity reports its assets are loaded, then switches to the
 * level-select scene. render draws a static loading image and a point sprite turning around the
 * screen centre; update polls the flag every frame on the GL thread.
 */
package draridor.helicopterairattack;

import javax.microedition.khronos.opengles.GL11;

import draridor.helicopterairattack.hud.OrthoCamera;
import draridor.helicopterairattack.hud.SpriteBatch;
import draridor.helicopterairattack.hud.Sprite;

public class LoadingScreen extends Scene{

	GameActivity activity;
	
	GLGraphics graphics;
	int width;
	int height;
	
	Texture pointTexture, loadingTexture;
	
	SpriteBatch batch;	
	OrthoCamera camera2D;
	
	Sprite region;
	
	public LoadingScreen(GameActivity activity) {
		super(activity);
		this.activity = activity;
		graphics = activity.getGraphics();
		
		width = 480;
		// Same aspect-scaled 480-wide space as the level select; a 480×800 surface gives 800 units
		// of height.
		height = (int)(width * ((float)graphics.getHeight() / (float)graphics.getWidth()));
		
		pointTexture	= new Texture(activity, "loading_p.png");
		loadingTexture	= new Texture(activity, "loading.png");
		
		batch = new SpriteBatch(graphics, 1);	
		camera2D = new OrthoCamera(graphics, width, height);
		
		region = new Sprite(pointTexture, 0, 0, 64, 64);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void pause() {
		
	}
	
	float rotation = 0;
	
	@Override
	public void render(float deltaTime) {

		GL11 gl = graphics.getGL();
		
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glLoadIdentity();
		
		gl.glEnable(GL11.GL_BLEND); 		
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		camera2D.apply();
		
		batch.beginBatch(loadingTexture);
		batch.drawSprite(width/2, height/2, 64, 64, region);
		batch.endBatch();
		
		// Turns 3 degrees per frame, clockwise seen from the front; at 60 fps that is 180 degrees
		// per second.
		rotation-=3;
		
		// Translating to the centre before rotating makes the sprite drawn at (0, 0) spin around
		// the screen centre.
		gl.glTranslatef(width/2, height/2, 0);
		gl.glRotatef(rotation, 0, 0, 1);
		
		batch.beginBatch(pointTexture);
		batch.drawSprite(0, 0, 64, 64, region);
		batch.endBatch();
		
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_TEXTURE_2D);
	}

	@Override
	public void resume() {
		// Re-uploads both textures when GameActivity resumes the scene on a new GL surface.
		pointTexture.reload();
		loadingTexture.reload();
	}

	@Override
	public void update(float deltaTime) {
		// update runs inside onDrawFrame, so the new scene's textures are created on the GL
		// thread.
		if(((MainActivity)activity).assetsLoaded) {
			MainActivity.gameState = 0;
			
			activity.setScreen(new LevelSelectScreen(activity));
			activity.state = GameActivity.GameState.Running;
		}
	}
	
}
