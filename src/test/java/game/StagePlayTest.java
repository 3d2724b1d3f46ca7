package game;

import static game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.MainCanvas;

public class StagePlayTest {
    /** Stage 12 from its badge to the result panel, whose left soft key saves and opens stage 13. */
    @Test
    public void stagePlayedToItsWin() throws Exception {
        startToSoundPrompt();
        GameScreen.recordValue49 = 63; // a save past the tutorial
        GameState.requestState(12);
        frames(6);
        assertEquals("the badge's panel", Colors.orange, pixel(120, Layout.lowerCenterY));
        until(() -> GameScreen.viewportBackup.left == 1360 && pixel(230, 275) == Colors.orange, 200);
        assertTrue("the boss's line", drawnOn(Colors.orange, 9, 278, 120, 310));
        until(() -> GameScreen.viewportBackup.left == 0 && !BaseGameScreen.frameSkip, 200);

        playToWin(30000);
        assertTrue("the boss is down", BaseGameScreen.enemyTable[7].targetY <= 0);
        // Its idle minions leave, so nothing can end the won stage before the result panel.
        until(() -> !BaseGameScreen.enemyTable[8].visible2 && !BaseGameScreen.enemyTable[9].visible2 && !BaseGameScreen.enemyTable[10].visible2, 400);
        until(() -> BaseGameScreen.deathPending, 100);
        until(() -> !BaseGameScreen.deathPending, 20000);
        frames(5);
        int score = BaseGameScreen.player.score;
        assertTrue(score > 0);
        assertTrue("stage cleared", drawnOn(Colors.orange, 80, Layout.centerY - 16, 160, Layout.centerY));
        assertTrue("new best", drawnOn(Colors.orange, 80, Layout.centerY + 2, 160, Layout.centerY + 16));
        press(SOFT_LEFT);
        frame();
        assertEquals(13, GameState.state);
        assertEquals(score, MainCanvas.readSave(180, 1));
        assertEquals(2, MainCanvas.readSave(161));
    }
}
