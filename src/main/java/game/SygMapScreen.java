/*
 * Gives BaseGameScreen fixed arguments for state 16, passing 0 where the other map screens pass
 * 242.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class SygMapScreen extends BaseGameScreen {
	protected void render(Graphics graphics) {
		super.renderScene(graphics, false, 0, -1, -1, 0, 0, 0, false, 0, 0);
	}

	protected void tickSprites() {
		super.releaseStage(GameState.state == 10);
	}

	protected void tickAudio() {
		super.loadLevel(false, 4, 122, 3, -1, -1, false, "mapsyg", 29, 29, "oyuwang", 32, 32);
	}

	protected void tickLogic() {
		super.updateFrame(false, false, 0, false, false, false, false);
	}
}
