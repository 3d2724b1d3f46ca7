/*
 * Gives BaseGameScreen fixed arguments for state 11, builds one SceneObject on creation and
 * ignores its failure, and offsets its rendering by the negated player tileX.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.game.SceneObject;

public class SpiderMapScreen extends BaseGameScreen {
	private SceneObject sprite;
	public SpiderMapScreen() {
		try {
			this.sprite = new SceneObject(362, 1);
		} catch (Exception e) {
		}
	}

	protected void render(Graphics graphics) {
		super.renderScene(graphics, false, 17, 0, 0, Colors.tileA, 242, -BaseGameScreen.player.tileX, false, 0, 0);
	}

	protected void tickSprites() {
		super.releaseStage(GameState.state == 10);
	}

	protected void tickAudio() {
		super.loadLevel(false, 2, 120, 3, -1, -1, false, "mapps", 18, 18, "ospider", 32, 32);
	}

	protected void tickLogic() {
		super.updateFrame(false, false, 242, false, false, false, false);
	}
}
