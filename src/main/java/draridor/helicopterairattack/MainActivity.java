/*
 * Hosts the game: it loads every texture, model, sound and the terrain collision spheres once on a
 * background thread, then builds each level by filling static enemy lists that other scenes read.
 * createStartScreen picks the first scene. It shows a loading screen that starts the asset load
 * while player is still null, the game scene when gameState is nonzero, and level selection
 * otherwise. loadAssets must finish before startLevel runs, because startLevel reads player, the
 * models and the textures map that loadAssets fills. An interstitial ad is shown at each level
 * start and reloaded after each close.
 */
package draridor.helicopterairattack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import draridor.helicopterairattack.entities.BoundingSphere;
import draridor.helicopterairattack.entities.EnemyHelicopter;
import draridor.helicopterairattack.entities.ExplosionEffect;
import draridor.helicopterairattack.entities.GroundEnemy;
import draridor.helicopterairattack.entities.Gun;
import draridor.helicopterairattack.entities.Helicopter;
import draridor.helicopterairattack.entities.Shell;
import draridor.helicopterairattack.entities.SphereGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends GameActivity {

    /**
     * Maps short keys such as "tank", "destroyed" or "e1" to "e11" to loaded textures. Lookups use
     * these keys, and a key that was never put returns null.
     */
    public static Hashtable<String, Texture> textures;
    /**
     * Static, so it outlives an activity instance while the process lives. createStartScreen
     * treats null here as "assets not loaded yet".
     */
    public static Helicopter player;
    /**
     * Created in onCreate and read by showAd, so onCreate must have run before any level starts.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    static IntVertices helicopterModel;
    static IntVertices propellerModel;
    public static IntVertices skyModel;
    public static IntVertices landModel;
    public static IntVertices tankModel;
    public static IntVertices tankTowerModel;
    public static IntVertices towerModel;
    public static IntVertices grenadeModel;
    public static IntVertices bulletModel;
    public static IntVertices warriorTowerModel;
    public static IntVertices tentModel;
    public static SphereGroup terrain;
    public static Gun primaryGun;
    public static Gun secondaryGun;
    public static ExplosionEffect explosion;
    /**
     * Enemies of the current level. startLevel replaces these three lists with new ones on every
     * call.
     */
    public static List<EnemyHelicopter> tanks;
    public static List<Shell> warriors;
    public static List<GroundEnemy> tents;
    /**
     * Created once in loadAssets. Unlike the three lists above, startLevel does not replace these.
     */
    public static List<EnemyHelicopter> tanksToRemove;
    public static List<Shell> warriorsToRemove;
    public static List<GroundEnemy> tentsToRemove;
    /**
     * Any nonzero value makes createStartScreen open GameScene, and onBackPressed sets it back to
     * 0.
     */
    public static int gameState; //0-Menu

    SoundPool soundPool;
    int explosionSoundId;
    Texture[] propellerFrames;
    /**
     * startLevel overwrites this. Afterwards it equals the combined size of tanks, warriors and
     * tents for that level.
     */
    public static int enemyTotal = 3;
    public static int score;

    /**
     * Set as the very last step of loadAssets. Because player becomes non-null earlier in that
     * method, this flag, not player, marks a finished load.
     */
    public boolean assetsLoaded = false;

    /**
     * Every call rebuilds the level from scratch. The enemy lists are replaced, not cleared, so
     * nothing from a previous level carries over. Level blocks add up: level 3 also gets
     * everything from level 2. For level 3, enemyTotal is 20 + 7 + 7 = 34, there are 7 + 7 + 2 =
     * 16 warriors, 6 + 5 = 11 tanks and 7 tents.
     */
    public void startLevel(int level)
    {
        // The score, enemy total and health reset here replace whatever the last level left behind.
        // This includes the initial enemyTotal value of 3.
        score = 0;
        // 20 matches the base roster below: 6 tanks + 7 warriors + 7 tents. Each level block
        // raises it by exactly the number of enemies it adds, so adding or removing an enemy means
        // changing these counts too.
        enemyTotal =20;
        player.health =20;
        player.dead = false;
        // Level 1 spawn point. The level blocks below overwrite it, and since level 3 runs both
        // blocks, the level 3 position wins.
        player.position.set(385, 221, 526);
        player.rotation = new Vector3(0,36,0);
        tanks = new ArrayList<>();
        // Every tank is an EnemyHelicopter built from tankModel, tankTowerModel and grenadeModel,
        // so loadAssets must already have loaded those.
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(220,0,-320)));
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(450,0,-420)));
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(370,0,-240)));
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(-520,0,-370)));
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(-50,0,200)));
        tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(-390,0,-600)));

        warriors = new ArrayList<>();
        // Base warriors use the constructor that takes a rotation. Only the first is turned, by 45
        // around y.
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(220,0,-748),new Vector3(0,45,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(470,0,-530),new Vector3(0,0,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-106,0,-842),new Vector3(0,0,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-510,0,-335),new Vector3(0,0,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-100,0,-300),new Vector3(0,0,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-426,0,-647),new Vector3(0,0,0)));
        warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(20,0,296),new Vector3(0,0,0)));
        tents = new ArrayList<>();
        // Each tent gets its own y rotation and shares tentModel and the "tent" and "destroyed"
        // textures.
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(250,0,-748),new Vector3(0,130,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(550,0,-520),new Vector3(0,120,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(-540,0,-345),new Vector3(0,280,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(-470,0,-700),new Vector3(0,-114,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(-90,0,-155),new Vector3(0,280,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(-90,0,-810),new Vector3(0,165,0)));
        tents.add(new GroundEnemy(this,tentModel, textures.get("tent"),textures.get("destroyed"),new Vector3(3,0,286),new Vector3(0,-23,0)));
        // Adds 7 warriors at height 98 through the Shell constructor that takes a number instead
        // of a rotation, matching the enemyTotal += 7 below.
        if(level>1)
        {
            player.position.set(-796, 70, -26);
            player.rotation = new Vector3(0,-30,0);
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-229,98,-97),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(36,98,509),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(700,98,545),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(849,98,91),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(818,98,-306),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(625,98,-674),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(112,98,-927),5000));
            enemyTotal+=7;
        }
        // Adds 2 warriors and 5 tanks, 7 enemies in all, on top of everything the level 2 block
        // already added.
        if(level>2)
        {
            player.position.set(-1146, 58, 515);
            player.rotation = new Vector3(0,-30,0);
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-675,0,323),5000));
            warriors.add(new Shell(this,towerModel,warriorTowerModel,grenadeModel,textures.get("warrior"),textures.get("destroyed"),new Vector3(-742,0,-353),5000));
            tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(-680,0,330)));
            tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(-730,0,-330)));
            tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(400,0,236)));
            tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(370,0,200)));
            tanks.add(new EnemyHelicopter(this,tankModel,tankTowerModel,grenadeModel,textures.get("tank"),textures.get("destroyed"),new Vector3(350,0,200)));
            enemyTotal+=7;
        }
        // runOnUiThread runs the Runnable at once on the UI thread and posts it from any other
        // thread, so the ad is always shown from the UI thread.
        this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                showAd();
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the ads SDK and starts loading the first interstitial, so one may already be
        // ready when startLevel calls showAd.
        com.google.android.gms.ads.MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // A loaded interstitial can be shown only once, so each close requests a fresh one for the
        // next level start.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Request the next ad.
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Runs on the loader thread started by createStartScreen. Order matters: textures are put
     * before the propeller frames and explosion that read them, helicopterModel is loaded before
     * player is built, and player exists before setRotorModels.
     */
    public void loadAssets()
    {
        // Allows up to 5 sounds at once on the music stream. The last argument is the sample-rate
        // quality, and 0 is the default.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // If the file cannot be opened, the trace is printed and explosionSoundId keeps its
        // previous value, which is 0 on a first load. ExplosionEffect still receives that value.
        try {
            explosionSoundId = soundPool.load(getAssets().openFd("explosion.mp3"), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        textures = new Hashtable<>();
        textures.put("helicopter", new Texture(this,"helicopter.png"));
        textures.put("propeller_0", new Texture(this,"propeller_0.png"));
        textures.put("propeller_1", new Texture(this,"propeller_1.png"));
        textures.put("propeller_2", new Texture(this,"propeller_2.png"));
        textures.put("propeller_3", new Texture(this,"propeller_3.png"));
        textures.put("propeller_4", new Texture(this,"propeller_4.png"));
        textures.put("propeller_5", new Texture(this,"propeller_5.png"));
        textures.put("propeller_6", new Texture(this,"propeller_6.png"));
        // Seven frames in index order 0 to 6. This array order is the frame order handed to
        // setRotorModels.
        propellerFrames = new Texture[]{
                textures.get("propeller_0"),
                textures.get("propeller_1"),
                textures.get("propeller_2"),
                textures.get("propeller_3"),
                textures.get("propeller_4"),
                textures.get("propeller_5"),
                textures.get("propeller_6"),
        };
        textures.put("destroyed", new Texture(this,"destroyed.png", true));
        textures.put("sky", new Texture(this,"sky.png", true));
        textures.put("tank", new Texture(this,"tank.png", true));
        textures.put("land", new Texture(this,"land.png", true));
        textures.put("bullet", new Texture(this,"bullet.png", true));
        textures.put("warrior", new Texture(this,"warrior.png", true));
        textures.put("tent", new Texture(this,"tent.png", true));

        textures.put("e1", new Texture(this,"e1.png", true));
        textures.put("e2", new Texture(this,"e2.png", true));
        textures.put("e3", new Texture(this,"e3.png", true));
        textures.put("e4", new Texture(this,"e4.png", true));
        textures.put("e5", new Texture(this,"e5.png", true));
        textures.put("e6", new Texture(this,"e6.png", true));
        textures.put("e7", new Texture(this,"e7.png", true));
        textures.put("e8", new Texture(this,"e8.png", true));
        textures.put("e9", new Texture(this,"e9.png", true));
        textures.put("e10", new Texture(this,"e10.png", true));
        textures.put("e11", new Texture(this,"e11.png", true));
        textures.put("transparent", new Texture(this,"transparent.png", true));
        // Stored under the key "sv", not under its file name.
        textures.put("sv", new Texture(this,"transparent9p.png", true));

        // Takes the shared sound pool and sound id, and eleven frames in order e1 to e11.
        explosion = new ExplosionEffect(soundPool,explosionSoundId,ObjLoader.loadModel(this, "explosion.obj"),new Texture[]{
            textures.get("e1"),
            textures.get("e2"),
            textures.get("e3"),
            textures.get("e4"),
            textures.get("e5"),
            textures.get("e6"),
            textures.get("e7"),
            textures.get("e8"),
            textures.get("e9"),
            textures.get("e10"),
            textures.get("e11")
        });

        helicopterModel = ObjLoader.loadModel(this, "helicopter_test.obj");
        player = new Helicopter(helicopterModel,textures.get("helicopter"),textures.get("destroyed"));
        // A temporary position only; startLevel sets the real spawn point for each level.
        player.position.set(0,120,0);
        propellerModel = ObjLoader.loadModel(this, "helicopter_propeller.obj");
        player.setRotorModels(propellerModel,propellerFrames);

        skyModel = ObjLoader.loadModel(this, "sky.obj");
        grenadeModel = ObjLoader.loadModel(this, "grenade.obj");
        landModel = ObjLoader.loadModel(this, "land.obj");
        bulletModel = ObjLoader.loadModel(this, "bullet.obj");
        warriorTowerModel = ObjLoader.loadModel(this, "tower_warrior.obj");
        towerModel = ObjLoader.loadModel(this, "tower.obj");
        tentModel = ObjLoader.loadModel(this, "tent.obj");

        // Two separate Gun instances that share the bullet texture.
        primaryGun = new Gun(this,textures.get("bullet"));
        secondaryGun = new Gun(this,textures.get("bullet"));

        // All 21 spheres get the same rotateCenter(180,1,0,0) call after construction. The array
        // length must match the highest index filled.
        BoundingSphere[] spheres = new BoundingSphere[21];

        (spheres[0] = new BoundingSphere(-353.0f,17.9f,12.7f,280)).rotateCenter(180,1,0,0);
        (spheres[1] = new BoundingSphere(-392.77f,38.46f,131.9f,231)).rotateCenter(180,1,0,0);
        (spheres[2] = new BoundingSphere(-301.4f,12.6f,-339.8f,231)).rotateCenter(180,1,0,0);
        (spheres[3] = new BoundingSphere(-410.9f,1.6f,-573.47f,231)).rotateCenter(180,1,0,0);
        (spheres[4] = new BoundingSphere(-724.02f,-17.19f,-820.49f,272.7f)).rotateCenter(180,1,0,0);
        (spheres[5] = new BoundingSphere(-17.85f,-0.5f,-705.38f,333.7f)).rotateCenter(180,1,0,0);
        (spheres[6] = new BoundingSphere(-369.89f,-0.5f,-970.4f,333.7f)).rotateCenter(180,1,0,0);
        (spheres[7] = new BoundingSphere(52.39f,-13.46f,-1115.3f,267.6f)).rotateCenter(180,1,0,0);
        (spheres[8] = new BoundingSphere(467.8f,-31.2f,-951.46f,291)).rotateCenter(180,1,0,0);
        (spheres[9] = new BoundingSphere(884.56f,-31.2f,-601.9f,313)).rotateCenter(180,1,0,0);

        (spheres[10] = new BoundingSphere(929.37f,-31.2f,243.4f,285.45f)).rotateCenter(180,1,0,0);
        (spheres[11] = new BoundingSphere(1051.28f,-31.2f,-86.57f,275.48f)).rotateCenter(180,1,0,0);
        (spheres[12] = new BoundingSphere(996.59f,-31.2f,352.58f,308f)).rotateCenter(180,1,0,0);
        (spheres[13] = new BoundingSphere(785.97f,-31.2f,751.42f,308f)).rotateCenter(180,1,0,0);
        (spheres[14] = new BoundingSphere(507.05f,-31.2f,993.4f,308f)).rotateCenter(180,1,0,0);
        (spheres[15] = new BoundingSphere(119.87f,-31.2f,1116.02f,308f)).rotateCenter(180,1,0,0);
        (spheres[16] = new BoundingSphere(-306.02f,-31.2f,1116.02f,308f)).rotateCenter(180,1,0,0);
        (spheres[17] = new BoundingSphere(-719.02f,-31.2f,974.05f,308f)).rotateCenter(180,1,0,0);
        (spheres[18] = new BoundingSphere(-931.97f,-31.2f,748.19f,308f)).rotateCenter(180,1,0,0);
        (spheres[19] = new BoundingSphere(-1112.66f,-31.2f,373.9f,308f)).rotateCenter(180,1,0,0);
        (spheres[20] = new BoundingSphere(-1196.55f,-31.2f,-6.8f,308f)).rotateCenter(180,1,0,0);



        // The terrain collision set is built from all 21 spheres, after each has been rotated.
        terrain = new SphereGroup(spheres);
        // Loaded after the terrain but still before assetsLoaded is set. startLevel needs both
        // models for every tank.
        tankModel = ObjLoader.loadModel(this, "tank.obj");
        tankTowerModel = ObjLoader.loadModel(this, "tank_tower.obj");

        // Empty lists, so code that reads them before the first startLevel sees no enemies instead
        // of null.
        tanksToRemove = new ArrayList<>();
        tanks = new ArrayList<>();
        warriorsToRemove = new ArrayList<>();
        warriors = new ArrayList<>();
        tentsToRemove = new ArrayList<>();
        tents = new ArrayList<>();

        ObjLoader.loadModel(this, "sv.obj");
        assetsLoaded = true;
    }

    @Override
    public Scene createStartScreen()
    {
        // player is assigned partway through loadAssets, so null means loading has not reached
        // that point, normally on the first launch in this process. Statics left by an earlier
        // activity instance skip the reload.
        if (player == null)
        {
            // Loading runs on its own thread so the loading screen can be returned at once. The
            // 100 ms sleep only delays the end of that thread.
            new Thread() {
                public void run() {
                    loadAssets();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            return new LoadingScreen(this);
        } else if (MainActivity.gameState != 0) {
            return new GameScene(this);
        }
        return new LevelSelectScreen(this);
    }

    /**
     * The ad is shown only when interstitialAd.isLoaded() returns true. Otherwise the call does
     * nothing.
     */
    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Asks for confirmation first. On the menu (gameState 0), Yes ends the whole process; during
     * play it only returns to the menu and makes the ad view visible. No, or cancelling, just
     * closes the dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit?");
        builder.setTitle("");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // killProcess ends the process itself, not just this activity, so every static
                // field here is lost with it.
                if(MainActivity.gameState == 0)android.os.Process.killProcess(android.os.Process.myPid());
                else {
                    MainActivity.gameState = 0;
                    setAdVisible(true);
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
