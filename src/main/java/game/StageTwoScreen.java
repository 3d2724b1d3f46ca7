/*
 * Stage screen with the same hooks as the first stage; its level load instead passes 6 and 10 and
 * names "jxmap" with 33 and "otiger" with 39.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class StageTwoScreen extends BaseGameScreen {
   protected void render(Graphics graphics) {
      super.renderScene(graphics, false, 0, 0, 0, 0, 0, 0, false, 0, 0);
   }

   protected void tickSprites() {
      // Passes true only while GameState.state is 10.
      super.releaseStage(GameState.state == 10);
   }

   protected void tickAudio() {
      super.loadLevel(false, 6, 10, 3, -1, -1, false, "jxmap", 33, 33, "otiger", 39, 39);
   }

   protected void tickLogic() {
      super.updateFrame(false, false, 0, false, false, false, false);
   }
}
