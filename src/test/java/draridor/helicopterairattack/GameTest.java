/*
 * Tests drive the real MainActivity through Play, calling frames and touches by hand and checking
 * static game state on MainActivity. They also check draw counts from the counting GL device and
 * Android shadows for dialogs, process kills and sound playback. Touches are given in overlay
 * units through Play.press, so button positions are checked as the player would hit them.
 */
package draridor.helicopterairattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import draridor.helicopterairattack.entities.EnemyHelicopter;
import draridor.helicopterairattack.entities.GroundEnemy;
import draridor.helicopterairattack.entities.Helicopter;
import draridor.helicopterairattack.n.TouchHandler;

/**
 * One test a job, each through the start as it joins the real classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh device and fresh pointer
     * state.
     */
    final Play play = new Play();

    /**
     * This throws ClassCastException if the current screen is not a GameScene.
     */
    GameScene scene() {
        return (GameScene) play.activity.screen;
    }

    @Test
    public void launchSetsUpViewInputAndLoadsOnAThread() throws Exception {
        play.start();
        MainActivity activity = play.activity;
        assertTrue(activity.surfaceView.isAttachedToWindow());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.wakeLock.isHeld());
        assertTrue(activity.getInput() instanceof TouchHandler);
        assertTrue(activity.screen instanceof LoadingScreen);
        // Polls up to 500 times at 10 ms, about 5 s, for the loader thread to finish.
        for (int i = 0; i < 500 && !activity.assetsLoaded; i++)
            Thread.sleep(10);
        assertTrue(activity.assetsLoaded);
    }

    @Test
    public void loadingSpinsUntilAssetsAreLoaded() {
        // The loader thread waits at its first GL call while the test holds the device.
        synchronized (play.device) {
            play.start();
            play.frames(3);
            assertTrue(play.activity.screen instanceof LoadingScreen);
            assertFalse(play.activity.assetsLoaded);
            // The loading screen makes two draw calls per frame while assets are pending.
            assertEquals(2, play.lastDraws);
        }
        // Leaving the lock releases the loader thread, so level select can now arrive.
        play.untilLevelSelect();
        assertTrue(play.activity.screen instanceof LevelSelectScreen);
        assertEquals(0, MainActivity.gameState);
    }

    @Test
    public void levelIconStartsItsLevel() {
        play.start();
        play.untilLevelSelect();
        play.frames(1);
        assertEquals("land, sky, title and three icons", 6, play.lastDraws);
        // Overlay point 32,32 is the first level icon; the icons are spaced 64 units apart, as in
        // Play.enterLevel.
        play.press(0, 32, 32);
        play.frames(1);
        assertTrue(play.activity.screen instanceof GameScene);
        assertEquals(1, MainActivity.gameState);
        // 20 is the sum of the three lists checked below: 6 tanks, 7 warriors and 7 tents.
        assertEquals(20, MainActivity.enemyTotal);
        assertEquals(0, MainActivity.score);
        assertEquals(6, MainActivity.tanks.size());
        assertEquals(7, MainActivity.warriors.size());
        assertEquals(7, MainActivity.tents.size());
        assertEquals(385, MainActivity.player.position.x, 0.01);
        assertEquals(526, MainActivity.player.position.z, 0.01);
        assertTrue(play.lastDraws > 6);
    }

    @Test
    public void forwardButtonFliesAlongTheHeading() {
        play.enterLevel(1);
        Helicopter player = MainActivity.player;
        // The same overlay point now hits the forward button, since the level screen is showing.
        play.press(0, 32, 32);
        play.frames(1);
        // The start is taken after one frame, so the press is already in effect when timing
        // begins.
        Vector3 start = player.position.copy();
        long begin = System.nanoTime();
        play.frames(60);
        // Wall time is used because frames are real-time spaced, about 16 ms plus draw time.
        float seconds = (System.nanoTime() - begin) / 1e9f;
        Vector3 moved = player.position.copy().add(start.copy().mul(-1));
        // Speed is the straight-line distance divided by seconds; it must lie between 55 and 80
        // units per second.
        float speed = moved.dist(new Vector3()) / seconds;
        assertTrue("speed " + speed, speed > 55 && speed < 80);
        // Heading 36 degrees: forward is (-sin 36, 0, -cos 36).
        assertEquals(-0.588, moved.x / moved.dist(new Vector3()), 0.02);
        assertEquals(-0.809, moved.z / moved.dist(new Vector3()), 0.02);
        // The height stays at 221, so forward flight does not change altitude.
        assertEquals(221, player.position.y, 0.01);
    }

    @Test
    public void shotsDestroyAnEnemyAndTheScoreIsRebuilt() {
        play.enterLevel(1);
        EnemyHelicopter tank = MainActivity.tanks.get(0);
        // Facing -Z, 50 up: the view line from behind the player meets the ground at the tank.
        MainActivity.player.position.set(tank.position.x, 50, tank.position.z + 166.67f);
        // A zero rotation gives a heading of -Z, which the offset on the line above relies on.
        MainActivity.player.rotation.set(0, 0, 0);
        Texture before = scene().scoreTexture;
        // Pointer 1 at overlay 470,10, near the bottom right, is the fire button.
        play.press(1, 470, 10);
        // Fires for at most 120 frames, about 2 s or more, stopping as soon as the tank dies.
        for (int i = 0; i < 120 && !tank.dead; i++)
            play.frames(1);
        assertTrue(tank.dead);
        assertEquals(1, MainActivity.score);
        // One more frame is needed before the scene rebuilds its score texture as a new object.
        play.frames(1);
        assertNotEquals(before, scene().scoreTexture);
        assertEquals(1, scene().lastDestroyedCount);
    }

    @Test
    public void tanksChaseAndShootThePlayerDown() {
        play.enterLevel(1);
        EnemyHelicopter tank = MainActivity.tanks.get(0);
        Helicopter player = MainActivity.player;
        // Straight down -Z from the tank, which already faces that way.
        player.position.set(tank.position.x - 0.01f, 50, tank.position.z - 150);
        // Low health means a few hits are enough to kill the player within the loop.
        player.health = 10;
        float startZ = tank.position.z;
        // At most 500 frames, roughly 8 s or more.
        for (int i = 0; i < 500 && !player.dead; i++)
            play.frames(1);
        assertTrue(player.dead);
        assertTrue(player.health <= 0);
        // A smaller z means the tank moved toward the player along -Z.
        assertTrue("the tank closed in", tank.position.z < startZ);
        centreTouchReturnsToLevelSelect();
    }

    /**
     * Shared check: a touch at the overlay centre, at x 240 and half of viewHeight, leaves a
     * finished level for level select with gameState 0.
     */
    void centreTouchReturnsToLevelSelect() {
        play.press(0, 240, scene().viewHeight / 2);
        play.frames(1);
        assertTrue(play.activity.screen instanceof LevelSelectScreen);
        assertEquals(0, MainActivity.gameState);
    }

    @Test
    public void destroyingEveryEnemyShowsSuccessAndTheCentreLeaves() {
        play.enterLevel(1);
        // takeDamage(100) is applied to every enemy directly, without shots.
        for (EnemyHelicopter t : MainActivity.tanks)
            t.takeDamage(100);
        for (EnemyHelicopter w : MainActivity.warriors)
            w.takeDamage(100);
        for (GroundEnemy t : MainActivity.tents)
            t.takeDamage(100);
        // The score counts one point per destroyed enemy and is set during takeDamage, before any
        // frame runs.
        assertEquals(20, MainActivity.score);
        play.frames(1);
        assertEquals(GameScene.PlayState.Success, scene().state);
        centreTouchReturnsToLevelSelect();
    }

    @Test
    public void pauseFreezesTheWorldAndBlinksUntilTheCentreIsTouched() {
        play.enterLevel(1);
        // Forward is held so the player is moving when pause is pressed.
        play.press(0, 32, 32);
        play.frames(2);
        // Overlay point 460, viewHeight - 20, near the top right, is the pause button.
        play.press(1, 460, scene().viewHeight - 20);
        play.frames(2);
        assertEquals(GameScene.PlayState.Paused, scene().state);
        // Only pointer 1 is lifted; pointer 0 still holds forward, so the frozen position shows
        // that pause stops movement.
        play.touch(1, false, 0, 0);
        Vector3 held = MainActivity.player.position.copy();
        // Draw counts are collected over 80 frames; blinking means frames alternate between 2 and
        // 3 draws.
        java.util.Set<Integer> draws = new java.util.HashSet<>();
        for (int i = 0; i < 80; i++) {
            play.frames(1);
            draws.add(play.lastDraws);
        }
        assertEquals("land and sky, with the overlay blinking", java.util.Set.of(2, 3), draws);
        assertEquals(0, held.dist(MainActivity.player.position), 0);
        // Pointer 1 was lifted, so this touch is a new down at the centre, which resumes play.
        play.press(1, 240, scene().viewHeight / 2);
        play.frames(1);
        assertEquals(GameScene.PlayState.Running, scene().state);
        play.touch(1, false, 0, 0);
        play.frames(5);
        // Forward is still held, so the player moves within 5 frames.
        assertTrue(held.dist(MainActivity.player.position) > 0);
    }

    @Test
    public void backAsksBeforeLeavingTheLevelOrTheGame() {
        play.enterLevel(1);
        // Back inside a level opens the exit dialog.
        play.step("back");
        assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        play.step("no");
        play.frames(1);
        assertTrue(play.activity.screen instanceof GameScene);
        assertEquals(1, MainActivity.gameState);
        play.step("back");
        // Yes inside a level returns to level select without killing the process.
        play.step("yes");
        play.frames(1);
        assertTrue(play.activity.screen instanceof LevelSelectScreen);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        play.step("back");
        // Yes on level select ends the game, which ShadowProcess records as a kill of this pid.
        play.step("yes");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void androidPauseAndResumeReloadTheTextures() {
        play.enterLevel(1);
        // The GL texture id is recorded so a reload can be detected later.
        int landId = MainActivity.textures.get("land").textureId;
        assertEquals("onPause waits for the GL thread", GameActivity.GameState.Idle, play.pause());
        assertFalse(play.activity.wakeLock.isHeld());
        // While paused, a frame draws nothing.
        play.frames(1);
        assertEquals(0, play.lastDraws);
        // Resume creates the surface again, so the textures are uploaded anew with new ids.
        play.step("resume");
        assertEquals(GameActivity.GameState.Running, play.activity.state);
        assertNotEquals(landId, MainActivity.textures.get("land").textureId);
        assertTrue(play.activity.wakeLock.isHeld());
        play.frames(1);
        assertTrue(play.lastDraws > 0);
    }

    /**
     * Reads the shadow's private playedSounds list by reflection; each playback is one call to
     * play.
     */
    static List<ShadowSoundPool.Playback> played(SoundPool pool) {
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    @Test
    public void engineShotAndExplosionSoundsPlay() {
        play.enterLevel(1);
        play.press(0, 32, 32);
        play.press(1, 470, 10);
        // Runs frames for 2 s of wall time with forward and fire both held.
        long begin = System.nanoTime();
        while (System.nanoTime() - begin < 2_000_000_000L)
            play.frames(1);
        assertEquals("the engine loop restarts every 1.8 s", 1, played(scene().enginePool).size());
        // Shots must exceed 5 and stay at or below 21 over the 2 s.
        assertTrue(played(scene().shotPool).size() > 5);
        assertTrue(played(scene().shotPool).size() <= 21);
        int explosions = played(play.activity.soundPool).size();
        // A destroyed enemy plays its explosion through the activity's pool at once, with no frame
        // needed.
        MainActivity.tanks.get(0).takeDamage(100);
        assertEquals(explosions + 1, played(play.activity.soundPool).size());
    }
}
