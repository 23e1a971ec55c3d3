/*
 * Robolectric tests that run the game through a shared Play harness in a landscape 800x480 dp mdpi
 * setup and check its rules: level contents, flight limits, tilt steering, draw culling,
 * projectile hits, warrior ranges, touch tracking, OBJ index parsing and texture size. Each test
 * enters a level or starts the activity through play, then reads or moves the static state on
 * MainActivity (player, tanks, warriors, secondaryGun) and steps it with frames or direct update
 * and draw calls.
 */
package draridor.helicopterairattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import draridor.helicopterairattack.entities.EnemyHelicopter;
import draridor.helicopterairattack.entities.Gun;
import draridor.helicopterairattack.entities.Helicopter;
import draridor.helicopterairattack.entities.Projectile;
import draridor.helicopterairattack.entities.Shell;
import draridor.helicopterairattack.hud.TouchPoint;
import draridor.helicopterairattack.n.TouchInput;

/**
 * The rules and branches the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RulesTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Play.
     */
    final Play play = new Play();

    @Test
    public void higherLevelsAddTheirBlocksAndStartPoints() {
        play.enterLevel(1);
        // Level 2 is entered from a running level 1, so the asserted counts and start x belong to
        // level 2 alone.
        play.activity.startLevel(2);
        assertEquals(27, MainActivity.enemyTotal);
        assertEquals(6, MainActivity.tanks.size());
        assertEquals(14, MainActivity.warriors.size());
        assertEquals(-796, MainActivity.player.position.x, 0.01);
        play.activity.startLevel(3);
        assertEquals(34, MainActivity.enemyTotal);
        assertEquals(11, MainActivity.tanks.size());
        assertEquals(16, MainActivity.warriors.size());
        assertEquals(7, MainActivity.tents.size());
        assertEquals(-1146, MainActivity.player.position.x, 0.01);
        assertEquals(515, MainActivity.player.position.z, 0.01);
    }

    @Test
    public void flightKeepsHeightBoundsRisesOverTerrainAndTurnsBackAtTheEdge() {
        play.enterLevel(1);
        Helicopter player = MainActivity.player;
        // Holding finger 0 at (32, 32) for the whole test.
        play.press(0, 32, 32);
        player.position.set(0, 400, 0);
        play.frames(1);
        // One frame pulls a height of 400 down to 300; the next check lifts 10 up to 50, so flight
        // height stays within 50 to 300.
        assertEquals(300, player.position.y, 0.01);
        player.position.set(0, 10, 0);
        play.frames(1);
        assertEquals(50, player.position.y, 0.01);
        // Inside the first terrain sphere and under 120: lifted.
        player.position.set(-353, 60, -12.7f);
        // Three frames give the lift time to show as a height above 60.
        play.frames(3);
        assertTrue(player.position.y > 60);
        // Past 1400 from the centre a step goes 30 backwards, heading 0 being -Z.
        player.rotation.set(0, 0, 0);
        player.position.set(0, 200, -1500);
        play.frames(1);
        assertEquals(-1470, player.position.z, 0.01);
    }

    @Test
    public void tiltSteersOnlyAfterTheFirstForwardTouch() {
        play.start();
        play.untilLevelSelect();
        // Reach the level with the icon tapped and lifted before a game frame runs.
        play.activity.startLevel(1);
        MainActivity.gameState = 1;
        play.activity.setScreen(new GameScene(play.activity));
        Helicopter player = MainActivity.player;
        // No forward touch has happened yet, so five frames of this tilt leave the heading at 36
        // and the roll at 0.
        play.tilt(9, 3);
        play.frames(5);
        assertEquals(36, player.rotation.y, 0.001);
        assertEquals(0, player.tilt, 0.001);
        // One frame with the press down and then a lift counts as the first forward touch.
        play.press(0, 32, 32);
        play.frames(1);
        play.touch(0, false, 0, 0);
        // The x reading drops from 9 to 7, and the next checks expect that offset to show up as
        // negative pitch.
        play.tilt(7, 3);
        play.frames(5);
        assertTrue("roll follows tilt y", player.tilt > 0);
        assertTrue("yaw turns outside the dead zone", player.rotation.y < 36);
        assertTrue("pitch is the offset from the first reading", player.rotation.x < 0);
    }

    @Test
    public void onlyEnemiesInTheDetectionSphereAreDrawn() {
        play.enterLevel(1);
        play.frames(1);
        // Draw calls of one frame while facing the level's start heading.
        int facing = play.lastDraws;
        // 216 is 36 plus 180, so the player now faces away from the enemies in front of it.
        MainActivity.player.rotation.y = 216;
        play.frames(2);
        assertTrue(play.lastDraws < facing);
    }

    @Test
    public void gunShotsHitLiveEnemiesThePlayerAndExpire() {
        play.enterLevel(1);
        // A fresh Gun holds only the shots added here, so its projectile count is exact.
        Gun gun = new Gun(play.activity, MainActivity.textures.get("bullet"));
        EnemyHelicopter dead = MainActivity.tanks.get(0);
        // 100 damage kills the tank before any shot is fired.
        dead.takeDamage(100);
        EnemyHelicopter alive = MainActivity.tanks.get(1);
        gun.addProjectile(shot(dead.position, false));
        gun.addProjectile(shot(alive.position, false));
        // One draw handles both shots: the one in the dead tank stays and the one in the live tank
        // is used up.
        gun.draw(play.device.gl);
        assertEquals("the shot in a dead tank flies on", 1, gun.projectiles.size());
        assertEquals(75, alive.health);
        // Zero velocity keeps the remaining shot in place, so only its lifetime can remove it.
        for (int i = 0; i < 300; i++)
            gun.draw(play.device.gl);
        assertEquals("gone after 300 draws", 0, gun.projectiles.size());

        Helicopter player = MainActivity.player;
        gun.addProjectile(shot(player.position, false));
        gun.draw(play.device.gl);
        assertEquals("the player's own shot passes it", 20, player.health, 0);
        gun.addProjectile(shot(player.position, true));
        gun.draw(play.device.gl);
        // An enemy shot takes 10 from 20; a second one kills the player.
        assertEquals(10, player.health, 0);
        assertFalse(player.dead);
        gun.addProjectile(shot(player.position, true));
        gun.draw(play.device.gl);
        assertTrue(player.dead);
    }

    /**
     * Builds a still shot at a copy of the point, so the projectile does not share the target's
     * vector.
     */
    static Projectile shot(Vector3 at, boolean enemy) {
        return new Projectile(MainActivity.bulletModel, 0, at.copy(), new Vector3(), new Vector3(), enemy, 1);
    }

    @Test
    public void warriorsAttackWithinTheirRangeAndNeverMove() {
        play.enterLevel(2);
        Helicopter player = MainActivity.player;
        Shell near = MainActivity.warriors.get(1);
        Shell far = MainActivity.warriors.get(7);
        EnemyHelicopter tank = MainActivity.tanks.get(0);
        // Straight down -Z from each, so the warrior already faces the player.
        Vector3 nearAt = near.position.copy();
        player.position.set(near.position.x - 0.01f, 50, near.position.z - 300);
        // Direct updates with no frames; 202 of them give the near warrior time to fire exactly
        // one shot.
        for (int i = 0; i < 202; i++)
            near.update(player);
        assertEquals(1, MainActivity.secondaryGun.projectiles.size());
        assertTrue(MainActivity.secondaryGun.projectiles.get(0).spinning);
        // A distance of exactly 0 means the warrior did not move at all while it was attacking.
        assertEquals(0, nearAt.dist(near.position), 0);

        // Clearing the shared secondaryGun lets each check count only its own shots.
        MainActivity.secondaryGun.projectiles.clear();
        player.position.set(far.position.x - 0.01f, 50, far.position.z - 1000);
        for (int i = 0; i < 202; i++)
            far.update(player);
        assertEquals("a 5000 range reaches 1000", 1, MainActivity.secondaryGun.projectiles.size());

        MainActivity.secondaryGun.projectiles.clear();
        // At the same 1000 distance, a tank's 500 range gives no shot.
        player.position.set(tank.position.x - 0.01f, 50, tank.position.z - 1000);
        for (int i = 0; i < 202; i++)
            tank.update(player);
        assertEquals("a tank's 500 does not", 0, MainActivity.secondaryGun.projectiles.size());
    }

    @Test
    public void touchesStayDownUntilTheirFingerLifts() {
        play.start();
        TouchInput input = play.activity.getInput();
        play.touch(0, true, 10, 20);
        play.touch(1, true, 700, 400);
        // Finger 0 lifts while finger 1 stays down.
        play.touch(0, false, 0, 0);
        List<TouchPoint> events = input.getTouchEvents();
        assertEquals("down, second down (2 pointers), first up (2 pointers)", 5, events.size());
        // Reading the events empties the list, so a second read returns nothing.
        assertTrue(input.getTouchEvents().isEmpty());
        assertFalse(input.isTouchDown(0));
        assertTrue(input.isTouchDown(1));
        // The held finger keeps its last coordinates.
        assertEquals(700, input.getTouchX(1));
        assertEquals(400, input.getTouchY(1));
        play.tilt(4, -2);
        assertEquals(4, input.getAccelX(), 0);
        assertEquals(-2, input.getAccelY(), 0);
    }

    @Test
    public void aTankTurnedBackByTerrainIsStillHitWhereItGoes() {
        play.enterLevel(1);
        EnemyHelicopter tank = MainActivity.tanks.get(0);
        // 10 short of a terrain sphere, with the player straight ahead down -Z.
        tank.position.set(119.87f, 0, -799.55f);
        MainActivity.player.position.set(119.86f, 50, -949.55f);
        // One update moves the tank into the terrain sphere, and the step is undone.
        tank.update(MainActivity.player);
        assertEquals("the step into the terrain is taken back", -799.55f, tank.position.z, 0);
        // Wherever it drives on to, its hit sphere goes with it.
        tank.position.z += 50;
        Gun gun = new Gun(play.activity, MainActivity.textures.get("bullet"));
        gun.addProjectile(shot(tank.position, false));
        gun.draw(play.device.gl);
        // The shot placed at the moved position still lands and takes the tank to 75.
        assertEquals(75, tank.health);
    }

    @Test
    public void objIndicesCountFromOneOrBackFromTheEndAndTheTextureFieldMayBeEmpty() {
        // One-based "3" maps to index 2; "-1" counts back from the end of 10 to 9.
        assertEquals(2, ObjLoader.resolveIndex("3", 10));
        assertEquals(9, ObjLoader.resolveIndex("-1", 10));
        // An activity that is built but never created is enough to act as the loader's context.
        assertEquals(3, ObjLoader.loadModel(Robolectric.buildActivity(MainActivity.class).get(), "normals_only.obj")
                .getVertexCount());
    }

    @Test
    public void aWideTextureMipmapsDownToOnePixel() {
        play.start();
        // Loading with mipmapping on must still report the full 64 by 16 size.
        Texture wide = new Texture(play.activity, "wide.png", true);
        assertEquals(64, wide.width);
        assertEquals(16, wide.height);
    }
}
