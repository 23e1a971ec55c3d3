/*
 * Runs a game as a full-screen activity that owns a GLSurfaceView and drives one current Scene
 * from the renderer callbacks. onCreate builds the view, graphics wrapper, wake lock and touch
 * input. onSurfaceCreated stores the GL instance, creates the start scene on first run, and sets
 * Running. onDrawFrame then updates and renders the scene with elapsed seconds. The UI thread and
 * GL thread share state through stateLock: onPause requests Paused or Finished and blocks until
 * the GL thread has paused or disposed the scene and set Idle.
 */
package draridor.helicopterairattack;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import draridor.helicopterairattack.n.TouchHandler;
import draridor.helicopterairattack.n.TouchInput;

public abstract class GameActivity extends Activity implements SceneHost, GLSurfaceView.Renderer{
	
	GLSurfaceView surfaceView;
    GLGraphics graphics;
	PowerManager.WakeLock wakeLock;
    TouchInput input;
    
    Scene screen;
    GameState state = GameState.Initialized;
    /**
     * Monitor guarding state between the UI thread (onPause) and the GL thread (onDrawFrame,
     * onSurfaceCreated), also used for wait/notifyAll.
     */
    Object stateLock = new Object();
    /**
     * Nanosecond timestamp of the previous frame, used to derive each frame's deltaTime.
     */
    long lastFrameTime = System.nanoTime();
    
    /**
     * Returns null when the asset can't be opened; the stream is closed in finally whether
     * decoding succeeds or not.
     */
    public static Bitmap loadBitmap(AssetManager assets, String path) {
        InputStream is = null;
        Bitmap buffer = null;
        try
        {
                is = assets.open(path);
                buffer = BitmapFactory.decodeStream(is);
        } catch (IOException e)
        {
                Log.d("GLGAME", "getBitmapFromAsset " + e.toString());
                return null;
        } finally {
                if(is != null)
                        try { is.close(); } catch(Exception ignored) {}
        }
        return buffer;
    }
    
    /**
     * setAdVisible only flips this flag and logs on an actual change, so passing the current value
     * twice does nothing.
     */
    boolean adVisible = true;
    public void setAdVisible(boolean value){
    	if (value && !adVisible){
			Log.d("ADS", "VIEW");
    		adVisible = true;
    	} else if (adVisible && !value){
			Log.d("ADS", "GONE");
    		adVisible = false;
    	}
    }
	   
    public GLGraphics getGraphics(){
    	return graphics;
    }
    
    public TouchInput getInput(){
    	return input;
    }
    
	public abstract Scene createStartScreen();
	
	public void setScreen(Scene screen){
        // Rejecting null here happens before the current screen is touched, so it stays
        // paused-free and current.
        if (screen == null) {
                throw new IllegalArgumentException("Screen in NULL");
        }

        // The outgoing screen is paused and disposed first. The new one is resumed and given a
        // zero-length update before it becomes current, so its first deltaTime is 0.
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        screen.update(0);
        this.screen = screen;
	}
		
	  @Override
      protected void onCreate(Bundle icicle) {
         super.onCreate(icicle);

         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
         // The view, graphics, wake lock and input are built only when state is not Paused; a new
         // instance starts as Initialized.
         if (state != GameState.Paused) {
                 surfaceView = new GLSurfaceView(this);
                 surfaceView.setRenderer(this);
                 FrameLayout frame = new FrameLayout(this);
                 frame.addView(surfaceView);
                 setContentView(frame);
                 
                 graphics = new GLGraphics(surfaceView);
                 PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                 // Acquired in onResume and released in onPause, so the screen stays on only while
                 // the activity is in the foreground.
                 wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "GLGAME");

                 float widthInPercent = 1;
                 float heightInPercent = 1;
                 input = new TouchHandler(this, surfaceView, widthInPercent, heightInPercent);
         }
 }

	   public void onDrawFrame(GL10 gl) {
	        // The state is copied under the lock so the rest of the frame works on one value; a
	        // change by onPause mid-frame is seen on the next frame.
	        GameState state = null;

	        synchronized(stateLock) {
	                state = this.state;
	        }

	        if (state == GameState.Running) {
	                // Nanoseconds to seconds: a gap of 16,666,667 ns gives a deltaTime of about
	                // 0.0167.
	                float deltaTime = (System.nanoTime() - lastFrameTime) / 1000000000.0f;
	                lastFrameTime = System.nanoTime();

	                if(screen != null) { screen.update(deltaTime); screen.render(deltaTime); }
	        }

	        // Paused only pauses the scene, while Finished also disposes it; both then set Idle
	        // and notifyAll to release onPause.
	        if (state == GameState.Paused) {
	        	if(screen != null) screen.pause();
	                synchronized(stateLock) {
	                        this.state = GameState.Idle;
	                        stateLock.notifyAll();
	                }
	        }

	        if (state == GameState.Finished) {
	                screen.pause();
	                screen.dispose();
	                synchronized(stateLock) {
	                        this.state = GameState.Idle;
	                        stateLock.notifyAll();
	                }
	        }
	   }
	    
	   /**
	    * The state is set before surfaceView.onPause so the GL thread's last frames see Paused or
	    * Finished, and onPause waits until that thread has handled it and set Idle. isFinishing
	    * tells a closing activity from one going to the background.
	    */
	   public void onPause () {
		   Log.d("WSTATE", "onPause");
          synchronized(stateLock) {
                  if (isFinishing())
                          this.state = GameState.Finished;
                  else
                          this.state = GameState.Paused;
                  // Loops until the GL thread sets Idle; an interrupt is swallowed and the
                  // condition is checked again.
                  while (this.state != GameState.Idle) {
                          try {
                                  stateLock.wait();
                          } catch (InterruptedException e) {
                          }
                  }
          }
          // The wake lock and surface are paused only after the GL thread has finished with the
          // scene.
          wakeLock.release();
          surfaceView.onPause();
          super.onPause();
  }

	  public void onResume () {
		  Log.d("WSTATE", "onResume");
		   super.onResume();
           surfaceView.onResume();
           wakeLock.acquire();
   }

	  public void onSurfaceChanged (GL10 gl, int width, int height) {
		  Log.d("WSTATE", "onSurfaceChanged");
   }

	  /**
	   * Runs on the GL thread whenever a new surface is made. setGL comes first so
	   * createStartScreen and scene resume can use GL. Only the first call creates a scene; later
	   * calls resume the existing one, and resetting lastFrameTime keeps paused time out of the
	   * next deltaTime.
	   */
	  public void onSurfaceCreated (GL10 g, EGLConfig config) {
                 GL11 gl = (GL11)g;
                 
                 graphics.setGL(gl);
		  Log.d("WSTATE", "onSurfaceCreated");

                 synchronized(stateLock) {
                         if(state == GameState.Initialized) {
                        	 	screen = createStartScreen();
                         }
                         state = GameState.Running;
                         if(screen != null) screen.resume();
                         lastFrameTime = System.nanoTime();
                 }
   }
	    
	   /**
	    * Initialized until the first surface exists; Paused and Finished are requests from
	    * onPause; Idle means the GL thread has handled them.
	    */
	   enum GameState {
         Initialized,
         Running,
         Paused,
         Finished,
         Idle
    }

}
