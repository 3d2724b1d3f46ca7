/*
 * Gives BaseGameScreen's hooks fixed arguments for state 14; leaving it releases the stage,
 * passing whether the new state is 10.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class JxMapScreen extends BaseGameScreen {
	protected void render(Graphics graphics) {
		super.renderScene(graphics, false, 0, 0, 0, 0, 0, 0, false, 0, 0);
	}

	protected void tickSprites() {
		super.releaseStage(GameState.state == 10);
	}

	protected void tickAudio() {
		super.loadLevel(false, 1, 119, 3, -1, -1, false, "jxmap", 33, 33, "ol", 34, 34);
	}

	protected void tickLogic() {
		super.updateFrame(false, false, 242, false, false, false, false);
	}
}
