/*
 * Tests run under FreshGameRunner that drive stage 12 through the GameTestSupport helpers: key
 * presses, counted frames and polls that give up after a frame limit. Each test then checks static
 * game state, screen pixels and save slots. The first test plays the stage from its badge through
 * the boss fight to the result panel. The others patch the loaded scene bytes or the tile map,
 * then check where the map and the player are placed and where a climbable column ends.
 */
package game;

import static game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.MainCanvas;

@RunWith(FreshGameRunner.class)
public class StagePlayTest {
    /** Stage 12 from its badge to the result panel, whose left soft key saves and opens stage 13. */
    @Test
    public void stagePlayedToItsWin() throws Exception {
        startToSoundPrompt();
        GameScreen.tutorialProgress = 63; // a save past the tutorial
        GameState.requestState(12);
        // Six frames let the badge panel draw before its centre pixel is sampled.
        frames(6);
        assertEquals("the badge's panel", Colors.orange, pixel(120, Layout.lowerCenterY));
        // The boss's introduction is on screen once the backup viewport has panned right to 1360
        // and its panel colour shows at 230,275.
        until(() -> GameScreen.viewportBackup.left == 1360 && pixel(230, 275) == Colors.orange, 200);
        assertTrue("the boss's line", drawnOn(Colors.orange, 9, 278, 120, 310));
        // Play is live only after the viewport is back at 0 and frames are no longer skipped, so
        // playToWin starts from there.
        until(() -> GameScreen.viewportBackup.left == 0 && !BaseGameScreen.frameSkip, 200);

        playToWin(30000);
        assertTrue("the boss is down", BaseGameScreen.enemyTable[7].health <= 0);
        // Its idle minions leave, so nothing can end the won stage before the result panel.
        until(() -> !BaseGameScreen.enemyTable[8].active && !BaseGameScreen.enemyTable[9].active && !BaseGameScreen.enemyTable[10].active, 400);
        // The end of the stage first becomes pending and later clears; the result panel is checked
        // only after that second, long wait.
        until(() -> BaseGameScreen.deathPending, 100);
        until(() -> !BaseGameScreen.deathPending, 20000);
        frames(5);
        // Read before SOFT_LEFT so it can be matched against slot 180 after the save.
        int score = BaseGameScreen.player.score;
        assertTrue(score > 0);
        assertTrue("stage cleared", drawnOn(Colors.orange, 80, Layout.centerY - 16, 160, Layout.centerY));
        assertTrue("new best", drawnOn(Colors.orange, 80, Layout.centerY + 2, 160, Layout.centerY + 16));
        press(SOFT_LEFT);
        frame();
        assertEquals(13, GameState.state);
        assertEquals(score, MainCanvas.readSave(180, 1));
        // Slot 161 now holds 2, the value TitleMenuTest writes there to stand for a saved stage.
        assertEquals(2, MainCanvas.readSave(161));
    }

    /** A scene wider than high: the map's bottom and the player's entry follow its height. */
    @Test
    public void sceneHeightPlacesTheMapAndTheEntry() throws Exception {
        startToSoundPrompt();
        byte[] data = GameScreen.dataStore.getData();
        int scene = GameScreen.dataStore.getFrameOffset(121); // stage 12's scene, 220 x 220
        // Bytes 1 and 2 of the scene record take 1600, high byte first, so the width grows while
        // the height stays 220.
        data[scene + 1] = 1600 >> 8;
        data[scene + 2] = (byte) 1600;
        GameState.requestState(12);
        until(() -> BaseGameScreen.player != null && GameState.state == 12, 20);
        frame();
        // The map's bottom edge, origin plus rows times 8, lands 4 pixels short of the height:
        // 216.
        assertEquals(220 - 4, BaseGameScreen.originX + (BaseGameScreen.currentRow << 3));
        // The entry is 60 less than the height, 160, and does not depend on the 1600 width.
        assertEquals(220 - 60, BaseGameScreen.player.worldX);
    }

    /** A climbable column reaching the bottom row, or a span past the right edge, ends at the map. */
    @Test
    public void climbableColumnEndsAtTheMapEdges() throws Exception {
        toStage(12);
        int rows = BaseGameScreen.currentRow;
        int columns = BaseGameScreen.mapColumns;
        for (int row = rows - 3; row < rows; row++) {
            // Tile 5 in column 10 on the last three rows makes a column that reaches the bottom
            // row.
            BaseGameScreen.tileMap[row * columns + 10] = 5;
        }
        // x 80 is column 10 (80 >> 3); the result is rows, one past the last row.
        assertEquals(rows, BaseGameScreen.findCeilingRow(80, rows - 2, 2));
        BaseGameScreen.tileMap[(rows - 3) * columns + columns - 1] = 5;
        BaseGameScreen.tileMap[(rows - 2) * columns + columns - 1] = 5;
        // (columns - 1) << 3 is the last column's left edge, so a span of 4 runs past the right
        // edge; the result stays at rows - 1.
        assertEquals(rows - 1, BaseGameScreen.findCeilingRow((columns - 1) << 3, rows - 2, 4));
    }
}
