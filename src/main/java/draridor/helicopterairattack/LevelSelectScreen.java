/*
 * Shows a level-select menu: a slowly turning 3D land-and-sky scene with a title sprite and three
 * level icons drawn over it in 2D. render does the 3D pass with camera, then the 2D pass with
 * camera2D and batch. update maps touches into camera2D space and, on a hit, starts that level and
 * switches to a GameScene. resume re-uploads every texture, which GameActivity triggers each time
 * a new GL surface is created.
 */
package draridor.helicopterairattack;

import javax.microedition.khronos.opengles.GL11;

import draridor.helicopterairattack.view.Camera;
import draridor.helicopterairattack.hud.OrthoCamera;
import draridor.helicopterairattack.hud.SpriteBatch;
import draridor.helicopterairattack.hud.Sprite;
import draridor.helicopterairattack.hud.TouchPoint;

public class LevelSelectScreen extends Scene{
	
	GameActivity activity;
	
	GLGraphics graphics;
	int width;
	int height;
	
	Camera camera;
	Texture level1Texture, level2Texture, level3Texture, level4Texture, level5Texture, nameTexture;
	
	SpriteBatch batch;	
	OrthoCamera camera2D;
	
	Sprite iconRegion, nameRegion;
	
	public LevelSelectScreen(GameActivity activity) {
		super(activity);
		this.activity = activity;
		graphics = activity.getGraphics();
		
		width = 480;
		// Height keeps the screen's aspect at a fixed width of 480; an 800×480 surface gives 480 ×
		// 480 / 800 = 288.
		height = (int)(width * ((float)graphics.getHeight() / (float)graphics.getWidth()));
		
		camera = new Camera(67, (float)graphics.getWidth() / (float)graphics.getHeight(), 0.1f, 5000);
		
		level1Texture 	= new Texture(activity, "level1.png");
		level2Texture 	= new Texture(activity, "level2.png");
		level3Texture 	= new Texture(activity, "level3.png");
		level4Texture 	= new Texture(activity, "level4.png");
		level5Texture 	= new Texture(activity, "level5.png");
		nameTexture 	= new Texture(activity, "name.png");
		
		batch = new SpriteBatch(graphics, 1);	
		camera2D = new OrthoCamera(graphics, width, height);
		
		iconRegion 	= new Sprite(level1Texture, 	0, 0, 64, 64);
		nameRegion	= new Sprite(nameTexture, 		0, 0, 128, 128);
		
		touchPoint = new TouchPoint();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void pause() {
		
	}
	
	int frameCount = 0;
	/**
	 * Grows by 0.03 per rendered frame, not per second, so the turn speed follows the frame rate;
	 * at 60 fps that is 1.8 degrees per second.
	 */
	float rotation = 0.1f;
	
	@Override
	public void render(float deltaTime) {
		frameCount++;
		rotation += 0.03f;
		
		GL11 gl = graphics.getGL();
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glLoadIdentity();
		
		// Position and target are reset every frame, so only the glRotatef below moves the view
		// over time.
		camera.getPosition().copyFrom(new Vector3(300, 275, 300));
		camera.getTarget().copyFrom(new Vector3(350, 250, 350));
		camera.apply(gl);
		
		gl.glEnable(GL11.GL_DEPTH_TEST);	
		gl.glEnable(GL11.GL_TEXTURE_2D);	
		
		gl.glRotatef(rotation, 0, 1, 0);
		
		// Each model's texture is bound just before it is drawn, so land and sky use their own
		// images.
		MainActivity.textures.get("land").bind();
		MainActivity.landModel.render(gl, GL11.GL_TRIANGLES, 0, MainActivity.landModel.getVertexCount());
		MainActivity.textures.get("sky").bind();
		MainActivity.skyModel.render(gl, GL11.GL_TRIANGLES, 0, MainActivity.skyModel.getVertexCount());

		// GL state is cleared after the 3D pass and re-enabled with alpha blending for the 2D
		// sprites drawn on top.
		gl.glDisable(GL11.GL_TEXTURE_2D);	
		gl.glDisable(GL11.GL_BLEND); 		
		gl.glDisable(GL11.GL_DEPTH_TEST);
		
		gl.glEnable(GL11.GL_DEPTH_TEST);	
		gl.glEnable(GL11.GL_BLEND); 		
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// Switches to the 2D camera so the sprite coordinates below are in the 480-wide space that
		// touchToWorld also uses.
		camera2D.apply();
		batch.beginBatch(nameTexture);
		batch.drawSprite(width-100, height-110, 128, 128, nameRegion);
		batch.endBatch();
	
		
		// Each icon has its own texture, so each gets its own begin/end pair.
		batch.beginBatch(level1Texture);
		batch.drawSprite(32, 32, 64, 64, iconRegion);
		batch.endBatch();
		
		batch.beginBatch(level2Texture);
		batch.drawSprite(96, 32, 64, 64, iconRegion);
		batch.endBatch();
		
		batch.beginBatch(level3Texture);
		batch.drawSprite(160, 32, 64, 64, iconRegion);
		batch.endBatch();
		
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_TEXTURE_2D);
	}

	@Override
	public void resume() {
		// The shared land and sky textures are reloaded here too because this scene draws them.
		MainActivity.textures.get("land").reload();
		MainActivity.textures.get("sky").reload();	
		
		level1Texture.reload();
		level2Texture.reload();
		level3Texture.reload();
		level4Texture.reload();
		level5Texture.reload();
		nameTexture.reload();
	}

	TouchPoint touchPoint;
	
	@Override
	public void update(float deltaTime) {
		activity.getInput().getTouchEvents();
		touchPoint.set(activity.getInput().getTouchX(0), activity.getInput().getTouchY(0));
		camera2D.touchToWorld(touchPoint);
		
		// Checks the first two pointers, so either of two fingers can pick a level.
		for(int i = 0; i < 2; i++){
			if(activity.getInput().isTouchDown(i)){
				touchPoint.set(activity.getInput().getTouchX(i), activity.getInput().getTouchY(i));
				camera2D.touchToWorld(touchPoint);
			
				// Hit boxes are 64-unit columns: a touch mapped to (100, 30) falls in the second
				// range and starts level 2.
				if(touchPoint.x < 64 && touchPoint.y < 64){
					((MainActivity)activity).startLevel(1);
					MainActivity.gameState = 1;
					
					// setScreen pauses and disposes this screen and resumes the new one before it
					// becomes current.
					activity.setScreen(new GameScene(activity));
					activity.state = GameActivity.GameState.Running;
				}
				if(touchPoint.x > 64 && touchPoint.x < 128 && touchPoint.y < 64){
					((MainActivity)activity).startLevel(2);
					MainActivity.gameState = 2;
					
					activity.setScreen(new GameScene(activity));
					activity.state = GameActivity.GameState.Running;
				}
				if(touchPoint.x > 128 && touchPoint.x < 192 && touchPoint.y < 64){
					((MainActivity)activity).startLevel(3);
					MainActivity.gameState = 3;
					
					activity.setScreen(new GameScene(activity));
					activity.state = GameActivity.GameState.Running;
				}
			}		
		}
	}
	
}
