/*
 * Base class for actors on the tile map. Each actor owns a set of SceneObject sprites addressed by
 * data id, draws the one matching actionDataId mirrored by facing, and tests movement against
 * BaseGameScreen.tileMap using lead and trail extents per actionType, measured in 8-pixel tiles.
 * Horizontal position is held in width and vertical position in worldX, both in pixels, and the
 * static scroll limits are shared by every actor. initSprites must run before either draw method,
 * because both dereference the sprite array. stepAnimation moves shownHealth toward health over
 * several steps once bounceStep is set to a non-negative value.
 */
package game;

import app.game.Log;
import app.game.MainCanvas;
import app.game.SceneObject;
import javax.microedition.lcdui.Graphics;

public abstract class Actor extends Sprite2 {
   /**
    * One sprite per data id, starting at firstDataId; null before initSprites and after
    * releaseSprites.
    */
   protected SceneObject[] sprites;
   protected boolean facingRight;
   protected short firstDataId;
   protected int stateTimer;
   /**
    * Data id of the sprite to draw; it should fall between firstDataId and firstDataId +
    * sprites.length - 1, or be 1000 when nothing is drawn.
    */
   protected short actionDataId;
   protected byte state;
   /**
    * Chooses how many sprites initSprites flags and which tile extents apply; any type not listed
    * gets extents of 0.
    */
   protected byte actionType;
   /**
    * Subtracted from the vertical draw position in both draw methods.
    */
   protected byte offsetY;
   protected short health;
   /**
    * Displayed health; it lags behind health while stepAnimation is running.
    */
   protected short shownHealth;
   protected boolean locked;
   protected boolean visible;
   protected byte bounceStep;
   protected boolean dirty;
   /**
    * Horizontal limits shared by all actors and also read by Explosion; they are set through
    * setScrollBounds.
    */
   protected static short scrollMinX;
   protected static short scrollMaxX;
   /**
    * Camera range derived from the scroll limits, with the far end pulled in by 240 px.
    */
   protected static short minCameraX;
   protected static short maxCameraX;
   /**
    * The last two ids drawn; they are used only in the out-of-range log message in drawCurrent.
    */
   private short lastDataId = 0;
   private short prevDataId = 0;

   /**
    * Replaces any earlier sprite set, giving sprite i data id firstId + i. Nothing changes when
    * GameScreen.checkGuard8() is true.
    */
   protected void initSprites(int count, int firstId, boolean extended, int originX, int originY) {
      if (GameScreen.checkGuard8()) {
         return;
      }

      // Releases the old sprites before the array is replaced, so a second call does not leave the
      // earlier set unreleased.
      this.releaseSprites();
      this.sprites = new SceneObject[count];
      this.firstDataId = (short)firstId;
      // number of leading sprites created with the flag set, per action type
      int flaggedCount = 0;
      switch (this.actionType) {
         case 0:
            flaggedCount = 10;
            break;
         case 1:
         case 3:
         case 101:
         case 102:
         case 103:
            flaggedCount = 2;
            break;
         case 2:
         case 100:
            flaggedCount = 3;
            break;
         case 4:
         case 5:
         case 10:
         case 13:
            flaggedCount = 4;
            break;
         case 6:
         case 12:
            flaggedCount = 5;
            break;
         case 7:
            flaggedCount = 13;
            break;
         case 8:
         case 9:
         case 15:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 30:
         case 104:
         case 106:
            flaggedCount = 50;
            break;
         case 11:
            flaggedCount = 7;
            break;
         case 14:
            flaggedCount = 38;
            break;
         case 16:
            flaggedCount = 48;
            break;
         case 17:
            flaggedCount = 32;
      }

      // Example: actionType 2 with count 5 flags sprites 0 to 2 and leaves 3 and 4 at 0; a type
      // not listed flags none.
      for (int index = 0; index < this.sprites.length; index++) {
         // Extended mode also passes originX and originY to each sprite.
         if (extended) {
            this.sprites[index] = new SceneObject(false, this.firstDataId + index, index < flaggedCount ? 1 : 0, originX, originY, true);
         } else {
            this.sprites[index] = new SceneObject(this.firstDataId + index, index < flaggedCount ? 1 : 0);
         }
      }
   }

   /**
    * Releases every sprite, nulls each slot and then drops the array; a later call finds null and
    * returns at once.
    */
   protected void releaseSprites() {
      if (this.sprites == null) {
         return;
      }

      for (int index = 0; index < this.sprites.length; index++) {
         this.sprites[index].release();
         this.sprites[index] = null;
      }

      this.sprites = null;
   }

   protected void drawCurrent(byte frameIndex) {
      if (GameScreen.checkGuard8()) {
         return;
      }

      // The history shifts before drawing so that the log line below can show the previous id.
      this.prevDataId = this.lastDataId;
      this.lastDataId = this.actionDataId;
      // Logs an id outside the sprite range, other than 1000, with its offset from firstDataId; it
      // only logs and does not stop the draw.
      if ((this.sprites.length < this.actionDataId - this.firstDataId + 1 || this.actionDataId - this.firstDataId + 1 < 0) && this.actionDataId != 1000) {
         Log.log(new StringBuffer().append(this.sprites.length).append(":").append(this.actionDataId - this.firstDataId).append("  ACTION_DATA_ID:").append(this.actionDataId).append("  PretestID:").append(this.prevDataId).append("  First_Data_ID:").append(this.firstDataId).toString());
      }

      // 1000 marks an action with nothing to draw
      if (this.actionDataId == 1000) {
         return;
      }

      // Horizontal draw point is width + viewX when facing right and width - viewX when facing
      // left, and the vertical point is worldX + height - offsetY. Facing also picks the arguments
      // 40 or 36 and 2 or 0.
      this.sprites[this.actionDataId - this.firstDataId].paintGroup(false, 0, this.width + (this.facingRight ? this.viewX : -this.viewX), this.worldX + this.height - this.offsetY, this.facingRight ? 40 : 36, this.facingRight ? 2 : 0, frameIndex, true, (byte)127, (byte)127);
   }

   /**
    * Does nothing here; subclasses may override it, like the two hooks below.
    */
   protected void drawBody(Graphics g) {
   }

   protected void drawEffectFrame(byte type, byte effect) {
   }

   protected void reset() {
   }

   /**
    * Same placement as drawCurrent, but with frame 0 and the caller's scales. It has no checkGuard8
    * guard and no 1000 check.
    */
   protected void drawFrame(boolean enabled, byte scaleX, byte scaleY) {
      this.sprites[this.actionDataId - this.firstDataId].paintGroup(false, 0, this.width + (this.facingRight ? this.viewX : -this.viewX), this.worldX + this.height - this.offsetY, this.facingRight ? 40 : 36, this.facingRight ? 2 : 0, (byte)0, enabled, scaleX, scaleY);
   }

   protected void setState(byte newState) {
      // Even when newState equals the current state, the timer still restarts at 0.
      this.state = newState;
      this.stateTimer = 0;
   }

   /**
    * Row comes from worldX (8 px per tile) and column from width. Example: worldX 72, originX
    * 0, mode 0 gives row (72-8)>>3 = 8. Width 40 gives column 5, so with 30 columns the index is
    * 245, and facing right with lead extent 2 makes it 247.
    */
   protected int tileIndexAt(byte mode) {
      // Mode 2 skips the 8 px upward offset, so it reads one row lower than modes 0 and 1.
      int index = (this.worldX - BaseGameScreen.originX - (mode == 2 ? 0 : 8) >> 3) * BaseGameScreen.mapColumns + (this.width >> 3);
      // Mode 0 moves to the column just beyond the leading side. Modes 1 and 2 step back over the
      // trailing side, and they use the lead extent instead when the actor faces left.
      switch (mode) {
         case 0:
            index += this.facingRight ? this.getLeadExtent() : -(this.getLeadExtent() + 1);
            break;
         case 1:
         case 2:
            index -= this.facingRight ? this.getTrailExtent() : this.getLeadExtent();
      }

      return index;
   }

   protected boolean isMoveClear(boolean reverse, boolean strict) {
      // facingRight XOR reverse picks the side tested: the right side compares width with
      // getScrollMaxX and the left side with getScrollMinX. At or past that limit the move counts
      // as clear, with no map test.
      if (this.facingRight ^ reverse ? this.width >= this.getScrollMaxX() : this.width <= this.getScrollMinX()) {
         return true;
      } else {
         // Reverse moves the probe to the other side by total extent + 1 columns. Example: facing
         // right with lead 2 and trail 3 shifts it 6 columns left.
         int tile = this.tileIndexAt((byte)0) + (reverse ? (this.facingRight ? -(this.getTotalExtent() + 1) : this.getTotalExtent() + 1) : 0);
         int lastTile = BaseGameScreen.tileMap.length - 1;

         // Tests two stacked tiles, the probe row and the row below it; tiles outside the map are
         // skipped rather than treated as blocked.
         for (int row = 0; row < 2; tile += BaseGameScreen.mapColumns) {
            if (GameScreen.inRange(tile, 0, lastTile) && !BaseGameScreen.isWalkable(strict, tile)) {
               return false;
            }

            row++;
         }

         return true;
      }
   }

   protected boolean canMove(boolean reverse) {
      return this.isMoveClear(reverse, false);
   }

   /**
    * Scans getTotalExtent tiles rightward from the mode 1 or mode 2 start. It returns true as soon
    * as a tile is off the map or isWalkable(true, tile) is true. With a total extent of 0 the loop
    * is skipped and the result is false.
    */
   protected boolean isBlockedSide(boolean ahead) {
      int tile = this.tileIndexAt(ahead ? (byte)1 : (byte)2);
      int lastTile = BaseGameScreen.tileMap.length - 1;

      for (int column = 0; column < this.getTotalExtent(); tile++) {
         if (!GameScreen.inRange(tile, 0, lastTile)) {
            return true;
         }

         if (BaseGameScreen.isWalkable(true, tile)) {
            return true;
         }

         column++;
      }

      // Reached only when every scanned tile is in range and not walkable; only this path calls
      // computeTileX.
      super.computeTileX();
      return false;
   }

   protected boolean isBlockedAhead() {
      return this.isBlockedSide(true);
   }

   protected boolean isBlockedBehind() {
      return this.isBlockedSide(false);
   }

   /**
    * Tiles occupied on the facing side for each actionType; unlisted types return 0.
    */
   protected int getLeadExtent() {
      switch (this.actionType) {
         case 0:
         case 13:
         case 14:
         case 15:
         case 30:
            return 3;
         case 1:
         case 2:
         case 3:
         case 11:
         case 12:
         case 100:
         case 101:
         case 102:
         case 103:
            return 2;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 20:
         case 21:
         case 22:
         case 104:
         case 106:
            return 1;
         case 10:
            return 5;
         case 16:
         case 17:
            return 4;
         case 18:
         case 19:
            return 2;
         default:
            return 0;
      }
   }

   /**
    * Tiles on the trailing side. Type 30 has lead 3 and trail 4, while type 10 has 5 on both
    * sides.
    */
   protected int getTrailExtent() {
      switch (this.actionType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 13:
         case 14:
         case 15:
         case 100:
         case 101:
         case 102:
         case 103:
            return 3;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 11:
         case 12:
         case 20:
         case 21:
         case 22:
         case 104:
         case 106:
            return 2;
         case 10:
            return 5;
         case 16:
         case 17:
         case 30:
            return 4;
         case 18:
         case 19:
            return 2;
         default:
            return 0;
      }
   }

   protected int getTotalExtent() {
      return this.getLeadExtent() + this.getTrailExtent();
   }

   /**
    * Example: type 1 gives 3 - 2 = 1, type 30 gives 4 - 3 = 1, and type 11 gives 2 - 2 = 0.
    */
   protected int getExtentDiff() {
      return this.getTrailExtent() - this.getLeadExtent();
   }

   /**
    * Both bounds are truncated to short. Example: maxX 720 puts maxCameraX at 480, and a max of 0 or
    * below puts it at 0.
    */
   protected static void setScrollBounds(int minX, int maxX) {
      scrollMinX = (short)minX;
      scrollMaxX = (short)maxX;
      minCameraX = scrollMinX;
      // Only a maximum of 0 or below is clamped, so a maxX from 1 to 239 gives a negative camera
      // maximum; for example, 100 gives -140.
      maxCameraX = scrollMaxX > 0 ? (short)(scrollMaxX - 240) : 0;
   }

   protected int getScrollMinX() {
      // Pulls the left limit in by the extent on the left side, in pixels. Example: scrollMinX 0,
      // facing right with trail 3 gives 24.
      return scrollMinX + ((this.facingRight ? this.getTrailExtent() : this.getLeadExtent()) << 3);
   }

   protected int getScrollMaxX() {
      // Example: scrollMaxX 720, facing right with lead 2 gives 720 - 16 = 704.
      return scrollMaxX - ((this.facingRight ? this.getLeadExtent() : this.getTrailExtent()) << 3);
   }

   // moves one tile: 0 up, 1 down, 2 left, 3 right
   protected void move(byte direction) {
      // Only the vertical moves keep tileX in step with worldX; horizontal moves change width
      // alone.
      switch (direction) {
         case 0:
            this.worldX -= 8;
            this.tileX--;
            break;
         case 1:
            this.worldX += 8;
            this.tileX++;
            break;
         case 2:
            this.width -= 8;
            break;
         case 3:
            this.width += 8;
            break;
         default:
            break;
      }
   }

   /**
    * Outlines a 7-pixel-tall bar. The top edge is light and the bottom edge at y + 6 is dark. The
    * right end is a light point from x + length - 2 to x + length + 1, with a dark shadow one
    * pixel below it.
    */
   protected static final void drawBorder(int x, int y, int length, int lightColor, int darkColor) {
      GameScreen.drawLineColored(lightColor, x, y, x + length - 2, y);
      GameScreen.drawLineColored(darkColor, x, y + 6, x + length - 2, y + 6);
      GameScreen.drawLineColored(lightColor, x + length - 2, y, x + length + 1, y + 3);
      GameScreen.drawLineColored(lightColor, x + length - 2, y + 6, x + length + 1, y + 3);
      GameScreen.drawLineColored(darkColor, x + length - 2, y + 7, x + length + 1, y + 4);
      GameScreen.drawLineColored(darkColor, x + length - 1, y + 7, x + length + 1, y + 5);
   }

   /**
    * Fills the inside of that outline: a 5-pixel body of length - 2 from y + 1, then two shorter
    * columns that taper the right end.
    */
   protected static final void drawCapsule(int x, int y, int length, int color) {
      GameScreen.fillRectColored(color, x, y + 1, length - 2, 5);
      GameScreen.drawLineColored(color, x + length - 2, y + 1, x + length - 2, y + 5);
      GameScreen.drawLineColored(color, x + length - 1, y + 2, x + length - 1, y + 4);
   }

   protected static final void drawClippedBar(int x, int y, int value, int max, int length, int color) {
      // The clip shows value/max of the length. Example: value 30, max 100 and length 80 show 24
      // px. max must be non-zero, and afterwards the clip is reset to the full 240 by 320 area,
      // not to any earlier clip.
      MainCanvas.g.setClip(x, y + 1, value * length / max, 5);
      drawCapsule(x, y, length, color);
      MainCanvas.g.setClip(0, 0, 240, 320);
   }

   protected static final void drawGauge(boolean primary, int value, int max, int length, int x, int y) {
      int drawY = y + 1;
      // Draws strips from tileset image 1 when primary is true, otherwise from image 2.
      int imageId = primary ? 1 : 2;
      int filled = value * length / max;
      // Any positive value shows at least one pixel, even when the division rounds it to zero.
      if (value > 0 && filled <= 0) {
         filled = 1;
      }

      if (filled <= 0) {
         return;
      }

      // The body stops 2 px short of length, which leaves room for the end cap.
      int body = filled;
      if (filled > length - 2) {
         body = length - 2;
      }

      // Example: a body of 40 gives segments 2, drawing pieces of 16, 16 and 8 px at x, x + 16 and
      // x + 32, taken from sheet column 1.
      int segments = body >> 4;

      for (int segment = 0; segment <= segments; segment++) {
         sheet.setBounds(1, 0, segment == segments ? body % 16 : 16, 5);
         GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(imageId), sheet, x + (segment << 4), drawY, 20, 0);
      }

      // The 1-pixel left cap comes from sheet column 0 and is drawn over the first strip.
      sheet.setBounds(0, 0, 1, 5);
      GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(imageId), sheet, x, drawY, 20, 0);
      if (filled > length - 2) {
         // The end cap from column 17 is 2 px wide only when filled equals length; otherwise it is
         // 1 px.
         sheet.setBounds(17, 0, filled == length ? 2 : 1, 5);
         GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(imageId), sheet, x + length - 2, drawY, 20, 0);
      }
   }

   /**
    * A negative bounceStep means idle. Example: shownHealth 100 toward target 20 passes through 80,
    * 60 and 40, then snaps to 20 at step 9.
    */
   protected void stepAnimation() {
      if (this.bounceStep < 0) {
         return;
      }

      // Only steps 3, 5 and 7 move the value, closing a quarter, then a third, then half of the
      // gap. When health has risen the gap is negative, and the shifts round toward minus
      // infinity, for example -5 >> 2 is -2.
      this.bounceStep++;
      switch (this.bounceStep) {
         case 3:
            this.shownHealth -= this.shownHealth - this.health >> 2;
            break;
         case 5:
            this.shownHealth -= (this.shownHealth - this.health) / 3;
            break;
         case 7:
            this.shownHealth -= this.shownHealth - this.health >> 1;
            break;
         case 9:
            this.shownHealth = this.health;
            this.bounceStep = -1;
      }
   }
}
