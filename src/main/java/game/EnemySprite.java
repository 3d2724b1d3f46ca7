package game;

import app.game.SceneObject;
import javax.microedition.lcdui.Graphics;

/**
 * Enemy entity including spawn-in, bobbing and chasing behaviors.
 */
public class EnemySprite extends Sprite2 {

  public boolean active = false;
  
  private byte type;

  public boolean attacking;
  
  private boolean entering;
  
  public boolean mirrored;
  
  /** Counter advanced on every init, wrapping through 0..20. */
  public static byte nextHolder = 0;

  private int frame;

  private byte step;
  private short lift;
  private boolean onScreen;

  /** Set once the pickup sound has been played. */
  public static boolean soundPlayed;

  /** Next table slot scanned when spawning. */
  public static byte nextSlot = 0;

  /** Number of spawned instances currently active. */
  public static byte activeCount;

  /** True once an instance has locked onto the player. */
  public static boolean targetLocked;

  private byte direction;
  
  /**
   * Initialize this enemy for spawn-in at (newWidth, newWorldX).  The
   * mirror flag selects the short lift table while entering.
   */
  public void init(byte type, int newWidth, int newWorldX, boolean mirror) {
    this.active   = true;
    this.attacking = false;
    this.entering  = true;
    this.mirrored  = mirror;
    this.type      = type;
    nextHolder = (byte)GameScreen.wrapValue(false, nextHolder, 0, 20, 1);
    this.width     = (short)newWidth;
    this.worldX    = (short)newWorldX;
    this.step      = (byte)0;

    super.computeTileX();

    // Pick the frame and anchors for the chosen type.
    if (GameScreen.inRange(this.type, 0, 12)) {
      // Types 0..12 map to frames 28..40. Other types use 7 + type - 14, e.g. type 14 gives 7 and
      // type 18 gives 11.
      this.frame = 28 + this.type;
    } else {
      this.frame = 7 + this.type - 14;
    }
    
    this.viewX = (byte)GameScreen.menuPubStore.readWidthByte(this.frame);
    this.height = (byte)GameScreen.menuPubStore.readHeightByte(this.frame);
  }
  
  /**
   * Spawn an instance at the actor with the given index.  Looks for a
   * free slot, jitters the entry position around the actor, and
   * randomizes the entry direction.
   */
  public void spawn(int index) {
    // Bail if either there are already too many active instances or the
    // player is not in a spawn-eligible state.
    if (EnemySprite.activeCount >= 25
        || !GameScreen.inRange(BaseGameScreen.player.state, 3, 10)) {
      return;
    }

    active     = true;
    this.type  = 13;

    // Find the next free slot.
    for (int i = 0; i < 25; i++) {
      if (!BaseGameScreen.projectileTable[EnemySprite.nextSlot].active) {
        EnemySprite.activeCount++; 
        break;
      }
      // Wrapping 0..24 covers all 25 table entries, so one full loop checks each once.
      EnemySprite.nextSlot = (byte)GameScreen.wrapValue(false, EnemySprite.nextSlot, 0, 24, 1);
    }

    // Start at the actor with a small jitter, kept inside the scroll range.
    this.width  = (short)(BaseGameScreen.enemyTable[index].width + GameScreen.randomInRange(-8, 8));
    // Clamp after the jitter so an actor near an edge cannot push the start outside the scroll
    // range.
    this.width  = (short)GameScreen.clampValue(this.width, Actor.scrollMinX, Actor.scrollMaxX);
    this.worldX = BaseGameScreen.enemyTable[index].worldX;
    // Starts 24 to 32 above the actor's offsetY.
    this.lift   = (short)(BaseGameScreen.enemyTable[index].offsetY + 24 + GameScreen.randomInRange(0, 8));
    super.computeTileX();

    this.frame     = 53;
    this.entering  = true;
    this.mirrored  = false;
    this.attacking   = false;
    this.viewX     = 0;
    this.height      = 0;
    this.step      = (byte)0;

    // Pick a direction that keeps away from a nearby edge.
    int minDir = 0;
    int maxDir = 5;
    // The 48 margin is the longest sideways entry run, 3 moves of 16 in direction 2 or 5, plus 5,
    // so the scoot-in cannot cross the scroll edge.
    if (this.width < Actor.scrollMinX + 5 + 48) {
      maxDir = 2;   // near the left edge: only rightward directions
    } else if (this.width > Actor.scrollMaxX - 5 - 48) {
      minDir = 3;   // near the right edge: only leftward directions
    }
    this.direction = (byte)GameScreen.randomInRange(minDir, maxDir);
  }
  
  /**
   * Per-tick update.  Walks the enemy through entering, idle bounce,
   * and attack phases (homing onto the player, despawn).
   */
  public void update() {
    if (!this.active) {
      return;
    }

    if (this.attacking) {
      // Homing sequence; despawns at the player.
      this.step++;
      switch (this.step) {
        // Approach 1
        case 1: {
          // Closes a third of the gap, rounding toward zero. For a gap of 30 it moves 10, and case
          // 2 then halves the remaining 20.
          this.width  += (BaseGameScreen.player.width - this.width) / 3;
          this.worldX += (BaseGameScreen.player.worldX - this.worldX) / 3;
          super.computeTileX();
          this.lift += ((BaseGameScreen.player.offsetY + 40) - this.lift) / 3;
          break;
        }
        
        // Approach 2
        case 2: {
          this.width  += (BaseGameScreen.player.width - this.width) >> 1;
          this.worldX += (BaseGameScreen.player.worldX - this.worldX) >> 1;
          super.computeTileX();
          this.lift += ((BaseGameScreen.player.offsetY + 40) - this.lift) >> 1;
          break;
        }
        
        case 3: {
          // Snaps onto the player with the same jitter ranges used at spawn.
          this.width  = (short)(BaseGameScreen.player.width + GameScreen.randomInRange(-8, 8));
          this.worldX = BaseGameScreen.player.worldX;
          super.tileX = BaseGameScreen.player.tileX;
          this.lift   = (short)(BaseGameScreen.player.offsetY + 40 + GameScreen.randomInRange(0, 8));
          break;
        }
        
        // Despawn.
        case 5: {          
          this.active = false;
          BaseGameScreen.player.charge += 1;
          // Charge is capped at 100.
          if (BaseGameScreen.player.charge > 100)
            BaseGameScreen.player.charge = 100;
          
          EnemySprite.activeCount--;
          break;
        }
        
        default: {
          break;
        }
      }
      return;
    }
    
    if (this.entering) {
      // Entry animation scoots in from the chosen direction.
      if (++this.step > 3) {
        this.entering = false;
        this.step     = 0;
        
      } else {
        int dx = 0;
        int dy = 0;
        switch (this.direction) {
          case 0: dx = 4;  dy = 20; break;
          case 1: dx = 12; dy = 16; break;
          case 2: dx = 16; dy = 12; break;
          case 3: dx = -4;  dy = 20; break;
          case 4: dx = -12; dy = 16; break;
          case 5: dx = -16; dy = 12; break;
          default: break;
        }
        this.width += dx;
        this.lift   += dy;
      }
      
    } else {
      // Bob up/down by stepping height through a looping triangle wave.
      switch (this.step >> 1) {
        case 0: this.height = 0; break;
        case 1: this.height = 1; break;
        case 2: this.height = 2; break;
        case 3: this.height = 1; break;
        case 4: this.height = 0; break;
        case 5: this.height = -1; break;
        case 6: this.height = -2; break;
        case 7: this.height = -1; break;
        default: break;
      }

      this.step = (byte)GameScreen.wrapValue(false, this.step, 0, 15, 1);
      
      // The flag is static. While it is set, no instance starts a new attack.
      if (!EnemySprite.targetLocked) {
        switch (BaseGameScreen.player.state) {
          case 0:
          case 1:
          case 2: {
            // Locks on only if the player is alive and this sprite is within 4 pixels of the view
            // edges.
            if (!BaseGameScreen.player.dead && 
                GameScreen.inRange(this.width, GameScreen.viewportBackup.getLeft() - 4, GameScreen.viewportBackup.getRight() + 4)) {
              EnemySprite.targetLocked = true;          
              this.attacking     = true;
              this.step        = 0;
            }
            break;
          }
          
          default: {
            break;
          }
        }
      }
    }

    // Visibility test against the view rect.
    GameScreen.viewport.setBounds(this.width - 5 + this.viewX, this.worldX - this.lift + this.height - 5, 10, 10);
    this.onScreen = GameScreen.viewport.intersects(GameScreen.viewportBackup);
  }
  
  /** Draw the enemy when on screen. */
  public void paint(Graphics graphics) {
    if (!this.active || !this.onScreen) {
      return;
    }
    
    int offset_frame = 0;
    if (this.attacking) {
      // Alternate frame on steps 0 and 3 while attacking.
      switch (this.step) {
        case 0:
        case 3:  offset_frame = 1; break;
        default: offset_frame = 0; break;
      }
    }
    
    graphics.drawImage(
        SceneObject.tilesetB.getImageAt(this.frame + offset_frame),
        this.width + this.viewX - GameScreen.viewportBackup.getLeft(),
        this.worldX - this.lift + this.height - GameScreen.viewportBackup.getTop() + 41,
        Graphics.HCENTER | Graphics.VCENTER);
  }
  
  /** Draw the base frame when on screen. */
  protected void paintShadow(Graphics graphics) {
    if (!this.active || !this.onScreen) {
      return;
    }
    
    graphics.drawImage(
        GameScreen.menuPubStore.getImageAt(this.frame),
        this.width - GameScreen.viewportBackup.getLeft(),
        this.worldX - this.lift - GameScreen.viewportBackup.getTop() + 41,
        Graphics.BOTTOM | Graphics.HCENTER);
  }
  
  /** No-op. */
  protected void reset() {}
  
  /** Tick the item one frame (entering lift, pickup check, etc). */
  protected void advance() {
    if (!this.active) {
      return;
    }
    
    if (this.entering) {
      // Lift table giving the visual "arc" as the sprite scoots in.
      if (this.mirrored) {
        // Short table: ends entering at step 4.
        switch (this.step) {
          case 0: this.lift = 4; break;
          case 1: this.lift = 0; break;
          case 2: this.lift = 2; break;
          case 3: this.lift = 1; break;
          case 4: {
            this.lift     = 0;
            this.entering = false;
            break;
          }
          default: break;
        }
      } else {
        // Long table: ends entering at step 13.
        switch (this.step) {
          case 0: this.lift = 40; break;
          case 1: this.lift = 32; break;
          case 2:
          case 5: this.lift = 16; break;
          case 3:
          case 8: this.lift = 0; break;
          case 4: this.lift = 12; break;
          case 6: this.lift = 14; break;
          case 7:
          case 10: this.lift = 8; break;
          case 9: this.lift = 5; break;
          case 11: this.lift = 6; break;
          case 12: this.lift = 2; break;
          case 13: {
            this.entering = false;
            this.lift     = 0;
            break;
          }
          default: break;
        }
      }

      // Incremented after the lookup, so case 0 applies on the first tick.
      this.step++;
    } else {
      // Runs on the tick after pickup, so the moved sprite shows for one tick before it vanishes.
      if (this.attacking) {
        // Already collected; deactivate.
        this.active = false;
        return;
      }
      
      // Check each tick whether the player is within grab range.
      if (this.isInRange()) {
        boolean added = false;
        
        // Types 0..12 go to pushItem, 14..18 to addScore, and every other type, including 13, to
        // addHealth.
        if (GameScreen.inRange(this.type, 0, 12)) {
          // Counts as added when pushItem returns false.
          added = !BaseGameScreen.player.pushItem(this.type);

        } else if (GameScreen.inRange(this.type, 14, 18)) {
          added = BaseGameScreen.player.addScore(this.type);
          
        } else {
          added = BaseGameScreen.player.addHealth(this.type);
        }
        
        if (added) {
          // Start moving toward the player.
          this.worldX = BaseGameScreen.player.worldX;
          this.tileX  = BaseGameScreen.player.tileX;
          
          if (this.width != BaseGameScreen.player.width) {
            // Moves 8 toward the player once, not all the way.
            this.width += (this.width < BaseGameScreen.player.width) ? 8 : -8;
          }
          
          this.attacking = true;
          
          // The flag is shared by all instances, so the sound plays only while it is unset.
          if (!EnemySprite.soundPlayed) {
            EnemySprite.soundPlayed = true;
            GameScreen.drawMenuKeyUp((GameScreen.inRange(this.type, 0, 12)) ? 5 : ((GameScreen.inRange(this.type, 14, 18)) ? 7 : 6));
          }
        }
      }
    }

    // Visibility test against the view rect.
    GameScreen.viewport.setBounds(this.width - (this.viewX >> 1), this.worldX - this.lift, this.viewX, -this.height);
    this.onScreen = GameScreen.viewport.intersects(GameScreen.viewportBackup);
  }
  
  /**
   * Returns true if this item can be picked up by the player.  Only
   * player states 0 and 1 can collect.
   */
  private boolean isInRange() {
    switch (BaseGameScreen.player.state) {
      case 0:
      case 1: {
        // The shift accepts a difference up to 31: 31 >> 3 is 3, but 32 >> 3 is 4.
        return Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
            && Math.abs(this.width - BaseGameScreen.player.width) >> 3 <= 3;
      }
      
      default: {
        return false;
      }
    }
  }
}
