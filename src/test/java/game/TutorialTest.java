/*
 * Walks stage 11 from a fresh save through the first tutorial hints. After each key it reads slot
 * 49 to see which bits have been set, then waits for the helper to arrive.
 */
package game;

import static game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.MainCanvas;

public class TutorialTest {
    /**
     * On a new record stage 11 first shows the arrow hints; walking both ways saves bits 1 and 2
     * and brings the attack hint at the dummy, where 5 saves bit 4 and attacks. The helper then
     * comes and the player is walked to the mark for the dash lesson.
     */
    @Test
    public void firstHintsAndTheirUnlocks() throws Exception {
        startToSoundPrompt();
        GameState.requestState(11);
        frame();
        // A hint shows only once frames stop being skipped; slot 49 starts at 0.
        until(() -> !BaseGameScreen.frameSkip && BaseGameScreen.hintIndex >= 0, 100);
        assertEquals(0, MainCanvas.readSave(49));

        keyDown(RIGHT);
        frames(4);
        keyUp(RIGHT);
        // Four frames walking right set bit 1; UP then adds bit 2, making 3, and clears the hint.
        assertEquals(1, MainCanvas.readSave(49));
        press(UP);
        assertEquals(3, MainCanvas.readSave(49));
        assertEquals(-1, BaseGameScreen.hintIndex);

        Role dummy = BaseGameScreen.enemyTable[0];
        until(() -> dummy.active && BaseGameScreen.hintIndex >= 0, 300);
        // SELECT at the dummy's hint adds bit 4, giving 7, and the attack brings the dummy to 0
        // health within ten frames.
        press(SELECT);
        assertEquals(7, MainCanvas.readSave(49));
        until(() -> dummy.health == 0, 10);

        until(() -> BaseGameScreen.helperActive, 1000);
        assertEquals(200, BaseGameScreen.player.width);
        assertEquals(164, BaseGameScreen.player.worldX);
        assertTrue(BaseGameScreen.enemyTable[1].active);
    }
}
