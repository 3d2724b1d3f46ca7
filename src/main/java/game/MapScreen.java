/*
 * Gives BaseGameScreen fixed arguments for state 13, builds one SceneObject on creation and
 * ignores its failure, and offsets its rendering by the negated player tileX.
 */
package game;

import javax.microedition.lcdui.Graphics;

import app.game.SceneObject;

public class MapScreen extends BaseGameScreen {
	private SceneObject sprite;
	public MapScreen() {
		try {
			this.sprite = new SceneObject(304, 1);
		} catch (Exception e) {
		}
	}

	protected void render(Graphics graphics) {
		super.renderScene(graphics, false, 23, 0, 0, Colors.tileC, 242, -BaseGameScreen.player.tileX, false, 0, 0);
	}

	protected void tickSprites() {
		super.releaseStage(GameState.state == 10);
	}

	protected void tickAudio() {
		super.loadLevel(false, 5, 123, 3, -1, -1, false, "mapxkd", 24, 24, "omouse", 26, 26);
	}

	protected void tickLogic() {
		super.updateFrame(false, false, 242, false, false, false, false);
	}
}
