/*
 * Shows a splash image, then serves the rest of the game as a library of static helpers. The
 * MIDlet constructor fills resourceData from the "/_bb" resource and verifies and decrypts it with
 * SHA-1 and RC4. That yields a 20-entry stringTable and the splash image. startThread then runs a
 * repaint loop for a fixed frame budget, raises debugLevel, and calls pauseGame and resumeGame on
 * the owner. Separately, initResources must run once to open the image banks, allocate the
 * save-backed arrays, index the menu headers and call initGame. The drawing, option, list, key and
 * random helpers share static state and draw through MainCanvas.g, with keys read from
 * MainCanvas.heldKey and pressedKey.
 */
package game;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.game.AudioPlayer;
import app.game.LayerData;
import app.game.Log;
import app.game.MainCanvas;
import app.game.TextTable;
import app.image.ImageBank;

/**
 * Runnable only for the splash loop; every helper other than the splash and crypto code is static,
 * so it works without an instance.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * The five banks are built once by initResources, and closeStream is called on each straight
     * after construction.
     */
    public static ImageBank dataStore;
    public static ImageBank paletteStore;
    public static ImageBank rawStore;
    public static ImageBank menuPubStore;
    public static ImageBank ohStore;
    /**
     * viewport and viewportBackup start as empty rectangles created in initResources.
     */
    public static Rect viewport;
    public static Rect viewportBackup;
    /**
     * Twenty slots, allocated empty by initResources.
     */
    public static LayerData[] menuItems;
    /**
     * Reallocated with 28 null rows on every initResources call, after any earlier rows are
     * dropped.
     */
    public static int[][] menuTexts;
    /**
     * Fixed table set in the static initialiser; its entries are not read anywhere in this class.
     */
    public static final int[] levelFlags;
    /**
     * Line numbers of up to 11 "^" header lines in text 2. setupList, paintList and updateScroll
     * index it with optionCurrent[0], so that value must stay below its length.
     */
    public static short[] menuIndexes;
    /**
     * Gate for both menu sound methods; with it false they play nothing.
     */
    public static boolean soundOn;
    /**
     * volumeLevel, difficulty, tutorialProgress, numMapsOpen and currentLevel live at save offsets
     * 17, 33, 49, 145 and 161, read by initGame and written by loadGameState.
     */
    public static byte volumeLevel;
    public static byte difficulty;
    public static byte tutorialProgress;
    public static byte numMapsOpen;
    public static byte currentLevel;
    /**
     * Seven values at indexed save offset 180.
     */
    public static int[] bestScores;
    /**
     * queueData holds 14 entries at indexed offset 625, and queueSlots holds 7 at offset 849.
     */
    public static byte[] queueData;
    public static byte[] queueSlots;
    /**
     * Save offset 81; a fresh record stores 100.
     */
    public static byte savedHealth;
    /**
     * Indexed by the soundIndex of drawMenuKeyDown and drawMenuKeyUp; only indexes 0 to 12 are
     * filled.
     */
    public static AudioPlayer[] menuCommands;
    /**
     * Kept in 0 to 7 by drawBlinkPrompt.
     */
    public static int blinkCounter;
    public static int extraState;
    /**
     * The option arrays have four slots and are created on the first initOption. optionPageSize,
     * optionPage and optionPages are single values shared by every slot.
     */
    private static int[] optionMax;
    private static byte[] optionType;
    private static int optionPageSize;
    private static boolean[] optionWrap;
    private static int optionPage;
    private static int optionPages;
    /**
     * Selected index per slot, kept in 0 to optionMax by adjustOption.
     */
    public static int[] optionCurrent;
    public static int[] optionSaved;
    /**
     * listRows and listPages are copied from the option page settings by initOption.
     */
    public static int listRows;
    public static int listPages;
    /**
     * At most one table is held at a time; it must be set to null before a different text id can
     * load.
     */
    public static TextTable textTable;
    /**
     * Index of the first drawn line. In section mode it is an absolute line number inside the
     * whole table; in nested mode it indexes menuIndexes.
     */
    public static int listTop;
    public static int listTotal;
    /**
     * listScrollable, scrollThumbLen, scrollRange and scrollPos are derived by setupList and
     * updateScroll. The thumb fields are meaningful only while listScrollable is true.
     */
    public static boolean listScrollable;
    public static int scrollThumbLen;
    public static int scrollRange;
    public static int scrollPos;
    public static int visibleRows;
    public static int listPixelHeight;
    public static int listOffset;
    /**
     * Chooses between plain mode, which shows the whole table, and the header-based modes.
     * listNested then picks the header list over a single section.
     */
    public static boolean listMode;
    public static boolean listNested;
    /**
     * Holds listTop from before a section view, so the nested header list can reopen at the same
     * place.
     */
    public static int listSelected;
    /**
     * Seeded from the clock in the static initialiser, so sequences differ between runs.
     */
    private static Random random;
    /**
     * Filled with decimal strings by loadSplashData, rewritten by paint, and read by the guard
     * checks.
     */
    private static String[] stringTable;
    /**
     * Holds 1925 bytes read in the static initialiser. loadSplashData replaces it with the
     * plaintext, then nulls it.
     */
    private static byte[] resourceData;
    /**
     * Number of stringTable entries already passed through decodeString; it stops at 20.
     */
    private int decodedCount = 0;
    /**
     * frameDelay is the per-frame time in milliseconds, and totalTime is the budget that ends the
     * splash loop.
     */
    private int frameDelay;
    private long totalTime;
    /**
     * Static, so it persists after the splash. It is subtracted inside the guard checks.
     */
    private static long elapsedTime;
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * The first byte of the encrypted data must equal this value, or decryptData rejects the
     * input.
     */
    private byte keyIndex = 2;
    /**
     * RC4 permutation. rc4I and rc4J carry the stream position between rc4Crypt calls.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * h0 to h4 are the SHA-1 chaining values, updated by sha1Block and read out by sha1Final.
     */
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    /**
     * Counts hashed bits, adding 512 per full block, despite its name.
     */
    private long byteCount;
    private int bufferLen;
    private byte[] buffer;
    private int[] words;
    /**
     * 0 during the splash and raised once by run; several public methods return null or 0 until
     * then.
     */
    private static int debugLevel;
    /**
     * Constants set in the static initialiser. guardValue7 and guardValue8 are the ones compared
     * by the check methods.
     */
    private static int guardValue0;
    private static long guardValue1;
    private static int guardValue2;
    private static long guardValue3;
    private static int guardValue4;
    private static long guardValue5;
    private static int guardValue6;
    private static long guardValue7;
    private static int guardValue8;
    private static long guardValue9;
    private static int guardValue10;
    private static long guardValue11;
    private static int guardValue12;
    private static long guardValue13;
    private static int guardValue14;
    private static long guardValue15;
    private static int guardValue16;
    private static long guardValue17;
    private static int guardValue18;
    private static long guardValue19;

    /**
     * Builds a bare canvas that loads no splash data and leaves midlet unassigned.
     */
    public GameScreen() {
    }

    /**
     * Record byte 1 marks an initialised record. When it is 0, defaults are written and saved
     * before anything is read back. On a fresh record with newGame false, offset 145 and the bits
     * at 180 are not written.
     */
    public static final void initGame(boolean newGame) {
        // Logging only; the flag matters only in the default branch below.
        if (newGame) {
            Log.log("new game");
        } else {
            Log.log("not new game");
        }

        // Byte 1 is the initialised flag, so a record is seeded only once.
        if (MainCanvas.readSave(1) == 0) {
            // Set first, so the record counts as initialised once it is saved below.
            MainCanvas.writeSave((byte)1, 1);
            // Defaults: 3 at 17, 0 at 33, 161 and 49, 3 at 65, 100 at 81, and 0 at 97, 113 and
            // 129.
            MainCanvas.writeSave((byte)3, 17);
            MainCanvas.writeSave((byte)0, 33);
            MainCanvas.writeSave((byte)0, 161);
            MainCanvas.writeSave((byte)0, 49);
            MainCanvas.writeSave((byte)3, 65);
            MainCanvas.writeSave((byte)100, 81);
            MainCanvas.writeSave((byte)0, 97);
            MainCanvas.writeSave((byte)0, 113);
            MainCanvas.writeSave((byte)0, 129);
            if (newGame) {
                MainCanvas.writeSave((byte)1, 145);

                // Zeroes the seven indexed best-score entries at offset 180.
                for(int index = 0; index < 7; ++index) {
                    MainCanvas.writeSave(0, 180, index);
                }
            }

            // Even indexes get -1 and odd indexes 0, so the 14 entries form seven (-1, 0) pairs.
            for(int index = 0; index < 14; ++index) {
                MainCanvas.writeSave((index & 1) == 0 ? -1 : 0, 625, index);
            }

            // All seven slots at 849 start at -1.
            for(int index = 0; index < 7; ++index) {
                MainCanvas.writeSave(-1, 849, index);
            }

            // Persists the defaults before the reads below, so reads of a fresh record see them.
            MainCanvas.saveGame();
        }

        // Reads every field unconditionally; on an existing record these are the last saved
        // values.
        volumeLevel = MainCanvas.readSave(17);
        difficulty = MainCanvas.readSave(33);
        tutorialProgress = MainCanvas.readSave(49);
        numMapsOpen = MainCanvas.readSave(145);
        currentLevel = MainCanvas.readSave(161);
        // Player2 fields come from offsets 65, 97, 113 and 129, the same ones loadGameState
        // writes.
        Player2.lives = MainCanvas.readSave(65);
        savedHealth = MainCanvas.readSave(81);
        Player2.charge = MainCanvas.readSave(97);
        Player2.queueSize = MainCanvas.readSave(113);
        Player2.queueHead = MainCanvas.readSave(129);

        int index;
        for(index = 0; index < 7; ++index) {
            // Indexed reads use (offset, index), matching the indexed writes above.
            bestScores[index] = MainCanvas.readSave(180, index);
        }

        for(index = 0; index < 14; ++index) {
            // The cast keeps only the low 8 bits of each stored value.
            queueData[index] = (byte)MainCanvas.readSave(625, index);
        }

        for(index = 0; index < 7; ++index) {
            queueSlots[index] = (byte)MainCanvas.readSave(849, index);
        }

        Log.log("m_yCurrent_Level" + currentLevel + " m_yNum_Map_Open " + numMapsOpen + "  load");
    }

    /**
     * Writes the in-memory values to the same offsets initGame reads them from, then saves. A
     * field added to one method must be added to the other.
     */
    public static final void loadGameState() {
        // Mirror of initGame's read list. The order of writes does not matter, because saveGame
        // runs only after all of them.
        MainCanvas.writeSave(volumeLevel, 17);
        MainCanvas.writeSave(difficulty, 33);
        MainCanvas.writeSave(tutorialProgress, 49);
        MainCanvas.writeSave(numMapsOpen, 145);
        MainCanvas.writeSave(currentLevel, 161);
        MainCanvas.writeSave(Player2.lives, 65);
        MainCanvas.writeSave(savedHealth, 81);
        MainCanvas.writeSave(Player2.charge, 97);
        MainCanvas.writeSave(Player2.queueSize, 113);
        MainCanvas.writeSave(Player2.queueHead, 129);

        int index;
        // Indexed writes take (value, offset, index), the same triples initGame reads.
        for(index = 0; index < 7; ++index) {
            MainCanvas.writeSave(bestScores[index], 180, index);
        }

        for(index = 0; index < 14; ++index) {
            MainCanvas.writeSave(queueData[index], 625, index);
        }

        for(index = 0; index < 7; ++index) {
            MainCanvas.writeSave(queueSlots[index], 849, index);
        }

        // A single save at the end, so a failure partway leaves the earlier stored record in
        // place.
        MainCanvas.saveGame();
    }

    /**
     * Must run before initGame, because it allocates the arrays initGame fills. It calls
     * initGame(true) itself.
     */
    public static final void initResources() {
        // Must precede initGame's reads, which this method triggers below.
        MainCanvas.loadSaveFile();
        dataStore = new ImageBank("data");
        dataStore.closeStream();
        paletteStore = new ImageBank("plt");
        paletteStore.closeStream();
        // Each bank gets its own constructor arguments; rawStore is the one later read by loadText
        // through seekFrame.
        rawStore = new ImageBank("raw", 0, 0);
        rawStore.closeStream();
        menuPubStore = new ImageBank("menupub", 42, 42);
        menuPubStore.closeStream();
        ohStore = new ImageBank("oh", 13, 13);
        ohStore.closeStream();
        // The empty rectangles are created before any drawing code reads them.
        viewport = new Rect(0, 0, 0, 0);
        viewportBackup = new Rect(0, 0, 0, 0);
        Sprite2.sheet = new Rect(0, 0, 0, 0);
        menuItems = new LayerData[20];
        // A repeated call drops the old rows before the array is replaced.
        if (menuTexts != null) {
            for(int index = 0; index < menuTexts.length; ++index) {
                menuTexts[index] = null;
            }

            menuTexts = (int[][])null;
        }

        menuTexts = new int[28][];
        // Sizes 7, 14 and 7 match the loop bounds in initGame and loadGameState, which index these
        // arrays directly.
        bestScores = new int[7];
        queueData = new byte[14];
        queueSlots = new byte[7];
        // Room for 11 header positions; unfound entries stay 0.
        menuIndexes = new short[11];
        // Loads text 2 only when no table is held, because loadText does nothing otherwise.
        loadText(2);
        int lineCount = textTable.lineCount;

        int line;
        int found = 0;

        // Lines starting with "^" mark the start of a menu section
        for(line = 0; line < lineCount; ++line) {
            // Empty lines are skipped, because substring(0, 1) throws on an empty string.
            if (textTable.getLine(line).length() >= 1) {
                String firstChar;
                firstChar = textTable.getLine(line).substring(0, 1);
                boolean isHeader;
                isHeader = firstChar.equals("^");
                if (isHeader) {
                    menuIndexes[found] = (short)line;
                    ++found;
                    // Stops after 11 headers, so any further "^" lines are not indexed.
                    if (found >= menuIndexes.length) {
                        break;
                    }
                }
            }
        }

        // Cleared so that a later loadText call reloads.
        textTable.clear();
        textTable = null;
        // Runs the save setup with newGame true, so a fresh record also gets offset 145 and the
        // zeroed best scores.
        initGame(true);
        TitleScreen.startRequested = false;
        // Only slots 0 to 12 are filled; the rest stay null.
        menuCommands = new AudioPlayer[19];
        menuCommands[0] = new AudioPlayer("ma");
        menuCommands[1] = new AudioPlayer("mb");
        menuCommands[2] = new AudioPlayer("mc");
        menuCommands[3] = new AudioPlayer("md");
        menuCommands[4] = new AudioPlayer("me");
        menuCommands[5] = new AudioPlayer("mf");
        menuCommands[6] = new AudioPlayer("mg");
        menuCommands[7] = new AudioPlayer("mh");
        menuCommands[8] = new AudioPlayer("mi");
        menuCommands[9] = new AudioPlayer("mj");
        menuCommands[10] = new AudioPlayer("mk");
        menuCommands[11] = new AudioPlayer("ml");
        menuCommands[12] = new AudioPlayer("mm");
    }

    /**
     * Odd values lose a bit in the half: 5 at difficulty 1 gives 5 + 2 = 7.
     */
    public static final int scaleByDifficulty(int value) {
        // value + (value >> 1) * difficulty. 10 with difficulty at 2 gives 10 + 5 * 2 = 20.
        return value + (value >> 1) * difficulty;
    }

    /**
     * With visible false, value is ignored and backColor copies frameCounter instead.
     */
    public static final void setHudState(boolean visible, int value) {
        BaseGameScreen.frozen = visible;
        BaseGameScreen.backColor = visible ? value : BaseGameScreen.frameCounter;
    }

    /**
     * Plays only when soundOn is set. Outside state 10, while sceneLocked is set, only sound 9
     * plays.
     */
    public static final void drawMenuKeyDown(int soundIndex) {
        if (soundOn) {
            // State 10 bypasses the sceneLocked filter, so every sound plays there.
            switch(GameState.state) {
                case 10:
                    break;
                default:
                    if (BaseGameScreen.sceneLocked) {
                        switch(soundIndex) {
                            case 9:
                                break;
                            default:
                                return;
                        }
                    }
            }

            // soundIndex must be 0 to 12 to reach a filled player.
            MainCanvas.playFileMusic(menuCommands[soundIndex]);
        }
    }

    /**
     * Same rule as drawMenuKeyDown, with deathPending and sound 8, and it queues instead of
     * playing.
     */
    public static final void drawMenuKeyUp(int soundIndex) {
        if (soundOn) {
            // As in drawMenuKeyDown, state 10 skips the filter.
            switch(GameState.state) {
                case 10:
                    break;
                default:
                    if (BaseGameScreen.deathPending) {
                        switch(soundIndex) {
                            case 8:
                                break;
                            default:
                                return;
                        }
                    }
            }

            // Uses the play-once call rather than playFileMusic.
            MainCanvas.playFileMusicOnce(menuCommands[soundIndex]);
        }
    }

    /**
     * The counter cycles 0 to 7, so the prompt shows on the first 4 of every 8 calls.
     */
    public static final void drawBlinkPrompt() {
        // Compares the value before the increment, so counts 0 to 3 draw and 4 to 7 do not.
        if (blinkCounter++ < 4) {
            // White text with a black outline, centred at x 120 with anchor 17, which is
            // HCENTER|TOP.
            drawOutlinedText("按任意键开始", 16777215, 0, 120, 300, 17);
        }

        // The mask resets the counter from 8 to 0, so it never grows.
        blinkCounter &= 7;
    }

    /**
     * Draws four copies reflected about (centerX, centerY). XOR 12 swaps LEFT and RIGHT, 48 swaps
     * TOP and BOTTOM, and 60 swaps both. With centerX 120, x 100 is mirrored to 140.
     */
    public static final void drawImageMirrored(Image image, int x, int y, int anchor, int centerX, int centerY) {
        // The original uses transform 0, the copy reflected across x uses 2, the copy reflected
        // across y uses 1, and the corner copy uses 3, which drawImageAligned passes to
        // drawSpriteEasy.
        drawImageAligned(image, x, y, anchor, 0);
        drawImageAligned(image, (centerX << 1) - x, y, anchor ^ 12, 2);
        drawImageAligned(image, x, (centerY << 1) - y, anchor ^ 48, 1);
        drawImageAligned(image, (centerX << 1) - x, (centerY << 1) - y, anchor ^ 60, 3);
    }

    /**
     * Applies the Graphics anchor bits here, then always draws with TOP|LEFT (20): 32 bottom, 8
     * right, 1 horizontal centre, 2 vertical centre. Transforms 0 to 2 use fixed helpers; larger
     * values go to drawSprite.
     */
    public static final void drawImageAligned(Image image, int x, int y, int anchor, int transform) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Only transforms 4 to 7 swap the size used for anchoring; 0 to 3 keep it.
        switch(transform) {
            case 4:
            case 5:
            case 6:
            case 7: {
                // Rotated transforms swap width and height
                int sum = width + height;
                // Swaps the two values without a temporary. It stays correct even if the sum
                // overflows, because the wraparound cancels out.
                height = sum - height;
                width = sum - height;
                break;
            }
            default:
                break;
        }

        Graphics unused = MainCanvas.g;
        // The anchor tests run before drawing, so each shift happens once. With anchor 40, which
        // is BOTTOM|RIGHT, the image ends at (x, y).
        if ((anchor & 32) > 0) {
            y -= height;
        }

        unused = MainCanvas.g;
        if ((anchor & 8) > 0) {
            x -= width;
        }

        unused = MainCanvas.g;
        if ((anchor & 1) > 0) {
            // Odd widths round down: a 15 px image with HCENTER shifts 7 px.
            x -= width >> 1;
        }

        unused = MainCanvas.g;
        if ((anchor & 2) > 0) {
            y -= height >> 1;
        }

        // The position is already anchor-adjusted, which is why every branch passes TOP|LEFT or
        // the raw transform.
        switch(transform) {
            case 0:
                MainCanvas.g.drawImage(image, x, y, 20);
                break;
            case 1:
                MainCanvas.drawSpriteEasy_FLIP(image, x, y, 20);
                break;
            case 2:
                MainCanvas.drawSpriteEasy_MIRROR(image, x, y, 20);
                break;
            default:
                MainCanvas.drawSpriteEasy(image, x, y, transform);
        }
    }

    /**
     * region is a source rectangle in image. The clip is set to the destination and the image is
     * shifted so the region's corner lands at (x, y). Afterwards the clip is reset to the full
     * 240×320 screen, so any earlier clip is lost. Transforms other than 0 and 2 draw nothing.
     */
    public static final void drawImageClipped(Image image, Rect region, int x, int y, int anchor, int transform) {
        Graphics unused = MainCanvas.g;
        if ((anchor & 32) > 0) {
            // Anchoring uses the region's size, not the whole image, so a single frame is placed
            // as if it were its own image.
            y -= region.getHeight();
        }

        unused = MainCanvas.g;
        if ((anchor & 8) > 0) {
            x -= region.getWidth();
        }

        unused = MainCanvas.g;
        if ((anchor & 1) > 0) {
            x -= region.getWidth() >> 1;
        }

        unused = MainCanvas.g;
        if ((anchor & 2) > 0) {
            y -= region.getHeight() >> 1;
        }

        // The clip limits drawing to one region-sized box at the destination.
        MainCanvas.g.setClip(x, y, region.getWidth(), region.getHeight());
        switch(transform) {
            case 0:
                // Subtracting the region's corner puts pixel (left, top) of the image at (x, y),
                // and the clip hides the rest.
                MainCanvas.g.drawImage(image, x - region.getLeft(), y - region.getTop(), 20);
                break;
            case 2:
                MainCanvas.drawSpriteEasy_MIRROR(image, x - region.getLeft(), y - region.getTop(), 20);
        }

        // The reset is unconditional, including for transforms that drew nothing.
        MainCanvas.g.setClip(0, 0, 240, 320);
    }

    /**
     * Frames are numbered row-major. Frame 5 in a 4-column sheet of 16 px cells is column 1, row
     * 1, at (16, 16). An out-of-range frame or size draws nothing.
     */
    public static final void drawImageGrid(Image image, int frame, int frameWidth, int frameHeight, int x, int y, int anchor, int transform) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Partial cells at the right or bottom edge are not counted as frames.
        int columns = width / frameWidth;
        int rows = height / frameHeight;
        if (frame < columns * rows && frame >= 0 && frameWidth > 0 && frameHeight > 0) {
            Rect region = new Rect(0, 0, 0, 0);
            switch(transform) {
                case 0:
                    // Column is frame % columns and row is frame / columns.
                    region.setBounds((frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight);
                    break;
                case 2:
                    // For transform 2 the region is measured from the image's right edge and given
                    // a negative width.
                    region.setBounds(width - (frame % columns) * frameWidth, (frame / columns) * frameHeight, -frameWidth, frameHeight);
            }

            // The anchor is applied to the one frame, not to the whole sheet.
            drawImageClipped(image, region, x, y, anchor, transform);
            image = null;
        }
    }

    /**
     * Digits 0 to 9 sit in one strip, read as horizontal when more than one digit fits across.
     * Only left, centre and right anchors combined with TOP, BOTTOM or VCENTER are accepted; any
     * other anchor draws nothing. Negative numbers draw nothing. Leading padding reuses cell 0, so
     * 7 with minDigits 3 draws "007".
     */
    public static final void drawNumber(Image image, int number, int digitWidth, int digitHeight, int x, int y, int anchor, int minDigits) {
        // Zero or negative sizes and minDigits below 1 skip all drawing.
        if (number >= 0 && minDigits > 0 && digitWidth > 0 && digitHeight > 0) {
            Rect region = new Rect(0, 0, 0, 0);
            int horizontalStrip = 0;
            // A strip only one digit wide is read top to bottom, with digit n at y = n ×
            // digitHeight.
            if (image.getWidth() / digitWidth > 1) {
                horizontalStrip = 1;
            }

            int digits = 0;
            int power = 1;

            // The loop is a do-while, so 0 counts as one digit; 123 leaves power at 1000 and
            // digits at 3.
            do {
                ++digits;
                power *= 10;
            } while(number / power > 0);

            int padding = 0;
            // Padding only raises the digit count, so numbers longer than minDigits are never cut.
            if (digits < minDigits) {
                padding = minDigits - digits;
                digits = minDigits;
            }

            // Moves x onto the rightmost digit. Left anchors add (digits - 1) widths. For
            // centring, 3 digits of width 10 add 10, and 4 digits add 20 - 5 = 15. Right anchors
            // leave x as it is.
            switch(anchor) {
                case 3:
                case 17:
                case 33:
                    if ((digits & 1) == 1) {
                        x += (digits / 2) * digitWidth;
                    } else {
                        x += (digits / 2) * digitWidth - (digitWidth >> 1);
                    }
                    break;
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 19:
                case 21:
                case 22:
                case 23:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 34:
                case 35:
                default:
                    return;
                case 6:
                case 20:
                case 36:
                    // Falls through into the right-anchor cases, which add nothing.
                    x += digitWidth * (digits - 1);
                case 10:
                case 24:
                case 40:
            }

            // Digits are drawn right to left
            do {
                if (horizontalStrip != 0) {
                    // The cell is picked by the lowest remaining digit: 47 draws cell 7 first,
                    // then cell 4.
                    region.setBounds((number % 10) * digitWidth, 0, digitWidth, digitHeight);
                } else {
                    region.setBounds(0, (number % 10) * digitHeight, digitWidth, digitHeight);
                }

                // Each digit gets the same anchor again, so with a right anchor each cell ends at
                // the current x and x marks the right edge of the rightmost digit.
                drawImageClipped(image, region, x, y, anchor, 0);
                x -= digitWidth;
                number /= 10;
            } while(number > 0);

            // With 7, minDigits 3, width 10 and anchor 20, x first moves right by 20; 7 is drawn
            // there, then two 0 cells at x + 10 and x.
            if (padding > 0) {
                region.setBounds(0, 0, digitWidth, digitHeight);

                for(int index = 0; index < padding; ++index) {
                    drawImageClipped(image, region, x, y, anchor, 0);
                    x -= digitWidth;
                }
            }

            image = null;
        }
    }

    /**
     * Draws every frame first..last, with no second range.
     */
    public static final void drawCharacters(Image image, boolean horizontal, int charWidth, int charHeight, int span, int first, int last, int x, int y, int anchor) {
        // -1 for both second bounds disables the second range.
        drawCharacters(image, horizontal, charWidth, charHeight, span, first, last, -1, -1, x, y, anchor);
    }

    /**
     * Spreads the characters over span pixels. Five 10 px characters in 80 px have 4 gaps: (80 -
     * 50) / 4 = 7, so the stride is 17. When span is too small, the gap clamps to 0 and characters
     * touch rather than overlap. The anchor shifts the whole run on its axis, then drawImageGrid
     * applies it again to each character.
     */
    public static final void drawCharacters(Image image, boolean horizontal, int charWidth, int charHeight, int span, int first, int last, int secondFirst, int secondLast, int x, int y, int anchor) {
        if (first >= 0 && last >= 0 && charWidth > 0 && charHeight > 0) {
            // The second range counts only when both of its ends are non-negative.
            boolean hasSecondRange = secondFirst >= 0 && secondLast >= 0;
            // Range ends are inclusive: frames 2 to 4 plus 7 to 8 make 5 characters.
            int count = last - first + 1 + (hasSecondRange ? secondLast - secondFirst + 1 : 0);
            int charSize = horizontal ? charWidth : charHeight;
            int gaps = count - 1;
            // A single character has no gaps, so its stride is just its size.
            int stride = (gaps > 0 ? clampValue((span - charSize * count) / gaps, 0, span) : 0) + charSize;
            Graphics unused;
            if (horizontal) {
                unused = MainCanvas.g;
                if ((anchor & 8) > 0) {
                    // RIGHT moves the start back by the whole run: 5 characters at stride 17 start
                    // 68 px left of x.
                    x -= gaps * stride;
                }

                unused = MainCanvas.g;
                if ((anchor & 1) > 0) {
                    // The product is taken before the shift, so a run of 68 px moves back 34.
                    x -= stride * gaps >> 1;
                }
            } else {
                unused = MainCanvas.g;
                if ((anchor & 32) > 0) {
                    y -= gaps * stride;
                }

                unused = MainCanvas.g;
                if ((anchor & 2) > 0) {
                    y -= stride * gaps >> 1;
                }
            }

            // The second range is drawn straight after the first, continuing the same stride.
            for(int range = 0; range < (hasSecondRange ? 2 : 1); ++range) {
                for(int frame = range == 0 ? first : secondFirst; frame <= (range == 0 ? last : secondLast); ++frame) {
                    // drawImageGrid also checks each frame against the sheet, so an out-of-range
                    // index leaves a blank step.
                    drawImageGrid(image, frame, charWidth, charHeight, x, y, anchor, 0);
                    if (horizontal) {
                        x += stride;
                    } else {
                        y += stride;
                    }
                }
            }

        } else {
            Log.log("Warning : S.drawCharacters Invalid Parameter");
        }
    }

    /**
     * Bounds can be given in either order.
     */
    public static final int clampValue(int value, int min, int max) {
        // clampValue(15, 10, 0) swaps the bounds to 0 and 10 and returns 10.
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
        }

        if (value < min) {
            return min;
        } else {
            return value > max ? max : value;
        }
    }

    /**
     * Inclusive at both ends, with the same bound swap as clampValue.
     */
    public static final boolean inRange(int value, int min, int max) {
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
        }

        return value <= max && value >= min;
    }

    /**
     * Moves value by step inside [min, max] and wraps on overshoot. With 0..9, step 3 and value 9:
     * carry gives 0 + 3 = 3, without carry (3 % 3) gives 0. A value outside the range resets to
     * min for step >= 0, otherwise to max.
     */
    public static int wrapValue(boolean carry, int value, int min, int max, int step) {
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
        }

        // A value in range moves by step. If next is above max, step must have been positive, so
        // the modulo never divides by zero; the same holds below min.
        if (value >= min && value <= max) {
            int next = value + step;
            if (next > max) {
                // Without carry and with step 1, any overshoot gives (next - max) % 1 = 0, so the
                // value cycles 9, 0, 1 in 0..9.
                return min + (carry ? next - max : (next - max) % step);
            } else {
                // Stepping down with carry from 0 by -1 in 0..9 gives 9 + (-1) = 8; without carry
                // it gives 9.
                return next < min ? max + (carry ? next - min : (next - min) % step) : next;
            }
        } else {
            return step >= 0 ? min : max;
        }
    }

    /**
     * The divisor comes first: ceilDiv(18, 40) is 3.
     */
    public static final int ceilDiv(int divisor, int value) {
        // divisor must be non-zero; a value divisible by it adds nothing, so (18, 36) gives 2.
        return value / divisor + (value % divisor == 0 ? 0 : 1);
    }

    /**
     * (18, 40) gives 2 + (4 > 1 ? 2 : 1) = 4. A divisor larger than value gives 2.
     */
    public static final int pageCountHelper(int divisor, int value) {
        // A remainder of exactly 1 adds only 1: (18, 37) gives 2 + 1 = 3, while (18, 36) gives 3
        // as well.
        return divisor > value ? 2 : value / divisor + (value % divisor > 1 ? 2 : 1);
    }

    /**
     * Starts at -(value / divisor) and steps up while offset <= -step. With 100, 2 and 16: -50,
     * -34, -18, -2.
     */
    public static final int centerOffset(int value, int divisor, int step) {
        int offset;
        // For a positive step the result is the first offset above -step, so it lies between -step
        // + 1 and the starting value when that start is already higher.
        for(offset = -(value / divisor); offset <= -step; offset += step) {
        }

        return offset;
    }

    /**
     * (100, 10, 4): 100 % 40 = 20, 20 / 10 = 2, giving 98.
     */
    public static final int alignDown(int value, int unit, int count) {
        // unit × count must be non-zero. The remainder is divided by unit before it is subtracted.
        return value - value % (unit * count) / unit;
    }

    /**
     * Draws count copies spaced by spacing, to the right for direction 0 and downward for 1, each
     * through drawImageAligned with the same anchor and transform. A null image, count below 1 or
     * another direction only logs a warning.
     */
    public static final void drawContinuousImage(Image image, int count, int x, int y, int spacing, byte direction, int anchor, int transform) {
        if (image != null && count >= 1 && direction >= 0 && direction <= 1) {
            int index;
            switch(direction) {
                case 0:
                    for(index = 0; index < count; ++index) {
                        drawImageAligned(image, x + index * spacing, y, anchor, transform);
                    }
                    break;
                case 1:
                    for(index = 0; index < count; ++index) {
                        drawImageAligned(image, x, y + index * spacing, anchor, transform);
                    }
            }

        } else {
            Log.log("Warning : S.drawContinuousImage Invalid Parameter");
        }
    }

    /**
     * slot must be 0 to 3. Page size and current page are shared by all slots. Types 2 and 3 need
     * a page size of at least 2 and more items than one page. optionPages is the index of the last
     * page: 10 items at 4 per page gives 9 / 4 = 2, so listPages is 3. For types 0 and 1,
     * optionPages keeps its earlier value.
     */
    public static final void initOption(int count, byte type, int pageSize, boolean wrap, int slot) {
        if (count >= 1 && type >= 0 && type <= 3) {
            // A paged type needs at least two rows per page and more than one page of items.
            if (type > 1 && (pageSize < 2 || count <= pageSize)) {
                Log.log("Warning : S.initOption Invalid Parameter");
            } else {
                // The five arrays are created together on the first call and are kept afterwards.
                if (optionMax == null) {
                    optionMax = new int[4];
                    optionType = new byte[4];
                    optionWrap = new boolean[4];
                    optionCurrent = new int[4];
                    optionSaved = new int[4];
                }

                // optionMax stores the last valid index, not the count.
                optionMax[slot] = count - 1;
                optionType[slot] = type;
                // Shared by every slot, so initialising another slot replaces this page size.
                optionPageSize = pageSize;
                optionWrap[slot] = wrap;
                if (type > 1) {
                    // Only paged types reset the shared page to 0.
                    optionPage = 0;
                    optionPages = optionMax[slot] / optionPageSize;
                }

                optionCurrent[slot] = 0;
                // Starts one past the last index.
                optionSaved[slot] = optionMax[slot] + 1;
                // listRows and listPages take the shared values even for types 0 and 1.
                listRows = optionPageSize;
                listPages = optionPages + 1;
            }
        } else {
            Log.log("Warning : S.initOption Invalid Parameter");
        }
    }

    /**
     * Reads heldKey. Types 0 and 1 move with left/right and up/down respectively, and play sound 2
     * only when the move is not blocked by the clamp. Out-of-range values wrap or clamp according
     * to optionWrap.
     */
    public static final void adjustOption(int slot, boolean playSound) {
        switch(optionType[slot]) {
            case 0:
            case 1:
                // Type 0 listens to left and right, type 1 to up and down.
                if (optionType[slot] == 0) {
                    if (keyLeftPressed()) {
                        // The sound test uses the value before the move, so a step blocked at 0
                        // without wrap is silent.
                        if (playSound && (optionWrap[slot] || optionCurrent[slot] > 0)) {
                            drawMenuKeyUp(2);
                        }

                        --optionCurrent[slot];
                    } else if (keyRightPressed()) {
                        if (playSound && (optionWrap[slot] || optionCurrent[slot] < optionMax[slot])) {
                            drawMenuKeyUp(2);
                        }

                        ++optionCurrent[slot];
                    }
                } else if (keyUpPressed()) {
                    if (playSound && (optionWrap[slot] || optionCurrent[slot] > 0)) {
                        drawMenuKeyUp(2);
                    }

                    --optionCurrent[slot];
                } else if (keyDownPressed()) {
                    if (playSound && (optionWrap[slot] || optionCurrent[slot] < optionMax[slot])) {
                        drawMenuKeyUp(2);
                    }

                    ++optionCurrent[slot];
                }

                // After the move the value is wrapped or clamped; with wrap, 0 minus 1 becomes
                // optionMax.
                if (optionCurrent[slot] < 0) {
                    optionCurrent[slot] = optionWrap[slot] ? optionMax[slot] : 0;
                }

                if (optionCurrent[slot] > optionMax[slot]) {
                    optionCurrent[slot] = optionWrap[slot] ? 0 : optionMax[slot];
                }
                break;
            case 2:
            case 3:
                // Step within the current page
                if (optionType[slot] == 2 && (keyLeftPressed() || keyRightPressed()) || optionType[slot] == 3 && (keyUpPressed() || keyDownPressed())) {
                    // Right or down moves forward, left or up moves back.
                    if (!keyLeftPressed() && !keyUpPressed()) {
                        ++optionCurrent[slot];
                    } else {
                        --optionCurrent[slot];
                    }

                    // Stepping back past the page start jumps to the page end, clamped to
                    // optionMax. With 4 per page on page 1, 4 minus 1 gives 3, which becomes 7.
                    if (optionCurrent[slot] < optionPage * optionPageSize) {
                        optionCurrent[slot] += optionPageSize;
                        if (optionCurrent[slot] > optionMax[slot]) {
                            optionCurrent[slot] = optionMax[slot];
                        }
                    }

                    // Stepping forward past the page end returns to the page start.
                    if (optionCurrent[slot] >= (optionPage + 1) * optionPageSize) {
                        optionCurrent[slot] -= optionPageSize;
                    }

                    // On a short last page, with max 9 and 4 per page, 9 plus 1 gives 10, which
                    // returns to 8, the start of page 2.
                    if (optionCurrent[slot] > optionMax[slot]) {
                        optionCurrent[slot] = optionPage * optionPageSize;
                    }
                }

                // Switch pages
                if (optionType[slot] == 2 && (keyUpPressed() || keyDownPressed()) || optionType[slot] == 3 && (keyLeftPressed() || keyRightPressed())) {
                    if (!keyLeftPressed() && !keyUpPressed()) {
                        // Forward keeps the same row on the next page.
                        optionCurrent[slot] += optionPageSize;
                        ++optionPage;
                        if (optionCurrent[slot] > optionMax[slot]) {
                            // Moving past the last page returns to page 0 at the same row: 9 plus
                            // 4 gives 13 on page 3, then 13 - 12 = 1 on page 0.
                            optionCurrent[slot] -= optionPage * optionPageSize;
                            optionPage = 0;
                        }
                        // Leaves the switch, so the backward branch below runs only for left or
                        // up.
                        break;
                    }

                    // Moving back from page 0 jumps to the last page at the same row, or to the
                    // page before it if that row does not exist. Row 3 becomes 11, which exceeds
                    // 9, so it lands on 7 on page 1.
                    optionCurrent[slot] -= optionPageSize;
                    --optionPage;
                    if (optionCurrent[slot] < 0) {
                        optionCurrent[slot] += optionPageSize * (optionPages + 1);
                        optionPage = optionPages;
                        if (optionCurrent[slot] > optionMax[slot]) {
                            optionCurrent[slot] -= optionPageSize;
                            --optionPage;
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The whole text sits 1 px below the requested y. Four outline copies are drawn offset by 1
     * px, then the text on top.
     */
    public static final void drawOutlinedText(String text, int color, int outlineColor, int x, int y, int anchor) {
        // The shift keeps the main text and all four outline copies aligned with each other.
        ++y;
        MainCanvas.g.setColor(outlineColor);
        MainCanvas.g.drawString(text, x - 1, y, anchor);
        MainCanvas.g.drawString(text, x + 1, y, anchor);
        MainCanvas.g.drawString(text, x, y - 1, anchor);
        MainCanvas.g.drawString(text, x, y + 1, anchor);
        MainCanvas.g.setColor(color);
        MainCanvas.g.drawString(text, x, y, anchor);
    }

    /**
     * Same outline as drawOutlinedText, limited to length characters starting at offset.
     */
    public static final void drawSubstringOutlined(String text, int color, int outlineColor, int offset, int length, int x, int y, int anchor) {
        ++y;
        MainCanvas.g.setColor(outlineColor);
        MainCanvas.g.drawSubstring(text, offset, length, x - 1, y, anchor);
        MainCanvas.g.drawSubstring(text, offset, length, x + 1, y, anchor);
        MainCanvas.g.drawSubstring(text, offset, length, x, y - 1, anchor);
        MainCanvas.g.drawSubstring(text, offset, length, x, y + 1, anchor);
        MainCanvas.g.setColor(color);
        MainCanvas.g.drawSubstring(text, offset, length, x, y, anchor);
    }

    /**
     * Graphics.drawRect covers width + 1 by height + 1 pixels. Decrementing makes the outline
     * exactly width × height.
     */
    public static final void drawRectBorder(int color, int x, int y, int width, int height) {
        MainCanvas.g.setColor(color);
        Graphics graphics = MainCanvas.g;
        --width;
        // The width is decremented first, and the height inside the call.
        graphics.drawRect(x, y, width, --height);
    }

    /**
     * Sets the colour, then draws through drawLine, so the far end is left out.
     */
    public static final void drawLineColored(int color, int x1, int y1, int x2, int y2) {
        MainCanvas.g.setColor(color);
        drawLine(x1, y1, x2, y2);
    }

    /**
     * The far end is exclusive on each axis: (0,0) to (10,0) draws x 0 to 9.
     */
    public static final void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 != x2) {
            if (x1 < x2) {
                // The decrement is on whichever end has the larger value, so the line always
                // shrinks at its far end.
                --x2;
            } else {
                --x1;
            }
        }

        if (y1 != y2) {
            if (y1 < y2) {
                --y2;
            } else {
                --y1;
            }
        }

        MainCanvas.g.drawLine(x1, y1, x2, y2);
    }

    public static final void fillRectColored(int color, int x, int y, int width, int height) {
        MainCanvas.g.setColor(color);
        fillRect(x, y, width, height);
    }

    /**
     * Negative sizes extend left or up from (x, y); drawEdgeText relies on this.
     */
    public static final void fillRect(int x, int y, int width, int height) {
        // A width of -36 at x 240 becomes x 204 with width 36.
        if (width < 0) {
            x += width;
            width = -width;
        }

        if (height < 0) {
            y += height;
            height = -height;
        }

        MainCanvas.g.fillRect(x, y, width, height);
    }

    /**
     * Draws text at the bottom-left or bottom-right corner, 301 - offset px from the top,
     * optionally over an orange strip.
     */
    public static final void drawEdgeText(boolean left, boolean withBackground, String text, int offset, int color, int outlineColor) {
        // XOR with false leaves left unchanged.
        boolean onLeft = false ^ left;
        if (withBackground) {
            // A 36×19 strip is drawn up from the bottom edge, extending right from the left edge
            // or left from the right edge.
            fillRectColored(Colors.orange, onLeft ? 0 : 240, 320, (onLeft ? 1 : -1) * 18 * 2, -19);
        }

        MainCanvas.g.setColor(color);
        if (onLeft) {
            // When both colours are equal, plain text is drawn without an outline.
            if (color == outlineColor) {
                // Anchor 20 is TOP|LEFT at x 1. The right side uses anchor 24, TOP|RIGHT, at x
                // 239, so the text hugs the edge.
                MainCanvas.g.drawString(text, 1, 301 - offset, 20);
            } else {
                drawOutlinedText(text, color, outlineColor, 1, 301 - offset, 20);
            }
        } else if (color == outlineColor) {
            MainCanvas.g.drawString(text, 239, 301 - offset, 24);
        } else {
            drawOutlinedText(text, color, outlineColor, 239, 301 - offset, 24);
        }

    }

    /**
     * listSelected must be saved from listTop before listTop is reassigned, so the nested view can
     * return to the same position. Rows are 18 px inside 268 px below the offset. An offset of 0
     * gives 14 rows and 252 px. A section's total is the number of lines between its header and
     * the next header, or the end of the text.
     */
    public static final void setupList(boolean nested, int textId, int offset) {
        loadText(textId);
        listNested = nested;
        if (!listNested) {
            listSelected = listTop;
        }

        // Section mode starts on the line after the selected header. Nested mode restores the
        // saved position, and plain mode starts at 0.
        listTop = listMode ? (listNested ? listSelected : menuIndexes[optionCurrent[0]] + 1) : 0;
        listTotal = listMode ? (listNested ? menuIndexes.length : (optionCurrent[0] < menuIndexes.length - 1 ? menuIndexes[optionCurrent[0] + 1] : textTable.lineCount) - menuIndexes[optionCurrent[0]] - 1) : textTable.lineCount;
        // In nested mode the offset leaves 18 px for each title line before the first header.
        listOffset = listNested ? menuIndexes[0] * 18 : offset;
        // An offset of 54 gives (268 - 54) / 18 = 11 rows.
        visibleRows = (268 - listOffset) / 18;
        listPixelHeight = visibleRows * 18;
        listScrollable = listTotal > visibleRows;
        if (listScrollable) {
            // Thumb length is proportional to the visible share. 14 rows, 252 px and 28 lines give
            // 14 * 250 / 28 = 125, and a range of 252 - 2 - 125 - 5 = 120.
            scrollThumbLen = (visibleRows * (listPixelHeight - 2)) / listTotal;
            // A thumb never shrinks below 1 px, however long the list.
            if (scrollThumbLen < 1) {
                scrollThumbLen = 1;
            }

            scrollRange = listPixelHeight - 2 - scrollThumbLen - 5;
            // Only reached when scrollable, which keeps updateScroll's divisor positive.
            updateScroll();
        }

    }

    /**
     * Does nothing while a table is loaded, so callers must clear textTable before loading another
     * id. A load error is logged and leaves textTable null.
     */
    public static final void loadText(int textId) {
        if (textTable == null) {
            try {
                // The table is read from rawStore frame textId.
                textTable = new TextTable(rawStore.seekFrame(textId));
            } catch (Exception e) {
                Log.log("loadText  err!");
            }
        }

    }

    /**
     * Rows are drawn at 26 + row * 18 + listOffset. Nested mode draws the lines before the first
     * header as a fixed title, drops each header's leading "^", and highlights the selected one.
     * Section mode skips lines starting with "\".
     */
    public static final void paintList(Graphics g) {
        g.setColor(Colors.wheatLight);
        if (listMode) {
            int row;
            if (listNested) {
                // Title rows ignore listOffset, because that offset is exactly their height.
                for(row = 0; row < menuIndexes[0]; ++row) {
                    g.setColor(Colors.wheatLight);
                    g.drawString(textTable.getLine(row), 10, 26 + row * 18, 20);
                }

                for(row = 0; row < visibleRows && listTop + row < menuIndexes.length; ++row) {
                    // The highlight compares against optionCurrent[0], so it follows the option
                    // slot rather than listTop.
                    g.setColor(optionCurrent[0] == listTop + row ? Colors.lemon : Colors.wheatLight);
                    g.drawString(textTable.getLine(menuIndexes[listTop + row]).substring(1), 10, 26 + row * 18 + listOffset, 20);
                }
            } else {
                // Drawing stops at the section's last line, header + listTotal.
                for(row = 0; row < visibleRows && listTop + row <= menuIndexes[optionCurrent[0]] + listTotal; ++row) {
                    // An empty line is skipped, because substring(0, 1) would throw on it.
                    if (textTable.getLine(listTop + row).length() != 0) {
                        String firstChar = textTable.getLine(listTop + row).substring(0, 1);
                        if (!firstChar.equals("\\")) {
                            g.drawString(textTable.getLine(listTop + row), 10, 26 + row * 18 + listOffset, 20);
                        }
                    }
                }
            }
        } else {
            for(int row = 0; row < visibleRows; ++row) {
                g.drawString(textTable.getLine(listTop + row), 10, 26 + row * 18 + listOffset, 20);
            }
        }

        if (listScrollable) {
            // The 4 px track sits at x 232, and the 2 px thumb is 1 px inside it at x 233.
            drawRectBorder(Colors.ochre, 232, 25 + listOffset, 4, listPixelHeight - 5);
            fillRectColored(Colors.paleGold, 233, 26 + scrollPos + listOffset, 2, scrollThumbLen);
        }

    }

    /**
     * Nested mode scrolls on heldKey, the other modes on pressedKey.
     */
    public static final void scrollOption() {
        if (listScrollable) {
            if (listMode && listNested) {
                // Each press moves one row; updateScroll then clamps it.
                if (keyUpPressed()) {
                    --listTop;
                }

                if (keyDownPressed()) {
                    ++listTop;
                }
            } else {
                if (keyUpHeld()) {
                    --listTop;
                }

                if (keyDownHeld()) {
                    ++listTop;
                }
            }

            // Also recomputes scrollPos, so the thumb follows listTop.
            updateScroll();
        }
    }

    /**
     * Clamps listTop, then maps it to the thumb position. With 28 lines, 14 rows, range 120 and
     * listTop 7: 7 * 120 / 14 = 60. In section mode, positions are counted from the line after the
     * header.
     */
    private static final void updateScroll() {
        if (listMode && !listNested) {
            // The lower bound is the first line after the header, and the upper bound leaves a
            // full page visible.
            listTop = clampValue(listTop, menuIndexes[optionCurrent[0]] + 1, menuIndexes[optionCurrent[0]] + 1 + listTotal - visibleRows);
            scrollPos = ((listTop - menuIndexes[optionCurrent[0]] - 1) * scrollRange) / (listTotal - visibleRows);
        } else {
            listTop = clampValue(listTop, 0, listTotal - visibleRows);
            // The divisor is positive because listScrollable required listTotal > visibleRows.
            scrollPos = (listTop * scrollRange) / (listTotal - visibleRows);
        }

    }

    /**
     * On key -7, drops the table and returns true.
     */
    public static final boolean closeText() {
        if (isRightSoftKey()) {
            // textTable must be loaded when the right soft key is seen.
            textTable.clear();
            textTable = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * fromColors and toColors are parallel, and toColors must be at least as long. Returns null if
     * the patched bytes fail to decode.
     */
    public static final Image createPalettedImage(byte[] png, int[] fromColors, int[] toColors) {
        Image image = null;
        // Receives data start, CRC offset and colour count from findPaletteChunk.
        int[] chunk = new int[]{0, 0, 0};
        findPaletteChunk(png, chunk);

        for(int index = 0; index < fromColors.length; ++index) {
            // Every pair works on the same bytes, so an earlier replacement can be matched again
            // by a later from-colour.
            replacePaletteColor(png, chunk, fromColors[index], toColors[index]);
        }

        // Runs once after all replacements, so the chunk's stored CRC matches the patched data.
        writePaletteCrc(png, chunk);

        try {
            // Decodes from the modified array; the caller's png stays changed even if decoding
            // fails.
            image = Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }

        return image;
    }

    // Locates the PNG "PLTE" chunk: chunk[0] = data start, chunk[1] = CRC offset, chunk[2] = colour count
    private static final void findPaletteChunk(byte[] png, int[] chunk) {
        // Skips the 8-byte PNG signature to reach the first chunk's length field.
        int offset = 8;

        int length;
        // Each step skips the 4-byte length, 4-byte type, the data and the 4-byte CRC.
        for(length = 0; png[offset + 4] != 80 || png[offset + 5] != 76 || png[offset + 6] != 84 || png[offset + 7] != 69; offset += 8 + readBigEndian(png, offset) + 4) {
        }

        length = readBigEndian(png, offset);
        // Three bytes per entry: a 48-byte palette has 16 colours.
        chunk[2] = length / 3;
        chunk[0] = offset + 8;
        // The CRC directly follows the data.
        chunk[1] = offset + 8 + length;
    }

    private static final int readBigEndian(byte[] bytes, int offset) {
        // Each byte is masked so its sign does not spread: bytes 0, 0, 1, 0 give 256.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    /**
     * Only the first palette entry that matches is replaced. The png array is changed in place, so
     * later calls on the same bytes see the recoloured palette.
     */
    private static final void replacePaletteColor(byte[] png, int[] chunk, int fromColor, int toColor) {
        // Both sides of the comparison below are signed bytes, so a channel of 200 matches its
        // stored byte.
        byte red = (byte)(fromColor >> 16 & 255);
        byte green = (byte)(fromColor >> 8 & 255);
        byte blue = (byte)(fromColor & 255);
        int index = 0;

        int position;
        for(position = chunk[0]; index < chunk[2]; ++index) {
            // Entries are RGB triples starting at chunk[0].
            if (red == png[position] && green == png[position + 1] && blue == png[position + 2]) {
                png[position] = (byte)(toColor >> 16 & 255);
                png[position + 1] = (byte)(toColor >> 8 & 255);
                png[position + 2] = (byte)(toColor & 255);
                break;
            }

            position += 3;
        }

    }

    /**
     * The PNG CRC covers the chunk type and the data but not the length field, so it starts 4
     * bytes before the data. chunk[2] * 3 equals the data length only when that length is a
     * multiple of 3.
     */
    private static final void writePaletteCrc(byte[] png, int[] chunk) {
        int crc = crc32(png, chunk[0] - 4, chunk[2] * 3 + 4);
        // Stored big-endian, as PNG requires.
        png[chunk[1]] = (byte)(crc >> 24 & 255);
        png[chunk[1] + 1] = (byte)(crc >> 16 & 255);
        png[chunk[1] + 2] = (byte)(crc >> 8 & 255);
        png[chunk[1] + 3] = (byte)(crc & 255);
    }

    private static final int crc32(byte[] bytes, int offset, int length) {
        // Starts with all bits set; the result is inverted at the end.
        int crc = -1;
        int[] table = new int[256];

        int index;
        for(index = 0; index < 256; ++index) {
            int value = index;

            for(int bit = 0; bit < 8; ++bit) {
                if ((value & 1) == 1) {
                    // -306674912 is 0xEDB88320 as a signed int, the reflected CRC-32 polynomial
                    // PNG uses. The table is rebuilt on every call.
                    value = -306674912 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }
            }

            // Entry n is the CRC of the single byte n.
            table[index] = value;
        }

        for(index = offset; index < length + offset; ++index) {
            // The XOR with a signed byte is masked to 0 to 255 before it indexes the table.
            crc = table[(crc ^ bytes[index]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }

    public static final boolean isSelectKey() {
        // Tests heldKey: -6, -5 or the 5 key.
        switch(MainCanvas.heldKey) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                return true;
            default:
                return false;
        }
    }

    /**
     * 268435455 is the no-key value that hasKeyCode tests for.
     */
    public static final void resetCodes() {
        MainCanvas.pressedKey = 268435455;
        MainCanvas.heldKey = 268435455;
    }

    public static final boolean hasKeyCode() {
        // Only heldKey is tested; pressedKey may still hold a code.
        return MainCanvas.heldKey != 268435455;
    }

    /**
     * Each direction accepts a negative code and a keypad digit code. Functions
     * named Held read pressedKey; the others read heldKey.
     */
    public static final boolean keyUpPressed() {
        switch(MainCanvas.heldKey) {
            case -1:
            case Canvas.KEY_NUM2:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyDownPressed() {
        switch(MainCanvas.heldKey) {
            case -2:
            case Canvas.KEY_NUM8:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyLeftPressed() {
        switch(MainCanvas.heldKey) {
            case -3:
            case Canvas.KEY_NUM4:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyRightPressed() {
        switch(MainCanvas.heldKey) {
            case -4:
            case Canvas.KEY_NUM6:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyLeftHeld() {
        switch(MainCanvas.pressedKey) {
            case -3:
            case Canvas.KEY_NUM4:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyRightHeld() {
        switch(MainCanvas.pressedKey) {
            case -4:
            case Canvas.KEY_NUM6:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyUpHeld() {
        switch(MainCanvas.pressedKey) {
            case -1:
            case Canvas.KEY_NUM2:
                return true;
            default:
                return false;
        }
    }

    public static final boolean keyDownHeld() {
        switch(MainCanvas.pressedKey) {
            case -2:
            case Canvas.KEY_NUM8:
                return true;
            default:
                return false;
        }
    }

    public static final boolean isFireKey() {
        // Like isSelectKey, but -6 is not accepted.
        switch(MainCanvas.heldKey) {
            case -5:
            case Canvas.KEY_NUM5:
                return true;
            default:
                return false;
        }
    }

    public static final boolean isKeyNum1() {
        return MainCanvas.heldKey == Canvas.KEY_NUM1;
    }

    public static final boolean isKeyNum3() {
        return MainCanvas.heldKey == Canvas.KEY_NUM3;
    }

    public static final boolean isKeyNum7() {
        return MainCanvas.heldKey == Canvas.KEY_NUM7;
    }

    public static final boolean isKeyNum9() {
        return MainCanvas.heldKey == Canvas.KEY_NUM9;
    }

    public static final boolean isKeyNum0() {
        return MainCanvas.heldKey == Canvas.KEY_NUM0;
    }

    public static final boolean isLeftSoftKey() {
        return MainCanvas.heldKey == -6;
    }

    public static final boolean isRightSoftKey() {
        return MainCanvas.heldKey == -7;
    }

    /**
     * Bounds can be given in either order; both ends are inclusive.
     */
    public static final int randomInRange(int min, int max) {
        int low = min;
        int high = max;
        if (low > high) {
            int sum = low + high;
            high = sum - high;
            low = sum - high;
        }

        // With (3, 1) the bounds swap to 1..3, % 3 gives 0 to 2, and + 1 gives 1 to 3.
        return Math.abs(random.nextInt()) % (high - low + 1) + low;
    }

    /**
     * Reversed bounds walk downward. It stops with chance 1/remaining, and chance(1) is always
     * true, so it returns -1 only when min equals max.
     */
    public static final int randomOption(int value, int min, int max) {
        int step = 1;
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
            step = -1;
        }

        // With value 2 in 0..4, it tries 3 with chance 1/4, then 4 with 1/3, then 0 with 1/2, then
        // always 1. The starting value is never returned.
        for(int remaining = max - min; remaining > 0; --remaining) {
            value = wrapValue(false, value, min, max, step);
            if (chance(remaining)) {
                return value;
            }
        }

        return -1;
    }

    /**
     * odds <= 1 always succeeds. A negative remainder still counts as a hit only when it is 0.
     */
    public static final boolean chance(int odds) {
        return odds <= 1 ? true : random.nextInt() % odds == 0;
    }

    /**
     * hits < 1 always fails and hits >= total always succeeds.
     */
    public static final boolean chanceOf(int hits, int total) {
        if (hits < 1) {
            return false;
        } else if (hits >= total) {
            return true;
        } else {
            // With hits 30 of 100, rolls 0 to 29 succeed.
            int roll = Math.abs(random.nextInt() % total);
            return inRange(roll, 0, hits - 1);
        }
    }

    public static final boolean chancePercent(int percent) {
        // Values of 100 or more always succeed, and 0 or less always fail.
        return chanceOf(percent, 100);
    }

    /**
     * Returns the left edge that centres the row. Three 20 px items with 10 px gaps total 80, so
     * centre 120 gives 80.
     */
    public static final int centerOffset(int center, int count, int size, int gap) {
        // The shift halves the whole row width, including the gaps.
        return center - (size * count + gap * (count - 1) >> 1);
    }

    /**
     * Packs into 0xRRGGBB.
     */
    public static final int packRgb(int red, int green, int blue) {
        // (255, 128, 0) gives 0xFF8000; each channel is masked to 8 bits.
        return (red & 255) << 16 | (green & 255) << 8 | blue & 255;
    }

    // RC4 key schedule
    private void rc4Setup(byte[] key) {
        int index = 0;

        while(index < 256) {
            // Values above 127 are stored as negative bytes and restored by the & 255 on use.
            this.rc4State[index] = (byte)index++;
        }

        int swapIndex = 0;

        for(index = 0; index < 256; ++index) {
            // State bytes and key bytes are signed; the & 255 brings the sum back into 0..255.
            swapIndex = swapIndex + this.rc4State[index] + key[index % key.length] & 255;
            byte temp = this.rc4State[index];
            this.rc4State[index] = this.rc4State[swapIndex];
            this.rc4State[swapIndex] = temp;
        }

        this.rc4I = 0;
        this.rc4J = 0;
    }

    /**
     * Hashes the bytes from last to first: hash = hash * 147 ^ byte, wrapping on int overflow. For
     * "A" (65) the result is 147 * 147 = 21609, then 21609 ^ 65 = 21544. Bytes come from the
     * platform default encoding. A null text throws before the try.
     */
    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;

        try {
            int index = bytes.length;

            while(index > 0) {
                --index;
                // Bytes above 127 are negative, so their XOR also flips the high bits of hash.
                hash = hash * 147 ^ bytes[index];
            }

            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    /**
     * Returns 0 until the splash loop has finished.
     */
    public static long currentTime() {
        return debugLevel >= 1 ? System.currentTimeMillis() : 0L;
    }

    public static InputStream openResource(Class owner, String name) {
        // Until the splash ends this always returns null.
        if (debugLevel >= 1) {
            if (owner != null) {
                return owner.getResourceAsStream(name);
            } else {
                // Without an owner class the name is made absolute and is looked up through
                // String's class.
                if (!name.startsWith("/")) {
                    name = "/" + name;
                }

                return "".getClass().getResourceAsStream(name);
            }
        } else {
            return null;
        }
    }

    /**
     * Each char c at position k becomes (c - 1) ^ k, because subtraction binds tighter than XOR.
     * For "ab" both chars become 96. Applying it twice does not undo it.
     */
    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int mask = 0;

        for(int index = 0; index < chars.length; ++index) {
            // mask starts at 0 and rises by one per character.
            chars[index] = (char)(chars[index] - 1 ^ mask++);
        }

        return new String(chars);
    }

    /**
     * The RC4 indices are saved back at the end, so consecutive calls continue one keystream
     * rather than restarting it.
     */
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int i = this.rc4I;
        int j = this.rc4J;

        for(int index = 0; index < length; ++index) {
            // i steps by one and j adds the state byte at i, both kept in 0 to 255.
            i = i + 1 & 255;
            j = j + this.rc4State[i] & 255;
            byte temp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = temp;
            // Input and output can be separate arrays, each with its own offset.
            output[outputOffset + index] = (byte)(input[inputOffset + index] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
        }

        this.rc4I = i;
        this.rc4J = j;
    }

    // SHA-1 initial state
    private final void initSha() {
        // Standard SHA-1 start values, written as signed ints.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = 0;
        this.byteCount = 0L;
        this.bufferLen = 0;
        // h4 gets its start value here, after being set to 0 above.
        this.h4 = -1009589776;
        // Both arrays are recreated, which sha1Update and sha1Block need after a sha1Final.
        this.buffer = new byte[64];
        this.words = new int[80];
    }

    private static void writeInt(byte[] bytes, int offset, int value) {
        // Big-endian, the inverse of readInt.
        bytes[offset] = (byte)(value >>> 24);
        bytes[offset + 1] = (byte)(value >>> 16);
        bytes[offset + 2] = (byte)(value >>> 8);
        bytes[offset + 3] = (byte)value;
    }

    /**
     * The first byte needs no mask because its sign bits are shifted out by << 24. Standard SHA-1
     * compression of one 64-byte block at offset.
     */
    private void sha1Block(byte[] block, int offset) {
        int[] w = this.words;

        int index = 0;
        while(index < 16) {
            // Block words are read big-endian, 16 words from 64 bytes.
            w[index] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            ++index;
            offset += 4;
        }

        for(index = 16; index < 80; ++index) {
            int mixed = w[index - 3] ^ w[index - 8] ^ w[index - 14] ^ w[index - 16];
            // Each extra word is the XOR of four earlier words, rotated left by 1.
            w[index] = mixed << 1 | mixed >>> 31;
        }

        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;

        int round;
        // Four groups of 20 rounds, each with its own mixing function and constant.
        for(round = 0; round < 20; ++round) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[round] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; round < 40; ++round) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; round < 60; ++round) {
            // Negative constants are the unsigned SHA-1 constants as ints; wrapping addition gives
            // the same bits.
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[round] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; round < 80; ++round) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Adds this block's result to the chaining values.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        // byteCount counts bits, 512 per block. sha1Final adds the buffered bytes × 8 to get the
        // message length.
        this.byteCount += 512L;
    }

    /**
     * Pads with 0x80, then zeros up to byte 56, then the 64-bit bit count. With 20 bytes buffered,
     * 0x80 goes at 20, zeros at 21 to 55, and the length at 56 to 63. If 0x80 lands past byte 55,
     * an extra block is hashed first. buffer is nulled afterwards, so a second call only rewrites
     * the same digest, and sha1Update fails until initSha runs again.
     */
    private final void sha1Final(byte[] output, int offset) {
        byte[] block = this.buffer;
        if (block != null) {
            int length = this.bufferLen;
            // Bits already hashed plus 8 for each byte still buffered.
            long bitCount = this.byteCount + (length << 3);
            // -128 is the padding byte 0x80.
            block[length++] = -128;
            if (length > 56) {
                while(length < 64) {
                    block[length++] = 0;
                }

                this.sha1Block(block, 0);
                length = 0;
            }

            while(length < 56) {
                block[length++] = 0;
            }

            // The 64-bit length goes in big-endian as two ints.
            writeInt(block, 56, (int)(bitCount >> 32));
            writeInt(block, 60, (int)bitCount);
            this.sha1Block(block, 0);
            this.buffer = null;
            this.words = null;
        }

        writeInt(output, offset, this.h0);
        writeInt(output, offset + 4, this.h1);
        writeInt(output, offset + 8, this.h2);
        writeInt(output, offset + 12, this.h3);
        writeInt(output, offset + 16, this.h4);
    }

    private final byte[] sha1Digest() {
        // Returns the 20 bytes h0 to h4; initSha must run again before further hashing.
        byte[] digest = new byte[20];
        this.sha1Final(digest, 0);
        return digest;
    }

    /**
     * On return bufferLen is always below 64. Whole 64-byte blocks are hashed straight from input
     * without copying. Input too short to fill a partial buffer is simply appended.
     */
    private final void sha1Update(byte[] input, int offset, int length) {
        if (this.bufferLen > 0) {
            int space = 64 - this.bufferLen;
            // A short input skips this and is appended below.
            if (length >= space) {
                System.arraycopy(input, offset, this.buffer, this.bufferLen, space);
                this.sha1Block(this.buffer, 0);
                this.bufferLen = 0;
                offset += space;
                length -= space;
            }
        }

        while(length >= 64) {
            this.sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }

        // The remainder is below 64 bytes, so it always fits in the buffer.
        System.arraycopy(input, offset, this.buffer, this.bufferLen, length);
        this.bufferLen += length;
    }

    /**
     * Returns null until the splash loop has finished.
     */
    public static Displayable currentDisplayable() {
        // The display is fetched twice; both calls must return a current screen for a non-null
        // result.
        return Display.getDisplay(midlet).getCurrent() == null ? null : (debugLevel < 1 ? null : Display.getDisplay(midlet).getCurrent());
    }

    private void incrementDebug() {
        ++debugLevel;
    }

    private static int readInt(byte[] bytes, int offset) {
        // Same big-endian decoding as readBigEndian.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    // Decrypts with RC4 keyed by SHA-1(header, key) and verifies the trailing SHA-1 digest
    private byte[] decryptData(byte[] key, byte[] encrypted) {
        int length = encrypted.length;
        // At least 36 bytes: 8 header bytes, then 8 bytes of size and marker, then the 20-byte
        // digest.
        if (length >= 36 && encrypted[0] == this.keyIndex) {
            this.initSha();
            // Bytes 1 to 7 of the header are hashed ahead of the key.
            this.sha1Update(encrypted, 1, 7);
            this.sha1Update(key, 0, key.length);
            // The RC4 key is the 20-byte digest, so rc4Setup cycles its key every 20 bytes.
            this.rc4Setup(this.sha1Digest());
            byte[] decrypted = new byte[length - 8];
            // Everything after the 8-byte header is decrypted in one pass.
            this.rc4Crypt(encrypted, 8, decrypted, 0, length - 8);
            // The hash must be restarted here, because sha1Final nulled buffer and words and only
            // initSha allocates them again.
            this.initSha();
            // The verification hash covers the whole 8-byte header plus the plaintext without its
            // digest.
            this.sha1Update(encrypted, 0, 8);
            // length - 28 is the plaintext length (length - 8) minus the 20 trailing digest bytes.
            this.sha1Update(decrypted, 0, length - 28);
            byte[] digest = this.sha1Digest();

            for(int index = 0; index < 20; ++index) {
                if (digest[index] != decrypted[length - 28 + index]) {
                    // A digest mismatch throws, and loadEncryptedData turns the exception into
                    // null.
                    throw new IllegalArgumentException();
                }
            }

            int size = readInt(decrypted, 0);
            int marker = readInt(decrypted, 4);
            // size must be at least length - 36, or the copy below throws; a larger size leaves
            // trailing zeros.
            byte[] result = new byte[size];
            if (marker == -1) {
                // The payload starts after the 8 bytes of size and marker.
                System.arraycopy(decrypted, 8, result, 0, length - 36);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns null on any failure, including a rejected header or digest.
     */
    private byte[] loadEncryptedData() {
        try {
            // Sixteen key bytes, 8 from each decoded string's platform-encoded bytes.
            byte[] key = new byte[16];
            System.arraycopy(this.decodeString("584g3a4d").getBytes(), 0, key, 0, 8);
            System.arraycopy(this.decodeString("e9855h1?").getBytes(), 0, key, 8, 8);
            return this.decryptData(key, resourceData);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure ends the MIDlet. This includes a null result from loadEncryptedData, which makes
     * the first array read throw.
     */
    private void loadSplashData() {
        try {
            resourceData = this.loadEncryptedData();
            int offset = 0;

            // The first 80 bytes of the plaintext are 20 big-endian ints, stored as decimal
            // strings. paint later rewrites each one with decodeString.
            for(int index = 0; index < stringTable.length; ++index) {
                stringTable[index] = "" + ((resourceData[offset] & 255) << 24 | (resourceData[offset + 1] & 255) << 16 | (resourceData[offset + 2] & 255) << 8 | resourceData[offset + 3] & 255);
                offset += 4;
            }

            // The image data follows the 80-byte table.
            this.splashImage = Image.createImage(resourceData, 80, resourceData.length - 80);
            // The plaintext is dropped once the table and image are built.
            resourceData = null;
            if (this.splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            resourceData = null;
            midlet.notifyDestroyed();
        }

    }

    /**
     * Like drawOutlinedText, but with a fixed black outline, white text, anchor 20 and no y shift.
     */
    private static final void drawEffect(Graphics g, String text, int x, int y) {
        g.setColor(0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    /**
     * Requires the owner to be a GameMidlet; the cast throws otherwise.
     */
    public void runShutdown() throws Exception {
        ((GameMidlet)midlet).pauseGame();
        ((GameMidlet)midlet).resumeGame();
    }

    private void noOpTick() {
    }

    /**
     * midlet must be assigned before loadSplashData, because a failure there calls
     * midlet.notifyDestroyed.
     */
    public GameScreen(MIDlet owner) {
        // 64 ms frames against a 2048 budget.
        this.frameDelay = 64;
        this.totalTime = 2048L;
        // Static, so a second instance restarts the count.
        elapsedTime = 0L;
        midlet = owner;
        this.loadSplashData();
        // Full-screen mode is set before the canvas is shown, so the first paint covers the whole
        // screen.
        this.setFullScreenMode(true);
        // Shows the canvas but starts no thread; startThread must be called for the splash to
        // advance.
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * elapsedTime advances by frameDelay for every shown frame, whatever time actually passed.
     * With 64 and 2048 the splash lasts 32 shown frames. While the canvas is hidden the loop spins
     * without counting.
     */
    public void run() {
        while(elapsedTime < this.totalTime) {
            if (this.isShown()) {
                long start = System.currentTimeMillis();
                this.noOpTick();
                this.repaint();
                this.serviceRepaints();
                // Measures only the tick, repaint and service time.
                int elapsed = (int)(System.currentTimeMillis() - start);
                // Sleeps away the rest of the frame, so a shown frame takes at least frameDelay.
                if (elapsed < this.frameDelay) {
                    try {
                        Thread.sleep((long)(this.frameDelay - elapsed));
                    } catch (Exception e) {
                    }

                    elapsedTime += (long)this.frameDelay;
                } else {
                    elapsedTime += (long)this.frameDelay;
                }
            }
        }

        // From here debugLevel is at least 1. That switches on currentTime, openResource and
        // currentDisplayable, and stops paint from drawing.
        this.incrementDebug();

        try {
            // Exceptions from pausing or resuming the game end the thread silently.
            this.runShutdown();
        } catch (Exception e) {
            return;
        }
    }

    public void startThread() {
        // Runs run on its own thread, so the caller is not blocked for the splash.
        new Thread(this).start();
    }

    /**
     * One stringTable entry is decoded per painted frame, so all 20 are decoded only after 20
     * paints. Anchor 3 centres the splash both ways.
     */
    public void paint(Graphics g) {
        if (debugLevel < 1) {
            if (this.decodedCount < 20) {
                // Each entry is decoded exactly once, in index order.
                stringTable[this.decodedCount] = this.decodeString(stringTable[this.decodedCount]);
                ++this.decodedCount;
            }

            g.setColor(0);
            // The background is cleared to black each frame before the splash is drawn.
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            if (this.splashImage != null) {
                // A null splash image leaves only the black fill.
                g.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
            }

        }
    }

    /**
     * Returns true when the stored value differs. The result depends on stringTable[7] having been
     * decoded and on the current elapsedTime.
     */
    public static boolean checkGuard7() {
        return guardValue7 != (long)hashString(stringTable[7]) - elapsedTime;
    }

    public static boolean checkGuard8() {
        // Same check as checkGuard7, using entry 8 and the int guardValue8 widened to long.
        return guardValue8 != hashString(stringTable[8]) - elapsedTime;
    }

    public static boolean checkGuard8Again() {
        // Identical to checkGuard8.
        return guardValue8 != hashString(stringTable[8]) - elapsedTime;
    }

    static {
        guardValue0 = 1068487066;
        guardValue1 = 149611364L;
        guardValue2 = 19526;
        guardValue3 = 1779230842L;
        guardValue4 = 1333439271;
        guardValue5 = -1464659359L;
        guardValue6 = 831618647;
        guardValue7 = -126577053L;
        guardValue8 = -126577053;
        guardValue9 = 3172254L;
        guardValue10 = 748620826;
        guardValue11 = -1464659359L;
        guardValue12 = 3173050;
        guardValue13 = 257941810L;
        guardValue14 = -353283240;
        guardValue15 = 145522070L;
        guardValue16 = 466683098;
        guardValue17 = -624049017L;
        guardValue18 = 19526;
        guardValue19 = -314904471L;
        // Twenty entries, matching the decode limit in paint.
        stringTable = new String[20];
        // The buffer size bounds how much of the resource is read.
        resourceData = new byte[1925];
        debugLevel = 0;
        levelFlags = new int[]{10812, 4892, 4194424, 1900854, 7209472, 2098176, 5719296, 2233344};
        // Seeded from the clock, so random sequences differ between runs.
        random = new Random(System.currentTimeMillis());
        Object unusedObject = null;
        byte[] unusedBuffer = new byte[1925];

        try {
            // If the resource is missing, resourceData stays zeroed. Its first byte then does not
            // match keyIndex, decryption is rejected, and the MIDlet is destroyed.
            InputStream stream = "".getClass().getResourceAsStream("/_bb");
            // A single read into the fixed buffer, with the stream closed right after.
            stream.read(resourceData);
            stream.close();
        } catch (Exception e) {
        }

    }
}
