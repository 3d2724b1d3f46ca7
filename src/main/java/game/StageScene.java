/*
 * Fills BaseGameScreen's render and tick methods with fixed argument sets, passing the player's
 * negated tile column to scene rendering and whether GameState.state equals 10 to stage release.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * In-stage gameplay scene configuration.
 */
public class StageScene extends BaseGameScreen {

  protected void render(Graphics graphics) {
    super.renderScene(graphics, false, 12, 0, 0, Colors.tileB, 0xF2, -super.player.tileX, false, 0, 0);
  }

  protected void tickSprites() {
    super.releaseStage(GameState.state == 10);
  }

  protected void tickAudio() {
    super.loadLevel(false, 3, 121, 3, -1, -1, false, "mapstl", 13, 13, "odapeng", 27, 27);
  }

  protected void tickLogic() {
    super.updateFrame(false, false, 0xF2, false, false, false, false);
  }  
}
