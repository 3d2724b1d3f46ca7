/*
 * Runs the top-level screen state machine: requestState or setPending records a target,
 * applyStateChange later switches to it, frees what the old state held and builds the new
 * BaseGameScreen, and paint either draws the loading sequence or ticks and renders that screen.
 * State 0 shows an animated logo from a cached ImageBank, then a progress bar whose advance
 * launches two background load steps and waits for each before requesting state 1. The state
 * values are static and shared.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.game.CleanupTask;
import app.game.Log;
import app.game.MainCanvas;
import app.image.ImageBank;

public class GameState {
	public static int state;
	static int nextState = -1;
	static int prevState = -1;
	public static int animTick = 0;
	public static int phase = 0;
	public MainCanvas canvas;
	private static int loadStep = 0;
	private static boolean loadDone = true;
	private static CleanupTask loader;
	public static int loadProgress = 0;
	private int progress = 0;
	private int progressStep = 10;
	private BaseGameScreen currentScreen;
	private static boolean changePending = true;
	private static ImageBank imageBank = null;
	/**
	 * Each packed entry holds an x offset in its low 16 bits and a y offset in its high 16 bits
	 * from the logo origin; B replaces A for a slot when bit 8+slot of the frame mask is set.
	 */
	private int[] xPositionsA = { 5898289, 2293861, 1835040, 4259920 };

	private int[] xPositionsB = { 5374004, 2424927, 2293796, 4259913 };

	/**
	 * One entry per three-tick logo frame: bits 0..3 show slots, bit 4+slot picks image 0 or 1,
	 * bit 8+slot picks the position table, and the two bits at 12+2*slot pick a nibble of
	 * paletteBits.
	 */
	private int[] frameMasks = { 360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575 };

	private int[] positions = { 3801145, 3932220, 5111869, 2752585, 2490440 };

	private int paletteBits = 12816;

	public GameState(MainCanvas canvas) {
		this.canvas = canvas;
		state = -1;
	}

	/**
	 * Runs runLoader on a new thread through CleanupTask; loadDone stays false until reset is
	 * called, and updateProgress waits on it.
	 */
	public synchronized void startLoad(int stage) {
		loadStep = stage;
		loadDone = false;
		loader = new CleanupTask(this);
		new Thread(loader).start();
		loadProgress = 0;
	}

	public void tick() {
	}

	public static synchronized void reset() {
		loadDone = true;
		loadStep = -1;
		loader = null;
	}

	/**
	 * Errors are logged and swallowed, not passed on.
	 */
	public final synchronized void runLoader() {
		switch (loadStep) {
		case 0:
			try {
				loadResources();
			} catch (Exception e0) {
				Log.log("loading 0 err!");
			}
			break;
		case 1:
			try {
				loadTitleScreen();
			} catch (Exception e1) {
				Log.log("loading 1 err!");
			}
			break;
		}
	}

	/**
	 * The switch and the step both run only on even ticks, so each value is checked once. Starting
	 * at -1 with step 10, progress/10 hits 3 at 39 (load step 0), waits at 49 for loadDone, starts
	 * step 1 at 69, waits at 79, and state 1 is requested once progress reaches 150, at 159.
	 */
	private void updateProgress() {
		if (animTick % 2 == 0) {
			try {
				switch (progress / progressStep) {
				case 3:
					startLoad(0);
					break;
				case 6:
					startLoad(1);
					break;
				case 4:
				case 7:
					if (!loadDone) {
						return;
					}
					break;
				}
			} catch (Exception e) {
				Log.logTagged("loading err:", e.getMessage());
			}
		}
		if (progress >= 100 + progressStep * 5) {
			requestState(1);
		}
		if (animTick % 2 == 0) {
			progress += progressStep;
		}
	}

	private void loadResources() {
		Log.log("loading0 start");
		GameScreen.initResources();
		Log.log("loading0 end");
	}

	private void loadTitleScreen() {
		Log.log("loading1 start");
		currentScreen = new TitleScreen(true);
		Log.log("loading1 end");
	}

	public void onAction() {
		switch (state) {
		case 2:
		case 10:
			switch (TitleScreen.stage) {
			case 25:
				MainCanvas.stopFileMusic();
				break;
			default:
				GameScreen.drawMenuKeyDown(0);
			}
			break;
		case 12:
		case 14:
		case 17:
			if (BaseGameScreen.retryChoice) {
				GameScreen.drawMenuKeyDown(8);
			}
			break;
		}
	}

	/**
	 * With changePending false only the state values move and all setup below is skipped; the flag
	 * is then set back to true.
	 */
	public void applyStateChange() {
		if (nextState < 0) {
			return;
		}
		prevState = state;
		state = nextState;
		nextState = -1;
		if (!changePending) {
			changePending = true;
			return;
		}
		animTick = 0;
		phase = 0;
		// Music keeps playing only when entering state 10.
		switch (state) {
		case 10:
			break;
		default:
			MainCanvas.stopFileMusic();
		}
		unloadPrevious();
		switch (state) {
		case 0:
			try {
				imageBank = new ImageBank("load", 8, 5);
				imageBank.closeStream();
			} catch (Exception e) {
			}
			// animTick -2 gives two black frames before the logo; progress -1 makes the bar count
			// 9, 19, 29 and so on.
			animTick = -2;
			progress = -1;
			break;
		case 2:
			GameScreen.drawMenuKeyDown(0);
		}
		// Leaving any screen state 10..17 lets that screen release its stage through tickSprites
		// before it is dropped.
		switch (prevState) {
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			currentScreen.tickSprites();
			currentScreen = null;
			System.gc();
		}
		switch (state) {
		case 2:
			GameScreen.blinkCounter = 0;
			MainCanvas.sysGetUserInput(-6, 0, 0, 240, 320);
			break;
		case 10:
			// Reuses the TitleScreen built by loadTitleScreen. Leaving any of states 10..17 nulls
			// currentScreen, so a fresh one is built then.
			if (currentScreen == null) {
				GameScreen.initGame(false);
				currentScreen = new TitleScreen(false);
			}
			break;
		case 11:
			currentScreen = new SpiderMapScreen();
			break;
		case 12:
			currentScreen = new StageScene();
			break;
		case 13:
			currentScreen = new MapScreen();
			break;
		case 14:
			currentScreen = new JxMapScreen();
			break;
		case 15:
			currentScreen = new StageTwoScreen();
			break;
		case 16:
			currentScreen = new SygMapScreen();
			break;
		case 17:
			currentScreen = new StageOneScreen();
		}
	}

	private void unloadPrevious() {
		switch (prevState) {
		case 0:
			imageBank.clearCache();
			imageBank = null;
			System.gc();
		}
	}

	public static void requestState(int target) {
		setPending(target, true);
	}

	public static void setPending(int target, boolean pending) {
		changePending = pending;
		nextState = target;
	}

	public static void drawText(String text, int color) {
		// Anchor 20 is Graphics.TOP|LEFT, so the text sits at the left edge near the bottom, y
		// 301.
		MainCanvas.g.setColor(color);
		MainCanvas.g.drawString(text, 1, 301, 20);
	}

	public void onEnter(int value) {
	}

	public void onExit(int tickCounter) {
	}

	/**
	 * Any state other than 0 needs currentScreen already built by applyStateChange.
	 */
	public void paint(Graphics graphics) {
		switch (state) {
		case 0:
			drawLoading(graphics);
			break;
		default:
			currentScreen.tickLogic();
			currentScreen.render(graphics);
		}
	}

	private void drawLoading(Graphics graphics) {
		int originX = 58;
		int originY = 82;
		int frameDiv = 3;
		if (animTick < 0) {
			MainCanvas.fillScreen(0);
			animTick++;
			return;
		}
		if (phase == 0) {
			MainCanvas.fillScreen(0);
			// Ticks 0..21 show logo frames 0..7, three ticks each (tick / 3).
			if (animTick < 8 * frameDiv - (frameDiv - 1)) {
				for (int slot = 0; slot < 4; slot++) {
					if ((frameMasks[animTick / frameDiv] >> slot & 1) != 0) {
						// menuTexts is filled lazily as a 4x2 table from levelFlags in row order,
						// because recolored images read its rows.
						if (GameScreen.menuTexts == null || GameScreen.menuTexts.length != 4) {
							GameScreen.menuTexts = new int[4][2];
							int idx = 0;
							for (int row = 0; row < GameScreen.menuTexts.length; row++) {
								for (int col = 0; col < GameScreen.menuTexts[row].length; col++) {
									GameScreen.menuTexts[row][col] = GameScreen.levelFlags[idx++];
								}
							}
						}
						imageBank.getCachedImage(frameMasks[animTick / frameDiv] >> 4 + slot & 1, (byte) 0,
								(byte) (paletteBits >> (frameMasks[animTick / frameDiv] >> 12 + (slot << 1) & 3) * 4 & 15));
						int pos = (frameMasks[animTick / frameDiv] >> 8 + slot & 1) == 0 ? xPositionsA[slot]
								: xPositionsB[slot];
						graphics.drawImage(imageBank.image, originX + (pos & 65535),
								originY + (pos >> 16) & 65535, 3);
					}
				}
			} else {
				// From tick 22 the fixed image 2 is drawn; tick 22 ends with a full white fill,
				// later ticks alternate image 5 or 6 every three ticks beside images 3 and 4, and
				// after tick 36 the bar phase starts.
				imageBank.getImageAt(2);
				graphics.drawImage(imageBank.image, originX + (positions[0] & 65535),
						originY + (positions[0] >> 16 & 65535), 3);
				if (animTick <= 8 * frameDiv - 2) {
					MainCanvas.fillScreen(16777215);
				}
				if (animTick > 8 * frameDiv - 2) {
					int slot = animTick / frameDiv % 2 == 0 ? 5 : 6;
					imageBank.getImageAt(0 + slot);
					graphics.drawImage(imageBank.image, originX + (positions[slot - 2] & 65535),
							originY + (positions[slot - 2] >> 16 & 65535), 3);
					imageBank.getImageAt(3);
					graphics.drawImage(imageBank.image, originX + (positions[1] & 65535),
							originY + (positions[1] >> 16 & 65535), 3);
					imageBank.getImageAt(4);
					graphics.drawImage(imageBank.image, originX + (positions[2] & 65535),
							originY + (positions[2] >> 16 & 65535), 3);
				}
			}
			animTick++;
			if (animTick > 12 * frameDiv) {
				animTick = 0;
				phase = 1;
			}
		} else {
			int value = 100;
			originY += 134;
			MainCanvas.g.setColor(598825);
			// The 100-pixel bar is centered on a 240-pixel width, x = (240-100)/2 = 70; its fill
			// is clamped to 1..100 percent.
			MainCanvas.g.fillRect(240 - value >> 1, originY, value, 4);
			MainCanvas.g.setColor(281460);
			MainCanvas.g.drawRect((240 - value >> 1) - 1, originY - 1, value + 2, 6);
			MainCanvas.g.setColor(3066306);
			int percent = this.progress;
			if (percent <= 0) {
				percent = 1;
			}
			if (percent > 100) {
				percent = 100;
			}
			MainCanvas.g.fillRect(240 - value >> 1, originY, value * percent / 100, 5);
			MainCanvas.g.setColor(1278093);
			MainCanvas.g.fillRect(240 - value >> 1, originY + 3, value * percent / 100, 2);
			updateProgress();
		}
	}

	public static void drawPaused() {
		MainCanvas.g.setColor(0);
		MainCanvas.g.fillRect(0, 0, 240, 320);
		MainCanvas.g.setColor(16777215);
		MainCanvas.g.drawString("游戏暂停中...", 120, 151, 1 | 0x10);
		drawText("继续游戏", 1048575);
	}
}
