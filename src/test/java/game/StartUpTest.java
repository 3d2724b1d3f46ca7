package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.MainCanvas;

public class StartUpTest {
    /** Logo splash, loading animation and bar, loader thread, then the sound prompt. */
    @Test
    public void loadingReachesSoundPrompt() throws Exception {
        GameTestSupport.startToSoundPrompt();
        GameTestSupport.frame();
        assertEquals(1, GameState.state);
        assertFalse((Boolean) GameTestSupport.field(MainCanvas.class, "actionRequested"));
        // initResources ran to its last step: help sections indexed, all 13 sounds built.
        assertEquals(21, GameScreen.menuIndexes[10]);
        assertNotNull(GameScreen.menuCommands[12]);
        assertEquals(3, Player2.lives);
        assertTrue("the prompt is drawn", GameTestSupport.drawnOn(0, 90, 160, 150, 190));
    }
}
