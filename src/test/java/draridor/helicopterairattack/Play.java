/*
 * Runs the real activity on the test thread, calling onSurfaceCreated and onDrawFrame directly on
 * a counting GL device and recording each frame's draw calls. Touches are built as MotionEvents
 * for two pointers. Play tracks which pointers are down and where, so each event lists every
 * active finger with the right action code. Tilt, back key and dialog clicks go through
 * Robolectric shadows. After each input or frame the main looper is idled, so posted work runs
 * before the next step.
 */
package draridor.helicopterairattack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import draridor.helicopterairattack.entities.Helicopter;
import glstandin.CountingGL;

/**
 * The start: runs the real MainActivity as a phone would, playing the GL thread's part with the GL
 * stand-in, and performs the steps given in -Dplay="...", printing a line after each.
 * Steps: N (frames), down0:X,Y / down1:X,Y, up0 / up1, tilt:AX,AY, back, yes, no, pause, resume.
 * With no steps it runs until the level select screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    /**
     * GameTest locks this object to hold the loader thread at its first GL call.
     */
    public final CountingGL device = new CountingGL();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * The draw calls made by the last frame that frames() ran.
     */
    public int lastDraws;
    /**
     * Down state and last surface x,y of pointers 0 and 1, used to rebuild the full pointer list
     * in every event.
     */
    final boolean[] down = new boolean[2];
    final float[][] at = new float[2][2];
    /**
     * Set on ACTION_DOWN and shared by all events of that gesture.
     */
    long downTime;

    @Test
    public void play() {
        start();
        // Steps are separated by whitespace; with none, it runs to level select and prints a start
        // line.
        String steps = System.getProperty("play", "").trim();
        if (steps.isEmpty()) {
            untilLevelSelect();
            System.out.println(line("start"));
        }
        for (String step : steps.split("\\s+")) {
            // Splitting an empty string gives one empty element, which this skips.
            if (step.isEmpty())
                continue;
            step(step);
            System.out.println(line(step));
        }
    }

    /**
     * A fresh process: the activity through its lifecycle, then its first surface.
     */
    public void start() {
        // MainActivity keeps these in static fields, so they are reset before each start.
        MainActivity.player = null;
        MainActivity.gameState = 0;
        // The accelerometer must exist before setup, when TouchHandler registers for it.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The surface callback is called directly, with no EGL config.
        activity.onSurfaceCreated(device.gl, null);
    }

    public void untilLevelSelect() {
        // At most 1000 frames, each about 16 ms plus draw time.
        for (int i = 0; i < 1000 && !(activity.screen instanceof LevelSelectScreen); i++)
            frames(1);
    }

    public void step(String step) {
        // For example, "12" runs 12 frames, and "down1:470,10" puts pointer 1 at 470,10 using
        // charAt(4) and substring(6).
        if (step.matches("\\d+"))
            frames(Integer.parseInt(step));
        else if (step.matches("down[01]:[\\d.]+,[\\d.]+")) {
            String[] xy = step.substring(6).split(",");
            touch(step.charAt(4) - '0', true, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else if (step.matches("up[01]"))
            touch(step.charAt(2) - '0', false, 0, 0);
        else if (step.matches("tilt:-?[\\d.]+,-?[\\d.]+")) {
            // "tilt:" is 5 characters, so substring(5) leaves "AX,AY".
            String[] xy = step.substring(5).split(",");
            tilt(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else if (step.equals("back")) {
            // Down then up, as a real key press; idling lets the dialog show.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
        } else if (step.equals("yes") || step.equals("no")) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(
                    step.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        } else if (step.equals("pause"))
            pause();
        else if (step.equals("resume")) {
            // After resume, the surface is created again, as a phone does.
            controller.resume();
            activity.onSurfaceCreated(device.gl, null);
        } else
            throw new IllegalArgumentException("unknown step: " + step);
    }

    /**
     * The activity pauses while a GL thread draws a frame every 16 ms until one has paused the
     * screen, as a phone's does. Returns the state that onPause left.
     */
    public GameActivity.GameState pause() {
        // Acts as the GL thread, drawing every 16 ms until the activity reports Idle; an interrupt
        // ends it.
        Thread glThread = new Thread(() -> {
            do {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
                activity.onDrawFrame(device.gl);
            } while (activity.state != GameActivity.GameState.Idle);
        });
        glThread.start();
        // onPause runs on the test thread while the thread above keeps drawing.
        controller.pause();
        // The state is read as onPause left it, before the join.
        GameActivity.GameState state = activity.state;
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return state;
    }

    /**
     * Frames about 16 ms apart, letting the main looper run between them.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Drains the counter so lastDraws counts only this frame's calls.
            device.takeDrawCalls();
            activity.onDrawFrame(device.gl);
            lastDraws = device.takeDrawCalls();
            idle();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Pointer 0 or 1 goes down (or moves) at surface pixel x, y, or goes up.
     */
    public void touch(int pointer, boolean press, float x, float y) {
        // The ids are every down pointer plus the acting one, in the order 0 then 1.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            if (down[i] || i == pointer)
                ids.add(i);
        int action;
        // A press on a pointer already down is a move. With one pointer, the action is DOWN or UP.
        // Otherwise it is POINTER_DOWN or POINTER_UP with the acting index in the high bits:
        // pressing 1 while 0 is down gives index 1 shifted by ACTION_POINTER_INDEX_SHIFT.
        if (press && down[pointer])
            action = MotionEvent.ACTION_MOVE;
        else if (ids.size() == 1)
            action = press ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
        else
            action = (press ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
                    | ids.indexOf(pointer) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // A release keeps the last position, which the event still reports.
        if (press) {
            at[pointer][0] = x;
            at[pointer][1] = y;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.size()];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids.get(i);
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[ids.get(i)][0];
            coords[i].y = at[ids.get(i)][1];
        }
        // Builds the event with no meta or button state, precision 1, touchscreen source and no
        // flags.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, ids.size(), properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched through the view, so TouchHandler's onTouch receives it.
        activity.surfaceView.dispatchTouchEvent(event);
        event.recycle();
        // Updated after the dispatch, so the ids for an up still include the lifted pointer.
        down[pointer] = press;
    }

    /**
     * Pointer goes down where the 2D overlay (480 units wide, y up) has the point x, y.
     */
    public void press(int pointer, float x, float y) {
        float width = activity.graphics.getWidth();
        float height = activity.graphics.getHeight();
        // The overlay height is 480 scaled by the aspect ratio and truncated; an 800x480 surface
        // gives 288.
        float overlayHeight = (int) (480 * (height / width));
        // This inverts OrthoCamera.touchToWorld: on 800x480, overlay 470,10 becomes about pixel
        // 783.3, 463.3.
        touch(pointer, true, x / 480 * width, (1 - y / overlayHeight) * height);
    }

    /**
     * From a fresh start, touches level icon n and lifts the finger once the level runs.
     */
    public void enterLevel(int n) {
        start();
        untilLevelSelect();
        // The icons sit at 32 plus 64 per level, so level 2 is at 96.
        press(0, 32 + 64 * (n - 1), 32);
        frames(1);
        // Lifting pointer 0 lets the next press be a fresh down.
        touch(0, false, 0, 0);
    }

    public void tilt(float x, float y) {
        SensorManager manager = sensors();
        // Delivers x, y and 0 to the registered listeners, which reach TouchHandler's
        // onSensorChanged.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).setTimestamp(System.nanoTime()).build());
    }

    /**
     * Builds one status line: screen and play state, gameState, score out of enemyTotal, player
     * details, live tanks, warriors and tents, and the last draw count.
     */
    public String line(String step) {
        StringBuilder line = new StringBuilder(step).append(" -> ").append(activity.screen.getClass().getSimpleName());
        if (activity.screen instanceof GameScene)
            line.append('/').append(((GameScene) activity.screen).state);
        line.append(" gameState=").append(MainActivity.gameState)
                .append(" score=").append(MainActivity.score).append('/')
                .append(MainActivity.enemyTotal);
        Helicopter player = MainActivity.player;
        if (player != null)
            line.append(String.format(" health=%.0f dead=%b pos=(%.1f,%.1f,%.1f)", player.health, player.dead,
                    player.position.x, player.position.y, player.position.z));
        // The live counts are only added once tents is set.
        if (MainActivity.tents != null)
            line.append(" live=").append(MainActivity.tanks.stream().filter(t -> !t.dead).count())
                    .append('/').append(MainActivity.warriors.stream().filter(w -> !w.dead).count())
                    .append('/').append(MainActivity.tents.stream().filter(t -> !t.dead).count());
        return line.append(" draws=").append(lastDraws).toString();
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Runs the tasks queued on the main looper now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
