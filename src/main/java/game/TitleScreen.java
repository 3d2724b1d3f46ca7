/*
 * Runs the title front end: a sound question, an intro animation, a main menu leading to options,
 * categorised lists, a records list, another list, credits, a level map and a continue prompt.
 * tickLogic advances the current sub-screen for GameState.state 2 or 10, and render paints it for
 * states 1, 2 and 10; both choose it from the static stage field, which setStage(byte) sets and
 * prepares. Opening boxes share GameScreen.blinkCounter and GameScreen.extraState: advanceMenu and
 * advanceTimer count them up, paintFrame and paintPanel size the boxes from them, and most input
 * waits until they turn negative. Image banks are loaded by the constructor and setStage, and most
 * of them are freed in tickSprites.
 */
package game;

import app.game.MainCanvas;
import app.game.SceneObject;
import app.image.ImageBank;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Fills in the protected render, tickLogic, tickSprites and tickAudio methods; several public
 * static methods such as paintCredits, advanceMenu and paintFrame read only static state and need
 * no instance.
 */
public class TitleScreen extends BaseGameScreen {
  /**
   * Current sub-screen; render and the tick methods switch on it. The values used are 19 to 26 for
   * the menu side, 30 to 34 for the intro and 44 for the continue prompt. setStage(byte) sets it
   * (handlePause increments it inside that call); the static setStage(int) overload leaves it
   * untouched.
   */
  public static byte stage;
  /**
   * True while the second yes/no box is open in the options (stage 21) or the continue prompt
   * (44); entering either stage clears it.
   */
  private boolean confirming;
  public ImageBank mainMenuImages;
  private ImageBank loadImages;
  /**
   * Whether startRequested was pending at construction. In stage 20 it selects 4 menu entries
   * instead of 6, the smaller row cells and bottomRowY instead of topRowY.
   */
  private boolean resumed;
  private ImageBank miscImages;
  /**
   * Starts true and is cleared for good once step passes 3 in paintScrollingBackground, so the
   * darkening overlay appears only until then.
   */
  private boolean fadeIn = true;
  /**
   * Horizontal offset of the tiled background, advanced every tick by wrapValue with a delta of -8
   * over a 136-pixel span that matches the 136-wide tiles.
   */
  private short scrollX;
  /**
   * Frame counter of the current stage. setStage zeroes it for 19 and 31 to 34 and sets -1 for 30;
   * handlePause and updateDialog advance it.
   */
  private byte step;
  private boolean skipIntro;
  /**
   * Arrow animation frame, cycled 0 to 3 by wrapValue.
   */
  private byte cursorFrame;
  /**
   * Set by up, down or fire in stage 20; the arrow then plays one cycle of cursorFrame and this
   * clears when the frame wraps back to 0.
   */
  private boolean waitingInput;
  /**
   * Static, so once loaded for stage 26 it stays loaded across screens until tickSprites releases
   * and clears it.
   */
  public static ImageBank msImages;
  private SceneObject msSprite;
  /**
   * Three drifting map sprites as triples: x at 3i, y at 3i+1 and grid frame at 3i+2. Allocated in
   * the constructor, filled by setStage(26), moved by updateDialog and dropped in tickSprites.
   */
  private short[] particles;
  private ImageBank overlayImages;
  /**
   * Both logo sprites are created together on the first paintCredits call and kept in static
   * fields.
   */
  private static SceneObject logoSprite;
  private static SceneObject logoGlowSprite;
  /**
   * True on entering the map when exactly one level is open; a notice box is drawn and map input
   * is held until updateDialog clears it.
   */
  private boolean introActive;
  private byte introTimer;
  /**
   * Sound state captured on entering the options and on every paintSoundPrompt frame; cancelling
   * the options restores soundOn from it.
   */
  private boolean soundEnabled;
  /**
   * Music switch of the options screen; set from soundOn by the sound question, toggled by the
   * options music row and copied back into soundOn on each tick of the open options box.
   */
  public static boolean musicOn;
  private static final int topRowY = GameScreen.centerOffset(160, 3, 18, 4);
  private static final int bottomRowY = TitleScreen.topRowY + 18;
  private static final int titleY = TitleScreen.topRowY + 22;
  /**
   * Pairs of first and last row of each run of text lines starting with a backslash in the opened
   * list category; built by initAssets, read by paintLevelList, and null when the category has no
   * pictured entries.
   */
  private static short[] highlightRanges;
  /**
   * Set when the map starts a level; the next constructor reads it to open on the map (stage 26)
   * and clears it.
   */
  public static boolean startRequested;
  /**
   * Top y of the first credits line; setStage(int) resets it to 283 and leaveTo lowers it one
   * pixel per tick.
   */
  private static short creditsY;
  /**
   * Credits logo counter, reset by setStage(int) and cycled 0 to 41 by leaveTo; paintCredits
   * passes it to drawRipple and times the glow with it.
   */
  private static byte logoFrame;
  // 关卡地图上各关的坐标(x, y)
  private static final short[] mapPositions = {66, 120, 148, 128, 112, 192, 128, 296, 81, 225};
  /**
   * Marker position on the map; starts at level 0's entry and slides between entries while
   * moveStep runs.
   */
  private short markerX;
  private short markerY;
  /**
   * Marker animation counter, cycled over 0 to 7 by updateDialog; paintLevelSelect draws frame
   * markerIndex >> 1, so each of the four grid frames lasts two ticks.
   */
  private byte markerIndex;
  /**
   * 0 while the marker stands. A left or right key sets it to 1 and it then grows by one per tick:
   * 1 to 7 slide the marker, 8 snaps it and reopens the panel, 16 returns to 0.
   */
  private byte moveStep;
  /**
   * True when the right key started the move; the slide's neighbour entry is then found with a
   * step of -1 instead of +1.
   */
  private boolean moveBackward;

  /**
   * A pending startRequested opens the level map (26); playIntro plays the intro from stage 30;
   * otherwise the menu slides in from stage 19. Any failed image load requests exit.
   */
  public TitleScreen(boolean playIntro) {
    // Cleared so render paints again after an earlier leaveTo set it.
    exitingLevel = false;
    // 从游戏返回时直接进入关卡地图
    this.resumed = startRequested;
    this.scrollX = 0;
    // Allocated before setStage because stage 26 fills it at once.
    this.particles = new short[9];

    setStage(startRequested ? (byte) 26
        : (playIntro ? (byte) 30 : (byte) 19));
    // Cleared so a later construction returns to the menu unless the map starts another level.
    startRequested = false;

    this.skipIntro = !playIntro;

    // setStage has already run; none of its cases reads these banks.
    try {
      if (playIntro) {
        overlayImages = new ImageBank("ov", 4, 4);
        overlayImages.closeStream();
      }

      mainMenuImages = new ImageBank("mainmenu", 14, 14);
      mainMenuImages.closeStream();

      loadImages = new ImageBank("load", 8, 8);
      loadImages.closeStream();

      miscImages = new ImageBank("misc", 61, 61);
      miscImages.closeStream();
    } catch (Exception _ex) {
      // The first failing load skips the rest, leaving later banks null, and calls setHallAction
      // to leave.
      MainCanvas.setHallAction();
    }
  }

  /**
   * Stores targetStage in stage first, so each case already sees the new value, then resets only
   * what that stage needs; unlisted stages change nothing else.
   */
  private void setStage(byte targetStage) {
    TitleScreen.stage = targetStage;

    switch (targetStage) {
      case 19:
      case 31:
      case 32:
      case 33:
      case 34:
        // 帧序号
        this.step = 0;
        break;
      case 20:
        // Menu cursor in option slot 0 with 4 entries when resumed, otherwise 6; paintMenuItems
        // loops over optionSaved[0] rows.
        GameScreen.initOption(this.resumed ? 4 : 6, (byte) 1, 0, true, 0);
        break;
      case 21:
        // Options use four slots: slot 0 picks among the 3 rows, slot 1 holds the volume with 4
        // values, slot 2 the difficulty with 3 and slot 3 the reset box's two choices.
        GameScreen.initOption(3, (byte) 1, 0, true, 0);
        GameScreen.initOption(4, (byte) 0, 0, false, 1);
        // 取当前的声音设置
        GameScreen.optionCurrent[1] = GameScreen.soundOn ? (int) GameScreen.volumeLevel : 0;
        this.soundEnabled = GameScreen.soundOn;
        GameScreen.initOption(3, (byte) 0, 0, true, 2);
        GameScreen.optionCurrent[2] = GameScreen.difficulty;

        GameScreen.initOption(2, (byte) 1, 0, true, 3);
        // The reset box starts on its second choice, which does not reset.
        GameScreen.optionCurrent[3] = 1;
        this.confirming = false;
        break;
      case 22:
        onEnter();
        break;
      case 23:
        GameScreen.setupList(false, 0, 0);
        break;
      case 24:
        GameScreen.setupList(false, 1, 32);
        break;
      case 25:
        // The int literal picks the static setStage(int) overload, which prepares credits list 3
        // and its scroll without changing stage, so the screen stays in 25.
        setStage(3);
        // A failed tileset load is ignored; the credits still run.
        try {
          SceneObject.tilesetA = new ImageBank("pic", 127, 127);
          SceneObject.tilesetA.closeStream();
          SceneObject.tilesetC = new ImageBank("magic", 143, 143);
          SceneObject.tilesetC.closeStream();
        } catch (Exception _ex) {
        }
        break;
      case 26:
        if (TitleScreen.msImages == null) {
          try {
            TitleScreen.msImages = new ImageBank("ms", 0, 0);
            TitleScreen.msImages.closeStream();
            this.msSprite = new SceneObject(126, 0);
          } catch (Exception _ex) {
          }
        }

        // One choice per opened level, so left and right cycle only among levels already reached.
        GameScreen.initOption(GameScreen.numMapsOpen, (byte) 0, 0, true, 0);

        this.markerX = TitleScreen.mapPositions[0];
        this.markerY = TitleScreen.mapPositions[1];
        this.markerIndex = (byte) -1;
        this.moveStep = 0;
        // extraState 0 restarts the panel opening in advanceTimer; most map input waits until it is
        // negative.
        GameScreen.extraState = 0;
        // The notice is drawn only once the panel restarted above has opened.
        this.introActive = (GameScreen.numMapsOpen == 1);
        this.introTimer = 0;
        // Seeds each triple with x between 0 and 240, y between 20 and 220 and a frame from 0 to
        // 2.
        for (int i = 0; i < this.particles.length; i++) {
          switch (i % 3) {
            case 0:
              this.particles[i] = (short) GameScreen.randomInRange(0, 240);
              break;
            case 1:
              this.particles[i] = (short) GameScreen.randomInRange(20,
                  220);
              break;
            case 2:
              this.particles[i] = (short) GameScreen.randomInRange(0, 2);
              break;
          }
        }
        break;
      case 30:
        // -1 so handlePause's first increment gives 0; stage 30 then moves on when step reaches 7,
        // eight ticks after entry.
        this.step = -1;
        break;
      case 44:
        this.confirming = false;
        break;
    }
  }

  /**
   * Prepares the credits scroll: restarts the logo animation, loads list number stage through
   * setupList and puts the text top at 283, near the bottom of the 160 to 300 text clip.
   */
  public static final void setStage(int stage) {
    TitleScreen.logoFrame = 0;
    GameScreen.setupList(false, stage, 0);
    creditsY = 283;
  }

  /**
   * Paints nothing once leaveTo set exitingLevel. In state 10 the scrolling background and logo go
   * under the active menu stage; stages without a case draw only that background.
   */
  protected void render(Graphics g) {
    if (exitingLevel) {
      return;
    }

    switch (GameState.state) {
      case 1:
        paintSoundPrompt(g);
        break;
      case 2:
        paintIntro(g);
        break;
      case 10:
        drawBossHud(g);

        switch (TitleScreen.stage) {
          case 19:
          case 20:
            paintMenuItems(g);
            break;
          case 21:
            paintOptions(g);
            break;
          case 22:
            paintLevelList(g);
            break;
          case 23:
            paintContinue(g);
            break;
          case 24:
            paintRecords(g);
            break;
          case 25:
            paintCredits(g, false);
            break;
          case 26:
            paintLevelSelect(g);
            break;
          case 44:
            paintContinuePrompt(g);
            break;
        }
        break;
    }
  }

  private void paintContinuePrompt(Graphics g) {
    paintFrame(false, false, true);

    // Text waits until the box has opened, that is blinkCounter is negative.
    if (GameScreen.blinkCounter < 0) {
      // With the reset question open a second box is drawn from extraState and its text waits for
      // it; optionCurrent[0] picks which of the two choices is lemon.
      if (this.confirming) {
        paintFrame(true, true, true);
        if (GameScreen.extraState < 0) {
          g.setColor(Colors.wheatLight);
          g.drawString("\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 120, 134, 33);
          g.drawString("\u4ee5\u5f80\u8bb0\u5f55\u5c06\u88ab\u6e05\u9664\uff01",
              120, 152, 33);
          g.setColor(GameScreen.optionCurrent[0] == 0 ? Colors.lemon
              : Colors.wheatLight);
          g.drawString("\u662f", 120, 168, 17);
          g.setColor(GameScreen.optionCurrent[0] == 1 ? Colors.lemon
              : Colors.wheatLight);
          g.drawString("\u5426", 120, 186, 17);
        }
      } else {
        g.setColor(Colors.wheatLight);
        g.drawString("\u7ee7\u7eed\u6e38\u620f\uff1f", 120, 160, 33);
        GameScreen.drawEdgeText(true, false, "\u662f", 16, Colors.wheatLight,
            Colors.wheatLight);
        GameScreen.drawEdgeText(false, false, "\u5426", 16, Colors.wheatLight,
            Colors.wheatLight);
      }
    }

  }

  private void paintLevelSelect(Graphics g) {
    // 背景
    MainCanvas.fillScreen(Colors.lightBlue);

    this.msSprite.paintGroup(false, 0, 0, 0, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);

    // The large marker frame is drawn only while the marker stands still.
    if (this.moveStep == 0) {
      GameScreen.drawImageGrid(msImages.getImageAt(-1), this.markerIndex >> 1, 28, 28,
          this.markerX, this.markerY, 3, 0);
    }

    GameScreen.drawImageGrid(mainMenuImages.getImageAt(12), this.markerIndex >> 1, 20, 20,
        this.markerX, this.markerY, 3, 0);

    // Each sprite is drawn only if its 42 by 20 box meets viewportBackup, so those drifted off
    // screen are skipped.
    for (int i = 0; i < 3; i++) {
      GameScreen.viewport.setBounds(this.particles[i * 3], this.particles[i * 3 + 1], 42, 20);

      // 只画可见的
      if (GameScreen.viewport.intersects(GameScreen.viewportBackup)) {
        GameScreen.drawImageGrid(msImages.getImageAt(-1), this.particles[i * 3 + 2], 42, 20,
            this.particles[i * 3], this.particles[i * 3 + 1], 20, 0);
      }
    }

    // The level panel is hidden while moveStep is within 1 to 8 as inRange judges, that is during
    // the slide and its snap tick; the chosen level's badge waits for the panel to open.
    if (!GameScreen.inRange(this.moveStep, 1, 8)) {
      paintPanel(g, false, 48, 44);

      if (GameScreen.extraState < 0) {
        BaseGameScreen.drawLevelBadge(GameScreen.optionCurrent[0],
            48);
      }
    }

    if (this.moveStep == 0 && GameScreen.extraState < 0) {
      GameScreen.drawEdgeText(true,// 确定
          true, "\u8fdb\u5165", 0, Colors.wheatLight, Colors.wheatLight);
    }

    GameScreen.drawEdgeText(false,// 取消
        true, "\u8fd4\u56de", 0, Colors.wheatLight, Colors.wheatLight);

    if (this.introActive && GameScreen.extraState < 0) {
      paintFrame(true, false, true);

      g.setColor(Colors.wheatLight);
      String line = "";
      for (int i = 0, textY = 133; i < 3; i++, textY += 18) {
        switch (i) {
          case 0:
            line = "\u4ec5\u7b2c\u4e00\u5173\u53ef\u4f9b\u9009\u62e9";
            break;
          case 1:
            line = "\u8fdb\u884c\u8857\u673a\u6a21\u5f0f\u53ef\u4ee5";
            break;
          case 2:
            line = "\u4f9d\u6b21\u5f00\u542f\u5176\u4f59\u5173\u5361";
            break;
        }
        g.drawString(line, 120, textY, 17);
      }

    }
  }

  /**
   * Paints the credits: black screen, a soft key label chosen by isEnding, the text clipped to y
   * 160 to 300, then in the top 160 rows the ripple, the logo and, for part of the logoFrame
   * cycle, its glow.
   */
  public static final void paintCredits(Graphics g, boolean isEnding) {
    MainCanvas.fillScreen(0);

    GameScreen.drawEdgeText(false, false,
        isEnding ? "\u5267\u7ec8" : "\u5ffd\u7565",
        0,
        16777215,
        16777215);

    // 滚动文字区
    g.setClip(0, 160, 240, 141);
    // Line i is drawn at creditsY + 18i + 1, so leaveTo lowering creditsY by one scrolls the whole
    // block up a pixel.
    for (int i = 0; i < GameScreen.listTotal; i++) {
      g.setColor(Colors.lemon);
      g.drawString(
          GameScreen.textTable.getLine(i),
          10, TitleScreen.creditsY + i * 18 + 1,
          20);
    }
    g.setClip(0, 0, 240, 320);

    // Keeps the ripple and logo in the upper 160 rows so they do not cover the text.
    g.setClip(0, 0, 240, 160);
    Enemy.drawRipple(g, 120, 100, TitleScreen.logoFrame);

    if (TitleScreen.logoSprite == null) {
      TitleScreen.logoSprite = new SceneObject(159, 0);
      TitleScreen.logoGlowSprite = new SceneObject(204, 1);
    }

    TitleScreen.logoSprite.paintGroup(false, 0, 120, 100, 33, 0, (byte) 0, true, (byte) 127,
        (byte) 127);

    // The glow runs for logoFrame 9 to 30 with frame 21 plus (logoFrame - 9) halved: logoFrame 9
    // gives 21, 20 gives 26, 30 gives 31.
    if (GameScreen.inRange(TitleScreen.logoFrame, 9, 30)) {
      TitleScreen.logoGlowSprite.paintGroup(false, 0, 120, 124, 33, 0,
          (byte) (21 + (TitleScreen.logoFrame - 9 >> 1)),
          true,
          (byte) 127,
          (byte) 127);
    }

    g.setClip(0, 0, 240, 320);
  }

  /**
   * Tick for stage 24: opens the box, scrolls the list, and once the box is open a close from
   * closeText plays the key sound and returns to the menu.
   */
  private void onExit() {
    advanceMenu(false);

    GameScreen.scrollOption();

    if (GameScreen.blinkCounter < 0 && GameScreen.closeText()) {
      GameScreen.drawMenuKeyUp(3);
      setStage((byte) 20);
    }
  }

  private void paintRecords(Graphics g) {
    Object ignored = null;
    if (GameScreen.checkGuard7()) {
      return;
    }

    paintFrame(false, false, true);

    if (GameScreen.blinkCounter < 0) {
      GameScreen.viewport.setBounds(47, 48, 41, 14);
      GameScreen.drawImageClipped(
          mainMenuImages.getImageAt(1), GameScreen.viewport, 120, 25, 17,
          0);
      GameScreen.drawEdgeText(false, false, "\u8fd4\u56de", 16,
          Colors.wheatLight, Colors.wheatLight);

      GameScreen.paintList(g);

      g.setColor(16777215);
      // 只在奇数行右侧画数值
      int row = GameScreen.listTop
          + ((GameScreen.listTop & 1) == 0 ? 1 : 0);
      int limit = GameScreen.listTop + GameScreen.visibleRows;
      // Values go on odd rows only: row starts at listTop or the next odd number, steps by 2 and
      // stops after row 15 or the last visible row. Row r shows bestScores[r >> 1], so listTop 2
      // gives rows 3, 5 and so on, reading entries 1, 2 onwards. Anchor 24 is TOP|RIGHT, so
      // numbers end at x 231.
      for (; row <= 15 && row < limit; row += 2) {
        g.drawString(String.valueOf(GameScreen.bestScores[row >> 1]),
            231,
            26 + (row - GameScreen.listTop) * 18 + GameScreen.listOffset,
            24);
      }
    }
  }

  /**
   * Tick for the options screen (stage 21). With the reset box open it drives extraState and slot
   * 3; otherwise, once the main box is open, it handles music, difficulty, cancel and select.
   */
  private void resetLevelObjects() {
    advanceMenu(false);

    if (this.confirming) {
      advanceMenu(true);

      if (GameScreen.extraState < 0) {
        GameScreen.adjustOption(3, true);

        // Select closes the reset box whatever the choice; only choice 0 resets through
        // switchStage and returns to the menu, choice 1 stays in the options.
        if (GameScreen.isSelectKey()) {
          GameScreen.drawMenuKeyUp(3);
          this.confirming = false;
          switch (GameScreen.optionCurrent[3]) {
            case 0: // 是
              switchStage((byte) 20);
              break;
          }
        }
      }

    } else if (GameScreen.blinkCounter < 0) {
      // Row 0 toggles music with the side keys, row 1 changes difficulty in slot 2, and row 2 is
      // the reset entry opened by select.
      GameScreen.adjustOption(0, true);

      switch (GameScreen.optionCurrent[0]) {
        case 0: // 音乐
          // Any of these keys, including '4' and '6', toggles the volume between 0 and
          // 80.
          switch (MainCanvas.heldKey) {
            case -4:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
              GameScreen.drawMenuKeyUp(2);
              if (MainCanvas.onoffSound == 80) {
                MainCanvas.onoffSound = 0;
              } else {
                MainCanvas.onoffSound = 80;
              }
              TitleScreen.musicOn = MainCanvas.onoffSound > 0;
              break;
          }
          break;
        case 1:
          GameScreen.adjustOption(2, true);
          break;
      }

      // Cancel restores the sound state kept on entry. The volume is volumeLevel thirds of 80, so
      // volumeLevel 3 gives 80 and 1 gives 26.
      if (GameScreen.isRightSoftKey()) {
        // 取消，恢复之前的设置
        GameScreen.soundOn = this.soundEnabled;
        TitleScreen.musicOn = GameScreen.soundOn;
        MainCanvas.onoffSound = GameScreen.soundOn
            ? GameScreen.volumeLevel * 80 / 3
            : 0;

        GameScreen.drawMenuKeyUp(3);
        setStage((byte) 20);
      }

      // Select on row 2 opens the reset box from extraState 0; on rows 0 and 1 it stores volume
      // and difficulty, saves and returns to the menu.
      if (GameScreen.isSelectKey()) {
        switch (GameScreen.optionCurrent[0]) {
          case 2:
            this.confirming = true;
            GameScreen.extraState = 0;
            GameScreen.drawMenuKeyUp(3);
            break;
          default: // 保存并返回
            GameScreen.soundOn = GameScreen.optionCurrent[1] > 0;
            if (GameScreen.soundOn) {
              // volumeLevel keeps its old level when sound is set off, so turning it on later restores
              // that level.
              GameScreen.volumeLevel = (byte) GameScreen.optionCurrent[1];
            }
            GameScreen.difficulty = (byte) GameScreen.optionCurrent[2];
            // 保存
            MainCanvas.writeSave(GameScreen.volumeLevel, 17);
            MainCanvas.writeSave(GameScreen.difficulty, 33);
            MainCanvas.saveGame();

            GameScreen.drawMenuKeyUp(3);
            setStage((byte) 20);
            this.soundEnabled = (MainCanvas.onoffSound > 0);
            break;
        }
      }
      // Runs after cancel and select on each tick of the open box, so soundOn ends equal to
      // musicOn, the value the music row toggles.
      GameScreen.soundOn = musicOn;
    }

  }

  /**
   * Writes 0 through writeSave with index 1, saves, reinitialises the game and enters targetStage;
   * the options reset passes 20 and the continue prompt's restart 25.
   */
  private void switchStage(byte targetStage) {
    MainCanvas.writeSave((byte) 0, 1);
    // 保存
    MainCanvas.saveGame();
    GameScreen.initGame(false);
    setStage(targetStage);
  }

  /**
   * Draws the options from glyph strips in mainMenuImages: three row labels at y 132, 160 and 188,
   * each selected item moved 16 frames on to its highlighted glyph.
   */
  private void paintOptions(Graphics g) {
    paintFrame(false, false, true);

    if (GameScreen.blinkCounter < 0) {
      int optionIndex = 0;

      if (this.confirming) {
        paintFrame(true, false, true);
        if (GameScreen.extraState < 0) {
          GameScreen.viewport.setBounds(0, 62, 75, 12);
          GameScreen.drawImageClipped(mainMenuImages.getImageAt(1),
              GameScreen.viewport,
              120,
              119,
              17,
              0);
          // The reset box's two choices use frames 14 and 15 at y 154 and 189, the one matching
          // optionCurrent[3] moved 16 frames on.
          for (int i = 1; i <= 2; i++) {
            int frame = 13 + i;
            frame += GameScreen.optionCurrent[3] != i - 1 ? 0 : 16;
            GameScreen.drawCharacters(
                mainMenuImages.getImageAt(1),
                true,
                11,
                12,
                0,
                frame, frame,
                120,
                119 + i * 35,
                17);
          }
        }
      } else {
        GameScreen.drawEdgeText(true,// 确定
            false, "\u786e\u5b9a", 16, Colors.wheatLight,
            Colors.wheatLight);
        GameScreen.drawEdgeText(false,// 取消
            false, "\u8fd4\u56de", 16, Colors.wheatLight,
            Colors.wheatLight);

        for (int i = 0; i < 3; i++) {
          // 选中项使用高亮帧
          int frame = i << 1;
          // Row i starts at frame 2i; row 2 spans four frames, the others two. The selected row
          // adds 16, so selected row 1 draws frames 18 to 19.
          frame += i != GameScreen.optionCurrent[0] ? 0 : 16;
          GameScreen.drawCharacters(
              mainMenuImages.getImageAt(1),
              true,
              11,
              12,
              0,
              frame, frame + (i == 2 ? 3 : 1),
              76,
              132 + i * 28,
              6);

          // Rows 0 and 1 get a value field: two edge glyphs at x 120 and 153, an orange fill
          // between them, the value, then a glyph at x 98.
          if (i < 2) {
            switch (i) {
              case 0:
                for (int j = 0; j < 2; j++) {
                  int pos = i == GameScreen.optionCurrent[0] ? 2 : 0;
                  GameScreen.drawCharacters(
                      mainMenuImages.getImageAt(1),
                      true,
                      11,
                      12,
                      0,
                      33 + pos,
                      33 + pos,
                      120 + (j == 1 ? 33 : 0),
                      126,
                      20);
                }

                GameScreen.fillRectColored(Colors.orange, 126, 126, 33, 12);

                // Music value glyph from miscImages: frame 27 when musicOn, 37 when off, 5 frames
                // lower (22 or 32) when row 0 is not selected.
                GameScreen.drawCharacters(
                    miscImages.getImageAt(11),
                    false,
                    11, 12,
                    0,
                    // 根据是否开启音乐
                    musicOn ? 27 + (GameScreen.optionCurrent[0] == 0 ? 0 : -5)
                        : 37 + (GameScreen.optionCurrent[0] == 0 ? 0 : -5),
                    musicOn ? 27 + (GameScreen.optionCurrent[0] == 0 ? 0 : -5)
                        : 37 + (GameScreen.optionCurrent[0] == 0 ? 0 : -5),
                    137, 132, 6);
                break;
              case 1: {
                for (int j = 0; j < 2; j++) {
                  int pos = i == GameScreen.optionCurrent[0] ? 2 : 0;
                  GameScreen.drawCharacters(
                      mainMenuImages.getImageAt(1),
                      true,
                      11,
                      12,
                      0,
                      33 + pos,
                      33 + pos,
                      120 + (j == 1 ? 33 : 0),
                      154,
                      20);
                }
                GameScreen.fillRectColored(Colors.orange, 126, 154, 33, 12);
                // Difficulty pair starts at 8 + 2 × level, plus 16 when row 1 is selected: level 2
                // selected draws 28 and 29. The post-increment passes the pair's first and second
                // frame.
                int levelFrame = 8 + (GameScreen.optionCurrent[2] << 1);
                levelFrame += GameScreen.optionCurrent[0] == 1 ? 16 : 0;
                GameScreen.drawCharacters(
                    mainMenuImages.getImageAt(1),
                    true,
                    11, 12,
                    0,
                    levelFrame++, levelFrame,
                    131, 132 + i * 28, 6);
                break;
              }
            }
            int pos = i == GameScreen.optionCurrent[0] ? 2 : 0;
            GameScreen.drawCharacters(
                mainMenuImages.getImageAt(1),
                true,
                11, 12,
                0,
                32 + pos, 32 + pos,
                98,
                132 + i * 28, 6);
          }
        }

      }
    }
  }

  /**
   * Tick for the list stage 22. At the category level (listNested set) select opens the chosen
   * category and builds highlightRanges, while a close returns true so updateDialog goes back to
   * the menu; inside a category the right soft key returns to the categories.
   */
  public static final boolean initAssets() {
    TitleScreen.advanceMenu(false);
    if (GameScreen.blinkCounter < 0) {
      GameScreen.scrollOption();

      if (GameScreen.listNested) {
        GameScreen.adjustOption(0, false);

        if (GameScreen.closeText()) {
          GameScreen.drawMenuKeyUp(3);
          GameScreen.listMode = false;
          return true;
        } else if (GameScreen.isSelectKey()) {
          GameScreen.setupList(false, 2, 0);

          // Pictured entries per category: 13 for 1, 9 for 2, 6 for 8 and 4 for 9; other
          // categories have none and leave highlightRanges null.
          int levelTotal = 0;
          switch (GameScreen.optionCurrent[0]) {
            case 1:
              levelTotal = 13;
              break;
            case 2:
              levelTotal = 9;
              break;
            case 8:
              levelTotal = 6;
              break;
            case 9:
              levelTotal = 4;
              break;
          }

          TitleScreen.highlightRanges = null;
          if (levelTotal == 0) {
            return false;
          }

          TitleScreen.highlightRanges = new short[levelTotal << 1];
          int startRow = GameScreen.menuIndexes[GameScreen.optionCurrent[0]] + 1;
          int index = 0;

          // 记录以"\"开头的连续行段的起止行号
          for (int row = startRow; row < GameScreen.menuIndexes[GameScreen.optionCurrent[0]]
              + 2 + GameScreen.listTotal; row++) {
            // Scans from menuIndexes[category] + 1: an even index waits for a line starting with a
            // backslash and stores its row, an odd index waits for the first line without one and
            // stores the row before it. Rows 5 to 7 starting with "\" and row 8 not give the pair
            // 5, 7.
            if ((index & 1) == 0) {
              if (GameScreen.textTable.getLine(row).length() > 0
                  && GameScreen.textTable.getLine(row).substring(0, 1).equals("\\")) {
                TitleScreen.highlightRanges[index++] = (short) row;
              }
            } else {
              if (GameScreen.textTable.getLine(row).length() == 0
                  || !GameScreen.textTable.getLine(row).substring(0, 1).equals("\\")) {
                TitleScreen.highlightRanges[index++] = (short) (row - 1);
              }
            }
          }
        }
      } else if (GameScreen.isRightSoftKey()) {

        GameScreen.setupList(true, 2, 0);
        GameScreen.drawMenuKeyUp(3);
      }
    }

    return false;
  }

  /**
   * Opens the list stage: resets the box counter, enters list mode at the category level and gives
   * slot 0 eleven choices, the category numbers 0 to 10 that initAssets and paintLevelList switch
   * on.
   */
  public static final void onEnter() {
    GameScreen.blinkCounter = 0;
    GameScreen.listMode = true;
    GameScreen.listSelected = 0;
    GameScreen.setupList(true, 2, 0);
    GameScreen.initOption(11, (byte) 1, 0, false, 0);
  }

  /**
   * Draws the list box, its soft key labels and the list; inside a category it also draws, for
   * each run of backslash lines, an image with the run's text to its right.
   */
  public static final void paintLevelList(Graphics g) {
    paintFrame(false, false, true);

    if (GameScreen.blinkCounter < 0) {
      if (GameScreen.listNested) {
        GameScreen.drawEdgeText(true,
            false,
            "\u786e\u5b9a",
            16,
            Colors.wheatLight,
            Colors.wheatLight);
      }
      GameScreen.drawEdgeText(false,
          false,
          "\u8fd4\u56de",
          16,
          Colors.wheatLight,
          Colors.wheatLight);

      GameScreen.paintList(g);

      // Category lists and categories without runs stop after the plain list.
      if (GameScreen.listNested || TitleScreen.highlightRanges == null) {
        return;
      }

      g.setClip(0, 25, 240, 295);

      int imageIndex = 0;
      int segmentIndex = 0;

      for (int row = GameScreen.listTop; row < GameScreen.listTop
          + GameScreen.visibleRows; row++) {
        if (GameScreen.textTable.getLine(row).length() > 0
            && GameScreen.textTable.getLine(row).substring(0, 1).equals("\\")) {
          // 段索引不重置，从上次匹配的段继续查找
          for (; segmentIndex < TitleScreen.highlightRanges.length; segmentIndex += 2) {
            // The run search resumes from the last matched run instead of restarting; a run that
            // starts below the visible rows ends the whole walk by moving row past the last
            // visible one.
            if (TitleScreen.highlightRanges[segmentIndex] < GameScreen.listTop
                + GameScreen.visibleRows) {
              if (GameScreen.inRange(
                  row,
                  TitleScreen.highlightRanges[segmentIndex],
                  TitleScreen.highlightRanges[segmentIndex + 1])) {

                // Image index by run number n = segmentIndex / 2: category 1 uses a fixed table, 2
                // uses 7 + n, 8 uses n and 9 uses n - 1.
                switch (GameScreen.optionCurrent[0]) {
                  case 1:
                    switch (segmentIndex >> 1) {
                      case 0:
                        imageIndex = 35;
                        break;
                      case 1:
                        imageIndex = 28;
                        break;
                      case 2:
                        imageIndex = 31;
                        break;
                      case 3:
                        imageIndex = 29;
                        break;
                      case 4:
                        imageIndex = 32;
                        break;
                      case 5:
                        imageIndex = 39;
                        break;
                      case 6:
                        imageIndex = 33;
                        break;
                      case 7:
                        imageIndex = 30;
                        break;
                      case 8:
                        imageIndex = 36;
                        break;
                      case 9:
                        imageIndex = 34;
                        break;
                      case 10:
                        imageIndex = 38;
                        break;
                      case 11:
                        imageIndex = 37;
                        break;
                      case 12:
                        imageIndex = 40;
                        break;
                    }

                    break;
                  case 2:
                    imageIndex = 7 + (segmentIndex >> 1);
                    break;
                  case 8:
                    imageIndex = 0 + (segmentIndex >> 1);
                    break;
                  case 9:
                    imageIndex = -1 + (segmentIndex >> 1);
                    break;
                }

                // Category 9 draws from ohStore, clipped to the width from readWidthByte, at x 31.
                // It then sets imageIndex to -3, so the text offset below is read from that entry.
                if (GameScreen.optionCurrent[0] != 9) {
                  // Categories up to 2 take images from menuPubStore, others from ohStore; the
                  // image sits on the row after the run's last line, so a run ending on the top
                  // visible row gets y 25 + 18 = 43.
                  GameScreen.drawImageAligned(
                      imagesFor(GameScreen.optionCurrent[0] <= 2)
                          .getImageAt(imageIndex),
                      10,
                      25 + (TitleScreen.highlightRanges[segmentIndex + 1] + 1
                          - GameScreen.listTop) * 18,
                      36,
                      0);
                } else {
                  GameScreen.viewport.setBounds(0, 0,
                      imagesFor(false).readWidthByte(imageIndex), 0);

                  GameScreen.drawImageClipped(
                      imagesFor(false).getImageAt(imageIndex),
                      GameScreen.viewport,
                      31,
                      25 + (TitleScreen.highlightRanges[segmentIndex + 1] + 1
                          - GameScreen.listTop) * 18,
                      33,
                      0);

                  imageIndex = -3;
                }

                // 在图像右侧输出正文(去掉开头的"\")
                for (int j = TitleScreen.highlightRanges[segmentIndex]; j <= TitleScreen.highlightRanges[segmentIndex + 1]; j++) {
                  // Lines holding only the backslash are skipped; the rest are drawn without it,
                  // 18 pixels apart, shifted right by the image's width byte.
                  if (GameScreen.textTable.getLine(j).length() > 1) {
                    g.drawString(
                        GameScreen.textTable.getLine(j).substring(1),
                        10 + imagesFor(GameScreen.optionCurrent[0] <= 2)
                            .readWidthByte(imageIndex),
                        26 + (j - GameScreen.listTop) * 18
                            + GameScreen.listOffset,
                        20);
                  }
                }

                // Moves the outer loop past this run, whose rows are now drawn.
                row = TitleScreen.highlightRanges[segmentIndex + 1];
                break;
              }
            } else {
              row = GameScreen.listTop + GameScreen.visibleRows;
              break;
            }
          }
        }
      }

      g.setClip(0, 0, 240, 320);
    }
  }

  private static final ImageBank imagesFor(boolean useMenuPub) {
    return useMenuPub ? GameScreen.menuPubStore : GameScreen.ohStore;
  }

  /**
   * Tick for stage 23, with the same steps as onExit: open the box, scroll the list, return to the
   * menu on a close.
   */
  private void updateRespawn() {
    advanceMenu(false);

    GameScreen.scrollOption();

    if (GameScreen.blinkCounter < 0 && GameScreen.closeText()) {
      GameScreen.drawMenuKeyUp(3);
      setStage((byte) 20);
    }
  }

  private void paintContinue(Graphics g) {
    paintFrame(false, false, true);

    if (GameScreen.blinkCounter < 0) {
      GameScreen.drawEdgeText(false, false, "\u8fd4\u56de", 16, Colors.wheatLight, Colors.wheatLight);

      GameScreen.paintList(g);
    }
  }

  /**
   * Releases the title's banks and sprites and nulls them; the map sprite goes only together with
   * msImages, and both tilesets only when tilesetA is set.
   */
  protected void tickSprites() {
    mainMenuImages.release();
    mainMenuImages = null;

    loadImages.release();
    loadImages = null;

    particles = null;

    if (msImages != null) {
      msImages.release();
      msImages = null;
      msSprite.release();
      msSprite = null;
    }
    if (overlayImages != null) {
      overlayImages.release();
      overlayImages = null;
    }

    if (SceneObject.tilesetA != null) {
      SceneObject.tilesetA.release();
      SceneObject.tilesetA = null;
      SceneObject.tilesetC.release();
      SceneObject.tilesetC = null;
    }

  }

  /**
   * Scrolls the background every tick, then runs the intro stages (state 2) or the menu stages
   * (state 10).
   */
  protected void tickLogic() {

    scrollX = (short) GameScreen.wrapValue(true, scrollX, 0, -136, -8);

    switch (GameState.state) {
      case 2:
        handlePause();
        break;
      case 10:
        updateDialog();
        break;
    }

  }

  /**
   * Intro tick: stages 30 to 33 each end once step passes their maxStep and move to the next
   * stage; stage 34 loops until a key and then leaves for the menu.
   */
  private void handlePause() {
    int maxStep = 0;

    switch (stage) {
      // Stage 34 cycles step 0 to 3 until hasKeyCode jumps it to 4; then 5, 6 and 7 follow and the
      // increment to 8 requests state 10 and stage 19.
      case 34:
        if (step < 4) {
          step = (byte) GameScreen.wrapValue(false, step, 0, 3, 1);

          if (GameScreen.hasKeyCode()) {
            // 快速跳过
            step = 4;
          }
        } else {
          if (++step > 7) {
            GameState.requestState(10);
            setStage((byte) 19);
          }
        }
        break;
      default:
        switch (stage) {
          case 30:
            maxStep = 6;
            break;
          case 31:
            maxStep = 7;
            break;
          // Stage 33 falls through to share maxStep 11 with 32, first marking skipIntro once step
          // reaches 4.
          case 33:
            if (step >= 4) {
              skipIntro = true;
            }
          case 32:
            maxStep = 11;
            break;
        }

        // setStage(++stage) walks 30, 31, 32, 33 and 34, and setStage resets step on each.
        if (++step > maxStep) {
          setStage(++stage);
        }
        break;
    }
  }

  /**
   * Menu tick: stage 19 runs its slide-in alone; every other stage runs its handler and then wraps
   * step over 0 to 23.
   */
  private void updateDialog() {
    switch (stage) {
      case 19:
        // The slide-in ends when step reaches 12, twelve ticks after setStage zeroed it.
        if (++step > 11) {
          setStage((byte) 20);
        }
        break;
      default:
        switch (stage) {
          case 20:
            GameScreen.adjustOption(0, true);

            // Up, down or fire restarts the arrow animation at frame 0; it then plays one cycle
            // and stops.
            if (GameScreen.keyUpPressed() || GameScreen.keyDownPressed()
                || GameScreen.isFireKey()) {
              this.waitingInput = true;
              this.cursorFrame = 0;
            } else if (this.waitingInput) {
              this.cursorFrame = (byte) GameScreen.wrapValue(false, this.cursorFrame, 0,
                  3, 1);
              if (this.cursorFrame == 0) {
                this.waitingInput = false;
              }
            }

            // Select zeroes blinkCounter so the next stage's box opens from its start, then acts
            // on the cursor row.
            if (GameScreen.isSelectKey()) {
              GameScreen.blinkCounter = 0;

              switch (GameScreen.optionCurrent[0]) {
                case 0:// 开始游戏
                  GameScreen.drawMenuKeyUp(3);
                  // currentLevel 0 goes to the credits stage 25; any other level goes to the
                  // continue prompt 44.
                  switch (GameScreen.currentLevel) {
                    case 0:
                      setStage((byte) 25);
                      break;
                    default:
                      setStage((byte) 44);
                      break;
                  }
                  break;
                case 1:
                  setStage((byte) 24);
                  break;
                case 2:
                  setStage((byte) 21);
                  break;
                case 3:
                  setStage((byte) 22);
                  break;
                case 4:
                  setStage((byte) 23);
                  break;
                case 5:// 退出
                  MainCanvas.stopFileMusic();
                  MainCanvas.setHallAction();
                  break;
              }
            }
            break;
          case 21:
            resetLevelObjects();
            break;
          case 22:
            if (TitleScreen.initAssets()) {
              setStage((byte) 20);
            }
            break;
          case 23:
            updateRespawn();
            break;
          case 24:
            onExit();
            break;
          case 25:
            TitleScreen.leaveTo(11);
            break;
          case 26:
            this.markerIndex = (byte) GameScreen.wrapValue(false, this.markerIndex, 0, 7, 1);
            // Each sprite moves left one pixel per tick; once x reaches -42, its width, it may
            // reappear at random x 240 to 480 with a new y and frame. The chance argument is 100
            // at x -42 and rises by one per further pixel.
            for (int i = 0; i < 9; i += 3) {
              this.particles[i]--;
              if (this.particles[i] <= -42) {
                if (GameScreen.chance(this.particles[i] - -42 + 100)) {
                  // 从右侧重新进入
                  this.particles[i] = (short) (GameScreen.randomInRange(0, 240) + 240);
                  this.particles[i + 1] = (short) GameScreen
                      .randomInRange(20, 220);
                  this.particles[i + 2] = (short) GameScreen.randomInRange(0, 2);
                }
              }
            }

            // Drives the panel opening; extraState is -2 once it is open.
            advanceTimer(true);

            // The notice closes once the panel is open and either 64 ticks passed or a key came
            // after the first 8; only then does the map take input.
            if (this.introActive) {
              if (GameScreen.extraState < 0 && (++this.introTimer > 64
                  || (this.introTimer > 8 && GameScreen.hasKeyCode()))) {
                this.introActive = false;
              }
            } else {
              // A running move advances one per tick; a standing marker with an open panel reads
              // left and right.
              if (this.moveStep > 0) {
                this.moveStep++;
              } else if (GameScreen.extraState < 0) {
                GameScreen.adjustOption(0, false);
                if (GameScreen.keyLeftPressed() || GameScreen.keyRightPressed()) {
                  this.moveBackward = GameScreen.keyRightPressed();
                  this.moveStep++;
                }

              }
              if (this.moveStep > 0) {
                // Step 8 snaps the marker to the chosen level's exact entry and restarts the
                // panel; steps 9 to 15 let it open and 16 frees input again.
                if (this.moveStep >= 8) {
                  switch (this.moveStep) {
                    case 8:
                      this.markerX = TitleScreen.mapPositions[(GameScreen.optionCurrent[0] << 1) + 0];
                      this.markerY = TitleScreen.mapPositions[(GameScreen.optionCurrent[0] << 1) + 1];
                      GameScreen.extraState = 0;
                      break;
                    case 16:
                      this.moveStep = 0;
                      break;
                  }
                } else {
                  // 向下一关的位置移动
                  int nextIndex = GameScreen.wrapValue(
                      false,
                      GameScreen.optionCurrent[0],
                      0,
                      GameScreen.numMapsOpen - 1,
                      this.moveBackward ? -1 : 1);
                  // Steps 1 to 7 each add one eighth, rounded down by the shift, of the gap
                  // between the chosen level's entry and its neighbour in the move direction.
                  // Chosen level 1 (148, 128) with neighbour level 0 (66, 120) gives (148 - 66) >>
                  // 3 = 10 and (128 - 120) >> 3 = 1 per step, and the snap covers the remaining 12
                  // and 1.
                  this.markerX += (TitleScreen.mapPositions[GameScreen.optionCurrent[0] << 1]
                      - TitleScreen.mapPositions[nextIndex << 1]) >> 3;
                  this.markerY += (TitleScreen.mapPositions[(GameScreen.optionCurrent[0] << 1)
                      + 1]
                      - TitleScreen.mapPositions[(nextIndex << 1)
                          + 1]) >> 3;
                }
              }

              // Cancel returns to the menu even during a move.
              if (GameScreen.isRightSoftKey()) {
                GameScreen.drawMenuKeyUp(3);
                setStage((byte) 20);
              }
              // Select starts the chosen level only when standing with the panel open: state 11 +
              // level, one lower from level 3, so level 4 requests 14. startRequested brings the
              // next title screen back to this map.
              if (GameScreen.isSelectKey() && this.moveStep == 0 && GameScreen.extraState < 0) {
                TitleScreen.startRequested = true;
                GameScreen.tutorialProgress = 127;
                GameState.requestState(11 + GameScreen.optionCurrent[0]
                    + (GameScreen.optionCurrent[0] < 3 ? 0 : -1));
              }
            }

            break;
          case 44:
            // Continue prompt tick: select continues the saved level through state 11 +
            // currentLevel; the right soft key opens a two-choice reset box starting on choice 1.
            advanceMenu(false);
            if (GameScreen.blinkCounter < 0) {
              if (this.confirming) {
                advanceMenu(true);

                if (GameScreen.extraState < 0) {
                  GameScreen.adjustOption(0, true);

                  // The confirmation accepts through isFireKey. Choice 0 clears record byte 1 and
                  // restarts at stage 25; choice 1 continues the saved level.
                  if (GameScreen.isFireKey()) {
                    switch (GameScreen.optionCurrent[0]) {
                      case 0: // 是
                        switchStage((byte) 25);
                        break;
                      case 1: // 否
                        GameState.requestState(11 + GameScreen.currentLevel);
                        break;
                    }
                  }
                }
              } else if (GameScreen.isSelectKey()) {
                GameState.requestState(11 + GameScreen.currentLevel);
              } else if (GameScreen.isRightSoftKey()) {
                this.confirming = true;
                GameScreen.extraState = 0;
                GameScreen.initOption(2, (byte) 1, 0, true, 0);

                GameScreen.optionCurrent[0] = 1;
              }
            }

            break;
        }

        // Wraps step over 0 to 23; drawBossHud then shows logo image 4 at steps 4 and 5 and image
        // 3 at steps 6 to 8.
        step = (byte) GameScreen.wrapValue(false, step, 0, 23, 1);
        break;

    }

  }

  /**
   * Credits tick: advances the logo counter and scroll, and on the right soft key or once the text
   * has scrolled above y 160 stops painting, drops the text table and requests pendingStage.
   */
  public static final void leaveTo(int pendingStage) {
    logoFrame = (byte) GameScreen.wrapValue(false, logoFrame, 0, 41, 1);

    // The short-circuit skips the scroll on the tick the key is pressed. With 10 lines the exit
    // comes when creditsY + 180 reaches 160, at creditsY -20, 303 ticks after starting from 283.
    if (GameScreen.isRightSoftKey()
        || --creditsY + 18 * GameScreen.listTotal <= 160) {
      exitingLevel = true;

      if (GameScreen.textTable != null) {
        GameScreen.textTable.clear();
        GameScreen.textTable = null;
      }

      GameState.requestState(pendingStage);
    }
  }

  /**
   * Steps extraState from -1 or above up to 3, then parks it at -2 and returns true on that tick only.
   * At -2 it stays put until extraState is set to 0 again.
   */
  public static final boolean advanceTimer(boolean playSound) {
    if (GameScreen.extraState >= -1) {
      // The sound plays on the tick extraState moves from 1 to 2; from 0 the value runs 1, 2, 3
      // and the fourth tick sets -2 and returns true.
      if (playSound && GameScreen.extraState == 1) {
        GameScreen.drawMenuKeyUp(1);
      }

      if (++GameScreen.extraState > 3) {
        GameScreen.extraState = -2;
        return true;
      }
    }

    return false;
  }

  /**
   * Draws a horizontal panel centred on y with height bandWidth, opening sideways from x 120 while
   * extraState is 0 to 2 and full width (x 8 to 232) otherwise; fill, tiled edges and ornaments
   * are clipped to the open part.
   */
  public static final void paintPanel(Graphics g, boolean isLarge, int y, int bandWidth) {
    int scanLine = y - (bandWidth >> 1);
    int left;
    int width;

    // 从中心向两侧展开
    if (GameScreen.inRange(GameScreen.extraState, 0, 2)) {
      // 74 pixels of width per step: extraState 1 gives x 83 to 157, 2 gives 46 to 194, and 0
      // gives width 0.
      left = 120 - 37 * GameScreen.extraState;
      width = 37 * GameScreen.extraState << 1;
    } else {
      left = 8;
      width = 224;
    }

    g.setClip(left, scanLine, width, bandWidth);

    GameScreen.fillRectColored(Colors.orange, left, scanLine, width, bandWidth);

    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(17), Colors.frameX1, left,
        scanLine, 18, (byte) 0, 20, 0);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(17), Colors.frameX2, left,
        scanLine, 18, (byte) 1, 20, 6);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(16), Colors.frameX1, left,
        scanLine + bandWidth, 18, (byte) 0, 36, 0);
    GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(16), Colors.frameX2, left + 224,
        scanLine, 18, (byte) 1, 24, 6);

    // Inner clip leaves 6 pixels at each side for the edges and is not shrunk when the width is 0.
    g.setClip(left + 6, scanLine, width - (width > 0 ? 12 : 0), bandWidth);
    // Two mirrored ornaments at x 119 and 46.
    for (int i = 0; i < 2; i++) {
      GameScreen.drawImageMirrored(GameScreen.menuPubStore.getImageAt(25), 119 - i * 73,
          scanLine + 6, 24, 120, y);
    }

    g.setClip(0, 0, 240, 320);

    // The image 6 decoration is left out at extraState 0.
    if (GameScreen.extraState != 0) {
      GameScreen.drawImageMirrored(GameScreen.menuPubStore.getImageAt(6), left, scanLine, 20,
          120, y);
    }

    GameScreen.drawImageMirrored(GameScreen.menuPubStore.getImageAt(41), left, scanLine + 31,
        40, 120, y);
  }

  /**
   * With isLarge it steps extraState 0, 1, 2 and then -1; without it, blinkCounter 0 to 4 and then -1. A
   * negative value means fully open and stops the count. Both call drawMenuKeyUp(1) when the value
   * becomes 1.
   */
  public static final void advanceMenu(boolean isLarge) {
    if (isLarge) {
      if (GameScreen.extraState >= 0) {
        if (++GameScreen.extraState > 2) {
          GameScreen.extraState = -1;
        }

        if (GameScreen.extraState == 1) {
          GameScreen.drawMenuKeyUp(1);
        }
      }
    } else if (GameScreen.blinkCounter >= 0) {
      // From 0 the counter runs 1 to 4 and the fifth call sets -1, so the box is open on the fifth
      // tick.
      if (++GameScreen.blinkCounter > 4) {
        GameScreen.blinkCounter = -1;
      }

      if (GameScreen.blinkCounter == 1) {
        GameScreen.drawMenuKeyUp(1);
      }
    }
  }

  /**
   * Draws the box for extraState when isLarge, otherwise for blinkCounter. At 0 it draws a thin line
   * at the centre; positive values grow the band by halfHeight per step each way; negative values
   * draw it at full size. With isRelative, stage 1 covers y 120 to 200.
   */
  public static final void paintFrame(boolean isLarge, boolean isFull, boolean isRelative) {
    int stage = isLarge ? GameScreen.extraState : GameScreen.blinkCounter;
    int halfHeight = 0;
    int rightEdge = 0;
    int leftEdge = 0;
    int centerY = 0;

    switch (stage) {

      case 0:
        centerY = isRelative ? 160 : Layout.centerY;
        GameScreen.fillRectColored(Colors.wheat, 0, centerY - 3, 240, 6);
        GameScreen.fillRectColored(Colors.bronze, 0, centerY - 1, 240, 2);
        break;
      default:
        // isFull uses the Layout panel values, isRelative a band of 40 per step around y 160,
        // otherwise the Layout inner values.
        if (isFull) {
          leftEdge = Layout.leftPanelX;
          rightEdge = Layout.rightPanelX;
          halfHeight = Layout.sixthWidth;
        } else if (isRelative) {
          leftEdge = 80;
          rightEdge = 240;
          halfHeight = 40;
        } else {
          leftEdge = Layout.innerLeftX;
          rightEdge = Layout.innerRightX;
          halfHeight = Layout.eighthWidth;
        }

        // Positive stages draw a band of 2 × halfHeight × stage around the centre. Negative stages
        // take leftEdge as the top and 4 × halfHeight as the height when isLarge, else the whole
        // screen; with isRelative alone that is y 80 to 240, the same as stage 2.
        GameScreen.fillRectColored(
            Colors.orange,
            0,
            stage > 0 ? (isRelative ? 160 : Layout.centerY) - halfHeight * stage
                : (isLarge ? leftEdge : 0),
            240, stage > 0 ? halfHeight * stage << 1
                : (isLarge ? halfHeight << 2 : 320));

        GameScreen.drawContinuousImage(
            GameScreen.menuPubStore.getImageAt(17),
            Colors.frameX5,
            0,
            stage > 0 ? (isRelative ? 160 : Layout.centerY) - halfHeight * stage
                : (isLarge ? leftEdge : 0),
            18,
            (byte) 0,
            20,
            0);
        GameScreen.drawContinuousImage(
            GameScreen.menuPubStore.getImageAt(16),
            Colors.frameX5,
            0,
            stage > 0 ? (isRelative ? 160 : Layout.centerY) + halfHeight * stage
                : (isLarge ? rightEdge : 320),
            18,
            (byte) 0,
            36,
            0);

        GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(27), Colors.frameX6, 0,
            (stage > 0 ? (isRelative ? 160 : Layout.centerY) - halfHeight * stage
                : (isLarge ? leftEdge : 0)) + 6,
            25, (byte) 0, 20,
            0);
        GameScreen.drawContinuousImage(GameScreen.menuPubStore.getImageAt(26), Colors.frameX6, 0,
            (stage > 0 ? (isRelative ? 160 : Layout.centerY) + halfHeight * stage
                : (isLarge ? rightEdge : 320)) - 6,
            25, (byte) 0, 36,
            0);

        break;
    }
  }

  /**
   * Background and logo shared by the menu stages, plus image 2 anchored BOTTOM|HCENTER at y 318.
   */
  private void drawBossHud(Graphics g) {
    paintScrollingBackground(g);
    paintLogoStep(g, this.step - 3);
    g.drawImage(
        this.mainMenuImages.getImageAt(2),
        120,
        318,
        33);
  }

  private void paintMenuItems(Graphics g) {
    switch (TitleScreen.stage) {
      case 19:
        // 菜单项依次从右侧滑入
        for (int i = 0; i < 6; i++) {
          int spacing;
          switch (i) {
            case 0:
              spacing = 29;
              break;
            case 1:
              spacing = 22;
              break;
            default:
              spacing = 14;
              break;
          }

          // Rows slide to x 120: up to step 2 row i is offset by i × spacing (29, 22, then 14);
          // from step 3 rows below step - 2 have arrived and the rest keep (i - step + 2) ×
          // spacing; from step 8 all are in place. At step 4 row 3 is at 120 + 14 = 134.
          GameScreen.drawImageGrid(
              this.mainMenuImages.getImageAt(10),
              (i << 1) + 1,
              86,
              20,
              120 + (step < 8 ? step <= 2 ? i * spacing : i < step - 2 ? 0 : (i - step + 2) * spacing : 0),
              Layout.topRowY + 20 * i, 17,
              0);
        }

        // The arrow appears at step 5 and moves 20 pixels per step, from x -17 at step 5 to 63 at
        // step 9, cycling its frames backwards during steps 6 to 9.
        if (step >= 5) {
          if (step < 10) {
            if (step > 5) {
              cursorFrame = (byte) GameScreen.wrapValue(false, cursorFrame, 0,
                  3, -1);
            } else {
              cursorFrame = 0;
            }
          } else {
            cursorFrame = 0;
          }

          // 画箭头
          GameScreen.drawImageGrid(
              this.mainMenuImages.getImageAt(12),
              this.cursorFrame,
              20,
              20,
              63 - (step < 10 ? 9 - step : 0) * 20, Layout.titleY,
              3,
              0);
        }

        break;
      case 20:
        for (int i = 0; i < GameScreen.optionSaved[0]; i++) {
          // When resumed, rows use image -4 as 59 by 13 cells from frame 10, placed from
          // bottomRowY; otherwise image 10 as 86 by 20 cells from topRowY. Both add 1 for the
          // selected row, and the arrow sits 6 pixels below its row's top.
          if (this.resumed) {
            GameScreen.drawImageGrid(
                this.mainMenuImages.getImageAt(-4),
                10 + (i << 1) + (i == GameScreen.optionCurrent[0] ? 1 : 0),
                59,
                13,
                120, (this.resumed ? Layout.bottomRowY : Layout.topRowY) + 20 * i,
                17, 0);
          } else {
            GameScreen.drawImageGrid(
                this.mainMenuImages.getImageAt(10),
                (i << 1) + (i == GameScreen.optionCurrent[0] ? 1 : 0),
                86,
                20,
                120, (this.resumed ? Layout.bottomRowY : Layout.topRowY) + 20 * i,
                17, 0);
          }
        }

        // 画箭头
        GameScreen.drawImageGrid(
            this.mainMenuImages.getImageAt(12),
            this.cursorFrame,
            20,
            20,
            63, (this.resumed ? Layout.bottomRowY : Layout.topRowY) + 6
                + 20 * GameScreen.optionCurrent[0],
            3, 0);

        break;
    }

  }

  /**
   * Input is read here during paint: the confirm or cancel key sets soundOn and moves to state
   * 2. musicOn and soundEnabled copy soundOn on every frame.
   */
  private void paintSoundPrompt(Graphics g) {
    // 黑
    MainCanvas.fillScreen(0);

    g.drawImage(
        this.loadImages.getImageAt(7),
        240 / 2,
        320 / 2,
        33);

    g.setColor(16777215);
    g.drawString("\u5f00\u542f\u58f0\u97f3\uff1f",
        240 / 2,
        160 + 5,
        17);

    GameScreen.drawEdgeText(
        true,
        false,
        "\u662f",
        0,
        16777215,
        16777215);

    GameScreen.drawEdgeText(
        false,
        false,
        "\u5426",
        0,
        16777215,
        16777215);

    // Select sets soundOn true and the right soft key false; either moves on to state 2.
    if (GameScreen.isSelectKey() || GameScreen.isRightSoftKey()) {
      GameScreen.soundOn = !GameScreen.isRightSoftKey();
      GameState.requestState(2);
    }

    musicOn = GameScreen.soundOn;
    this.soundEnabled = GameScreen.soundOn;
  }

  private void paintIntro(Graphics g) {
    paintScrollingBackground(g);

    paintIntroScene(g);
  }

  /**
   * Steps 1 and 2 draw image 4 and steps 3 to 5 image 3, centred at y 96; step 0 and out-of-range
   * steps draw nothing.
   */
  private void paintLogoStep(Graphics g, int stepToDraw) {
    if (!GameScreen.inRange(stepToDraw, 0, 5)) {
      return;
    }

    switch (stepToDraw) {
      case 1:
      case 2:
        g.drawImage(
            this.mainMenuImages.getImageAt(4),
            240 / 2,
            96,
            17);
        break;
      case 3:
      case 4:
      case 5:
        g.drawImage(
            this.mainMenuImages.getImageAt(3),
            240 / 2,
            96,
            17);
        break;
      default:
        ;
    }

  }

  private void paintIntroScene(Graphics g) {

    int x = 0;
    int y = 0;
    int clipX = 0;
    int clipY = 0;

    switch (stage) {
      case 31:
        if (step <= 5) {
          paintLogoStep(g, this.step);
        }
        break;
      case 32:
        // Stage 32 shows overlay images 0 to 3 on steps 0 to 3, a white screen at 4, then image 6
        // - step: 1 at step 5, 0 at step 6.
        if (step <= 6) {
          if (step == 4) {
            MainCanvas.fillScreen(0xFFFFFF);
          } else {
            GameScreen.drawImageAligned(
                this.overlayImages.getImageAt(0
                    + (step < 4 ? step
                        : 6 - step)),
                240 / 2,
                320 / 2,
                3,
                0);
          }
        }

        // Steps 6 to 9 move image 7, then 8 from step 8, along (133, 178), (155, 183), (181, 190),
        // (208, 193), anchored BOTTOM|LEFT.
        if (GameScreen.inRange(step, 6, 9)) {
          switch (step) {
            case 6:
              x = 133;
              y = 178;
              break;
            case 7:
              x = 155;
              y = 183;
              break;
            case 8:
              x = 181;
              y = 190;
              break;
            case 9:
              x = 208;
              y = 193;
              break;
          }

          g.drawImage(
              this.mainMenuImages.getImageAt(7 + (step < 8 ? 0
                  : 1)),
              x,
              y,
              36);
        }
        break;
      case 33:
        // Stage 33 jitters image 6 around (46, 253) by step, with step 0 at (153, 246); steps 6 to
        // 9 add image 5 at x 59, 96, 137 and 173, y 41.
        clipX = 46;

        switch (step) {
          case 0:
            clipX = 153;
            clipY = 246;
            break;
          case 2:
          case 6:
          case 10:
            clipY = 252;
            break;
          case 8:
            clipY = 254;
            break;
          default:
            clipY = 253;
            if (step == 1) {
              clipX = 43;
            }
            break;
        }

        g.drawImage(
            this.mainMenuImages.getImageAt(6),
            clipX,
            clipY,
            36);

        if (GameScreen.inRange(step, 6, 9)) {
          clipX = 0;
          int clipY2 = 41;
          switch (step) {
            case 7:
              clipX = 37;
              break;
            case 8:
              clipX = 78;
              break;
            case 9:
              clipX = 114;
              break;
          }

          clipX += 59;

          g.drawImage(
              this.mainMenuImages.getImageAt(5),
              clipX,
              clipY2,
              36);
        }
        break;
      case 34:
        // Before the key, two copies of image 0 at x 26 and 176 and image 6 bob a pixel in turn
        // over steps 0 to 3 under the blinking prompt; steps 4 to 7 move image 6 to (79, 248),
        // (107, 242), (-25, 252) and (-135, 252).
        if (step < 4) {
          clipX = 46;
          clipY = 253;

          int shipY = 178;
          int shipX = 26;
          switch (step) {
            case 0:
              clipY++;
              break;
            case 1:
              shipY++;
              break;
            case 2:
              clipY--;
              break;
            case 3:
              shipY--;
              break;
          }
          g.drawImage(
              this.mainMenuImages.getImageAt(0),
              shipX,
              shipY,
              36);
          g.drawImage(
              this.mainMenuImages.getImageAt(0),
              shipX + 150,
              shipY,
              36);
        } else {
          switch (step) {
            case 4:
              clipX = 79;
              clipY = 248;
              break;
            case 5:
              clipX = 107;
              clipY = 242;
              break;
            case 6:
              clipX = -25;
              clipY = 252;
              break;
            case 7:
              clipX = -135;
              clipY = 252;
              break;
          }
        }
        g.drawImage(
            this.mainMenuImages.getImageAt(6),
            clipX,
            clipY,
            36);

        if (step < 4) {
          GameScreen.drawBlinkPrompt();
        }

        break;
    }
  }

  /**
   * Draws the tiled bands (Colors.tileI tiles, 136 apart, shifted by scrollX) at the bottom and
   * top, the two header images, and the opening fade while fadeIn is set.
   */
  private void paintScrollingBackground(Graphics g) {
    MainCanvas.fillScreen(Colors.darkOutline);

    for (int i = 0; i < Colors.tileI; i++) {
      GameScreen.drawContinuousImage(this.mainMenuImages.getImageAt(9),
          Colors.tileI, this.scrollX + (136 * i), 320,
          136,
          (byte) 0,
          36, 0);

      GameScreen.drawContinuousImage(this.mainMenuImages.getImageAt(9),
          Colors.tileI, this.scrollX + (136 * i), 0, 136,
          (byte) 0,
          20,
          3);
    }

    g.drawImage(
        this.mainMenuImages.getImageAt(13),
        240 / 2,
        0,
        17);

    g.drawImage(
        this.mainMenuImages.getImageAt(11),
        240 / 2,
        72,
        17);

    // 开场由黑渐亮
    if (this.fadeIn) {
      // drawBlockRGB gets colour 0 with last argument 0xFF up to step 1, then 0xFF - 0x58 × (step
      // - 1): 0xA7 at step 2 and 0x4F at step 3.
      if (this.step <= 1) {
        MainCanvas.drawBlockRGB(
            0, 0, 240, 320,
            0,
            0xFF);
      } else if (this.step <= 3) {
        MainCanvas.drawBlockRGB(
            0, 0, 240, 320,
            0,
            0xFF - (0x58 * (step - 1)));
      }

      if (step > 3) {
        fadeIn = false;
      }
    }

    if (this.skipIntro) {
    }

  }

  @Override
  protected void tickAudio() {
  }
}
