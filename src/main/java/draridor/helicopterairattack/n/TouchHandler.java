/*
 * Records each finger's state and the last accelerometer x and y for the game to read through
 * TouchInput. onTouch and onSensorChanged write the fields, and the getters read them. Every
 * pointer in every touch event is also queued as a TouchPoint, which getTouchEvents hands over in
 * one batch. Positions are multiplied by scaleX and scaleY and truncated to int before they are
 * stored.
 */
package draridor.helicopterairattack.n;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import draridor.helicopterairattack.hud.TouchPoint;

/**
 * Keeps the state of each finger on the view and the last accelerometer reading. Touches and
 * readings arrive on the UI thread and are read on the GL thread, so both sides lock this.
 */
public class TouchHandler implements TouchInput, View.OnTouchListener, SensorEventListener {
    static final int MAX_POINTERS = 10;

    final boolean[] isTouched = new boolean[MAX_POINTERS];
    final int[] touchX = new int[MAX_POINTERS];
    final int[] touchY = new int[MAX_POINTERS];
    final float scaleX;
    final float scaleY;
    List<TouchPoint> touchEvents = new ArrayList<>();
    float accelX;
    float accelY;

    public TouchHandler(Context context, View view, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        view.setOnTouchListener(this);
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            // Pointer ids of 10 or more are skipped completely: they are neither stored nor
            // queued, so every array index below stays in range.
            if (id >= MAX_POINTERS)
                continue;
            // The raw view pixel is scaled, then cut to int. For example, x 401 with scaleX 0.5
            // gives 200.
            touchX[id] = (int) (event.getX(i) * scaleX);
            touchY[id] = (int) (event.getY(i) * scaleY);
            // Only the pointer at the action index changes its down state; the other pointers in
            // the event just get new positions.
            boolean acting = i == actionIndex;
            // CANCEL clears every pointer listed in the event. UP and POINTER_UP clear only the
            // acting pointer.
            if (acting && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN))
                isTouched[id] = true;
            else if (action == MotionEvent.ACTION_CANCEL
                    || acting && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP))
                isTouched[id] = false;
            // One point is queued per pointer per event, moves included, so a two-finger move
            // queues two points.
            touchEvents.add(new TouchPoint().set(touchX[id], touchY[id]));
        }
        // Returning true claims the gesture, so the view keeps getting its later events.
        return true;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // values[0] and values[1] are the accelerometer's x and y axes; z is ignored.
        accelX = event.values[0];
        accelY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized List<TouchPoint> getTouchEvents() {
        List<TouchPoint> events = touchEvents;
        // The list is swapped rather than cleared, so the caller owns the old list and new touches
        // go into a fresh one.
        touchEvents = new ArrayList<>();
        return events;
    }

    @Override
    public synchronized boolean isTouchDown(int pointer) {
        // The pointer must be 0 to 9, or the array access throws.
        return isTouched[pointer];
    }

    @Override
    public synchronized int getTouchX(int pointer) {
        return touchX[pointer];
    }

    @Override
    public synchronized int getTouchY(int pointer) {
        return touchY[pointer];
    }

    @Override
    public synchronized float getAccelX() {
        return accelX;
    }

    @Override
    public synchronized float getAccelY() {
        return accelY;
    }
}
