/*
 * Runs one play session of the helicopter game: update turns touches and accelerometer readings
 * into steering, forward flight, shots and changes of play state, and render draws the 3D world
 * and then a 2D control overlay on top. The player, enemy lists and terrain collider are the same
 * objects held in MainActivity's static fields, so changes made here show up there. Play state
 * goes from Running to Pausing on a pause touch, then render turns Pausing into Paused. A touch at
 * the screen centre resumes, and Success is set once the score reaches the enemy total.
 */
package draridor.helicopterairattack;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import draridor.helicopterairattack.entities.BoundingSphere;
import draridor.helicopterairattack.entities.EnemyHelicopter;
import draridor.helicopterairattack.entities.GroundEnemy;
import draridor.helicopterairattack.entities.Helicopter;
import draridor.helicopterairattack.entities.Projectile;
import draridor.helicopterairattack.entities.Shell;
import draridor.helicopterairattack.entities.SphereGroup;
import draridor.helicopterairattack.view.Camera;
import draridor.helicopterairattack.hud.OrthoCamera;
import draridor.helicopterairattack.hud.ScoreCounter;
import draridor.helicopterairattack.hud.Sprite;
import draridor.helicopterairattack.hud.SpriteBatch;
import draridor.helicopterairattack.hud.TouchPoint;

public class GameScene extends Scene {
    /**
     * Pausing lasts one rendered frame, in which the controls are still drawn; the end of render
     * then turns it into Paused.
     */
    enum PlayState {Running, Pausing, Paused, Success}

    /**
     * The constructor casts its GameActivity to MainActivity, so it fails with a
     * ClassCastException for any other activity.
     */
    MainActivity activity;
    GLGraphics display;
    public Helicopter player;
    /**
     * Ticked once per render; its recorded value is later read to choose the projectile speed
     * multiplier.
     */
    public ScoreCounter fpsCounter;
    int shotSoundId;
    int engineSoundId;
    Texture scoreTexture;
    /**
     * The ToRemove lists gather entries whose deathTimer has passed 1000, and render then takes
     * those entries out of the matching main list.
     */
    public List<EnemyHelicopter> tanksToRemove;
    public List<EnemyHelicopter> tanks;
    public List<Shell> warriorsToRemove;
    public List<Shell> warriors;
    public List<GroundEnemy> tentsToRemove;
    public List<GroundEnemy> tents;
    public SphereGroup collider;
    /**
     * Overlay width is fixed at 480 units, and the height comes from the display aspect ratio in
     * the constructor.
     */
    int viewWidth;
    int viewHeight;
    Camera camera;
    Texture buttonTexture;
    Texture sightTexture;
    Texture button2Texture;
    Texture failedTexture;
    Texture successTexture;
    Texture pausedTexture;
    Texture pauseTexture;
    SpriteBatch spriteBatch;
    OrthoCamera overlay;
    Sprite buttonSprite;
    Sprite button2Sprite;
    Sprite sightSprite;
    Sprite failedSprite;
    TouchPoint touchPoint;
    private boolean tiltEnabled = false;
    SoundPool shotPool;
    SoundPool enginePool;
    PlayState state = PlayState.Running;
    float spinAngle = 0;

    // -256 marks that no reference tilt has been captured yet
    float baseTilt = -256.0f;
    /**
     * When set, update reads accelerometer Y as the pitch input and negated X as the turn input,
     * instead of the other way round.
     */
    boolean tiltSwapped = false;
    /**
     * Counts seconds since the last shot; a new shot needs more than 0.1.
     */
    float shotCooldown = 0f;
    /**
     * The engine loop is replayed each time this passes 1.8 seconds.
     */
    float engineTimer = 0f;
    /**
     * Cleared on every update and set again while either of the first two touches is on the
     * forward button.
     */
    boolean forwardPressed = false;

    /**
     * Score value currently baked into scoreTexture; a difference makes update rebuild the
     * texture.
     */
    int lastDestroyedCount = 0;

    /**
     * Loads the two sounds, the score text texture and the overlay textures, and takes its game
     * objects from MainActivity's static fields.
     */
    public GameScene(GameActivity activity)
    {
        super(activity);
        this.activity = (MainActivity) activity;
        this.display = activity.getGraphics();

        fpsCounter = new ScoreCounter();

        // Each pool can play up to 5 streams at once.
        shotPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        enginePool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);


        try {
            AssetFileDescriptor shotFile = activity.getAssets().openFd("shot.mp3");
            AssetFileDescriptor engineFile = activity.getAssets().openFd("helicopter.mp3");
            shotSoundId = shotPool.load(shotFile, 1);
            engineSoundId = enginePool.load(engineFile, 1);
            shotFile.close();
            engineFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // "Destroyed score / enemyTotal" is baked into a bitmap; update rebuilds it whenever
        // MainActivity.score changes.
        scoreTexture = new Texture(activity,createTextBitmap(this.display.getGL(), "Destroyed " + MainActivity.score + " / " + MainActivity.enemyTotal));

        this.player = MainActivity.player;


        this.tanksToRemove = MainActivity.tanksToRemove;
        this.tanks = MainActivity.tanks;

        this.warriorsToRemove = MainActivity.warriorsToRemove;
        this.warriors = MainActivity.warriors;

        this.tentsToRemove = MainActivity.tentsToRemove;
        this.tents = MainActivity.tents;

        this.collider = MainActivity.terrain;

        this.viewWidth = 480;
        // For example, a 1920x1080 display gives 1080 / 1920 * 480 = 270 overlay units of height.
        this.viewHeight = (int)(((float)this.display.getHeight() / (float)this.display.getWidth()) * (float)this.viewWidth);
        // The perspective uses a 67-degree field of view, the display aspect ratio and a depth
        // range of 0.1 to 5000.
        camera = new Camera(67.0f, (float)this.display.getWidth() / (float)this.display.getHeight(), 0.1f, 5000f);

        buttonTexture = new Texture(activity, "button.png");
        sightTexture = new Texture(activity, "sight.png");
        button2Texture = new Texture(activity, "button2.png");
        failedTexture = new Texture(activity, "failed.png");
        successTexture = new Texture(activity, "success.png");
        pauseTexture = new Texture(activity, "pause.png");
        pausedTexture = new Texture(activity, "paused.png");

        // Each beginBatch/endBatch pair in render draws one sprite.
        spriteBatch = new SpriteBatch(this.display, 1);
        overlay = new OrthoCamera(this.display, viewWidth, viewHeight);
        buttonSprite = new Sprite(buttonTexture, 0, 0, 64, 64);
        button2Sprite = new Sprite(buttonTexture, 0, 0, 64, 64);
        sightSprite = new Sprite(sightTexture, 0, 0, 32, 32);
        failedSprite = new Sprite(failedTexture, 0, 0, 128, 128);

        touchPoint = new TouchPoint();

    }

    /**
     * Called as this scene is left for good: its sound pools are released.
     */
    @Override
    public void dispose() {
        shotPool.release();
        enginePool.release();
    }

    @Override
    public void pause() {
        // Only the activity state changes; the scene's own PlayState stays as it was.
        this.activity.state = GameActivity.GameState.Paused;
    }

    /**
     * Counts render calls; (frameCount / 40) % 2 makes overlays blink, shown for frames 0-39,
     * hidden for 40-79, and so on.
     */
    int frameCount = 0;

    @Override
    public void render(float deltaTime) {
        frameCount += 1;
        GL11 gl = display.getGL();
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        gl.glViewport(0, 0, this.display.getWidth(), this.display.getHeight());
        gl.glLoadIdentity();

        camera.follow(player);
        camera.apply(gl);

        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_TEXTURE_2D);

        // While Paused, the player, guns, enemies and rotor are skipped, but land and sky are
        // still drawn.
        if(state != PlayState.Paused)
            player.draw(gl);

        MainActivity.textures.get("land").bind();
        MainActivity.landModel.render(gl, GL11.GL_TRIANGLES, 0, MainActivity.landModel.getVertexCount());

        MainActivity.textures.get("sky").bind();
        MainActivity.skyModel.render(gl, GL11.GL_TRIANGLES, 0, MainActivity.skyModel.getVertexCount());

        if(state != PlayState.Paused) {
            try {
                MainActivity.primaryGun.draw(gl);
                MainActivity.secondaryGun.draw(gl);

                tanksToRemove.clear();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Enemies move only while the player is alive, but they are always drawn. Removal
            // happens in a separate loop after iteration, because removing from the list inside
            // the for-each would throw ConcurrentModificationException.
            for (EnemyHelicopter tank : tanks) {
                if (!player.dead)
                    tank.update(player);

                tank.draw(gl);
                if (tank.deathTimer > 1000) {
                    tanksToRemove.add(tank);
                }
            }
            // MainActivity.tanksToRemove is the same list as tanksToRemove.
            for (EnemyHelicopter tank : MainActivity.tanksToRemove) {
                tanks.remove(tank);
            }
            for (Shell warrior : warriors) {
                if (!player.dead)
                    warrior.update(player);

                warrior.draw(gl);
                if (warrior.deathTimer > 1000) {
                    warriorsToRemove.add(warrior);
                }
            }
            for (Shell warrior : MainActivity.warriorsToRemove) {
                warriors.remove(warrior);
            }
            // Tents are only drawn here, never updated.
            for (GroundEnemy tent : tents) {
                tent.draw(gl);
                if (tent.deathTimer > 1000) {
                    tentsToRemove.add(tent);
                }
            }
            for (GroundEnemy tent : MainActivity.tentsToRemove) {
                tents.remove(tent);
            }
        }

        if(state != PlayState.Paused)
            player.drawRotor(gl);

        // Depth testing is turned off so the overlay drawn next sits on top of the 3D scene.
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_BLEND);
        gl.glDisable(GL11.GL_DEPTH_TEST);

        // A dead player gets only the blinking failed sprite, with no controls.
        if(!player.dead) {
            gl.glEnable(GL11.GL_BLEND);
            gl.glEnable(GL11.GL_TEXTURE_2D);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            overlay.apply();
            // In Paused, the controls are hidden and only the blinking paused sprite is drawn.
            if (state == PlayState.Running || state == PlayState.Success || state == PlayState.Pausing) {

                spriteBatch.beginBatch(buttonTexture);
                spriteBatch.drawSprite(32, 32, 64, 64, buttonSprite);
                spriteBatch.endBatch();

                spriteBatch.beginBatch(button2Texture);
                spriteBatch.drawSprite(viewWidth - 32, 32, 64, 64, button2Sprite);
                spriteBatch.endBatch();

                // On Success the pause button and score text are left out, since neither can be
                // used any more.
                if (state != PlayState.Success) {
                    spriteBatch.beginBatch(pauseTexture);
                    spriteBatch.drawSprite(viewWidth - 20, viewHeight - 20, 32, 32, sightSprite);
                    spriteBatch.endBatch();

                    spriteBatch.beginBatch(scoreTexture);
                    spriteBatch.drawSprite(viewWidth - 32, viewHeight - 100, 128, 128, failedSprite);
                    spriteBatch.endBatch();
                }

                spriteBatch.beginBatch(sightTexture);
                spriteBatch.drawSprite((viewWidth / 2), viewHeight / 2 - 32, 32, 32, sightSprite);
                spriteBatch.endBatch();
            }

            if (state == PlayState.Paused && (frameCount / 40) % 2 == 0) {
                spriteBatch.beginBatch(pausedTexture);
                spriteBatch.drawSprite((viewWidth / 2), viewHeight / 2, 128, 128, failedSprite);
                spriteBatch.endBatch();
            }

            if (state == PlayState.Success && (frameCount / 40) % 2 == 0) {
                spriteBatch.beginBatch(successTexture);
                spriteBatch.drawSprite((viewWidth / 2), viewHeight / 2, 128, 128, failedSprite);
                spriteBatch.endBatch();
            }

            gl.glDisable(GL11.GL_BLEND);
            gl.glDisable(GL11.GL_TEXTURE_2D);
        }
        else {
            if ((frameCount / 40) % 2 == 0) {
                gl.glEnable(GL11.GL_BLEND);
                gl.glEnable(GL11.GL_TEXTURE_2D);
                gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                overlay.apply();

                spriteBatch.beginBatch(failedTexture);
                spriteBatch.drawSprite((viewWidth / 2), viewHeight / 2, 128, 128, failedSprite);
                spriteBatch.endBatch();

                gl.glDisable(GL11.GL_BLEND);
                gl.glDisable(GL11.GL_TEXTURE_2D);
            }
        }

        // Done after drawing, so the Pausing frame still shows the controls before Paused takes
        // effect.
        if(state == PlayState.Pausing)
            state = PlayState.Paused;

        fpsCounter.tick();
    }

    @Override
    public void resume() {
        // Every texture this scene draws is reloaded here, including the shared ones in
        // MainActivity.textures.
        MainActivity.gameState = 1;
        this.activity.state = GameActivity.GameState.Running;
        buttonTexture.reload();
        sightTexture.reload();
        button2Texture.reload();
        failedTexture.reload();
        successTexture.reload();
        pausedTexture.reload();
        pauseTexture.reload();

        for (String key : MainActivity.textures.keySet())
            MainActivity.textures.get(key).reload();

        scoreTexture.reload();
    }

    @Override
    public void update(float deltaTime) {
        if(lastDestroyedCount != MainActivity.score) {
            // The old texture is deleted before its replacement is made, so each score change
            // keeps only one score texture alive.
            scoreTexture.delete();
            scoreTexture = new Texture(activity, createTextBitmap(this.display.getGL(), "Destroyed " + MainActivity.score + " / " + MainActivity.enemyTotal));
            lastDestroyedCount = MainActivity.score;
        }

        // Runs on every update while the game is won, paused or lost, not only once.
        if(state == PlayState.Success || state == PlayState.Paused || player.dead) {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    activity.setAdVisible(true);
                }
            });
        }

        forwardPressed = false;

        // MainActivity.gameState 0 sends play back to the level select screen.
        if(MainActivity.gameState == 0)
        {
            this.activity.setScreen(new LevelSelectScreen(this.activity));
            activity.state = GameActivity.GameState.Running;
        }

        // Won when MainActivity.score equals MainActivity.enemyTotal, the pair shown in the score
        // text.
        if(MainActivity.enemyTotal == MainActivity.score)
            state = PlayState.Success;

        this.activity.getInput().getTouchEvents();

        float x = this.activity.getInput().getTouchX(0);
        float y = this.activity.getInput().getTouchY(0);

        touchPoint.set(x, y);
        this.overlay.touchToWorld(touchPoint);

        engineTimer += deltaTime;

        if(state != PlayState.Paused && !player.dead && engineTimer > 1.8f) {
            enginePool.play(engineSoundId, 0.4f, 0.4f, 0, 0, 1);
            engineTimer = 0;
        }

        float tiltX = this.activity.getInput().getAccelX();
        float tiltY = this.activity.getInput().getAccelY();

        // With swapped axes, a raw accelX of 2 becomes a tiltY of -2, and accelY becomes tiltX.
        if(tiltSwapped) {
            tiltY = this.activity.getInput().getAccelX() * -1.0f;
            tiltX = this.activity.getInput().getAccelY();
        }

        // tiltY turns the player by -tiltY / 2 per update outside a dead zone of ±0.2, so tiltY
        // 1.0 turns by -0.5. Pitch follows tiltX minus the baseline captured on the first forward
        // press.
        if(tiltEnabled && !player.dead && state != PlayState.Paused) {
            player.setTilt(tiltY);
            if(tiltY > 0.2 || tiltY < -0.2)
                player.adjustRotation(0, -(tiltY / 2.0f), 0);

            if(baseTilt != -256.0f) {
                player.adjustRotation((tiltX - baseTilt), 0, 0);
            }
        }
        else if(state != PlayState.Paused && tiltEnabled) {
            player.adjustRotation(0, 0.1f, 0);
        }

        forwardPressed = false;
        shotCooldown += deltaTime;
        // Only the first two pointers are checked, so one thumb can hold forward while the other
        // fires.
        for(int i = 0; i < 2; i++) {
            if(this.activity.getInput().isTouchDown(i)) {
                x = this.activity.getInput().getTouchX(i);
                y = this.activity.getInput().getTouchY(i);

                touchPoint.set(x, y);
                this.overlay.touchToWorld(touchPoint);

                if(!player.dead && state == PlayState.Running) {
                    // This 64-unit corner matches the pause sprite drawn at (viewWidth - 20,
                    // viewHeight - 20).
                    if (touchPoint.x > viewWidth - 64 && touchPoint.y > viewHeight - 64) {
                        state = PlayState.Pausing;
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run()
                            {
                                activity.showAd();
                            }
                        });
                    }
                }

                // Pausing becomes Paused only in render, so the touch that pauses cannot also
                // resume in this same update.
                if(state == PlayState.Paused) {
                    // Covers a 128x128 square centred on the overlay, where the paused, success
                    // and failed sprites are drawn.
                    if (touchPoint.x > viewWidth / 2 - 64 && touchPoint.x <  viewWidth / 2 + 64) {
                        if (touchPoint.y > viewHeight / 2 - 64 && touchPoint.y <  viewHeight / 2 + 64) {
                            state = PlayState.Running;
                        }
                    }
                }

                if(state == PlayState.Success || player.dead) {
                    if (touchPoint.x > viewWidth / 2 - 64 && touchPoint.x <  viewWidth / 2 + 64) {
                        if (touchPoint.y > viewHeight / 2 - 64 && touchPoint.y <  viewHeight / 2 + 64) {
                            MainActivity.gameState = 0;
                            this.activity.setScreen(new LevelSelectScreen(this.activity));
                            activity.state = GameActivity.GameState.Running;
                            activity.runOnUiThread(new Runnable(){
                                @Override
                                public void run()
                                {
                                    activity.setAdVisible(true);
                                }
                            });
                        }
                    }
                }

                if(!player.dead) {
                    // This is the button sprite's 64x64 square centred at (32, 32).
                    if (touchPoint.x < 64 && touchPoint.y < 64)
                        forwardPressed = true;
                }

                if(state != PlayState.Paused && !player.dead) {
                    // This corner is where button2 is drawn, at (viewWidth - 32, 32).
                    if (touchPoint.x > viewWidth - 64 && touchPoint.y < 64) {
                        if(shotCooldown > 0.1) {
                            shotCooldown = 0;
                            shotPool.play(shotSoundId, 0.2f, 0.2f, 0, 0, 1);
                            // A recorded value below 15 triples projectile speed from -0.15 to
                            // -0.45 and one below 20 doubles it. 0, the value before recording
                            // happens, counts as below 15.
                            int speedLevel = fpsCounter.recorded;
                            float speedMulti = 1;
                            if(speedLevel < 15)
                                speedMulti = 3;
                            else if(speedLevel < 20)
                                speedMulti = 2;

                            // The projectile starts at a copy of the player position, takes its
                            // pitch from the player and its yaw from the camera, and flies along a
                            // copy of the camera direction.
                            MainActivity.primaryGun.addProjectile(new Projectile(MainActivity.bulletModel, -0.15f * speedMulti, player.position.copy(), new Vector3(player.rotation.x, camera.getYaw(), 0), camera.getDirection().copy(), false, 1));
                        }
                    }
                }
            }
        }

        if(state != PlayState.Paused && forwardPressed && !player.dead) {
            // On the first forward press, tiltX becomes the pitch baseline. If tiltX is within
            // (-1, 1), the axes are swapped and tiltY is used as the baseline instead. Tilt
            // steering turns on from then on.
            if (baseTilt == -256.0f) {
                baseTilt = tiltX;
                if(tiltX > -1.0f && tiltX < 1.0f) {
                    tiltSwapped = true;
                    baseTilt = tiltY;
                }
                tiltEnabled = true;
            }
            Vector3 forwardVector = player.getForward();
            // This is the player's own vector, not a copy, so add and the clamps below move the
            // player directly.
            Vector3 playerPosition = player.position;
            float distanceFromCenter = playerPosition.dist(new Vector3(0, 0, 0));
            // Within 1400 units of the origin the player flies 70 units per second, so a 0.016 s
            // frame moves 1.12 units. Beyond that, each frame pushes back a fixed 30 units that
            // does not depend on frame time.
            forwardVector.mul(distanceFromCenter < 1400 ? 70.0f * deltaTime : -30.0f);
            playerPosition.add(forwardVector);

            if(playerPosition.y < 50)
                playerPosition.y = 50;

            if(playerPosition.y > 300)
                playerPosition.y = 300;

            // A radius-10 sphere at the new position is tested against the terrain. Below height
            // 120 a hit lifts the player 100 units per second, so a 0.016 s frame lifts 1.6 units.
            boolean collided = collider.collidesWithAny(new BoundingSphere(playerPosition, 10));
            if(collided && playerPosition.y < 120)
                playerPosition.y += (50.0f * deltaTime) * 2;
        }

        // After 100 counts, fpsCounter.current is captured into recorded; this happens only while
        // recorded is still 0.
        if(fpsCounter.count > 100 && fpsCounter.recorded == 0)
            fpsCounter.recorded = fpsCounter.current;

        // A new radius-1500 sphere is built each update, centred 700 units ahead of the player
        // along its yaw direction.
        Vector3 detectPosition = player.position.copy();
        Vector3 detectOffset = player.getYawDirection();
        detectOffset.mul(700);
        detectPosition.add(detectOffset);
        player.detectionSphere = new BoundingSphere(detectPosition, 1500);

        // Advances 45 degrees per second of frame time.
        spinAngle += 45.0f * deltaTime;
    }

    /**
     * Makes a 256x256 ARGB_4444 bitmap cleared to transparent, with the text in black anti-aliased
     * size-20 type at baseline (20, 30).
     */
    public Bitmap createTextBitmap(GL11 gl, String text) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(0);
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setARGB(0xff, 0x00, 0x00, 0x00);
        canvas.drawText(text, 20, 30, paint);
        return bitmap;
    }
}
