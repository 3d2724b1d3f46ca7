/*
 * Runs one side-scrolling stage for game states 11 to 17. It loads the stage's tile map, art banks
 * and byte spawn script. Each frame updateFrame advances, in priority order, the pause flash, the
 * entry fade, boss camera pans, the continue prompt, the pause menu, the tutorial steps, the spawn
 * script and every actor pool. renderScene then draws the actors row by row, so lower rows overlap
 * higher ones. Most state is static and shared with other classes: the actor pools, tileMap with
 * its column and row counts, the scroll window in Actor and the viewport in GameScreen. The
 * constructor allocates the pools once, loadLevel fills the scene, tileMap and script that both
 * loops read, and releaseStage frees per-stage art (releaseAllObjects also frees the pools);
 * subclasses supply render, tickLogic, tickSprites and tickAudio.
 */
package game;

import app.game.Log;
import app.game.MainCanvas;
import app.game.SceneObject;
import app.image.ImageBank;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

public abstract class BaseGameScreen {

  /**
   * Cleared by resetLevelObjects in state 11; while it is still set in state 11, updateFrame calls
   * resetLevelObjects once tutorialProgress reaches 63, so the three minions appear only after the
   * tutorial.
   */
  private boolean introPending = true;

  /**
   * False while any of enemy slots 8 to 10 is active, but only recomputed in updateFrame once the
   * viewport's left edge reaches 1600 minus the screen width.
   */
  public static boolean minionsDown = true;

  /**
   * When set, renderScene skips the boss HUD, the backdrop, the scene layers and the per-row scene
   * strips, and keeps drawing the actors and overlays.
   */
  public static boolean frozen;
  public static int backColor;
  public static int frameCounter;
  /**
   * True in the main scrolling map and false inside one of the side areas entered through
   * checkScrollTransition; it changes which enemy slots update, which bounds clamp the viewport
   * shake and the direction of the entry wipe.
   */
  public static boolean mainView;
  /**
   * Which side area is open: true when it was entered with enterFirst. It also picks which leave
   * flag brings the player back and where the player is placed on return.
   */
  private boolean scrollToRight;
  /**
   * Main-map scroll bounds, saved on entering a side area and restored on leaving it.
   */
  private short savedScrollX;
  private short savedScrollY;
  /**
   * Set by loadLevel; while set, the entry phase shows the level badge and lasts up to 16 frames
   * instead of 4.
   */
  private boolean inIntro;
  /**
   * Set while the 24-frame flash of handlePause runs after the last life is lost or the boss
   * wave's boss dies.
   */
  public static boolean dialogOpen;
  /**
   * Once set by updateResult, renderScene draws nothing until loadLevel clears it.
   */
  protected static boolean exitingLevel;
  protected boolean specialStage;
  public static short bonusTimer;
  /**
   * Mode 0 enables the effect pool setup in loadLevel, the stage release in updateFrame and the
   * boss-phase check in isEndingActive; drawSprites writes 0 into it on every call.
   */
  public static byte stageMode;
  public static Player2 player;
  protected static SceneObject scene;
  protected static SceneObject overlayScene;
  protected SceneObject sideScene;
  /**
   * Four layers drawn by drawBossHud from the last to the first; layer 0 uses the two-argument
   * constructor and layers 1 to 3 the frame-range constructor.
   */
  protected static SceneObject[] waterTiles;
  /**
   * Row-major cell grid of mapColumns cells per row and currentRow rows, so a cell is column + row
   * * mapColumns. Codes 1, 2 and 3 count as solid, 5 as walkable, 6 as walkable only with
   * allowPlatform, and 4 in the bottom row is searched by findGroundX.
   */
  protected static byte[] tileMap;
  protected static short mapColumns;
  /**
   * Number of map rows, read from the map block header; renderScene loops one past it.
   */
  protected static short currentRow;
  /**
   * Screen y of map row 0: the scene layer height minus 8 pixels per row minus 4. Tile helpers
   * subtract it from a y before shifting right by 3, and snapToTile adds it back.
   */
  public static short originX;
  /**
   * Fourteen slots: countAliveEnemies counts 0 to 6, slot 7 holds the stage boss, and
   * resetLevelObjects places the three minions in 8 to 10.
   */
  protected static Role[] enemyTable;
  protected static Enemy[] npcTable;
  protected static Enemy[] auxEnemies;
  public static Enemy heroEffect;
  public static Enemy[] effectTable;
  /**
   * Up to 37 pieces; only the first Explosion.stage entries are built, updated and drawn.
   */
  public static Explosion[] pieceTable;
  public static EnemySprite[] enemyHolders;
  public static EnemySprite[] projectileTable;
  /**
   * First byte of the spawn script, decremented as each wave's last step is read.
   */
  private byte enemyWaveCount;
  /**
   * Number of steps in the current non-boss wave; spawnCountdown starts from it and drops by one
   * per step read.
   */
  private byte spawnStartA;
  private byte spawnCountdown;
  private byte spawnGroupCount;
  /**
   * Read position in spawnData; loadLevel resets it to 0 so the next wave start also reads the
   * wave count.
   */
  private short dataIndex;
  /**
   * Per-group state for up to three groups of one script step: enemy type, enemies still to spawn,
   * the checkCondition code each spawn must pass, a chance counter, and whether that code has
   * passed.
   */
  private byte[] spawnTypes;
  private byte[] spawnRemaining;
  private byte[] spawnDelay;
  private byte[] spawnIntervals;
  private boolean[] spawnBusy;
  /**
   * True when slots 0 to 6 are empty and every group of the current step has spawned all its
   * enemies; it gates both the next step and the next wave.
   */
  private boolean allClear;
  /**
   * Set when the last step of a wave has been read, so updateSpawns starts the next wave once
   * allClear holds.
   */
  private boolean spawnReady;
  /**
   * Type byte of the current wave: 6 marks a boss wave, and any other value also serves as the
   * checkCondition code for the wave's first step.
   */
  private byte spawnType;
  public static boolean scrollBusy;
  public static boolean bossPhase;
  protected short hudOffsetX;
  protected short hudOffsetY;
  /**
   * Cycles 0 to 53 while the player is boosting and drives the wave offset and dot blink of
   * drawBossHud.
   */
  public static byte pulseFrame;
  /**
   * Cycles 0 to 3 in drawMarker, giving marker offsets -1, 0, 1 and 0.
   */
  private byte shakeState;
  protected boolean pauseOpen;
  private boolean pauseWaiting;
  protected boolean entering;
  protected byte enterTimer;
  /**
   * Wraps after 5 in states 11 and 13 and after 34 in state 16; setStage derives the animated
   * frame numbers from it.
   */
  protected byte animFrame;
  /**
   * Set while a tutorial hint panel is up; it blocks the result flow, opening the pause menu and
   * all actor updates.
   */
  protected boolean pauseDialogOpen;
  /**
   * Piece layout of the running stage, taken from one of the jump tables by loadLevel.
   */
  private static short[] stageTable;
  // Per-stage piece layouts: a count followed by four values per piece.
  private static final short[] jumpTableA = new short[] { 10, 500, 104, 15, 1, 728, 104, 14, 2, 797, 112, 2, 2, 926, 107, 9, 2, 1186, 134,
      22, 1, 1179, 134, 0, 2, 1233, 158, 17, 1, 1463, 160, 20, 2, 1496, 160, 1, 2, 1550, 206, 11, 2 };
  private static final short[] jumpTableB = new short[] { 15, 134, 91, 0, 2, 181, 184, 1, 2, 254, 130, 2, 2, 386, 92, 3, 1, 392, 188, 4, 1,
      532, 101, 5, 1, 746, 103, 7, 2, 852, 116, 8, 1, 840, 150, 20, 1, 1121, 118, 10, 1, 1130, 108, 11, 2, 1208, 177, 12, 1, 1424, 128, 19, 1,
      1496, 120, 20, 1, 1550, 112, 8, 2 };
  private static final short[] jumpTableC = new short[] { 15, 150, 200, 18, 2, 240, 196, 12, 2, 277, 126, 11, 2, 499, 191, 0, 2, 580, 190,
      14, 1, 566, 125, 1, 2, 808, 170, 2, 2, 875, 193, 19, 1, 904, 186, 3, 2, 1057, 207, 4, 2, 1130, 206, 5, 2, 1172, 134, 22, 1, 1521, 196,
      10, 1, 1400, 135, 21, 1, 1360, 129, 11, 2 };
  private static final short[] jumpTableD = new short[] { 15, 136, 213, 7, 2, 214, 122, 8, 2, 269, 205, 16, 2, 519, 120, 21, 1, 540, 215, 9,
      1, 580, 207, 10, 1, 746, 89, 20, 2, 875, 90, 11, 2, 682, 205, 12, 2, 1145, 211, 22, 1, 1200, 206, 0, 2, 1054, 134, 17, 1, 1380, 204, 19,
      1, 1417, 193, 1, 2, 1462, 190, 2, 2 };
  private static final short[] jumpTableE = new short[] { 15, 136, 213, 3, 2, 214, 122, 14, 2, 269, 205, 4, 2, 519, 120, 21, 1, 540, 215, 14,
      1, 580, 207, 19, 1, 746, 89, 5, 2, 875, 90, 6, 2, 682, 205, 7, 2, 1145, 211, 8, 1, 1200, 206, 22, 2, 1054, 134, 9, 1, 1380, 204, 10, 2,
      1417, 193, 1, 2, 1462, 190, 19, 1 };
  private static final short[] jumpTableF = new short[] { 15, 120, 128, 11, 2, 266, 135, 12, 2, 269, 205, 15, 2, 404, 135, 21, 1, 540, 215, 0,
      1, 580, 196, 1, 1, 746, 134, 14, 2, 875, 135, 2, 2, 886, 189, 3, 2, 1029, 121, 4, 1, 1121, 124, 5, 2, 1054, 134, 17, 1, 1420, 135, 22, 1,
      1485, 193, 6, 2, 1549, 150, 19, 1 };
  private static final short[] jumpTableG = new short[] { 15, 171, 84, 7, 2, 181, 90, 8, 2, 300, 130, 18, 2, 386, 100, 21, 1, 392, 150, 14, 1,
      532, 101, 9, 2, 746, 103, 10, 2, 882, 90, 11, 2, 875, 108, 22, 1, 1121, 98, 12, 1, 1130, 90, 0, 2, 1208, 130, 17, 1, 1424, 128, 21, 2,
      1496, 120, 20, 1, 1550, 112, 22, 1 };
  // Spawn script of the running stage, consumed by readNextByte().
  protected static byte[] spawnData;
  /**
   * Each spawn script is a byte stream read by updateSpawns: a wave count, then per wave a type
   * byte, for non-boss waves a step count, and per step a group count followed by that many type,
   * amount and condition triples.
   */
  protected static final byte[] spawnScriptSpare = new byte[] { 5, 0, 1, 2, 9, 2, 0, 9, 2, 0, 0, 4, 1, 9, 5, 0, 1, 9, 3, 0, 2, 9, 2, 0, 9, 2, 0,
      2, 9, 3, 0, 9, 1, 0, 0, 4, 1, 9, 2, 0, 1, 9, 3, 0, 2, 9, 2, 0, 9, 2, 0, 2, 9, 3, 0, 9, 3, 0, 0, 3, 2, 9, 3, 0, 9, 1, 0, 2, 9, 2, 0, 9, 1,
      0, 2, 9, 2, 0, 9, 1, 0, 0, 1, 2, 9, 1, 0, 9, 1, 0 };
  protected static final byte[] spawnScriptStage3 = new byte[] { 5, 0, 1, 2, 2, 2, 0, 8, 2, 0, 0, 4, 1, 2, 3, 0, 1, 2, 3, 0, 2, 2, 2, 0, 8, 2, 0, 2,
      8, 3, 0, 2, 1, 0, 0, 3, 1, 2, 2, 0, 1, 8, 3, 0, 2, 2, 2, 0, 2, 2, 0, 0, 3, 2, 8, 3, 0, 2, 1, 0, 2, 2, 2, 0, 2, 1, 0, 2, 8, 2, 0, 2, 1, 0,
      6 };
  protected static final byte[] spawnScriptStage7 = new byte[] { 5, 0, 1, 2, 9, 2, 0, 8, 2, 0, 0, 4, 1, 3, 5, 0, 1, 9, 3, 0, 2, 9, 2, 0, 8, 2, 0,
      2, 8, 3, 0, 3, 1, 0, 0, 3, 1, 9, 2, 0, 1, 8, 3, 0, 2, 9, 2, 0, 9, 2, 0, 0, 3, 2, 8, 3, 0, 9, 1, 0, 2, 9, 2, 0, 9, 1, 0, 2, 8, 2, 0, 3, 1,
      0, 6 };
  protected static final byte[] spawnScriptStage2 = new byte[] { 5, 0, 3, 1, 8, 2, 0, 1, 3, 3, 0, 1, 8, 3, 0, 0, 1, 2, 3, 2, 0, 8, 1, 0, 0, 4, 1,
      3, 4, 0, 2, 3, 3, 0, 8, 2, 0, 2, 3, 2, 0, 8, 3, 0, 1, 8, 5, 0, 0, 3, 2, 3, 3, 0, 8, 1, 0, 2, 3, 2, 0, 8, 3, 0, 2, 3, 2, 0, 8, 3, 0, 6 };
  /**
   * Shared tutorial animation counter; -1 hides the hint, and its range depends on the tutorial
   * phase handled by updateHelp.
   */
  public static byte hintIndex;
  /**
   * State 11 uses this script until tutorialProgress reaches 63, then the longer one below.
   */
  protected static byte[] spawnScriptStage1 = new byte[] { 5, 0, 2, 1, 104, 1, 0, 1, 106, 1, 0, 0, 1, 2, 20, 2, 0, 8, 1, 0, 0, 1, 2, 20, 1, 0, 8, 2, 0,
      0, 1, 2, 20, 2, 0, 8, 2, 0, 6 };
  protected static byte[] spawnScriptStage1Full = new byte[] { 5, 0, 3, 1, 8, 2, 0, 1, 20, 3, 0, 1, 8, 2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 0, 1, 2, 20, 2, 0,
      8, 2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 6 };
  protected static final byte[] spawnScriptStage6 = new byte[] { 5, 0, 1, 1, 21, 1, 0, 0, 4, 1, 22, 3, 0, 1, 21, 3, 0, 2, 22, 2, 0, 21, 2, 0, 2, 6, 3,
      0, 22, 1, 0, 0, 3, 1, 22, 2, 0, 1, 6, 3, 0, 2, 22, 2, 0, 6, 2, 0, 0, 3, 2, 22, 3, 0, 21, 1, 0, 2, 22, 2, 0, 21, 1, 0, 2, 22, 2, 0, 21, 1,
      0, 6 };
  protected static final byte[] spawnScriptStage5 = new byte[] { 5, 0, 1, 1, 2, 1, 0, 0, 4, 1, 2, 3, 0, 1, 3, 3, 0, 2, 2, 2, 0, 3, 2, 0, 2, 3, 3, 0, 7,
      1, 0, 0, 3, 1, 7, 2, 0, 1, 7, 3, 0, 2, 7, 2, 0, 3, 2, 0, 0, 3, 2, 2, 3, 0, 7, 1, 0, 2, 7, 2, 0, 2, 1, 0, 2, 7, 2, 0, 2, 1, 0, 6 };
  protected static final byte[] spawnScriptStage4 = new byte[] { 5, 0, 1, 1, 7, 1, 0, 0, 4, 1, 7, 3, 0, 1, 3, 3, 0, 2, 7, 2, 0, 3, 2, 0, 2, 7, 3, 0,
      3, 1, 0, 0, 3, 1, 7, 2, 0, 1, 3, 3, 0, 2, 7, 2, 0, 3, 2, 0, 0, 3, 2, 7, 3, 0, 3, 1, 0, 2, 3, 2, 0, 7, 1, 0, 2, 7, 2, 0, 3, 1, 0, 6 };
  /**
   * Eight-entry blink sequence for the dot grid in drawBossHud; indexes are wrapped in 0 to 7.
   */
  private static final boolean[] blinkPattern = new boolean[] { true, true, false, true, false, false, true, false };
  /**
   * True while a camera pan started by startScroll runs; updateFrame then skips normal play.
   */
  private boolean bossActive;
  private short scrollTarget;
  /**
   * True for the pan toward the boss (positive step) and false for the pan back; it flips the
   * comparisons in updateRespawn.
   */
  private boolean scrollDown;
  private byte scrollStep;
  /**
   * Set when the forward pan reaches its target; the viewport then holds while scrollTimer counts
   * up.
   */
  private boolean scrollDone;
  public static byte comboStep;
  private byte scrollTimer;
  public boolean audioReady;
  /**
   * True on frames where normal play did not run; drawMarker draws nothing then.
   */
  public static boolean frameSkip;
  /**
   * -1 when idle; counts 0 to 23 during the loss or boss-kill flash and stays at 23 afterwards,
   * which keeps handlePause from opening the flash again until it is reset to -1.
   */
  private byte choiceIndex;
  public static boolean sceneLocked;
  /**
   * Set on the first boss-phase frame; the result panel opens 5000 ms later.
   */
  public static boolean deathPending;
  private long choiceStartTime;
  private boolean resultShown;
  /**
   * Player score captured when the result panel opens; saveResult keeps it as the best score if it
   * is higher.
   */
  private int resultScore;
  /**
   * State minus 11, so 0 to 6 for states 11 to 17; it indexes bestScores.
   */
  static byte levelIndex;
  public static boolean retryChoice;
  /**
   * Remaining frames and pattern of the screen shake started by setAttack.
   */
  private static byte moveFrames;
  private static byte moveDir;
  /**
   * Per-frame shake offsets that updateScroll applies to the viewport and several draw calls add;
   * updateScroll resets them to 0 first every frame.
   */
  public static byte scrollDirX;
  static byte scrollDirY;
  private boolean confirmExit;
  static boolean bossWave;
  public static boolean cameraMoved;
  public static boolean helperActive;
  public static boolean dialogShown;
  /**
   * Set during the tutorial's fourth step from player.width against 200 and player.worldX against
   * 164: 0 or 1 when width is exactly 200, otherwise 2 or 3.
   */
  public static byte playerZone;
  public static boolean noTopOffset;
  public static boolean challengeMode;
  public static boolean timeLimited;
  public static boolean bossPresent;
  public static byte lockedTarget;
  public static short solidIndex;
  /**
   * Marks the second page of the hint panel shown after tutorial bit 8.
   */
  private boolean helpShown;
  private SceneObject helpScene;

  /**
   * audioReady is set before loading so tickAudio sees it. Any exception during setup is logged
   * and sends the canvas to the hall through setHallAction.
   */
  public BaseGameScreen() {
    this.audioReady = true;
    try {
      initAssets();
      tickAudio();
    } catch (Exception e) {
      Log.logException(e);
      MainCanvas.setHallAction();
    }
  }

  /**
   * Outside states 11 to 17 this only resets the viewport to the full 240 by 320 screen. Inside
   * them it builds the shared tilesets and water layers while tilesetB is null, and the player and
   * every actor pool while player is null. Later screens therefore reuse them until
   * releaseAllObjects clears them. The viewport's last bound comes from Layout.mainWidth.
   */
  private void initAssets() {
    if (!GameScreen.inRange(GameState.state, 11, 17)) {
      GameScreen.viewportBackup.setBounds(0, 0, 240, 320);
    } else {
      if (SceneObject.tilesetB == null) {
        SceneObject.tilesetB = new ImageBank("misc", 61, 61);
        SceneObject.tilesetB.closeStream();
        SceneObject.tilesetA = new ImageBank("pic", 127, 127);
        SceneObject.tilesetA.closeStream();
        SceneObject.tilesetC = new ImageBank("magic", 143, 143);
        SceneObject.tilesetC.closeStream();
        SceneObject.tilesetTen = new ImageBank("ma", 22, 22);
        SceneObject.tilesetTen.closeStream();
        waterTiles = new SceneObject[4];
        waterTiles[0] = new SceneObject(124, 0);

        for (int i = 1; i < waterTiles.length; ++i) {
          // Layers 1 to 3 take a frame range starting at 14 and ending at 15, 16 and 17
          // respectively.
          waterTiles[i] = new SceneObject(false, 124, 0, 14, 14 + i, true);
        }
      }

      GameScreen.viewportBackup.setBounds(0, 0, 240, Layout.mainWidth);
      if (player == null) {
        player = new Player2();
        player.initSprites(55, 127, false, -1, -1);
        enemyTable = new Role[14];

        int i;
        for (i = 0; i < enemyTable.length; ++i) {
          enemyTable[i] = new Role();
        }

        npcTable = new Enemy[17];

        for (i = 0; i < npcTable.length; ++i) {
          npcTable[i] = new Enemy();
        }

        auxEnemies = new Enemy[2];

        for (i = 0; i < auxEnemies.length; ++i) {
          auxEnemies[i] = new Enemy();
        }

        pieceTable = new Explosion[37];
        enemyHolders = new EnemySprite[21];

        for (i = 0; i < enemyHolders.length; ++i) {
          enemyHolders[i] = new EnemySprite();
        }

        projectileTable = new EnemySprite[25];

        for (i = 0; i < projectileTable.length; ++i) {
          projectileTable[i] = new EnemySprite();
        }
      }

      if (TitleScreen.startRequested) {
        this.setMode((byte) 0);
      } else {
        this.setMode((byte) 0);
      }

      // The group arrays hold three entries, the most groups one script step may list before
      // updateSpawns overruns them.
      if (spawnTypes == null) {
        this.spawnTypes = new byte[3];
        this.spawnRemaining = new byte[3];
        this.spawnDelay = new byte[3];
        this.spawnIntervals = new byte[3];
        this.spawnBusy = new boolean[3];
      }

      player.holding = false;
    }
  }

  /**
   * Draws animated scene frames: pass 0 runs behind the rows and pass 1 in front of them. In
   * states 11 and 13, animFrame 0 to 5 gives frames 21, 22, 23, 21, 22, 23 in pass 0. State 16
   * divides animFrame by 3 first, so each frame lasts three ticks. State 16's pass 1 also plays an
   * overlay sequence over animFrame 0 to 13 and shows nothing from 14 until the wrap at 34.
   */
  private void setStage(int pass) {
    int overlayX;
    switch (pass) {
    case 0:
      switch (GameState.state) {
      case 11:
      case 13:
        scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) (21 + this.animFrame % 3), true, (byte) 127, (byte) 127);
        break;
      case 16:
        scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) (21 + this.animFrame / 3 % 3), true, (byte) 127, (byte) 127);
        break;
      default:
        break;
      }
      break;
    case 1:
      switch (GameState.state) {
      case 11:
      case 13:
        scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) (24 + this.animFrame % 3), true, (byte) 127, (byte) 127);
        break;
      case 16:
        scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) (24 + this.animFrame / 3 % 3), true, (byte) 127, (byte) 127);
        overlayX = Player2.minCameraX + 150;
        if (this.animFrame >= 0 && this.animFrame <= 1) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 21, true, (byte) 0, (byte) 0);
          break;
        }

        if (this.animFrame >= 2 && this.animFrame <= 3) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 0);
          break;
        }

        if (this.animFrame >= 4 && this.animFrame <= 5) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 21, true, (byte) 26, (byte) 23);
          break;
        }

        if (this.animFrame >= 6 && this.animFrame <= 7) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 27);
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 24, true, (byte) 0, (byte) 0);
          break;
        }

        if (this.animFrame >= 8 && this.animFrame <= 9) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 26, true, (byte) 23, (byte) 28);
          break;
        }

        if (this.animFrame >= 10 && this.animFrame <= 11) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 27, true, (byte) 24, (byte) 0);
          break;
        }

        if (this.animFrame >= 12 && this.animFrame <= 13) {
          overlayScene.paintGroup(false, 0, overlayX, 20, 20, 0, (byte) 28, true, (byte) 0, (byte) 0);
        }
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  private void onEnter() {
  }

  private void onExit() {
  }

  /**
   * Resets per-level flags, builds the scene and effects bank, reads the tile map, picks the piece
   * layout and spawn script for GameState.state, loads the boss sprite sheets, places the boss and
   * minions, and builds the pieces. Any exception is logged and the method returns with whatever
   * it had set so far.
   */
  protected void loadLevel(boolean sceneFlag, int mapIndex, int sceneId, int sceneMode, int sceneFirst, int sceneLast, boolean sceneOption,
      String effectsName, int effectsTotal, int effectsCache, String objectsName, int objectsTotal, int objectsCache) {
    this.onEnter();
    retryChoice = false;
    dialogOpen = false;
    this.choiceIndex = -1;
    Role.lastRoll = 0;
    frameSkip = true;
    exitingLevel = false;
    scrollDirX = (byte) 0;
    scrollDirY = (byte) 0;
    this.helpShown = false;

    try {
      mainView = true;
      SceneObject.tilesetTen.clearCache();
      GameScreen.ohStore.closeStream();
      this.resetCamera();
      GameScreen.setHudState(false, 0);
      GameScreen.resetCodes();
      this.pauseOpen = false;
      this.entering = true;
      this.enterTimer = 0;
      this.animFrame = 0;
      this.inIntro = true;
      bossPhase = false;
      deathPending = false;
      this.resultShown = false;
      sceneLocked = false;
      this.shakeState = 0;
      this.allClear = true;
      this.spawnReady = true;
      this.dataIndex = 0;
      this.spawnGroupCount = 0;

      // Each group's chance counter starts at 8, the value updateSpawns restores after every
      // spawn.
      for (int i = 0; i < this.spawnIntervals.length; ++i) {
        this.spawnIntervals[i] = 8;
      }

      scene = new SceneObject(sceneFlag, sceneId, sceneMode, sceneFirst, sceneLast, sceneOption);
      SceneObject.effects = new ImageBank(effectsName, effectsTotal, effectsCache);
      SceneObject.effects.closeStream();
      // The map block frame begins with two unsigned bytes, the column count and then the row
      // count, followed by columns times rows cell codes.
      ImageBank mapBank = new ImageBank("mapblock", 7, 0);
      DataInputStream mapStream = mapBank.seekFrame(mapIndex);
      mapColumns = (short) mapStream.readUnsignedByte();
      currentRow = (short) mapStream.readUnsignedByte();
      // Example: a layer 240 high with 20 rows gives 240 - 160 - 4 = 76.
      originX = (short) (scene.layer.height - (currentRow << 3) - 4);
      tileMap = new byte[mapColumns * currentRow];
      mapStream.readFully(tileMap);
      mapStream.close();
      DataInputStream tableStream = null;
      // States 11 to 13 count as special stages, which turns on the side-scene or image backdrop
      // in renderScene.
      switch (GameState.state) {
      case 11:
      case 12:
      case 13:
        this.specialStage = true;
        break;
      default:
        this.specialStage = false;
        break;
      }

      spawnData = null;
      stageTable = null;
      int tableLength = 0;
      int scriptLength = 0;
      switch (stageMode) {
      case 0:
        this.pauseDialogOpen = false;
        switch (GameState.state) {
        case 11:
          helperActive = false;
          dialogShown = true;
          // Twelve effect slots, matching the fixed count of 12 in drawLayer and drawSprites;
          // updateFrame updates only the first five.
          effectTable = new Enemy[12];

          for (int i = 0; i < effectTable.length; ++i) {
            effectTable[i] = new Enemy();
          }

          SceneObject.objects = new ImageBank(objectsName, objectsTotal, objectsCache);
          SceneObject.objects.closeStream();
          break;
        case 12:
          helperActive = false;
          dialogShown = true;
          effectTable = new Enemy[12];

          for (int i = 0; i < effectTable.length; ++i) {
            effectTable[i] = new Enemy();
          }

          SceneObject.objects = new ImageBank(objectsName, objectsTotal, objectsCache);
          SceneObject.objects.closeStream();
          break;
        case 13:
        case 14:
        case 15:
        case 17:
          helperActive = false;
          dialogShown = true;
          effectTable = new Enemy[12];

          for (int i = 0; i < effectTable.length; ++i) {
            effectTable[i] = new Enemy();
          }

          SceneObject.objects = new ImageBank(objectsName, objectsTotal, objectsCache);
          SceneObject.objects.closeStream();
          break;
        case 16:
          // Only state 16 builds the overlay scene that setStage draws in pass 1.
          overlayScene = new SceneObject(302, 1);
          helperActive = false;
          dialogShown = true;
          effectTable = new Enemy[12];

          for (int i = 0; i < effectTable.length; ++i) {
            effectTable[i] = new Enemy();
          }

          SceneObject.objects = new ImageBank(objectsName, objectsTotal, objectsCache);
          SceneObject.objects.closeStream();
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }

      switch (GameState.state) {
      case 11:
        stageTable = jumpTableA;
        break;
      case 12:
        stageTable = jumpTableB;
        break;
      case 13:
        stageTable = jumpTableC;
        break;
      case 14:
        stageTable = jumpTableD;
        break;
      case 15:
        stageTable = jumpTableE;
        break;
      case 16:
        stageTable = jumpTableF;
        break;
      case 17:
        stageTable = jumpTableG;
        break;
      default:
        stageTable = new short[tableLength];

        for (int i = 0; i < stageTable.length; ++i) {
          stageTable[i] = tableStream.readShort();
        }
        break;
      }

      DataInputStream scriptStream = mapBank.seekFrame(mapIndex);
      switch (GameState.state) {
      case 11:
        // 63 is bits 1 through 32 together, so the longer script is used only once every tutorial
        // step is done.
        spawnData = GameScreen.tutorialProgress >= 63 ? spawnScriptStage1Full : spawnScriptStage1;
        break;
      case 12:
        spawnData = spawnScriptStage2;
        break;
      case 13:
        spawnData = spawnScriptStage3;
        break;
      case 14:
        spawnData = spawnScriptStage4;
        break;
      case 15:
        spawnData = spawnScriptStage5;
        break;
      case 16:
        spawnData = spawnScriptStage6;
        break;
      case 17:
        spawnData = spawnScriptStage7;
        break;
      default:
        spawnData = new byte[scriptLength];
        scriptStream.read(spawnData);
        break;
      }

      scriptStream.close();
      mapBank.closeStream();
      mapBank.release();
      GameScreen.extraState = -1;
      switch (GameState.state) {
      case 11:
        this.loadHelpImage();
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("okulou", 17, 17);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetC = new ImageBank("otl", 16, 16);
        SceneObject.spriteSheetC.closeStream();
        // Each stage puts its boss in slot 7; the byte picks the boss type and the two numbers
        // give its spawn point.
        enemyTable[7].spawnBoss((byte) 15, 1496, 144);
        break;
      case 12:
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("okulou", 17, 17);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetA = new ImageBank("oniuyao", 21, 21);
        SceneObject.spriteSheetA.closeStream();
        SceneObject.spriteSheetC = new ImageBank("oc", 20, 20);
        SceneObject.spriteSheetC.closeStream();
        enemyTable[7].spawnBoss((byte) 16, 1544, 144);
        break;
      case 13:
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("okulou", 17, 17);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetA = new ImageBank("ob", 22, 22);
        SceneObject.spriteSheetA.closeStream();
        enemyTable[7].spawnBoss((byte) 18, 1496, 144);
        break;
      case 14:
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("odt", 29, 29);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetC = new ImageBank("oc", 20, 20);
        SceneObject.spriteSheetC.closeStream();
        enemyTable[7].spawnBoss((byte) 14, 1496, 144);
        break;
      case 15:
        SceneObject.spriteSheetB = new ImageBank("odt", 29, 29);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetA = new ImageBank("ob", 22, 22);
        SceneObject.spriteSheetA.closeStream();
        SceneObject.spriteSheetC = new ImageBank("oc", 20, 20);
        SceneObject.spriteSheetC.closeStream();
        enemyTable[7].spawnBoss((byte) 19, 1496, 144);
        break;
      case 16:
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("ocrab", 21, 21);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetA = new ImageBank("oshrimp", 15, 15);
        SceneObject.spriteSheetA.closeStream();
        SceneObject.spriteSheetC = new ImageBank("of", 18, 18);
        SceneObject.spriteSheetC.closeStream();
        enemyTable[7].spawnBoss((byte) 30, 1496, 144);
        break;
      case 17:
        heroEffect = new Enemy();
        SceneObject.spriteSheetB = new ImageBank("okulou", 17, 17);
        SceneObject.spriteSheetB.closeStream();
        SceneObject.spriteSheetA = new ImageBank("oniuyao", 21, 21);
        SceneObject.spriteSheetA.closeStream();
        SceneObject.spriteSheetC = new ImageBank("oc", 20, 20);
        SceneObject.spriteSheetC.closeStream();
        enemyTable[7].spawnBoss((byte) 17, 1496, 144);
        break;
      default:
        break;
      }

      // State 11 defers its minions: updateFrame calls resetLevelObjects once the tutorial is
      // complete.
      if (GameState.state != 11) {
        this.resetLevelObjects();
      }

      // The scroll window starts empty; updateSpawns widens it one screen at a time through
      // moveCamera.
      Actor.setScrollBounds(0, 0);
      player.enter(false, scene.layer.height);
      // stageTable[0] is the piece count, which must not exceed the 37 pieceTable slots. Each
      // piece then takes the next four values by pre-increment, so entries 1 to 4 go to piece 0, 5
      // to 8 to piece 1, and so on.
      Explosion.stage = (byte) stageTable[0];
      int tableIndex = 0;

      for (int i = 0; i < Explosion.stage; ++i) {
        pieceTable[i] = new Explosion();
        pieceTable[i].start(stageTable[++tableIndex], stageTable[++tableIndex], stageTable[++tableIndex], stageTable[++tableIndex]);
      }

      moveFrames = 0;
      this.bossActive = false;
      comboStep = 0;
      this.levelIndex = (byte) (GameState.state - 11);
    } catch (Exception e) {
      Log.logException(e);
    }

  }

  /**
   * Clears slots 8 and up, then places the three stage minions in slots 8 to 10 with a per-state
   * type, position and art number. The last argument passed is the slot's own index.
   */
  private void resetLevelObjects() {
    this.clearEnemies();
    switch (GameState.state) {
    case 11:
      this.introPending = false;
      enemyTable[8].setup((byte) 20, false, 1400, 150, (byte) 5, 315, 8);
      enemyTable[9].setup((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
      enemyTable[10].setup((byte) 20, false, 1350, 176, (byte) 5, 315, 10);
      break;
    case 12:
      enemyTable[8].setup((byte) 3, false, 1400, 150, (byte) 5, 283, 8);
      enemyTable[9].setup((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
      enemyTable[10].setup((byte) 3, false, 1350, 176, (byte) 5, 283, 10);
      break;
    case 13:
      enemyTable[8].setup((byte) 2, false, 1400, 150, (byte) 5, 272, 8);
      enemyTable[9].setup((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
      enemyTable[10].setup((byte) 2, false, 1350, 176, (byte) 5, 272, 10);
      break;
    case 14:
      enemyTable[8].setup((byte) 7, false, 1400, 150, (byte) 5, 58, 8);
      enemyTable[9].setup((byte) 3, false, 1450, 130, (byte) 5, 283, 9);
      enemyTable[10].setup((byte) 7, false, 1350, 176, (byte) 5, 58, 10);
      break;
    case 15:
      enemyTable[8].setup((byte) 7, false, 1400, 150, (byte) 5, 58, 8);
      enemyTable[9].setup((byte) 3, false, 1350, 176, (byte) 5, 283, 9);
      enemyTable[10].setup((byte) 2, false, 1350, 176, (byte) 5, 272, 10);
      break;
    case 16:
      enemyTable[8].setup((byte) 21, false, 1400, 150, (byte) 5, 336, 8);
      enemyTable[9].setup((byte) 22, false, 1350, 176, (byte) 5, 324, 9);
      enemyTable[10].setup((byte) 21, false, 1400, 150, (byte) 5, 336, 10);
      break;
    case 17:
      enemyTable[8].setup((byte) 3, false, 1400, 150, (byte) 5, 283, 8);
      enemyTable[9].setup((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
      enemyTable[10].setup((byte) 9, false, 1450, 176, (byte) 5, 253, 10);
      break;
    default:
      break;
    }

  }

  protected void setMode(byte mode) {
    stageMode = mode;
  }

  /**
   * Drives a camera pan from startScroll. The forward pan moves viewport.left by scrollStep each
   * frame until it reaches scrollTarget, then holds. After 32 held frames the reverse pan starts.
   * When that pan lands, the extra enemies are cleared and the boss in slot 7 gets its per-state
   * value through applyState.
   */
  private void updateRespawn() {
    if (this.bossActive) {
      if (this.scrollDone) {
        switch (GameState.state) {
        case 11:
          if (++this.scrollTimer > 32) {
            // State 11 pans back to 120 pixels left of player.width; the other states pan back to
            // 0.
            this.startScroll(false, -64, player.width - 120);
          }
          break;
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
          if (++this.scrollTimer > 32) {
            this.startScroll(false, -64, 0);
          }
          break;
        default:
          break;
        }
      } else {
        // Example: left 1300, step 64, target 1360 moving forward. Since 1300 <= 1360 the step
        // gives 1364; then 1364 >= 1360 clamps left to exactly 1360 and marks the pan done.
        if (this.scrollDown ? GameScreen.viewportBackup.getLeft() <= this.scrollTarget : GameScreen.viewportBackup.getLeft() >= this.scrollTarget) {
          GameScreen.viewportBackup.left += this.scrollStep;
        }

        if (this.scrollDown ? GameScreen.viewportBackup.getLeft() >= this.scrollTarget : GameScreen.viewportBackup.getLeft() <= this.scrollTarget) {
          GameScreen.viewportBackup.left = this.scrollTarget;
          if (this.scrollDown) {
            this.scrollDone = true;
          } else {
            switch (GameState.state) {
            case 11:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 362);
              break;
            case 12:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 49);
              break;
            case 13:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 296);
              break;
            case 14:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 1, 106);
              break;
            case 15:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 69);
              break;
            case 16:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 348);
              break;
            case 17:
              this.clearEnemies();
              enemyTable[7].applyState((byte) 5, 236);
              break;
            default:
              break;
            }

            this.bossActive = false;
          }
        }
      }

      // In state 12 the minions in slots 10, 9 and 8 keep updating, in that order, once the hold
      // or the pan back passes 18 frames.
      if (this.scrollTimer > 18 && GameState.state == 12) {
        for (int i = 3; i > 0; --i) {
          enemyTable[7 + i].update();
        }
      }
    }

  }

  /**
   * Starting a pan also sets bossActive, which makes updateFrame skip play until updateRespawn
   * clears it.
   */
  private void startScroll(boolean forward, int step, int target) {
    this.bossActive = true;
    this.scrollDone = false;
    this.scrollDown = forward;
    this.scrollStep = (byte) step;
    this.scrollTarget = (short) target;
    this.scrollTimer = 0;
  }

  /**
   * Shows the boss's two-line speech only while the forward pan is held at its target and the hold
   * counter has started.
   */
  private void drawDialog(Graphics graphics) {
    if (this.bossActive && this.scrollDone && this.scrollTimer > 0) {
      switch (GameState.state) {
      case 11:
        this.drawDialogLines(graphics, "\u597d\u5927\u7684\u80c6\u5b50\uff0c", "\u6765\u8fd9\u91cc\u6492\u91ce\uff01 ");
        break;
      case 12:
        this.drawDialogLines(graphics, "\u4eca\u5929\u5c31\u53eb\u4f60\u660e\u767d\uff0c", "\u82b1\u513f\u4e3a\u4ec0\u4e48\u8fd9\u6837\u7ea2!");
        break;
      case 13:
        this.drawDialogLines(graphics, "\u5431~\u5431\u5431~\u5431 \uff01", " ");
        break;
      case 14:
        this.drawDialogLines(graphics, "\u672c\u4ed9\u5343\u5e74\u9053\u884c\uff0c\u6cd5\u529b\u65e0\u8fb9", "\u901f\u901f\u9000\u53bb\uff0c\u9976\u4f60\u4e0d\u6b7b\uff01");
        break;
      case 15:
        this.drawDialogLines(graphics, "\u543c~\u5c71\u4e2d\u65e0\u8001\u864e", "\u7334\u5b50\u6562\u79f0\u738b\uff01 ");
        break;
      case 16:
        this.drawDialogLines(graphics, "\u8fd9\u7334\u5934\u5012\u6709\u4e24\u4e0b\u5b50 \uff0c", "\u4e0d\u53ef\u5c0f\u89d1\uff01 ");
        break;
      case 17:
        this.drawDialogLines(graphics, "\u4e0d\u77e5\u6b7b\u6d3b\u7684\u91ce\u7334\u5b50\uff0c", "\u8fd8\u6211\u5b69\u513f\uff01");
        break;
      default:
        break;
      }

    }
  }

  /**
   * Both lines start at x 9, with the second 18 pixels below the first, inside the bottom panel.
   */
  private void drawDialogLines(Graphics graphics, String firstLine, String secondLine) {
    this.drawInfoPanel(graphics, 1, 271, 238, 48);
    graphics.setColor(Colors.wheatLight);
    graphics.drawString(firstLine, 9, 278, 20);
    graphics.drawString(secondLine, 9, 296, 20);
  }

  /**
   * Fills and frames the panel with the clip limited to it, restores the full 240 by 320 clip,
   * then draws the mirrored ornament centred on the panel's vertical middle.
   */
  private void drawInfoPanel(Graphics graphics, int x, int y, int width, int height) {
    graphics.setClip(x, y, width, height);
    GameScreen.fillRectColored(Colors.orange, x, y, width, height);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(17), Colors.frameX3, x, y, 18, (byte) 0, 20, 0);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(17), Colors.frameX4, x, y, 18, (byte) 1, 20, 6);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(16), Colors.frameX3, x, y + height, 18, (byte) 0, 36, 0);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(16), Colors.frameX4, x + width, y, 18, (byte) 1, 24, 6);
    graphics.setClip(0, 0, 240, 320);
    GameScreen.drawImageMirrored(GameScreen.menuPubStore.getImageAt(6), x, y, 20, 120, y + (height >> 1));
  }

  /**
   * Draws nothing while the level is exiting. Otherwise it draws the backdrop, the background
   * sprites and scene layer 0, the player's underlay and the enemy shadows. The map rows follow
   * with their actors, then the front scene layer, the foreground sprites, the HUD bands and the
   * overlays, dialogs last.
   */
  protected void renderScene(Graphics graphics, boolean tiledBackground, int backgroundImage, int backgroundLeft, int backgroundTop, int tileCount,
      int tileSpacing, int backgroundY, boolean markerHorizontal, int markerX, int markerY) {
    if (!exitingLevel) {
      MainCanvas.fillScreen(backColor);
      if (!frozen) {
        this.drawBossHud(graphics);
        if (!player.boosting) {
          if (Flags.enabled && this.specialStage) {
            if (tiledBackground) {
              // The pass loop runs once, so only frame 0 of the side scene is used.
              for (int pass = 0; pass < 1; ++pass) {
                for (int tile = 0; tile < tileCount; ++tile) {
                  sideScene.paintGroup(false, 0, this.hudOffsetX + tile * tileSpacing + scrollDirX, backgroundY + scrollDirY, 20, 0,
                      pass == 0 ? (byte) 0 : (byte) 21, true, (byte) 127, (byte) 127);
                }
              }
            } else if (GameState.state != 16) {
              GameScreen.drawContinuousImage(SceneObject.effects.getImageAt(backgroundImage), tileCount, this.hudOffsetX, backgroundY + 41, tileSpacing,
                  (byte) 0, 20, 0);
            }
          }

          this.drawSprites(graphics, true);
          scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
          this.setStage(0);
          player.drawPlayer(graphics);

          for (int i = 0; i < enemyTable.length; ++i) {
            enemyTable[i].drawShadow(graphics);
          }
        }
      }

      this.drawMarker(graphics, true, markerHorizontal, markerX, markerY);

      // Rows are drawn top to bottom so actors in lower rows overlap those above. Each row draws
      // its scene strip, non-attacking holders, intact pieces, enemies, back-layer effects, the
      // player, projectiles, front-layer effects, attacking holders and hit pieces, in that order.
      // The extra final pass draws only the strip below the last row.
      for (int row = 0; row <= currentRow + 1; ++row) {
        boolean drawRowLayer = false;
        if (!frozen && !player.boosting) {
          switch (GameState.state) {
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
            drawRowLayer = true;
            break;
          default:
            break;
          }

          if (drawRowLayer) {
            scene.paintRange(row, currentRow, 0, -4, 20, 0, (byte) 2, true, (byte) 127, (byte) 127);
          }
        }

        if (row == currentRow + 1) {
          break;
        }

        for (int i = 0; i < enemyHolders.length; ++i) {
          if (enemyHolders[i].tileX == row && !enemyHolders[i].attacking) {
            enemyHolders[i].paintShadow(graphics);
          }
        }

        for (int i = 0; i < Explosion.stage; ++i) {
          if (pieceTable[i].tileX == row && !pieceTable[i].hit) {
            pieceTable[i].paint(graphics);
          }
        }

        for (int i = 0; i < enemyTable.length; ++i) {
          if (enemyTable[i].tileX == row) {
            enemyTable[i].drawBody(graphics);
            switch (GameState.state) {
            case 16:
              enemyTable[i].drawEffectFrame((byte) 30, (byte) -1);
              break;
            case 17:
              enemyTable[i].drawEffectFrame((byte) 17, (byte) 35);
              break;
            default:
              break;
            }
          }
        }

        this.drawLayer(graphics, false, row);
        if (player.tileX == row) {
          player.paintAll(graphics);
        }

        for (int i = 0; i < projectileTable.length; ++i) {
          if (projectileTable[i].tileX == row) {
            projectileTable[i].paint(graphics);
          }
        }

        this.drawLayer(graphics, true, row);

        for (int i = 0; i < enemyHolders.length; ++i) {
          if (enemyHolders[i].tileX == row && enemyHolders[i].attacking) {
            enemyHolders[i].paintShadow(graphics);
          }
        }

        for (int i = 0; i < Explosion.stage; ++i) {
          if (pieceTable[i].tileX == row && pieceTable[i].hit) {
            pieceTable[i].paint(graphics);
          }
        }
      }

      if (!frozen && !player.boosting) {
        scene.paintGroup(false, 0, 0, -4, 20, 0, (byte) 1, true, (byte) 127, (byte) 127);
        this.setStage(1);
      }

      // Sprites outside the map rows or marked hit are drawn after every row, over the world.
      this.drawSprites(graphics, false);
      graphics.setColor(0);
      // Black bands above y 41 and along the bottom hide anything the world drew outside the play
      // area before the HUD goes on top.
      GameScreen.fillRect(0, 0, 240, 41);
      GameScreen.fillRect(0, 320, 240, -Layout.boxRight);
      player.paint(graphics);
      // The HUD overlays follow in a fixed order so that dialogs and result panels end up on top.
      graphics.setClip(0, 0, 240, 320);
      this.drawMarkers(graphics);
      this.drawIntroCountdown(graphics);
      this.drawMarker(graphics, false, markerHorizontal, markerX, markerY);
      this.drawPauseHint();
      this.drawPauseMenu(graphics);
      this.drawDialog(graphics);
      this.drawDefeatDialog(graphics);
      this.drawResultPrompt(graphics);
    }
  }

  /**
   * Draws the marker image in world space during the boss phase, or at a fixed screen spot while
   * scrollBusy. It is shifted by the shake offset along the chosen axis and is skipped on frames
   * without play or in a side area.
   */
  private void drawMarker(Graphics graphics, boolean inWorld, boolean horizontal, int x, int y) {
    if (!frameSkip && mainView) {
      int offset = this.shakeState == 0 ? -1 : this.shakeState == 2 ? 1 : 0;

      if (inWorld) {
        if (!bossPhase) {
          return;
        }

        GameScreen.drawImageAligned(SceneObject.tilesetB.getImageAt(19),
            x - GameScreen.viewportBackup.getLeft() + (horizontal ? offset : 0),
            y - GameScreen.viewportBackup.getTop() + (horizontal ? 0 : offset) + 41, horizontal ? 10 : 33, horizontal ? 0 : 5);
      } else {
        if (!scrollBusy) {
          return;
        }

        graphics.drawImage(SceneObject.tilesetB.getImageAt(19), 120 + offset, 81, 17);
      }

      // Advances the shake state only when the marker was actually drawn.
      this.shakeState = (byte) GameScreen.wrapValue(false, this.shakeState, 0, 3, 1);
    }

  }

  /**
   * Per-frame driver. animFrame always advances first. Each later stage can end the frame: the
   * pause flash, the entry phase, a camera pan, the continue prompt, the open pause menu and a
   * tutorial panel each stop everything below them. frameSkip records that play did not run.
   */
  protected void updateFrame(boolean finishEnabled, boolean scrollEnabled, int scrollLimit, boolean enterFirst, boolean leaveFirst,
      boolean enterSecond, boolean leaveSecond) {
    ++this.animFrame;
    switch (GameState.state) {
    case 11:
    case 13:
      if (this.animFrame > 5) {
        this.animFrame = 0;
      }
      break;
    case 16:
      if (this.animFrame > 34) {
        this.animFrame = 0;
      }
      break;
    default:
      break;
    }

    if (!this.handlePause()) {
      frameSkip = false;
      if (this.entering) {
        frameSkip = true;
        this.updateMenuFade();
      } else {
        this.updateRespawn();
        if (this.bossActive) {
          frameSkip = true;
          this.setScrollLimit(scrollEnabled, scrollLimit);
        } else {
          this.updateDialog();
          if (sceneLocked) {
            frameSkip = true;
          } else {
            this.updateMainMenu();
            if (this.pauseOpen) {
              frameSkip = true;
            } else {
              this.updateHelp();
              // In state 11, resetLevelObjects clears introPending, so this runs on only one
              // frame.
              if (GameState.state == 11 && this.introPending && GameScreen.tutorialProgress >= 63) {
                this.resetLevelObjects();
              }

              if (!this.pauseDialogOpen) {
                this.updateResult();
                if (!this.resultShown) {
                  switch (GameState.state) {
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                  case 16:
                  case 17:
                    // Only effect slots 0 to 4 update here, though twelve are drawn.
                    for (int i = 0; i < 5; ++i) {
                      effectTable[i].update();
                    }
                    break;
                  default:
                    break;
                  }

                  switch (stageMode) {
                  case 0:
                    // A finished boss phase with the player in state 2 and finishEnabled releases
                    // the stage art and calls tickAudio.
                    if (bossPhase && player.state == 2 && finishEnabled) {
                      this.releaseStage(false);
                      this.tickAudio();
                    }
                    break;
                  default:
                    break;
                  }

                  this.checkScrollTransition(enterFirst, leaveFirst, enterSecond, leaveSecond);

                  for (int i = 0; i < npcTable.length; ++i) {
                    npcTable[i].update();
                  }

                  for (int i = 0; i < auxEnemies.length; ++i) {
                    auxEnemies[i].update();
                  }

                  // After the loop, minionsDown is false if any of slots 8, 9 and 10 is active,
                  // because aliveCount carries across iterations.
                  if (GameScreen.viewportBackup.getLeft() >= 1600 - Layout.screenWidth) {
                    int aliveCount = 0;

                    for (int i = 1; i < 4; ++i) {
                      if (enemyTable[7 + i].active) {
                        ++aliveCount;
                      }

                      if (aliveCount > 0) {
                        minionsDown = false;
                      } else {
                        minionsDown = true;
                      }
                    }
                  }

                  if (mainView) {
                    this.updateSpawns();
                  }

                  player.updateTick();
                  // Enemy updates are skipped only in the main map during a boss wave while the
                  // camera is still scrolling.
                  if (!mainView || !bossWave || !scrollBusy) {
                    // Slot ranges: the main map outside a boss wave updates 0 to 7, the main map
                    // in a boss wave 7 to 13, and a side area 8 to 13.
                    for (int i = mainView ? (bossWave ? 7 : 0) : 8; i < (mainView && !bossWave ? 8 : enemyTable.length); ++i) {
                      enemyTable[i].update();
                    }
                  }

                  player.tick();

                  for (int i = 0; i < Explosion.stage; ++i) {
                    pieceTable[i].update();
                  }

                  // Cleared before the holders advance, so no more than one holder sound flag
                  // carries into this frame's holder pass.
                  EnemySprite.soundPlayed = false;

                  for (int i = 0; i < enemyHolders.length; ++i) {
                    enemyHolders[i].advance();
                  }

                  EnemySprite.targetLocked = false;

                  for (int i = 0; i < projectileTable.length; ++i) {
                    projectileTable[i].update();
                  }

                  // Example: scrollMaxX 1600 and a right edge of 1000 give 600 % 36 = 24, then 24
                  // + 1000 - 18 = 1006, so the dot columns shift in 36-pixel steps.
                  if (player.boosting) {
                    this.hudOffsetY = (short) (Actor.scrollMaxX - GameScreen.viewportBackup.getRight());
                    this.hudOffsetY %= 36;
                    this.hudOffsetY += GameScreen.viewportBackup.getRight() - 18;
                    if (++pulseFrame > 53) {
                      pulseFrame = 0;
                    }

                    this.hudOffsetX = (short) GameScreen.centerOffset(GameScreen.viewportBackup.getLeft(), 1, 252);
                  }

                  // Caps the score at six digits.
                  if (player.score > 999999) {
                    player.score = 999999;
                  }

                  this.updateScroll();
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns true when the rest of the frame must be skipped. With no flash running and choiceIndex
   * still -1, it opens the flash when the last life reaches zero health or the boss-wave boss in
   * slot 7 has no health. During the flash choiceIndex counts to 23 and play still runs on counts
   * 7, 15 and 23. At 23 the flash closes and choiceIndex stays 23.
   */
  private boolean handlePause() {
    if (dialogOpen) {
      if (this.choiceIndex == 23) {
        dialogOpen = false;
        GameScreen.setHudState(false, 0);
        return false;
      } else {
        this.choiceIndex = (byte) GameScreen.wrapValue(false, this.choiceIndex, 0, 23, 1);
        // Flash the screen red every other pair of frames.
        switch (1 & this.choiceIndex >> 1) {
        case 0:
          GameScreen.setHudState(true, 16711680);
          break;
        case 1:
          GameScreen.setHudState(false, 0);
          break;
        default:
          break;
        }

        switch (this.choiceIndex) {
        case 7:
        case 15:
        case 23:
          return false;
        default:
          return true;
        }
      }
    } else {
      if (this.choiceIndex < 0) {
        if (Player2.lives == 1 && player.health <= 0 || this.bossWave && enemyTable[7].health <= 0) {
          dialogOpen = true;
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Handles the continue prompt while sceneLocked: option 0 revives the player and rearms the
   * flash by setting choiceIndex to -1, and option 1 requests state 10.
   */
  private void updateDialog() {
    if (sceneLocked) {
      TitleScreen.advanceMenu(true);
      if (GameScreen.extraState == 2) {
        GameScreen.drawMenuKeyDown((byte) 9);
      }

      if (GameScreen.extraState < 0) {
        GameScreen.adjustOption(0, true);
        if (GameScreen.isSelectKey()) {
          switch (GameScreen.optionCurrent[0]) {
          case 0:
            sceneLocked = false;
            player.reset();
            this.choiceIndex = -1;
            break;
          case 1:
            GameState.requestState(10);
            break;
          default:
            break;
          }

          GameScreen.drawMenuKeyUp((byte) 3);
        }
      }

    }
  }

  /**
   * Draws the four lines of the continue prompt, the title, the question and two options, with the
   * selected option in the lemon colour.
   */
  private void drawDefeatDialog(Graphics graphics) {
    if (!GameScreen.checkGuard7()) {
      if (sceneLocked) {
        TitleScreen.paintFrame(true, true, false);
        String text = "";
        if (GameScreen.extraState < 0) {
          for (int line = 0; line < 4; ++line) {
            graphics.setColor(Colors.wheatLight);
            switch (line) {
            case 0:
              text = "\u6e38\u620f\u5931\u8d25";
              break;
            case 1:
              text = "\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f";
              break;
            case 2:
              if (GameScreen.optionCurrent[0] == 0) {
                graphics.setColor(Colors.lemon);
              }

              text = "\u662f";
              break;
            case 3:
              if (GameScreen.optionCurrent[0] == 1) {
                graphics.setColor(Colors.lemon);
              }

              text = "\u5426";
              break;
            default:
              break;
            }

            // Each line sits Layout.footerY below the previous one, starting at Layout.labelY.
            graphics.drawString(text, 120, Layout.labelY + line * Layout.footerY, 17);
          }
        }

      }
    }
  }

  /**
   * Runs only in the boss phase. The first frame sets deathPending and notes the time. After more
   * than 5000 ms it opens the result panel, or returns to state 10 when TitleScreen.startRequested
   * is set. Once the panel's animation ends, a soft key saves the result and leaves.
   */
  private void updateResult() {
    if (bossPhase) {
      if (this.resultShown) {
        TitleScreen.advanceMenu(true);
        if (GameScreen.extraState < 0) {
          switch (GameState.state) {
          case 17:
            if (retryChoice) {
              TitleScreen.leaveTo(10);
            } else if (retryChoice = GameScreen.isLeftSoftKey()) {
              this.saveResult();
              TitleScreen.setStage(4);
              GameScreen.viewportBackup.setBounds(0, 0, 240, 320);
            }
            break;
          default:
            if (GameScreen.isLeftSoftKey() || GameScreen.isRightSoftKey()) {
              exitingLevel = true;
              this.saveResult();
              // Example: leaving state 13 with the left soft key requests 14; the right soft key,
              // or any key in the last state, requests 10.
              GameState
                  .requestState(GameScreen.isLeftSoftKey() && GameState.state < 17 ? GameState.state + 1 : 10);
            }
            break;
          }
        }
      } else if (deathPending) {
        if (GameScreen.currentTime() - this.choiceStartTime > 5000L) {
          if (TitleScreen.startRequested) {
            GameState.requestState(10);
          } else {
            this.resultShown = true;
            this.resultScore = player.score;
            this.scrollTimer = 0;
            GameScreen.extraState = 0;
            deathPending = false;
          }
        }
      } else {
        deathPending = true;
        GameScreen.drawMenuKeyUp((byte) 8);
        this.choiceStartTime = GameScreen.currentTime();
      }

    }
  }

  /**
   * Zeroes the running score, stores health and the best score for this level, and unlocks the
   * next map. Example: finishing state 13 sets currentLevel to 3 and numMapsOpen to at least 4;
   * state 17 caps currentLevel at 6.
   */
  private void saveResult() {
    player.score = 0;
    GameScreen.savedHealth = (byte) player.health;
    GameScreen.bestScores[this.levelIndex] = Math.max(GameScreen.bestScores[this.levelIndex], this.resultScore);
    if (GameState.state != 17) {
      GameScreen.currentLevel = (byte) (GameState.state - 11 + 1);
      GameScreen.numMapsOpen = (byte) Math.max(GameScreen.numMapsOpen, GameScreen.currentLevel + 1);
    } else {
      GameScreen.currentLevel = 6;
      GameScreen.numMapsOpen = (byte) Math.max(GameScreen.numMapsOpen, GameScreen.currentLevel + 1);
    }

    GameScreen.loadGameState();
  }

  /**
   * State 17 offers one confirm label and switches to the credits once retryChoice is set; the
   * other states offer two labels.
   */
  private void drawResultPrompt(Graphics graphics) {
    if (this.resultShown) {
      switch (GameState.state) {
      case 17:
        if (retryChoice) {
          TitleScreen.paintCredits(graphics, true);
        } else {
          this.drawResultText(graphics, false, "\u786e\u5b9a", "");
        }
        break;
      default:
        this.drawResultText(graphics, true, "\u7ee7\u7eed", "\u8fd4\u56de");
        break;
      }
    }

  }

  private void drawResultText(Graphics graphics, boolean withSecond, String firstLabel, String secondLabel) {
    TitleScreen.paintFrame(true, false, false);
    if (GameScreen.extraState < 0) {
      graphics.setColor(Colors.wheatLight);
      graphics.drawString("\u6210\u529f\u8fc7\u5173", 120, Layout.centerY + 1, 33);
      // The new-record line compares against the stored best, which saveResult raises on the key
      // press, so it stops showing once the result is saved.
      if (this.resultScore > GameScreen.bestScores[this.levelIndex]) {
        graphics.drawString("\u65b0\u9ad8\u5206\u8bb0\u5f55\uff01", 120, Layout.centerY + 1, 17);
      }
    }

    GameScreen.drawEdgeText(true, true, firstLabel, 0, Colors.wheatLight, Colors.wheatLight);
    if (withSecond) {
      GameScreen.drawEdgeText(false, true, secondLabel, 0, Colors.wheatLight, Colors.wheatLight);
    }

  }

  /**
   * Only with Flags.enabled and the caller's flag does it move the backdrop offset, aligned from
   * the viewport's left edge with the given limit.
   */
  private void setScrollLimit(boolean enabled, int limit) {
    if (Flags.enabled) {
      if (enabled) {
        this.hudOffsetX = (short) GameScreen.alignDown(GameScreen.viewportBackup.getLeft(), 4, limit);
      }

    }
  }

  /**
   * Applies one frame of the shake pattern chosen by setAttack. Pattern 0 runs 8 frames and moves
   * -1, +1, -1, +1 in x at counts 7, 5, 3, 1, each with -4 in y, so x nets 0 and y nets -16.
   * Pattern 1 moves -2 then +2 in x over 4 frames. Pattern 2 moves -4 in y twice.
   */
  private void updateScroll() {
    scrollDirX = (byte) 0;
    scrollDirY = (byte) 0;
    if (moveFrames <= 0) {
      return;
    }

    --moveFrames;
    switch (moveDir) {
    case 0:
      switch (moveFrames) {
      case 1:
      case 5:
        scrollDirX = (byte) 1;
        scrollDirY = (byte) -4;
        break;
      case 3:
      case 7:
        scrollDirX = (byte) -1;
        scrollDirY = (byte) -4;
        break;
      default:
        break;
      }
      break;
    case 1:
      switch (moveFrames) {
      case 1:
        scrollDirX = (byte) 2;
        break;
      case 3:
        scrollDirX = (byte) -2;
        break;
      default:
        break;
      }
      break;
    case 2:
      switch (moveFrames) {
      case 1:
        scrollDirY = (byte) -4;
        break;
      case 3:
        scrollDirY = (byte) -4;
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }

    // The y offset is always applied. The x offset is dropped when it would cross the left bound,
    // or the right bound minus the viewport width. In the main map those bounds are 0 and
    // spawnData[0] screens; in a side area they are the current scroll window.
    GameScreen.viewportBackup.top += scrollDirY;
    if (scrollDirX < 0 && GameScreen.viewportBackup.left <= (mainView ? (short) 0 : Actor.scrollMinX)
        || scrollDirX > 0 && GameScreen.viewportBackup.left >= (mainView ? spawnData[0] * Layout.screenWidth : (int) Actor.scrollMaxX)
            - GameScreen.viewportBackup.getWidth()) {
      scrollDirX = (byte) 0;
      return;
    }

    GameScreen.viewportBackup.left += scrollDirX;
  }

  /**
   * Starts a shake: pattern 0 lasts 8 frames, and patterns 1 and 2 last 4; other values keep the
   * previous frame count.
   */
  public static final void setAttack(byte direction) {
    moveDir = direction;
    switch (direction) {
    case 0:
      moveFrames = 8;
      break;
    case 1:
    case 2:
      moveFrames = 4;
      break;
    default:
      break;
    }

  }

  /**
   * In the intro, entry ends after 16 frames or on a key once the title animation state is below
   * -1. Then states 12 to 17 start the forward pan to 1360 at 64 pixels per frame. A later entry,
   * after a side-area switch, ends after 4 frames.
   */
  private void updateMenuFade() {
    if (this.inIntro) {
      TitleScreen.advanceTimer(true);
      if (++this.enterTimer > 16 || GameScreen.extraState < -1 && GameScreen.hasKeyCode()) {
        this.entering = false;
        this.inIntro = false;
        switch (GameState.state) {
        case 12:
          this.startScroll(true, 64, 1360);
          break;
        case 13:
        case 14:
        case 15:
        case 16:
          this.startScroll(true, 64, 1360);
          break;
        case 17:
          this.startScroll(true, 64, 1360);
          break;
        default:
          break;
        }
      }
    } else if (++this.enterTimer > 4) {
      this.entering = false;
    }

  }

  /**
   * Levels 1 to 7 select badge images 18 to 24; any other level falls back to image 0. Nothing is
   * drawn until the menu animation state is below -1.
   */
  public static final void drawLevelBadge(int level, int y) {
    if (GameScreen.extraState < -1) {
      int width = 20;
      int height = 68;
      int imageIndex = 0;
      switch (level) {
      case 1:
        imageIndex = 18;
        break;
      case 2:
        imageIndex = 19;
        break;
      case 3:
        imageIndex = 20;
        break;
      case 4:
        imageIndex = 21;
        break;
      case 5:
        imageIndex = 22;
        break;
      case 6:
        imageIndex = 23;
        break;
      case 7:
        imageIndex = 24;
        break;
      default:
        break;
      }

      MainCanvas.g.drawImage(GameScreen.menuPubStore.getImageAt(imageIndex), 90, y - 10, 20);
      GameScreen.drawCharacters(GameScreen.menuPubStore.getImageAt(imageIndex), true, width, height, 204, 0, 5, -1, -1, 120, y, 3);
    }

  }

  /**
   * The intro shows the panel and the level badge (state 13 is level 3). A later entry draws black
   * 2-pixel lines from y 41 to 261 whose length is 240 minus a random amount up to 60 times
   * enterTimer. They are anchored at the left in the main map and grow leftward from x 240 in a
   * side area. Example: with enterTimer 2, up to 120 pixels are cut off each line.
   */
  private void drawIntroCountdown(Graphics graphics) {
    if (this.entering) {
      if (this.inIntro) {
        TitleScreen.paintPanel(graphics, false, Layout.lowerCenterY, 44);
        drawLevelBadge(GameState.state - 11 + 1, Layout.centerY);
      } else {
        graphics.setColor(0);
        int bottom = Math.min(320, 220) + 41;

        for (int lineY = 41; lineY < bottom; lineY += 2) {
          GameScreen.fillRect(mainView ? 0 : 240, lineY, (240 - GameScreen.randomInRange(0, 60 * this.enterTimer)) * (mainView ? 1 : -1), 2);
        }
      }

    }
  }

  /**
   * With the pause menu closed, the left soft key opens it unless a hint panel is up. With it
   * open, the right soft key or option 0 closes it, and option 1 requests state 10. Option 2
   * toggles music and sound together, option 3 waits for the level list, and option 4 asks for
   * exit confirmation. Nothing happens during the flash or the result panel.
   */
  private void updateMainMenu() {
    if (!dialogOpen && !this.resultShown) {
      if (this.pauseOpen) {
        // While the level list is loading, input waits until TitleScreen.initAssets reports ready,
        // then the five-option menu is rebuilt.
        if (this.pauseWaiting) {
          if (TitleScreen.initAssets()) {
            GameScreen.initOption(5, (byte) 0, 0, true, 0);
            this.pauseWaiting = false;
          }
          return;
        }

        if (TitleScreen.advanceTimer(false)) {
          GameScreen.initOption(5, (byte) 0, 0, true, 0);
        }

        if (GameScreen.extraState < 0) {
          // In the confirm step, option 0 stops the music and returns to the hall; option 1 goes
          // back to the main options with the first one selected.
          if (this.confirmExit) {
            GameScreen.adjustOption(1, true);
            if (GameScreen.isFireKey()) {
              switch (GameScreen.optionCurrent[1]) {
              case 0:
                MainCanvas.stopFileMusic();
                MainCanvas.setHallAction();
                break;
              case 1:
                this.confirmExit = false;
                GameScreen.optionCurrent[0] = 0;
                break;
              default:
                break;
              }
            }
          } else {
            GameScreen.adjustOption(0, true);
            if (GameScreen.isRightSoftKey()) {
              GameScreen.resetCodes();
              this.pauseOpen = false;
            } else if (GameScreen.isSelectKey()) {
              switch (GameScreen.optionCurrent[0]) {
              case 0:
                GameScreen.resetCodes();
                this.pauseOpen = false;
                break;
              case 1:
                GameState.requestState(10);
                break;
              case 2:
                TitleScreen.musicOn = !TitleScreen.musicOn;
                GameScreen.soundOn = TitleScreen.musicOn;
                if (GameScreen.soundOn) {
                  MainCanvas.onoffSound = 80;
                }

                GameScreen.drawMenuKeyUp((byte) 3);
                break;
              case 3:
                this.pauseWaiting = true;
                TitleScreen.onEnter();
                break;
              case 4:
                this.confirmExit = true;
                GameScreen.initOption(2, (byte) 1, 0, true, 1);
                break;
              default:
                break;
              }
            }
          }
        }
      } else if (GameScreen.isLeftSoftKey() && !this.pauseDialogOpen) {
        this.onExit();
        this.confirmExit = false;
        if (this.resultShown) {
          MainCanvas.stopFileMusic();
        }

        this.pauseOpen = true;
        this.pauseWaiting = false;
        GameScreen.extraState = 0;
      }

    }
  }

  /**
   * Draws either the level list, the exit confirmation, or five icons 37 pixels apart from x 41.
   * The selected icon uses the cell five further along the strip. Item 2 is built from two
   * half-height pieces, and its lower half shifts with the sound state.
   */
  private void drawPauseMenu(Graphics graphics) {
    if (this.pauseOpen) {
      if (this.pauseWaiting) {
        TitleScreen.paintLevelList(graphics);
      } else {
        TitleScreen.paintPanel(graphics, true, Layout.centerY, 62);
        if (GameScreen.extraState < 0) {
          if (this.confirmExit) {
            TitleScreen.paintFrame(true, true, false);
            graphics.setColor(Colors.wheatLight);
            graphics.drawString("\u662f\u5426\u5b8c\u5168\u9000\u51fa\u6e38\u620f", 120, 124, 17);
            graphics.setColor(GameScreen.optionCurrent[1] == 0 ? Colors.lemon : Colors.wheatLight);
            graphics.drawString("\u662f", 120, 160, 17);
            graphics.setColor(GameScreen.optionCurrent[1] == 1 ? Colors.lemon : Colors.wheatLight);
            graphics.drawString("\u5426", 120, 178, 17);
          } else {
            for (int item = 0; item < 5; ++item) {
              switch (item) {
              case 2:
                GameScreen.viewport.setBounds((item + (GameScreen.optionCurrent[0] == item ? 5 : 0)) * 11, 0, 11, 24);
                GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(11), GameScreen.viewport, 41 + item * 37, Layout.centerY, 36, 0);
                GameScreen.viewport.setBounds((item + (GameScreen.optionCurrent[0] == item ? 5 : 0)) * 11, 48 + (GameScreen.soundOn ? -12 : 0), 11,
                    -12);
                GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(11), GameScreen.viewport, 41 + item * 37, Layout.centerY + 12, 20, 0);
                break;
              default:
                GameScreen.drawImageGrid(SceneObject.tilesetB.getImageAt(11), item + (GameScreen.optionCurrent[0] == item ? 5 : 0), 11, 48, 41 + item * 37,
                    Layout.centerY, 6, 0);
                break;
              }
            }

          }
        }
      }
    }
  }

  /**
   * Draws the hint that matches the current tutorial phase, using the same bit tests as
   * updateHelp; nothing shows once bit 32 is set or during entry.
   */
  private void drawPauseHint() {
    if (!this.entering && (GameScreen.tutorialProgress & 32) <= 0) {
      if ((GameScreen.tutorialProgress & 16) > 0) {
        if (this.pauseDialogOpen) {
          TitleScreen.paintFrame(true, true, false);
          if (GameScreen.extraState < 0) {
            MainCanvas.g.setColor(Colors.wheatLight);
            MainCanvas.g.drawString("\u63097\u30019\u952e\u53d1\u51fa\u5fc5\u6740", 120, Layout.centerY - 9 + 1, 17);
          }
        }

      } else if ((GameScreen.tutorialProgress & 8) > 0) {
        if (this.pauseDialogOpen) {
          TitleScreen.paintFrame(true, !this.helpShown, false);
          if (GameScreen.extraState < 0) {
            MainCanvas.g.setColor(Colors.wheatLight);
            if (this.helpShown) {
              MainCanvas.g.drawString("0\u952e\u53ef\u4ee5", 120, Layout.centerY, 33);
              MainCanvas.g.drawString("\u5feb\u901f\u4f7f\u7528\u6cd5\u5b9d", 120, Layout.centerY, 17);
            } else {
              int top = Layout.centerY - 45 + 1;
              int line = 0;
              MainCanvas.g.drawString("1\u30013\u952e\u53ef\u8c03\u51fa", 120, top + line++ * 18, 17);
              MainCanvas.g.drawString("\u6cd5\u5b9d\u4f7f\u7528\u754c\u9762", 120, top + line++ * 18, 17);
              MainCanvas.g.drawString("\u6cd5\u5b9d\u5177\u6709\u4e09\u884c\u5c5e\u6027", 120, top + line++ * 18, 17);
              MainCanvas.g.drawString("\u5408\u7406\u4f7f\u7528\u53ef\u4ee5", 120, top + line++ * 18, 17);
              MainCanvas.g.drawString("\u5feb\u901f\u6d88\u706d\u7fa4\u4f53\u654c\u4eba", 120, top + line++ * 18, 17);
            }
          }
        }

      } else {
        if ((GameScreen.tutorialProgress & 4) > 0) {
          if (helperActive && enemyTable[1].health > 0) {
            this.drawFingerHints();
          }
        } else if ((GameScreen.tutorialProgress & 3) == 3) {
          // hintIndex 0 and 1 show frame 21, 2 and 3 show frame 22, and 4 and 5 show group 23, all
          // centred 120 pixels into the viewport.
          if (hintIndex >= 0) {
            int group = 0;
            int frame = 127;
            switch (hintIndex >> 1) {
            case 0:
              frame = 21;
              break;
            case 1:
              frame = 22;
              break;
            case 2:
              group = 23;
              break;
            default:
              break;
            }

            this.helpScene.paintGroup(false, 0, GameScreen.viewportBackup.getLeft() + 120, GameScreen.viewportBackup.getTop() + 40, 17, 0, (byte) group, true,
                (byte) frame, (byte) 127);
          }
        } else {
          // Four arrows around the player: left and right 41 pixels to the sides and 31 up, one 72
          // up and one 10 down.
          int arrow = 0;

          for (int side = 0; side < 4; ++side) {
            int arrowX = player.width;
            int arrowY = player.worldX;
            switch (side) {
            case 0:
              arrowX -= 41;
              arrowY -= 31;
              arrow = 1;
              break;
            case 1:
              arrowX += 41;
              arrowY -= 31;
              arrow = 2;
              break;
            case 2:
              arrowY -= 72;
              arrow = 0;
              break;
            case 3:
              arrowY += 10;
              arrow = 3;
              break;
            default:
              break;
            }

            // The highlighted cell (+4) alternates between pairs: with hintIndex 0 or 1 the left
            // and right arrows light up, and with 2 or 3 the up and down arrows do.
            GameScreen.drawImageGrid(SceneObject.backdrops.getImageAt(10), arrow + ((side < 2 != hintIndex > 1) ? 4 : 0), 20, 20,
                arrowX - GameScreen.viewportBackup.getLeft(), arrowY - GameScreen.viewportBackup.getTop() + 41, 3, 0);
          }
        }

      }
    }
  }

  /**
   * Frees every per-stage image bank and scene, drops effect and piece objects, and deactivates
   * enemy, NPC and holder slots. spriteSheetB is released without a null check, so every stage
   * must have loaded it. With releaseAll the shared tilesets and pools go too.
   */
  protected void releaseStage(boolean releaseAll) {
    overlayScene = null;
    if (SceneObject.effects != null) {
      SceneObject.effects.release();
      SceneObject.effects = null;
    }

    SceneObject.spriteSheetB.release();
    SceneObject.spriteSheetB = null;
    if (SceneObject.spriteSheetA != null) {
      SceneObject.spriteSheetA.release();
      SceneObject.spriteSheetA = null;
    }

    if (SceneObject.spriteSheetC != null) {
      SceneObject.spriteSheetC.release();
      SceneObject.spriteSheetC = null;
    }

    if (SceneObject.objects != null) {
      SceneObject.objects.release();
      SceneObject.objects = null;
    }

    scene.release();
    scene = null;
    if (this.sideScene != null) {
      this.sideScene.release();
      this.sideScene = null;
    }

    if (heroEffect != null) {
      heroEffect.releaseSprite();
      heroEffect = null;
    }

    if (effectTable != null) {
      for (int i = 0; i < effectTable.length; ++i) {
        effectTable[i].releaseSprite();
        effectTable[i] = null;
      }

      effectTable = null;
    }

    int i;
    for (i = 0; i < enemyTable.length; ++i) {
      enemyTable[i].active = false;
    }

    for (i = 0; i < npcTable.length; ++i) {
      npcTable[i].active = false;
    }

    tileMap = null;

    for (i = 0; i < GameScreen.menuItems.length; ++i) {
      if (GameScreen.menuItems[i] != null) {
        GameScreen.menuItems[i].clear();
        GameScreen.menuItems[i] = null;
      }
    }

    for (i = 0; i < GameScreen.menuTexts.length; ++i) {
      // Menu texts 14 to 17 survive a normal release and are dropped only with releaseAll.
      if (releaseAll || !GameScreen.inRange(i, 14, 17)) {
        GameScreen.menuTexts[i] = null;
      }
    }

    for (i = 0; i < pieceTable.length; ++i) {
      if (pieceTable[i] != null) {
        pieceTable[i].release();
        pieceTable[i] = null;
      }
    }

    for (i = 0; i < enemyHolders.length; ++i) {
      enemyHolders[i].active = false;
    }

    this.releaseImages();
    if (releaseAll) {
      this.releaseAllObjects();
    }

  }

  /**
   * Frees the shared tilesets, water layers, player and all pools. The next construction in states
   * 11 to 17 rebuilds them because tilesetB and player are null again.
   */
  private void releaseAllObjects() {
    SceneObject.tilesetB.release();
    SceneObject.tilesetB = null;
    SceneObject.tilesetTen.release();
    SceneObject.tilesetTen = null;
    SceneObject.tilesetA.release();
    SceneObject.tilesetA = null;
    SceneObject.tilesetC.release();
    SceneObject.tilesetC = null;
    int i;
    if (waterTiles != null) {
      for (i = 0; i < waterTiles.length; ++i) {
        waterTiles[i].release();
        waterTiles[i] = null;
      }

      waterTiles = null;
    }

    player.updateVisuals();
    player = null;

    for (i = 0; i < enemyTable.length; ++i) {
      enemyTable[i].reset();
      enemyTable[i] = null;
    }

    enemyTable = null;

    for (i = 0; i < npcTable.length; ++i) {
      npcTable[i].releaseSprite();
      npcTable[i] = null;
    }

    npcTable = null;
    if (auxEnemies != null) {
      for (i = 0; i < auxEnemies.length; ++i) {
        auxEnemies[i].releaseSprite();
        auxEnemies[i] = null;
      }

      auxEnemies = null;
    }

    pieceTable = null;

    for (i = 0; i < enemyHolders.length; ++i) {
      enemyHolders[i].reset();
      enemyHolders[i] = null;
    }

    enemyHolders = null;

    for (i = 0; i < projectileTable.length; ++i) {
      projectileTable[i].reset();
      projectileTable[i] = null;
    }

    projectileTable = null;
    this.spawnTypes = null;
    this.spawnRemaining = null;
    this.spawnDelay = null;
    this.spawnIntervals = null;
    this.spawnBusy = null;
  }

  // Tutorial progress is kept as bit flags in GameScreen.tutorialProgress.
  private void updateHelp() {
    if ((GameScreen.tutorialProgress & 32) > 0) {
      return;
    }

    if ((GameScreen.tutorialProgress & 16) > 0) {
      if (this.pauseDialogOpen) {
        TitleScreen.advanceMenu(true);
        // The panel closes after 64 frames, or on a key once 16 frames have passed.
        if (++hintIndex > 64 || GameScreen.hasKeyCode() && hintIndex > 16) {
          this.pauseDialogOpen = false;
          GameScreen.tutorialProgress |= 32;
          MainCanvas.writeSave(GameScreen.tutorialProgress, 49);
          MainCanvas.saveGame();
        }
      } else {
        this.pauseDialogOpen = true;
        GameScreen.extraState = 0;
        hintIndex = 0;
      }
      return;
    }

    if ((GameScreen.tutorialProgress & 8) > 0) {
      if (this.pauseDialogOpen) {
        TitleScreen.advanceMenu(true);
        if (++hintIndex > 64 || GameScreen.hasKeyCode() && hintIndex > 16) {
          // The first dismissal restarts the counter on page two; the second sets bit 16, reloads
          // game state and frees the help images.
          if (this.helpShown) {
            this.pauseDialogOpen = false;
            GameScreen.tutorialProgress |= 16;
            GameScreen.loadGameState();
            this.releaseImages();
          } else {
            GameScreen.extraState = 0;
            hintIndex = 0;
            this.helpShown = true;
          }
        }
      } else if (enemyTable[1].health == 0) {
        this.pauseDialogOpen = true;
        GameScreen.extraState = 0;
        hintIndex = 0;
      }
      return;
    }

    if ((GameScreen.tutorialProgress & 4) > 0) {
      // When slot 1 is active at x 368, the scripted approach starts: the hint hides and the
      // player faces x 200 and takes state 2.
      if (enemyTable[1].active && enemyTable[1].width == 368) {
        hintIndex = -1;
        dialogShown = false;
        player.facingRight = player.width <= 200;
        player.setState((byte) 2);
      }

      if (!dialogShown) {
        if (player.width == 200) {
          if (!player.facingRight) {
            player.facingRight = true;
          }

          // Reaching worldX 164 at x 200 while in state 2 stops the player and starts the helper
          // hint.
          if (player.worldX == 164 && player.state == 2) {
            player.setState((byte) 0);
            helperActive = true;
            hintIndex = -1;
          } else {
            playerZone = player.worldX > 164 ? (byte) 0 : (byte) 1;
          }
        } else {
          playerZone = player.width < 200 ? (byte) 3 : (byte) 2;
        }

        if (enemyTable[1].health <= 0) {
          dialogShown = true;
          GameScreen.tutorialProgress |= 8;

          // Killing slot 1 scatters four holders around it, the first with kind 1, within 16
          // pixels in x and one 8-pixel step in y.
          for (int i = 0; i < 4; ++i) {
            enemyHolders[EnemySprite.nextHolder].init(i == 0 ? (byte) 1 : (byte) 0, enemyTable[1].width + GameScreen.randomInRange(-16, 16),
                enemyTable[1].worldX + GameScreen.randomInRange(-1, 1) * 8, false);
          }
        } else if (helperActive) {
          hintIndex = (byte) GameScreen.wrapValue(false, hintIndex, 0, 11, 1);
        }
      }
      return;
    }

    if ((GameScreen.tutorialProgress & 3) == 3) {
      // The attack hint shows only while slot 0 is active, unlocked, within one row of the player
      // and within 96 pixels horizontally.
      if (enemyTable[0].active && !enemyTable[0].locked && Math.abs(enemyTable[0].tileX - player.tileX) <= 1
          && Math.abs(enemyTable[0].width - player.width) <= 96) {
        hintIndex = (byte) GameScreen.wrapValue(false, hintIndex, 0, 5, 1);
        if (GameScreen.isFireKey()) {
          GameScreen.tutorialProgress |= 4;
          MainCanvas.writeSave(GameScreen.tutorialProgress, 49);
          MainCanvas.saveGame();
        }
      } else {
        hintIndex = -1;
      }
      return;
    }

    if ((GameScreen.keyLeftHeld() || GameScreen.keyRightHeld()) && (GameScreen.tutorialProgress & 1) == 0) {
      GameScreen.tutorialProgress |= 1;
      MainCanvas.writeSave(GameScreen.tutorialProgress, 49);
      MainCanvas.saveGame();
    }

    if ((GameScreen.keyUpHeld() || GameScreen.keyDownHeld()) && (GameScreen.tutorialProgress & 2) == 0) {
      GameScreen.tutorialProgress |= 2;
      MainCanvas.writeSave(GameScreen.tutorialProgress, 49);
      MainCanvas.saveGame();
    }

    // The arrow hint cycles 0 to 3 until both movement bits are set, then hides.
    if ((GameScreen.tutorialProgress & 3) == 3) {
      hintIndex = -1;
    } else {
      hintIndex = (byte) GameScreen.wrapValue(false, hintIndex, 0, 3, 1);
    }
  }

  /**
   * Frees the help images; an exception from releasing the help scene is caught and dropped.
   */
  private void releaseImages() {
    if (SceneObject.backdrops != null) {
      SceneObject.backdrops.release();
      SceneObject.backdrops = null;
    }

    try {
      if (this.helpScene != null) {
        this.helpScene.release();
        this.helpScene = null;
      }
    } catch (Exception e) {
    }

  }

  /**
   * Loads the help bank only before bit 16 is set and the help scene only before bit 4, so
   * completed phases skip their art.
   */
  private void loadHelpImage() {
    hintIndex = -1;
    if ((GameScreen.tutorialProgress & 16) == 0) {
      SceneObject.backdrops = new ImageBank("help", 11, 11);
      SceneObject.backdrops.closeStream();
    }

    if ((GameScreen.tutorialProgress & 4) == 0) {
      this.helpScene = new SceneObject(12, 1);
    }

  }

  /**
   * Animates the hint text as a wave, 17 pixels per character from x 35. Example hintIndex 5:
   * characters 0 to 2 sit at y 83, character 3 rises to 81, character 4 drops to 85, and
   * characters 5 onward return to 83. Two key images below alternate their frames every two
   * counts.
   */
  private void drawFingerHints() {
    int textX = 35;

    for (int part = 0; part < 4; ++part) {
      switch (part) {
      case 0:
        if (hintIndex > 2) {
          GameScreen.drawSubstringOutlined("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", (byte) 0, 16777215, 0, hintIndex - 2, textX, 83, 20);
        }
        break;
      case 1:
        if (hintIndex > 0 && hintIndex <= 10) {
          GameScreen.drawSubstringOutlined("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", (byte) 0, 16777215, hintIndex - 1, 1,
              textX + (hintIndex - 1) * 17, 85, 20);
        }
        break;
      case 2:
        if (hintIndex > 1) {
          GameScreen.drawSubstringOutlined("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", (byte) 0, 16777215, hintIndex - 2, 1,
              textX + (hintIndex - 2) * 17, 81, 20);
        }
        break;
      case 3:
        if (hintIndex < 10) {
          GameScreen.drawSubstringOutlined("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", (byte) 0, 16777215, hintIndex, 10 - hintIndex,
              textX + hintIndex * 17, 83, 20);
        }
        break;
      default:
        break;
      }
    }

    int key = 0;
    int frame = hintIndex % 4 < 2 ? 1 : 0;

    while (key < 2) {
      GameScreen.drawImageGrid(SceneObject.backdrops.getImageAt(0), frame, 25, 28, 190 + key * 25, 106, 20, 0);
      ++key;
      frame ^= 1;
    }

  }

  /**
   * Only acts while the player is in state 2. In the main map an enter flag opens a side area one
   * screen wide past the main map's spawnData[0] screens, the second area one screen further.
   * Example: with spawnData[0] equal to 5, the first area spans screens 5 to 6 and the second 6 to
   * 7. The matching leave flag restores the saved bounds.
   */
  private void checkScrollTransition(boolean enterFirst, boolean leaveFirst, boolean enterSecond, boolean leaveSecond) {
    if (player.state != 2) {
      return;
    }

    if (mainView) {
      if (enterFirst || enterSecond) {
        GameScreen.resetCodes();
        this.resetCamera();
        mainView = false;
        this.scrollToRight = enterFirst;
        this.savedScrollX = Actor.scrollMinX;
        this.savedScrollY = Actor.scrollMaxX;
        Actor.setScrollBounds((spawnData[0] + (this.scrollToRight ? 0 : 1)) * Layout.screenWidth,
            (spawnData[0] + (this.scrollToRight ? 1 : 2)) * Layout.screenWidth);
        player.updateCamera();
        this.entering = true;
        this.enterTimer = 0;
        this.clearBossCache();
      }
    } else if (this.scrollToRight ? leaveFirst : leaveSecond) {
      GameScreen.resetCodes();
      this.resetCamera();
      mainView = true;
      switch (GameState.state) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        // In states 11 to 16 the player returns at x 240 from the first area or 816 from the
        // second, at worldX 60.
        player.width = (short) (this.scrollToRight ? 240 : 816);
        player.worldX = 60;
        player.computeTileX();
        break;
      default:
        break;
      }

      Actor.setScrollBounds(this.savedScrollX, this.savedScrollY);
      player.updateCamera();
      this.entering = true;
      this.enterTimer = 0;
      this.clearBossCache();
    }
  }

  /**
   * Advancing widens the window by one screen on the right; the non-advancing call then moves its
   * left edge one screen right, so the window is one screen again. Holders left of the new left
   * edge are deactivated.
   */
  private void moveCamera(boolean advance) {
    if (GameScreen.checkGuard8()) {
      return;
    }

    // scrolling is only set while the window advances and the player is past Actor.maxCameraX.
    player.scrolling = advance && Actor.maxCameraX > 0 && player.width > Actor.maxCameraX;
    Actor.setScrollBounds(Actor.scrollMinX + (advance ? 0 : Layout.screenWidth), Actor.scrollMaxX + (advance ? Layout.screenWidth : 0));
    if (!advance) {
      switch (GameState.state) {
      case 11:
        // In state 11, the left edge reaching three screens starts the forward pan to 1280.
        if (Actor.scrollMinX == Layout.screenWidth * 3) {
          this.startScroll(true, 64, 1280);
        }
        break;
      default:
        break;
      }

      this.resetCamera();

      for (int i = 0; i < enemyHolders.length; ++i) {
        if (enemyHolders[i].active && enemyHolders[i].width < Actor.scrollMinX) {
          enemyHolders[i].active = false;
        }
      }
    }
  }

  /**
   * Leaves slots 0 to 7 alone, so regular enemies and the boss survive.
   */
  private void clearEnemies() {
    for (int i = 8; i < enemyTable.length; ++i) {
      enemyTable[i].active = false;
      enemyTable[i].engaged = false;
    }

  }

  /**
   * Rewinds the EnemySprite slot counters and deactivates every projectile; it runs on level load,
   * on side-area switches and after each window advance.
   */
  private void resetCamera() {
    EnemySprite.nextSlot = 0;
    EnemySprite.activeCount = 0;

    for (int i = 0; i < projectileTable.length; ++i) {
      projectileTable[i].active = false;
    }

  }

  /**
   * Deactivates the two auxiliary enemies if the pool exists.
   */
  private void clearBossCache() {
    if (auxEnemies != null) {
      for (int i = 0; i < auxEnemies.length; ++i) {
        auxEnemies[i].active = false;
      }

    }
  }

  /**
   * Draws three bars along y 314: two lemon bars 5 wide at x 2 and 17, with a bar 10 wide between
   * them at x 7.
   */
  private void drawMarkers(Graphics graphics) {
    graphics.setColor(Colors.lemon);
    this.drawBarLine(graphics, 2, 314, 5, 2);
    this.drawBarLine(graphics, 17, 314, 5, 2);
    graphics.setColor(16711680);
    this.drawBarLine(graphics, 7, 314, 10, 2);
  }

  /**
   * A positive height fills a rectangle; zero or negative height draws a single horizontal line of
   * the given width.
   */
  private void drawBarLine(Graphics graphics, int x, int y, int width, int height) {
    if (height > 0) {
      graphics.fillRect(x, y, width, height);
    } else {
      graphics.drawLine(x, y, x + width, y);
    }

  }

  /**
   * Condition codes: 0 always, 1 slots 0 to 6 empty, 3 camera not scrolling, 4 no enemy waiting, 5
   * no holder active, 7 boss past x 1600. Unknown codes never pass, and checkGuard8 blocks them all.
   */
  private boolean checkCondition(byte condition) {
    if (GameScreen.checkGuard8()) {
      return false;
    } else {
      switch (condition) {
      case 0:
        return true;
      case 1:
        return this.countAliveEnemies() == 0;
      case 3:
        return !scrollBusy;
      case 4:
        return this.allEnemiesIdle();
      case 5:
        return this.countActiveNpcs() == 0;
      case 7:
        return enemyTable[7].width > 1600;
      default:
        return false;
      }
    }
  }

  /**
   * False while any active enemy of action type 2 is in state 0 with stateTimer under 100;
   * condition code 4 waits on this.
   */
  private boolean allEnemiesIdle() {
    for (int i = 0; i < enemyTable.length; ++i) {
      if (enemyTable[i].active && enemyTable[i].actionType == 2 && enemyTable[i].state == 0 && enemyTable[i].stateTimer < 100) {
        return false;
      }
    }

    return true;
  }

  /**
   * Once set, bossPhase stays set for the level and locks the player on every frame. Before that,
   * mode 0 sets it when canPause holds, and the frame it turns on also stops boosting. A true
   * result stops updateSpawns.
   */
  private boolean isEndingActive() {
    if (bossPhase) {
      player.locked = true;
      return true;
    } else {
      switch (stageMode) {
      case 0:
        bossPhase = this.canPause();
        break;
      default:
        break;
      }

      if (bossPhase) {
        player.boosting = false;
      }

      return bossPhase;
    }
  }

  /**
   * Action type 1 keeps the base x when chance(3) passes and otherwise shifts it 8 pixels either
   * way.
   */
  public static final int computeSpriteX(int index) {
    int baseX = computeSpriteBaseX(index);
    switch (enemyTable[index].actionType) {
    case 1:
      if (GameScreen.chance(3)) {
        return baseX;
      }

      return baseX + (GameScreen.chance(2) ? 8 : -8);
    default:
      return baseX;
    }
  }

  /**
   * Entry x for a new enemy by action type. Edge walkers start at the viewport side they face
   * from, and type 2 and 100 at a marked ground column. Types 4 and 5 pick a random 8-pixel column
   * inside the view, inset by the enemy's extents. Types 102, 103 and 106 start just outside the
   * scroll window. Example for 4 and 5: view 0 to 240 facing right with trail 1 and lead 2 picks a
   * column between 1 and 28, times 8.
   */
  public static final int computeSpriteBaseX(int index) {
    switch (enemyTable[index].actionType) {
    case 1:
    case 6:
    case 8:
    case 9:
    case 20:
    case 21:
    case 22:
    case 104:
      return enemyTable[index].facingRight ? GameScreen.viewportBackup.getLeft()
          : GameScreen.viewportBackup.getRight() - scrollDirX;
    case 2:
    case 100:
      return findGroundX(index);
    case 3:
    case 7:
    case 101:
      return enemyTable[index].facingRight ? GameScreen.viewportBackup.getLeft() : GameScreen.viewportBackup.getRight();
    case 4:
    case 5:
      return GameScreen.randomInRange((GameScreen.viewportBackup.getLeft() - scrollDirX >> 3)
          + (enemyTable[index].facingRight ? enemyTable[index].getTrailExtent() : enemyTable[index].getLeadExtent()),
          (GameScreen.viewportBackup.getRight() - scrollDirX >> 3)
              - (enemyTable[index].facingRight ? enemyTable[index].getLeadExtent() : enemyTable[index].getTrailExtent())) << 3;
    case 102:
    case 103:
      return enemyTable[index].actionType == 102 ? Actor.scrollMinX - 24 : Actor.scrollMaxX + 56;
    case 106:
      // In state 14, once the window has reached its last screen, type 106 is forced to come from
      // the left.
      if (GameState.state == 14 && Actor.scrollMinX >= 1600 - Layout.screenWidth) {
        enemyTable[index].facingRight = true;
        return Actor.scrollMinX - 56;
      }

      return enemyTable[index].facingRight ? Actor.scrollMinX - 56 : Actor.scrollMaxX + 56;
    default:
      return 0;
    }
  }

  /**
   * Scans the bottom map row from the window's first column up to its last column (excluded) for
   * code 4 and returns that column's x with the enemy facing left. Example: a window of 480 to 720
   * checks columns 60 to 89, and code 4 at column 75 returns 600. Without a match, the enemy
   * starts 24 pixels outside the window on its facing side.
   */
  public static final int findGroundX(int index) {
    int firstColumn = Actor.scrollMinX >> 3;
    int lastColumn = Actor.scrollMaxX >> 3;
    int bottomRowStart = (currentRow - 1) * mapColumns;
    int start = firstColumn + bottomRowStart;
    int end = lastColumn + bottomRowStart;

    for (int cell = start; cell < end; ++cell) {
      if (tileMap[cell] == 4) {
        enemyTable[index].facingRight = false;
        return cell - bottomRowStart << 3;
      }
    }

    return enemyTable[index].facingRight ? Actor.scrollMinX - 24 : Actor.scrollMaxX + 24;
  }

  /**
   * Second coordinate for spawn by action type. Walkers get a tile row 40 pixels ahead through
   * snapToTile. Types 2 and 100 get 48 below the layer when inside the window. Some types use
   * fixed values. Types 3, and 2 and 100 outside the window, snap at the scroll bound they face.
   */
  public static final int spriteTargetX(int index, int x) {
    switch (enemyTable[index].actionType) {
    case 1:
    case 6:
    case 7:
    case 8:
    case 9:
    case 20:
    case 21:
    case 22:
      return snapToTile(index, x + (enemyTable[index].facingRight ? 40 : -40));
    case 2:
    case 100:
      if (GameScreen.inRange(x, Actor.scrollMinX, Actor.scrollMaxX)) {
        return scene.layer.height + 48;
      }
      break;
    case 3:
      break;
    case 101:
    case 103:
    case 106:
      return 164;
    case 102:
      return 204;
    case 104:
      return 160;
    default:
      return 0;
    }

    return snapToTile(index, enemyTable[index].facingRight ? enemyTable[index].getScrollMaxX() : enemyTable[index].getScrollMinX());
  }

  /**
   * Picks a random row between two below the first clear row and two above the ground under it,
   * then converts it to screen y. Example: clear row 3 and ground row 12 give a row between 5 and
   * 10, at originX + row * 8.
   */
  public static final int snapToTile(int index, int x) {
    int topRow = scanDownTile(index, x);
    int row = GameScreen.randomInRange(topRow + 2, findGroundBelow(index, x, topRow) - 2);
    return originX + (row << 3);
  }

  /**
   * Horizontal move check on the row above the boss in slot 7. Moving right, the first solid cell
   * within the span stops the move two columns short of it, or at startX when the cell is within
   * two columns. Moving left, the result is two columns past the first solid cell. Example: from
   * 80 toward 120 with a solid column 13, the result is (13 - 2) * 8 = 88. Cells outside the map
   * return targetX after logging.
   */
  public static int scanLeftTile(int startX, int targetX) {
    int column = startX >> 3;
    int row = enemyTable[7].worldX - originX >> 3;
    short columns = mapColumns;
    short rows = currentRow;
    int span = Math.abs(startX - targetX) >> 3;

    for (int offset = 0; offset <= 0; ++offset) {
      if (column + (row + offset - 1) * columns >= tileMap.length || column + row * columns < 0) {
        Log.log("\u78b0\u649e\u8d8a\u754c");
        Log.logTagged("\u603b\u884c\u6570\uff1a" + rows, "\u5217\uff1a" + columns);
        Log.logTagged("x:" + column, "y:" + row);
        return targetX;
      }
    }

    if (column < columns && column >= 0) {
      if (startX == targetX) {
        return targetX;
      }

      if (startX < targetX) {
        for (int offset = 0; offset <= 0; ++offset) {
          for (int step = 0; step <= span; ++step) {
            if (column + step < columns && isSolidTile(column + step + (row + offset - 1) * columns)) {
              if (step - 2 >= 0) {
                return column + step - 2 << 3;
              }
              return startX;
            }
          }
        }

        return targetX;
      }

      for (int offset = 0; offset <= 0; ++offset) {
        for (int step = 0; step >= -span; --step) {
          if (isSolidTile(column + step + (row + offset - 1) * columns)) {
            return column + step + 2 << 3;
          }
        }
      }

      return targetX;
    }

    return targetX;
  }

  /**
   * First finds the first row that has a solid cell in the two columns around x, then returns the
   * first row below it where the enemy's whole width, placed by facing, has no solid cell. It
   * returns currentRow when no row qualifies.
   */
  public static int scanDownTile(int index, int x) {
    int column = x >> 3;
    int startRow = 0;

    for (int row = 0; row < currentRow; ++row) {
      for (int col = column - 1; col <= column; ++col) {
        if (GameScreen.inRange(col, 0, mapColumns - 1) && isSolidTile(col + row * mapColumns)) {
          startRow = row + 1;
          row = currentRow - 1;
          break;
        }
      }
    }

    for (int row = startRow; row < currentRow; ++row) {
      int step = 0;
      int col = column - (enemyTable[index].facingRight ? enemyTable[index].getTrailExtent() : enemyTable[index].getLeadExtent());
      int width = enemyTable[index].getTotalExtent();

      for (; step < width && (!GameScreen.inRange(col, 0, mapColumns - 1) || !isSolidTile(col + row * mapColumns)); ++step, ++col) {
      }

      if (step == width) {
        return row;
      }
    }

    return currentRow;
  }

  public static final boolean isSolidTile(int cell) {
    switch (tileMap[cell]) {
    case 1:
    case 2:
    case 3:
      return true;
    default:
      return false;
    }
  }

  /**
   * Codes 1, 2, 3 and 5 always hold weight; code 6 holds only with allowPlatform, and
   * isPassableTile passes false.
   */
  public static final boolean isWalkable(boolean allowPlatform, int cell) {
    switch (tileMap[cell]) {
    case 1:
    case 2:
    case 3:
    case 5:
      return true;
    case 6:
      if (allowPlatform) {
        return true;
      }
      break;
    default:
      break;
    }

    return false;
  }

  public static final boolean isPassableTile(int cell) {
    return isWalkable(false, cell);
  }

  /**
   * Converts a pixel rectangle to cells and reports any cell of code 3, skipping rows and columns
   * outside the map. Example: x 16, y originX + 8, width 16 and height 16 check columns 2 and 3 of
   * rows 1 and 2.
   */
  public static final boolean hitTestTiles(int x, int y, int width, int height) {
    int column = x >> 3;
    int row = y - originX >> 3;
    int columns = width >> 3;
    int rows = height >> 3;

    for (int i = 0; i < rows; ++i, ++row) {
      if (GameScreen.inRange(row, 0, currentRow - 1)) {
        for (int col = column; col < column + columns; ++col) {
          if (GameScreen.inRange(col, 0, mapColumns - 1) && tileMap[col + row * mapColumns] == 3) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * First row below fromRow with a solid cell anywhere across the enemy's width, placed by facing;
   * currentRow when none.
   */
  public static int findGroundBelow(int index, int x, int fromRow) {
    int column = x >> 3;

    for (int row = fromRow + 1; row < currentRow; ++row) {
      int step = 0;
      int col = column - (enemyTable[index].facingRight ? enemyTable[index].getTrailExtent() : enemyTable[index].getLeadExtent());
      int width = enemyTable[index].getTotalExtent();

      while (step < width) {
        if (GameScreen.inRange(col, 0, mapColumns - 1) && isSolidTile(col + row * mapColumns)) {
          return row;
        }

        ++step;
        ++col;
      }
    }

    return currentRow;
  }

  /**
   * First row whose two cells around x are both solid or outside the map, plus one when scanning
   * from the top; scanning starts at row 0 or at fromRow. It returns currentRow when no row
   * qualifies.
   */
  public static int findWallRow(boolean fromTop, int x, int fromRow) {
    int column = x >> 3;

    for (int row = fromTop ? 0 : fromRow; row < currentRow; ++row) {
      int col;
      for (col = column - 1; col <= column && (!GameScreen.inRange(col, 0, mapColumns - 1) || isSolidTile(col + row * mapColumns)); ++col) {
      }

      if (col == column + 1) {
        return row + (fromTop ? 1 : 0);
      }
    }

    return currentRow;
  }

  /**
   * Checks columns column - half up to column + half - 1 of the row above for code 5. If found, it
   * counts the rows from row downward that also hold a 5 in that span and returns row plus that
   * count. Example: row 10 with three such rows returns 13; without the 5 above it returns 10.
   */
  public static final int findCeilingRow(int x, int row, int width) {
    boolean found = false;
    int half = width >> 1;
    int column = x >> 3;
    int aboveRow = row - 1;
    if (!GameScreen.inRange(aboveRow, 0, currentRow - 1)) {
      return row;
    }

    int rowStart = aboveRow * mapColumns;

    for (int col = column - half; col < column + half; ++col) {
      if (GameScreen.inRange(col, 0, mapColumns - 1) && tileMap[col + rowStart] == 5) {
        found = true;
        break;
      }
    }

    if (!found) {
      return row;
    }

    int cellOffset = rowStart + mapColumns;
    int count = 0;

    while (row + count < currentRow) {
      int col;
      for (col = column - half; col < column + half; ++col) {
        if (tileMap.length < col + cellOffset) {
          Log.logValue(col + cellOffset);
        }

        if (GameScreen.inRange(col, 0, mapColumns - 1) && tileMap[col + cellOffset] == 5) {
          break;
        }
      }

      if (col == column + half) {
        break;
      }

      ++count;
      cellOffset += mapColumns;
    }

    return count + row;
  }

  /**
   * Checks the row above the one containing y for code 3 within the same half-width span; a row
   * outside the map is never blocked.
   */
  public static final boolean isCeilingBlocked(int x, int y, int width) {
    int half = width >> 1;
    int column = x >> 3;
    int row = (y - originX >> 3) - 1;
    if (!GameScreen.inRange(row, 0, currentRow - 1)) {
      return false;
    } else {
      int rowStart = row * mapColumns;

      for (int col = column - half; col < column + half; ++col) {
        if (GameScreen.inRange(col, 0, mapColumns - 1) && tileMap[col + rowStart] == 3) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Returns the script byte at dataIndex and advances. The length check only logs; the array
   * access itself is what fails past the end.
   */
  private byte readNextByte() {
    if (this.dataIndex > spawnData.length) {
      Log.log("length:" + spawnData.length + "  +" + this.dataIndex + "\u5c0f\u5175\u6570\u7ec4\u8d8a\u754c");
    }

    return spawnData[this.dataIndex++];
  }

  /**
   * True only in a boss wave while the player has health and slot 7 is no longer active; it
   * decides when the boss phase begins.
   */
  private boolean canPause() {
    return !this.bossWave || player.health <= 0 ? false : !enemyTable[7].active;
  }

  /**
   * Condition code 1 uses this count of slots 0 to 6.
   */
  private int countAliveEnemies() {
    int count = 0;

    for (int i = 0; i < 7; ++i) {
      if (enemyTable[i].active) {
        ++count;
      }
    }

    return count;
  }

  /**
   * Counts active holders among the 21 slots allocated in initAssets; condition code 5 waits for
   * zero.
   */
  protected int countActiveNpcs() {
    int count = 0;

    for (int i = 0; i < 21; ++i) {
      if (enemyHolders[i].active) {
        ++count;
      }
    }

    return count;
  }

  /**
   * Back-layer calls draw entries with negative state, and front-layer calls those with state 0 or
   * more. Hit and ledge entries are left to drawSprites. NPCs in the back layer take two passes:
   * states -10 to -1 first, then states below -10.
   */
  private void drawLayer(Graphics graphics, boolean front, int row) {
    for (int i = 0; i < 12; ++i) {
      if (effectTable[i].tileX == row && front ^ effectTable[i].state < 0 && !effectTable[i].hit && !effectTable[i].onLedge) {
        effectTable[i].paint(graphics);
      }
    }

    for (int pass = 0; pass < (front ? 1 : 2); ++pass) {
      for (int i = 0; i < 17; ++i) {
        if (npcTable[i].tileX == row && front ^ npcTable[i].state < 0 && !npcTable[i].hit && !npcTable[i].onLedge
            && (front || (pass == 0) == (npcTable[i].state >= -10))) {
          npcTable[i].paint(graphics);
        }
      }
    }

  }

  /**
   * The background pass draws NPCs and effects above the map (tileX below 0) or on a ledge. The
   * foreground pass draws those below the last row or hit.
   */
  public void drawSprites(Graphics graphics, boolean background) {
    stageMode = 0;

    int i;
    for (i = 0; i < 17; ++i) {
      if (background ? npcTable[i].tileX < 0 || npcTable[i].onLedge : npcTable[i].tileX > currentRow || npcTable[i].hit) {
        npcTable[i].paint(graphics);
      }
    }

    for (i = 0; i < 12; ++i) {
      if (background ? effectTable[i].tileX < 0 || effectTable[i].onLedge : effectTable[i].tileX > currentRow || effectTable[i].hit) {
        effectTable[i].paint(graphics);
      }
    }

  }

  /**
   * Only while boosting: fills the screen and paints the water layers three times, 252 pixels
   * apart, with layers 0 and 1 swaying. It then draws columns every 18 pixels with blinking dots.
   * wave rises from 0 to 18 and falls back as pulseFrame cycles: 27 gives 18, and 53 gives 2.
   */
  private void drawBossHud(Graphics graphics) {
    if (player.boosting) {
      MainCanvas.fillScreen(2425376);
      int wave = pulseFrame <= 27 ? pulseFrame / 3 << 1 : (56 - pulseFrame) / 3 << 1;

      for (int layer = waterTiles.length - 1; layer >= 0; --layer) {
        for (int repeat = -1; repeat < 2; ++repeat) {
          waterTiles[layer].paintGroup(false, 0,
              GameScreen.viewportBackup.getLeft() + this.hudOffsetX + repeat * 252 + ((layer & 1) == 0 ? -24 : 0)
                  + (layer <= 1 ? (layer == 0 ? wave : -(wave >> 1)) : 0),
              44 - layer * 12 + layer, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
        }
      }

      GameScreen.fillRectColored(3736388, 0, 68 - GameScreen.viewportBackup.getTop() + 41, 240, 152);
      graphics.setColor(4195405);
      int columnX = this.hudOffsetY - GameScreen.viewportBackup.getLeft() + wave;
      int minX = -18;
      int height = GameScreen.viewportBackup.getHeight();
      int column = 0;

      while (columnX > minX) {
        if (columnX < GameScreen.viewportBackup.getWidth()) {
          graphics.drawImage(SceneObject.tilesetTen.getImageAt(19 + (column & 1)), columnX, 68 - GameScreen.viewportBackup.getTop() + 41, 36);

          for (int cellY = 68 + ((column & 1) == 0 ? 0 : 18) - GameScreen.viewportBackup.getTop(); cellY < height; cellY += 36) {
            graphics.fillRect(columnX, cellY + 41, 18, 18);
          }
        }

        columnX -= 18;
        ++column;
      }

      // The second dot pass, offset 18 pixels down, shows only when pulseFrame % 6 is 3 or more,
      // which makes it blink.
      for (int pass = 0; pass < 2 && (pass != 1 || pulseFrame % 6 >= 3); ++pass) {
        int dotX = this.hudOffsetY + 18 - GameScreen.viewportBackup.getLeft() - 2 + (pass == 0 ? wave : 0);
        int dotMinX = -4;
        int dotHeight = GameScreen.viewportBackup.getHeight();
        int dotColumn = 0;

        while (dotX > dotMinX) {
          if (dotX < GameScreen.viewportBackup.getWidth()) {
            int dotY = 68 - GameScreen.viewportBackup.getTop() - 2 + (pass == 1 ? 18 : 0);
            int blink = dotColumn;

            while (dotY < dotHeight) {
              graphics.setColor(blinkPattern[blink] ? 4657235 : 3016507);
              graphics.fillRect(dotX, dotY + 1 + 41, 4, 2);
              graphics.fillRect(dotX + 1, dotY + 41, 2, 4);
              dotY += 18;
              blink = GameScreen.wrapValue(false, blink, 0, 7, 1);
            }
          }

          dotX -= 18;
          dotColumn = GameScreen.wrapValue(false, dotColumn, 0, 7, 1);
        }
      }

      GameScreen.drawContinuousImage(SceneObject.tilesetTen.getImageAt(21), Colors.tileJ, 0, 41 - GameScreen.viewportBackup.getTop() + scrollDirY, 16,
          (byte) 0, 20, 0);
    }
  }

  /**
   * Subclass hooks for drawing and per-frame logic; tickAudio is also called from the constructor
   * and when a stage is released.
   */
  protected abstract void render(Graphics graphics);

  protected abstract void tickLogic();

  protected abstract void tickSprites();

  protected abstract void tickAudio();

  /**
   * Runs the spawn script. A wave start reads the type byte, widens the window a screen and waits
   * for the player or view to cross it. Each step, gated by a condition code or allClear, reads up
   * to three groups of type, amount and condition. Every group then spawns its enemies one by one
   * into slot Role.lastRoll. Boss waves read no steps.
   */
  private void updateSpawns() {
    if (this.isEndingActive()) {
      return;
    }

    if (this.spawnReady && this.allClear) {
      // Only the very first wave of a level reads the wave-count byte ahead of its type byte.
      if (this.dataIndex == 0) {
        this.bossWave = false;
        this.enemyWaveCount = this.readNextByte();
      }

      this.spawnReady = false;
      player.boosting = false;
      player.showPrompt = false;
      scrollBusy = true;
      this.moveCamera(true);
      cameraMoved = false;
      this.spawnType = this.readNextByte();
      this.bossWave = this.spawnType == 6;
      if (!this.bossWave) {
        this.spawnStartA = this.readNextByte();
        this.spawnCountdown = this.spawnStartA;
      }
    }

    // In a wide window the scroll ends when the viewport, or in a boss wave the player 24 pixels
    // beyond it, is a full screen past the left bound. In a one-screen window it ends when
    // player.width reaches 120.
    if (scrollBusy && (Actor.scrollMaxX - Actor.scrollMinX > Layout.screenWidth
        ? (this.bossWave ? player.width - Actor.scrollMinX >= Layout.screenWidth + 24
            : GameScreen.viewportBackup.getLeft() - Actor.scrollMinX >= Layout.screenWidth)
        : player.width >= 120)) {
      scrollBusy = false;
      if (Actor.scrollMaxX - Actor.scrollMinX > Layout.screenWidth) {
        this.moveCamera(false);
      }
    }

    if (!this.bossWave) {
      // The first step of a wave waits on the wave type's condition code; each later step waits
      // until the previous groups are all spawned and slots 0 to 6 are empty.
      if (!scrollBusy && (this.spawnCountdown == this.spawnStartA ? this.checkCondition(this.spawnType) : this.allClear)) {
        // The countdown hitting zero means this is the wave's last step, so the next wave may
        // start once it clears.
        if (--this.spawnCountdown == 0) {
          this.spawnReady = true;
          --this.enemyWaveCount;
        }

        this.spawnGroupCount = this.readNextByte();

        for (int i = 0; i < this.spawnGroupCount; ++i) {
          this.spawnTypes[i] = this.readNextByte();
          this.spawnRemaining[i] = this.readNextByte();
          this.spawnDelay[i] = this.readNextByte();
          this.spawnBusy[i] = false;
        }
      }

      // allClear starts from slots 0 to 6 being empty, and any group with enemies left forces it
      // false below.
      this.allClear = this.checkCondition((byte) 1);

      for (int i = 0; i < this.spawnGroupCount; ++i) {
        if (this.spawnRemaining[i] > 0) {
          this.allClear = false;
          if (!this.spawnBusy[i]) {
            this.spawnBusy[i] = this.checkCondition(this.spawnDelay[i]);
          }

          // A group whose condition has passed tries chance with its counter, which drops by one
          // on every try. After a spawn the counter resets to 8 and the condition must pass again
          // for the next enemy.
          if (this.spawnBusy[i] && GameScreen.chance(this.spawnIntervals[i]--)) {
            --this.spawnRemaining[i];
            this.spawnIntervals[i] = 8;
            this.spawnBusy[i] = false;
            // Type 106 always spawns facing left; other types pick their facing by chance(2),
            // before computeSpriteX uses it.
            enemyTable[Role.lastRoll].setType(this.spawnTypes[i], this.spawnTypes[i] == 106 ? false : GameScreen.chance(2));
            int spawnX = computeSpriteX(Role.lastRoll);
            int targetX = spriteTargetX(Role.lastRoll, spawnX);
            enemyTable[Role.lastRoll].spawn(true, spawnX, targetX, -1);
          }
        }
      }
    }
  }

}
