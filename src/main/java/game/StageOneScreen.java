/*
 * Stage screen that sends each hook to a BaseGameScreen routine with fixed arguments; its level
 * load names "maphys" with 15 and "oniu" with 44.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class StageOneScreen extends BaseGameScreen {
   protected void render(Graphics graphics) {
      super.renderScene(graphics, false, 0, 0, 0, 0, 0, 0, false, 0, 0);
   }

   protected void tickSprites() {
      // Passes true only while GameState.state is 10.
      super.releaseStage(GameState.state == 10);
   }

   protected void tickAudio() {
      super.loadLevel(false, 0, 125, 3, -1, -1, false, "maphys", 15, 15, "oniu", 44, 44);
   }

   protected void tickLogic() {
      super.updateFrame(false, false, 0, false, false, false, false);
   }
}
