/*
 * Runs the game screen on a full-screen canvas: run repaints roughly every 70 ms until
 * setHallAction is called, then ends the midlet. Each paint shows the pause screen, ticks the game
 * state while busy, steps the splash-loading sequence, or, once loading is done, lets the game
 * state apply changes and draw. Key events are buffered in static fields that paint consumes once
 * per frame. The static drawing helpers use the Graphics held in g, so they work only inside
 * paint, and the sprite helpers also need the flipSprite that the first paint builds. Music goes
 * through one current player, and save data is a 60-byte buffer kept in record 1 of a record
 * store.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.image.ImageBank;
import game.GameScreen;
import game.GameState;
import game.GameMidlet;

public class MainCanvas extends FullCanvas implements Runnable
{
	public static Font FONT = Font.getFont(0, 0, 8);
	public static int FONT_HEIGHT = MainCanvas.FONT.getHeight();
	/**
	 * Loading step: 0, 10, 1, 20 and 2 drive loadingGame; any negative value means loading is
	 * finished and paint hands each frame to the game state.
	 */
	private int loadState = 0;
	/**
	 * Set at the start of every paint; the static drawing helpers all draw through it.
	 */
	public static Graphics g;
	public static int gameTick;
	public static int frameCount = 0;
	/**
	 * heldKey is the key copied from currentKey at the start of a frame, so a press is visible in
	 * it for exactly one frame; pressedKey stays set until the key is released.
	 */
	public static int heldKey;
	public static int pressedKey;
	public static int releasedKey;
	private static int currentKey;
	private static GameState gameState;
	/**
	 * 268435455 is the "no key" value that every key field is reset to.
	 */
	private static int noKey = 268435455;
	private static boolean isPaused;
	/**
	 * Once true, the run loop exits and the midlet is destroyed.
	 */
	private static boolean actionRequested;
	private static boolean imageLoaded;
	private static boolean isBusy;
	private static Sprite flipSprite;
	private static Image flipTempBuffer;
	private Image imgLogo;
	private Image imgLoadingFlag;
	/**
	 * Starts as an opaque black 30x30 tile, which matches the cached color 0 and alpha 255 below,
	 * so a first drawBlockRGB call with those values reuses it without rebuilding.
	 */
	private static Image imgBlockPic = null;
	private static int[] rectColors = null;
	private static int imgBlock_ColorRect = 0;
	private static int imgBlock_Alpha = 255;
	private static AudioPlayer gameMusicFilePlayer;
	/**
	 * True only while the current player was started as a loop, which is what lets resume restart
	 * it.
	 */
	private static boolean fileMusicIsPlaying;
	/**
	 * Zero blocks every music start call; any other value allows them.
	 */
	public static int onoffSound = 80;
	private static Random rnd;
	public static boolean slowOn = false;
	public static boolean isSlow = false;
	/**
	 * Holds the 60 bytes of record 1; readSave and writeSave index into it.
	 */
	private static byte[] saveFile;

	public static int sysGetUserInput(final int mode, final int x, final int y, final int width,
			final int height) {
		return -2;
	}

	public static void setHallAction() {
		actionRequested = true;
	}

	public MainCanvas() {
		MainCanvas.gameState = new GameState(this);
		MainCanvas.heldKey = MainCanvas.noKey;
		MainCanvas.pressedKey = MainCanvas.noKey;
		MainCanvas.releasedKey = MainCanvas.noKey;
		MainCanvas.currentKey = MainCanvas.noKey;
		MainCanvas.gameTick = 0;
		MainCanvas.actionRequested = false;
		MainCanvas.rnd = new Random(GameScreen.currentTime());
		this.initBlockImg();
		setVisible(true);
	}

	/**
	 * The deadline is taken before repaint, so each frame starts about 70 ms after the previous
	 * one regardless of how long painting takes; the inner loop yields until then.
	 */
	public synchronized void run() {
		try {
			while (!MainCanvas.actionRequested) {
				final long nextFrame = GameScreen.currentTime() + 70L;
				this.repaint();
				while (nextFrame > GameScreen.currentTime()) {
					Thread.yield();
				}
			}
		}
		catch (Exception ex) {}
		GameMidlet.instance.notifyDestroyed();
	}

	public void showNotify() {
	}

	/**
	 * Music is restarted only when the canvas was actually paused, so repeated calls do not
	 * restart a playing track.
	 */
	protected static void resume() {
		if (MainCanvas.isPaused) {
			playFileMusic();
		}
		MainCanvas.isPaused = false;
		if (MainCanvas.gameState != null) {
			MainCanvas.gameState.onAction();
		}
	}

	/**
	 * The flag is stored as imageLoaded, which paint requires before drawing the pause screen.
	 */
	public static void setVisible(final boolean visible) {
		MainCanvas.imageLoaded = visible;
		if (MainCanvas.isPaused) {
			resume();
		}
	}

	public void hideNotify() {
		// Paint sees this flag and shows the pause screen instead of the game.
		MainCanvas.isPaused = true;
		// The player and its looping flag are kept, so resume can restart the music.
		if (MainCanvas.gameMusicFilePlayer != null) {
			try {
				MainCanvas.gameMusicFilePlayer.stop();
			}
			catch (Exception ex) {}
		}
	}

	protected void keyPressed(final int keyCode) {
		MainCanvas.currentKey = keyCode;
		MainCanvas.pressedKey = keyCode;
		// Resetting gameTick makes the tick count measure frames since the latest key press.
		MainCanvas.gameTick = 0;
		MainCanvas.gameState.onEnter(keyCode);
	}

	protected void keyReleased(final int keyCode) {
		MainCanvas.releasedKey = keyCode;
		MainCanvas.gameState.onExit(keyCode);
		MainCanvas.heldKey = MainCanvas.noKey;
		MainCanvas.pressedKey = MainCanvas.noKey;
	}

	public void paint(final Graphics g) {
		if (GameScreen.checkGuard8Again()) {
			return;
		}
		MainCanvas.g = g;
		if (MainCanvas.flipSprite == null) {
			MainCanvas.flipTempBuffer = Image.createImage(10, 10);
			MainCanvas.flipSprite = new Sprite(MainCanvas.flipTempBuffer);
		}
		MainCanvas.g.setClip(0, 0, 240, 320);
		MainCanvas.g.setFont(MainCanvas.FONT);
		// While paused, only key code -6 leaves the pause screen, and every key field is cleared
		// each frame so no press reaches the game afterwards.
		if (MainCanvas.isPaused && MainCanvas.imageLoaded) {
			GameState.drawPaused();
			if (MainCanvas.currentKey == -6) {
				resume();
			}
			MainCanvas.releasedKey = (MainCanvas.pressedKey = (MainCanvas.currentKey = MainCanvas.noKey));
			return;
		}
		if (MainCanvas.isBusy) {
			MainCanvas.heldKey = MainCanvas.currentKey;
			MainCanvas.currentKey = MainCanvas.noKey;
			MainCanvas.gameState.tick();
			++MainCanvas.gameTick;
			// A release clears both releasedKey and pressedKey one frame after it happens, so the
			// game sees the release for one frame.
			if (MainCanvas.releasedKey != MainCanvas.noKey) {
				MainCanvas.releasedKey = (MainCanvas.pressedKey = MainCanvas.noKey);
			}
			return;
		}
		if (this.loadState < 0) {
			MainCanvas.gameState.applyStateChange();
			MainCanvas.heldKey = MainCanvas.currentKey;
			MainCanvas.currentKey = MainCanvas.noKey;
			MainCanvas.gameState.paint(MainCanvas.g);
			++MainCanvas.gameTick;
			if (MainCanvas.releasedKey != MainCanvas.noKey) {
				MainCanvas.releasedKey = (MainCanvas.pressedKey = MainCanvas.noKey);
			}
		}
		else {
			try {
				this.loadingGame();
			}
			catch (Exception ex) {
				Log.log(new StringBuffer().append("Loading Err @ ").append(this.loadState).toString());
				Log.logException(ex);
			}
			MainCanvas.currentKey = MainCanvas.noKey;
		}
		MainCanvas.g = null;
	}

	/**
	 * Step sequence: 0 goes to 10, which sets loadProgress to 5 and goes to 1; step 1 draws the
	 * flag at x = 117 + progress * 25 (242, 217, ... 117) and counts down, reaching 20 when
	 * progress goes below 0; 20 goes to 2, which increments GameState.phase each frame until it
	 * equals 10, then frees the splash images, requests state 0 and sets loadState negative.
	 */
	private void loadingGame() {
		if (this.imgLogo == null) {
			final ImageBank bank = new ImageBank("logo", 0, 0);
			this.imgLogo = bank.loadImage();
			this.imgLoadingFlag = bank.loadImage();
			bank.closeStream();
		}
		fillScreen(16777215);
		drawImage(this.imgLogo, 62, 59, 0, 0, 116, 77);
		drawImage(this.imgLogo, 27, 195, 116, 0, 61, 77);
		switch (this.loadState) {
		case 0: {
			this.loadState = 10;
			break;
		}
		case 1: {
			MainCanvas.g.drawImage(this.imgLoadingFlag, 117 + GameState.loadProgress * 25, 206, 20);
			--GameState.loadProgress;
			if (GameState.loadProgress < 0) {
				this.loadState = 20;
				break;
			}
			break;
		}
		case 10: {
			GameState.loadProgress = 5;
			this.loadState = 1;
			break;
		}
		case 20: {
			MainCanvas.g.drawImage(this.imgLoadingFlag, 117, 206, 20);
			this.loadState = 2;
			break;
		}
		case 2: {
			MainCanvas.g.drawImage(this.imgLoadingFlag, 117, 206, 20);
			GameState.phase++;
			if (GameState.phase == 10) {
				this.imgLogo = null;
				this.imgLoadingFlag = null;
				System.gc();
				GameState.requestState(0);
				this.loadState = -100;
			}
			break;
		}
		default:
			break;
		}
	}

	public static void fillScreen(final int color) {
		MainCanvas.g.setColor(color);
		MainCanvas.g.fillRect(0, 0, 240, 320);
	}

	// draws the part of the image at (srcX, srcY) sized width x height at (x, y)
	public static void drawImage(final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height) {
		// The whole image is drawn shifted by the source offset and clipped to the destination
		// rectangle; for example srcX 116 at x 27 draws the image at -89 and shows only its
		// columns 116 to 176.
		MainCanvas.g.setClip(x, y, width, height);
		MainCanvas.g.drawImage(image, x - srcX, y - srcY, 20);
		MainCanvas.g.setClip(0, 0, 240, 320);
	}

	public static void drawSpriteEasy(final Image image, final int x, final int y, final int transform) {
		drawSprite(image, x, y, 20, transform);
	}

	/**
	 * Only the horizontal (HCENTER, LEFT, RIGHT) and vertical (VCENTER, TOP, BOTTOM) anchor bits
	 * are used; for a 20x10 image with anchor 33 (HCENTER|BOTTOM) at (100, 50) the top-left
	 * becomes (90, 40).
	 */
	public static void drawSprite(final Image image, final int x, final int y, final int anchor, final int transform) {
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		int drawX = x;
		int drawY = y;
		switch (anchor & 0xD) {
		case 1: {
			drawX -= (imageWidth >> 1);
			break;
		}
		case 8: {
			drawX -= imageWidth;
			break;
		}
		}
		switch (anchor & 0x32) {
		case 2: {
			drawY -= (imageHeight >> 1);
			break;
		}
		case 32: {
			drawY -= imageHeight;
			break;
		}
		}
		MainCanvas.flipSprite.setImage(image, imageWidth, imageHeight);
		MainCanvas.flipSprite.setTransform(transform);
		MainCanvas.flipSprite.setPosition(drawX, drawY);
		MainCanvas.flipSprite.paint(MainCanvas.g);
		// The shared sprite is pointed back at the small buffer with no transform, so it does not
		// keep the caller's image or flip the next draw.
		MainCanvas.flipSprite.setImage(MainCanvas.flipTempBuffer, 10, 10);
		MainCanvas.flipSprite.setTransform(0);
	}

	public static void drawSpriteEasy_MIRROR(final Image image, final int x, final int y, final int anchor) {
	
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();

		int drawX = x;
		int drawY = y;
		MainCanvas.flipSprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & 0xD) {
		case 1: {
			drawX -= (imageWidth >> 1);
			break;
		}
		case 8: {
			drawX -= imageWidth;
			break;
		}
		}
		switch (anchor & 0x32) {
		case 2: {
			drawY -= (imageHeight >> 1);
			break;
		}
		case 32: {
			drawY -= imageHeight;
			break;
		}
		}
		// Sprite transform 2 is a horizontal mirror.
		MainCanvas.flipSprite.setTransform(2);
		MainCanvas.flipSprite.setPosition(drawX, drawY);
		MainCanvas.flipSprite.paint(MainCanvas.g);
		MainCanvas.flipSprite.setImage(MainCanvas.flipTempBuffer, 10, 10);
		MainCanvas.flipSprite.setTransform(0);
	}

	public static void drawSpriteEasy_FLIP(final Image image, final int x, final int y, final int anchor) {
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		int drawX = x;
		int drawY = y;
		MainCanvas.flipSprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & 0xD) {
		case 1: {
			drawX -= (imageWidth >> 1);
			break;
		}
		case 8: {
			drawX -= imageWidth;
			break;
		}
		}
		switch (anchor & 0x32) {
		case 2: {
			drawY -= (imageHeight >> 1);
			break;
		}
		case 32: {
			drawY -= imageHeight;
			break;
		}
		}
		// Sprite transform 1 is a mirror plus 180-degree rotation, which flips the image
		// vertically.
		MainCanvas.flipSprite.setTransform(1);
		MainCanvas.flipSprite.setPosition(drawX, drawY);
		MainCanvas.flipSprite.paint(MainCanvas.g);
		MainCanvas.flipSprite.setImage(MainCanvas.flipTempBuffer, 10, 10);
		MainCanvas.flipSprite.setTransform(0);
	}

	private void initBlockImg() {
		if (MainCanvas.rectColors == null) {
			// 900 entries hold one ARGB value per pixel of the 30x30 tile.
			MainCanvas.rectColors = new int[900];
		}
		if (MainCanvas.imgBlockPic == null) {
			MainCanvas.imgBlockPic = Image.createImage(30, 30);
			MainCanvas.imgBlockPic.getGraphics().setColor(0);
			MainCanvas.imgBlockPic.getGraphics().fillRect(0, 0, 30, 30);
		}
	}

	// fills the area with 30x30 tiles of a translucent color
	public static void drawBlockRGB(final int x, final int y, final int width, final int height, final int color, final int alpha) {
		// The ARGB tile is rebuilt only when color or alpha changes from the last call, so
		// repeated fills with the same values reuse it.
		if (MainCanvas.imgBlock_ColorRect != color || MainCanvas.imgBlock_Alpha != alpha) {
			MainCanvas.imgBlock_ColorRect = color;
			MainCanvas.imgBlock_Alpha = alpha;
			for (int i = 0; i < MainCanvas.rectColors.length; ++i) {
				MainCanvas.rectColors[i] = (MainCanvas.imgBlock_ColorRect | alpha << 24);
			}
			try {
				MainCanvas.imgBlockPic = Image.createRGBImage(MainCanvas.rectColors, 30, 30, true);
			}
			catch (Exception ex) {
				Log.log(new StringBuffer().append("create rgb img error : ").append(ex.getMessage()).toString());
			}
		}
		MainCanvas.g.setClip(x, y, width, height);
		// Column and row counts are rounded up and the clip trims the overflow; a width of 70
		// gives 3 columns with the last one cut to 10 pixels.
		int cols = width / 30;
		if (width % 30 != 0) {
			cols++;
		}
		int rows = height / 30;
		if (height % 30 != 0) {
			rows++;
		}
		for (int j = 0; j < cols; ++j) {
			for (int k = 0; k < rows; ++k) {
				MainCanvas.g.drawImage(MainCanvas.imgBlockPic, x + j * 30, y + k * 30, 20);
			}
		}
		MainCanvas.g.setClip(0, 0, 240, 320);
	}

	public static void playFileMusic(final AudioPlayer fileMusicPlayer) 	{
		if (MainCanvas.onoffSound == 0) {
			return;
		}
		stopFileMusic();
		try {
			if (fileMusicPlayer == null) {
				return;
			}
			// The player becomes current and is marked as looping only when both prepare and
			// playLoop succeed; otherwise nothing is playing after the earlier stop.
			if (fileMusicPlayer.prepare() && fileMusicPlayer.playLoop()) {
				MainCanvas.gameMusicFilePlayer = fileMusicPlayer;
				MainCanvas.fileMusicIsPlaying = true;
			}
		}
		catch (Exception ex) {}
	}

	private static void playFileMusic() {
		if (MainCanvas.onoffSound == 0) {
			return;
		}
		if (MainCanvas.gameMusicFilePlayer == null) {
			return;
		}
		if (MainCanvas.fileMusicIsPlaying) {
			// Restarting goes through the public method, which stops the player first and prepares
			// it again.
			playFileMusic(MainCanvas.gameMusicFilePlayer);
		}
	}

	public static void playFileMusicOnce(final AudioPlayer fileMusicPlayer) 
	{
	if (MainCanvas.onoffSound == 0) {return;}
		stopFileMusic();

		try
		{
		if (fileMusicPlayer == null){return;}
			// A one-shot player is stored but not marked as looping, because stopFileMusic has
			// already cleared the flag, so resume after a pause does not restart it.
			if (fileMusicPlayer.prepare() && fileMusicPlayer.playOnce())
			{
				MainCanvas.gameMusicFilePlayer = fileMusicPlayer;
			}
		}
		catch (Exception ex) {}
	}

	public static void stopFileMusic() {
		if (MainCanvas.gameMusicFilePlayer != null) {
			try {
				MainCanvas.gameMusicFilePlayer.stop();
			}
			catch (Exception ex) {}
			MainCanvas.gameMusicFilePlayer = null;
		}
		MainCanvas.fileMusicIsPlaying = false;
	}

	public static void saveGame() {
		Log.log("RMS ---- SaveFile ");
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("mk2008_v1", true);
			if (recordStore == null) {
				return;
			}
			recordStore.setRecord(1, MainCanvas.saveFile, 0, MainCanvas.saveFile.length);
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		}
		catch (Exception ex) {
			Log.logException(ex);
		}
		recordStore = null;
		Log.log("RMS ---- SaveFile END");
	}

	public static void loadSaveFile() {
		Log.log("RMS ---- LoadData");
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("mk2008_v1", true);
			if (recordStore == null) {
				return;
			}
			// A new store gets a zeroed 60-byte record; as the first record added to the store it
			// gets id 1, which saveGame and later loads use.
			if(recordStore.getNumRecords() == 0){
				Log.log("RMS ---- LoadData: FirstRun");
				MainCanvas.saveFile = null;
				saveFile = new byte[60];
				recordStore.addRecord(MainCanvas.saveFile, 0, 60); 
			} else{
				MainCanvas.saveFile = null;
				saveFile = recordStore.getRecord(1);
			}

			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		}
		catch (Exception ex) {
			Log.logException(ex);
		}
		recordStore = null;
		Log.log("RMS ---- LoadData END");
	}

	// the save key holds the byte offset above its low nibble
	public static byte readSave(final int key) {
		if (key >> 4 < 60) {
			return MainCanvas.saveFile[key >> 4];
		}
		return 0;
	}

	// low nibble of the key is the field size in bytes, the rest its offset; values are little-endian
	public static int readSave(final int key, final int index) {
		// Example: key 0x52 means offset 5 and size 2, so index 3 reads bytes 11 and 12 as b11 |
		// b12 << 8; bytes at or past 60 are not read, and an offset of 60 or more returns 0.
		int value = 0;
		final int size = key & 0xF;
		final int offset = (key >> 4) + index * size;
		if (offset >= 60) {
			return 0;
		}
		int pos = offset;
		int i = 0;
		while (pos < 60 && i < size) 
		{
			value |= (0xFF & MainCanvas.saveFile[pos]) << (i << 3);
			i++;
			pos++;
		}
		return value;
	}

	public static void writeSave(final byte value, final int key) {
		if (key >> 4 < 60) {
			MainCanvas.saveFile[key >> 4] = value;
		}
	}

	/**
	 * Stores the low size bytes of value, lowest first, at the same offset readSave computes,
	 * stopping at byte 60.
	 */
	public static void writeSave(int value, final int key, final int index) {
		final int size = key & 0xF;
		final int offset = (key >> 4) + index * size;
		if (offset >= 60) {
			return;
		}
		int pos = offset;
		int i = 0;
		while (pos < 60 && i < size) 
		{
			MainCanvas.saveFile[pos] = (byte)(0xFF & value);
			value >>= 8;
			i++;
			pos++;
		}
	}
}
