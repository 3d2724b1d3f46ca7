/*
 * Tests of the title flow, run under FreshGameRunner, that reach the main menu with toMenu and
 * enter each item with open. They then check TitleScreen.stage, GameState.state, GameScreen
 * statics and save slots. Stage 20 is the live menu, and its items 0 to 5 open stage 25 or 44,
 * then 24, 21, 22, 23 and the exit. Two tests stand apart: one feeds a built byte table to
 * TextTable, the other draws a single block with drawBlockRGB.
 */
package game;

import static game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.SequenceInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import app.game.MainCanvas;
import app.game.TextTable;

/** The sound prompt, the intro and each entry of the main menu, driven by keys. */
@RunWith(FreshGameRunner.class)
public class TitleMenuTest {
    /** From the start to the live main menu, sound on. */
    static void toMenu() throws Exception {
        startToSoundPrompt();
        // SELECT answers yes to sound, and stage 34 is the intro; key code 48, the 0 key, leaves
        // it.
        press(SELECT);
        until(() -> TitleScreen.stage == 34, 200);
        press(48);
        until(() -> GameState.state == 10 && TitleScreen.stage == 20, 100);
    }

    /** Moves the main menu cursor to an item and opens it, giving its box time to open. */
    static void open(int item) throws Exception {
        // The cursor wraps, so DOWN reaches any of the six items; a value outside 0 to 5 never
        // ends the loop.
        while (GameScreen.optionCurrent[0] != item) {
            press(DOWN);
        }
        press(SELECT);
        // Five frames let the item's box open before the caller asserts on it.
        frames(5);
    }

    @Test
    public void soundPromptYesOrNoLeadsToIntro() throws Exception {
        startToSoundPrompt();
        // SOFT_RIGHT declines sound; either answer moves on to state 2.
        press(SOFT_RIGHT);
        assertEquals(2, GameState.state);
        assertFalse(GameScreen.soundOn);
        // The prompt is reached a second time to try the other answer.
        startToSoundPrompt();
        press(SELECT);
        assertEquals(2, GameState.state);
        assertTrue(GameScreen.soundOn);
    }

    @Test
    public void introKeyOpensMenuWithMenuMusic() throws Exception {
        toMenu();
        // The menu music is entry 0 of menuCommands, the same object as the canvas's current music
        // player.
        assertSame(GameScreen.menuCommands[0], field(MainCanvas.class, "gameMusicFilePlayer"));
        assertTrue((Boolean) field(MainCanvas.class, "fileMusicIsPlaying"));
    }

    @Test
    public void menuCursorWrapsAndIgnoresOtherKeys() throws Exception {
        toMenu();
        // UP from item 0 wraps to item 5.
        press(UP);
        assertEquals(5, GameScreen.optionCurrent[0]);
        press(DOWN);
        // DOWN wraps back to 0, and key code 56, the 8 key, moves on to 1.
        press(56);
        assertEquals(1, GameScreen.optionCurrent[0]);
        // Key 49 and SOFT_RIGHT must change neither the stage nor the cursor.
        press(49);
        press(SOFT_RIGHT);
        assertEquals(20, TitleScreen.stage);
        assertEquals(1, GameScreen.optionCurrent[0]);
    }

    @Test
    public void startWithoutSaveTellsStoryThenFirstStage() throws Exception {
        toMenu();
        open(0);
        // With no saved level, the start item opens the story, stage 25, three lines long;
        // SOFT_RIGHT then goes on to state 11.
        assertEquals(25, TitleScreen.stage);
        assertEquals(3, GameScreen.textTable.lineCount);
        press(SOFT_RIGHT);
        until(() -> GameState.state == 11, 10);
    }

    @Test
    public void savedStageContinuesOrStartsAnewOnlyOnSelect() throws Exception {
        toMenu();
        // A level above 0 makes the start item open stage 44 instead; with level 2, SELECT leads
        // to state 13.
        GameScreen.currentLevel = 2;
        open(0);
        assertEquals(44, TitleScreen.stage);
        press(SELECT);
        until(() -> GameState.state == 13, 10);

        toMenu();
        GameScreen.currentLevel = 2;
        // Slot 161 is given the same 2 that entering stage 13 saves there.
        MainCanvas.writeSave((byte) 2, 161);
        open(0);
        // SOFT_RIGHT at stage 44 opens a confirmation box, shown by extraState below 0.
        press(SOFT_RIGHT);
        until(() -> GameScreen.extraState < 0, 10);
        press(UP);
        assertEquals(0, GameScreen.optionCurrent[0]);
        // After SOFT_LEFT on option 0 the stage is still 44; the next SELECT starts anew with
        // story stage 25, level 0, slot 161 cleared and slot 1 set to 1.
        press(SOFT_LEFT);
        assertEquals(44, TitleScreen.stage);
        press(SELECT);
        assertEquals(25, TitleScreen.stage);
        assertEquals(0, GameScreen.currentLevel);
        assertEquals(0, MainCanvas.readSave(161));
        assertEquals(1, MainCanvas.readSave(1));
    }

    @Test
    public void recordsShowBestScoresAndScroll() throws Exception {
        toMenu();
        open(1);
        assertEquals(24, TitleScreen.stage);
        // Fourteen lines; holding DOWN for one frame scrolls the top down by one line.
        assertEquals(14, GameScreen.textTable.lineCount);
        keyDown(DOWN);
        frame();
        keyUp(DOWN);
        assertEquals(1, GameScreen.listTop);
        press(SOFT_RIGHT);
        assertEquals(20, TitleScreen.stage);
    }

    @Test
    public void settingsSaveRestoreAndReset() throws Exception {
        toMenu();
        open(2);
        assertEquals(21, TitleScreen.stage);
        // RIGHT on the first row turns sound off at once: onoffSound 0 and music off.
        press(RIGHT);
        assertEquals(0, MainCanvas.onoffSound);
        assertFalse(TitleScreen.musicOn);
        // Leaving with SOFT_RIGHT puts back the values from when the box opened: onoffSound 80 and
        // sound on.
        press(SOFT_RIGHT);
        assertEquals(20, TitleScreen.stage);
        assertEquals(80, MainCanvas.onoffSound);
        assertTrue(GameScreen.soundOn);

        open(2);
        press(DOWN);
        // DOWN moves to the second row, two RIGHT presses take difficulty from 0 to 2, and SELECT
        // keeps it and writes it to slot 33.
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        assertEquals(20, TitleScreen.stage);
        assertEquals(2, GameScreen.difficulty);
        assertEquals(2, MainCanvas.readSave(33));

        // A saved level of 3 gives the reset something to clear.
        GameScreen.currentLevel = 3;
        open(2);
        press(UP);
        press(SELECT);
        // UP then SELECT opened a confirmation; UP picks option 0 and SELECT confirms, clearing
        // level and difficulty to 0.
        until(() -> GameScreen.extraState < 0, 10);
        press(UP);
        press(SELECT);
        assertEquals(20, TitleScreen.stage);
        assertEquals(0, GameScreen.currentLevel);
        assertEquals(0, GameScreen.difficulty);
    }

    @Test
    public void helpListOpensSectionsAndGoesBack() throws Exception {
        toMenu();
        open(3);
        assertEquals(22, TitleScreen.stage);
        assertTrue(GameScreen.listNested);
        press(UP);
        assertEquals(0, GameScreen.optionCurrent[0]);
        press(DOWN);
        press(DOWN);
        // Section 2's text begins one line past its entry in menuIndexes and is one line long.
        press(SELECT);
        assertFalse(GameScreen.listNested);
        assertEquals(GameScreen.menuIndexes[2] + 1, GameScreen.listTop);
        assertEquals(1, GameScreen.listTotal);
        // The first SOFT_RIGHT returns to the section list, the second to the main menu with list
        // mode off.
        press(SOFT_RIGHT);
        assertTrue(GameScreen.listNested);
        press(SOFT_RIGHT);
        assertEquals(20, TitleScreen.stage);
        assertFalse(GameScreen.listMode);
    }

    @Test
    public void aboutShowsTextAndGoesBack() throws Exception {
        toMenu();
        open(4);
        assertEquals(23, TitleScreen.stage);
        assertEquals(2, GameScreen.textTable.lineCount);
        press(SOFT_RIGHT);
        assertEquals(20, TitleScreen.stage);
        assertNull(GameScreen.textTable);
    }

    /** 200 lines of 200 characters, more than a short offset holds, arriving in two reads. */
    @Test
    public void longTextTableArrivingInPartsKeepsEveryLine() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The layout built here is a short line count, one length byte per line, an int count of
        // characters, then the characters.
        out.writeShort(200);
        for (int i = 0; i < 200; i++) {
            out.writeByte(200);
        }
        // 40000 characters exceed the 32767 a short holds, so offsets into the text must be wider
        // than a short.
        out.writeInt(40000);
        for (int i = 0; i < 40000; i++) {
            out.writeByte('A' + i / 200 % 26);
        }
        byte[] table = bytes.toByteArray();
        TextTable text = new TextTable(new DataInputStream(new SequenceInputStream(
                new ByteArrayInputStream(table, 0, 1000), new ByteArrayInputStream(table, 1000, table.length - 1000))));
        assertEquals(new String(new char[200]).replace('\0', (char) ('A' + 199 % 26)), text.getLine(199));
    }

    /** The translucent block is tiled 30 pixels at a time; a smaller box still gets one tile. */
    @Test
    public void blockOverlayCoversABoxSmallerThanItsTile() throws Exception {
        startToSoundPrompt();
        // drawBlockRGB draws through the static MainCanvas.g, so that is pointed at the test
        // screen first.
        MainCanvas.g = screen.getGraphics();
        // A 20 by 20 box, smaller than one 30-pixel tile, in opaque red; its middle must still be
        // covered.
        MainCanvas.drawBlockRGB(10, 10, 20, 20, 0xFF0000, 255);
        assertEquals(0xFF0000, pixel(15, 15));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMenu();
        open(5);
        // Exiting stops the music player and drops it at once.
        assertNull(field(MainCanvas.class, "gameMusicFilePlayer"));
        // The wait gives the MIDlet time to be destroyed before its context is checked.
        Thread.sleep(300);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
