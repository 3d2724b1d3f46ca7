/*
 * Checks start-up under FreshGameRunner: the run to the sound prompt leaves state 1 with no action
 * pending and every resource from initResources in place, and two loader cases finish without
 * error.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.MainCanvas;
import app.game.SceneObject;
import app.image.ImageBank;

@RunWith(FreshGameRunner.class)
public class StartUpTest {
    /** Logo splash, loading animation and bar, loader thread, then the sound prompt. */
    @Test
    public void loadingReachesSoundPrompt() throws Exception {
        GameTestSupport.startToSoundPrompt();
        // One more frame lets the prompt settle and be drawn before the checks.
        GameTestSupport.frame();
        assertEquals(1, GameState.state);
        assertFalse((Boolean) GameTestSupport.field(MainCanvas.class, "actionRequested"));
        // initResources ran to its last step: help sections indexed, all 13 sounds built.
        assertEquals(21, GameScreen.menuIndexes[10]);
        assertNotNull(GameScreen.menuCommands[12]);
        assertEquals(3, Player2.lives);
        assertTrue("the prompt is drawn", GameTestSupport.drawnOn(0, 90, 160, 150, 190));
    }

    /**
     * A fully loaded bank takes its key off the bytes, as data and plt are loaded; a foreground
     * layer with no colour table ranks loads without one.
     */
    @Test
    public void keyedBankAndForegroundLayerWithoutRanksLoad() throws Exception {
        GameTestSupport.startToSoundPrompt();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new ImageBank("keyed").getData());
        // Its layer must come out 48 pixels wide even though it has no colour table ranks.
        assertEquals(48, new SceneObject(false, 11, 0, -1, -1, true).layer.width);
        // Neither load may leave an action requested on the canvas.
        assertFalse((Boolean) GameTestSupport.field(MainCanvas.class, "actionRequested"));
    }
}
