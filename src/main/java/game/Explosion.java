/*
 * A placed charge that waits until the player is near, then clears a strip of map tiles and spawns
 * enemies. start arms it at a position. hitTiles checks how close the player is, and on success
 * sets hit and zeroes the tiles. update advances frame only after hit: frame 1 calls
 * GameScreen.drawMenuKeyUp(11), frame 2 spawns the enemies, and frame 8 deactivates it. paint
 * draws frame 0 while armed, then only odd frames after the hit. All instances share one static
 * sprite.
 */
package game;

import app.game.SceneObject;
import javax.microedition.lcdui.Graphics;

public final class Explosion extends Sprite2 {
   public boolean active;
   /**
    * Enemy kind passed to each spawned holder's init.
    */
   private byte kind;
   /**
    * Number of enemies spawned at frame 2.
    */
   private byte count;
   /**
    * Shared by every Explosion: the first start creates it, and release clears it for all of them.
    */
   private static SceneObject sprite;
   public boolean hit;
   private byte frame;
   public static byte stage;

   public Explosion() {
      this.active = false;
   }

   public void start(int posX, int posY, int enemyKind, int spawnCount) {
      this.active = true;
      this.kind = (byte)enemyKind;
      this.hit = false;
      // posX goes into width and posY into worldX, the same horizontal and vertical roles Actor
      // uses.
      this.width = (short)posX;
      this.worldX = (short)posY;
      this.frame = 0;
      super.computeTileX();
      this.count = (byte)spawnCount;
      // viewX 128 and height 64 are subtracted from the position in paint to find the draw origin.
      this.viewX = 128;
      this.height = 64;
      if (sprite == null) {
         sprite = new SceneObject(11, 1);
      }
   }

   protected void update() {
      if (!this.active) {
         return;
      }

      // frame stays at 0 until hitTiles sets hit, so an armed charge that has not been triggered
      // does nothing here.
      if (this.hit) {
         this.frame++;
      }

      switch (this.frame) {
         case 1:
            GameScreen.drawMenuKeyUp(11);
            break;
         case 2:
            int baseX = this.width + 16;

            for (int index = 0; index < this.count; index++) {
               // Example: width 100 puts the first enemy at x 116, and each of the others at 132
               // or 100 and 8 px higher.
               int spawnX = index == 0 ? baseX : baseX + (GameScreen.chance(2) ? 16 : -16);
               BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(this.kind, spawnX, index == 0 ? this.worldX : this.worldX - 8, true);
            }
            break;
         case 8:
            this.active = false;
      }
   }

   public void hitTiles() {
      if (this.active
         && GameScreen.inRange(this.width, Actor.scrollMinX, Actor.scrollMaxX)
         && GameScreen.inRange(BaseGameScreen.player.tileX, this.tileX + 1, this.tileX - 2)
         && (BaseGameScreen.player.facingRight ? GameScreen.inRange(this.width - BaseGameScreen.player.width >> 3, 10, -4) : GameScreen.inRange(BaseGameScreen.player.width - this.width >> 3, 0, 14))) {
         this.hit = true;
         // Covers columns width >> 3 to three columns further, in the single row tileX - 1,
         // because the row loop stops before tileX.
         int startColumn = this.width >> 3;
         int startRow = this.tileX - 1;

         // clear the 4-tile-wide block the explosion covers
         for (int column = startColumn; column < startColumn + 4; column++) {
            if (GameScreen.inRange(column, 0, BaseGameScreen.mapColumns - 1)) {
               for (int row = startRow; row < this.tileX; row++) {
                  if (GameScreen.inRange(row, 0, BaseGameScreen.currentRow)) {
                     BaseGameScreen.tileMap[column + row * BaseGameScreen.mapColumns] = 0;
                  }
               }
            }
         }
      }
   }

   protected void paint(Graphics graphics) {
      byte frameIndex = 0;
      if (!this.active) {
         return;
      }

      if (this.hit) {
         if (this.frame % 2 == 0) {
            return;
         }

         // Odd frames 1, 3, 5 and 7 map to sprite frames 21 to 24.
         frameIndex = (byte)(21 + (this.frame >> 1));
      }

      sprite.paintGroup(false, 0, this.width - this.viewX, this.worldX - this.height, 20, 0, frameIndex, true, (byte)127, (byte)127);
   }

   /**
    * Releases the shared sprite, so it affects every instance until the next start creates it
    * again.
    */
   protected void release() {
      if (sprite != null) {
         sprite.release();
         sprite = null;
      }
   }
}
