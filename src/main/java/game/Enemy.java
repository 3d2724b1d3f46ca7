/*
 * Runs short-lived visual effects that are placed relative to the player or to an entry of
 * BaseGameScreen.enemyTable. spawn turns a state code, a variant and a parameter into a position,
 * a drawing anchor and a sprite index. update then advances the frame counter on each call and
 * either ends the effect or switches it to a follow-up state when that state's timing runs out.
 * paint picks the sprite frames to draw for the current state and frame. Throughout, width holds
 * the horizontal pixel coordinate, worldX the vertical one, tileX a row on the 8-pixel map grid,
 * and viewX and height the offset from that point to the sprite's drawing anchor. Every sprite
 * swap goes through releaseSprite before a new SceneObject is created.
 */
package game;

import javax.microedition.lcdui.Graphics;
import app.game.SceneObject;

/**
 * The coordinate and anchor fields width, worldX, tileX, viewX and height are inherited, and so is
 * computeTileX, which tryStepDown calls. update and paint override superclass hooks, and both do
 * nothing while active is false.
 */
public final class Enemy extends Sprite2 {

    /**
     * Used only by the homing state -18 in update: 0 means flying straight, 1 means facing is
     * being stepped upward each tick, and any other value means it is being stepped downward.
     */
    private byte turnMode;

    /**
     * Effect code chosen in spawn. update can rewrite it to chain effects: 32 becomes -18, 15 and
     * 33 become 16, and retreat sets -19.
     */
    public byte state;
    /**
     * Index into BaseGameScreen.enemyTable of the enemy the effect follows or homes on. spawn sets
     * it only for states -22, -20, 32 and 61, so every other state keeps the value left by an
     * earlier spawn of this instance.
     */
    private byte targetIndex;
    /**
     * Tick counter that update increments before acting, so an effect spawned at 0 sees 1 on its
     * first update. States 10, 33 and 38 may start it at a random negative value, and states -11,
     * 1 and 2 start it from param.
     */
    public byte frame;
    /**
     * Sub-type passed to spawn. applyOffset reads values 92 to 107 from it, several spawn cases
     * switch on it, and paint reads it again for states 35 and 61.
     */
    private byte variant;
    /**
     * Shared by all instances. spawn steps it by 1 through GameScreen.wrapValue with bounds 0 and
     * 16, but only when its first argument asks for it.
     */
    public static byte cooldown = 0;
    /**
     * Gates update and paint. It is cleared when a state's lifetime ends, when a move or hit test
     * fails, or when state 38 finds no valid row.
     */
    public boolean active = false;
    /**
     * Drawing object for the current state. spawn, retreat and some state changes in update
     * replace it, always after releaseSprite; drawFrame checks it for null.
     */
    public SceneObject sprite;
    /**
     * Result of the latest map test for states that probe tiles or ceilings. spawn clears it,
     * except that state 25 starts with it set.
     */
    public boolean hit;

    /**
     * Direction 0 to 7 used by step. 0 increases width, 2 decreases worldX, 4 decreases width and
     * 6 increases worldX; odd values are the diagonals between their neighbours.
     */
    private byte facing;
    /**
     * True when tileX is less than the row returned by findWallRow(true, width, 0). States 10 and
     * 33 use it to decide whether the effect lands or vanishes.
     */
    public boolean onLedge;
    /**
     * Position before the latest step call. paint uses these two fields and the current position
     * to draw the two-sprite trail of state -18.
     */
    private short prevU;
    private short prevV;

    /**
     * Initialises this effect for {@code newState}, positions it relative to the player or an
     * enemy and loads its sprite.
     */
    public void spawn(boolean advanceCooldown, byte newState, byte newVariant, int param) {
        // hit, onLedge and frame are reset here, before any state case runs, so a reused instance
        // does not carry them over from its previous effect.
        this.active = true;
        this.state = newState;
        this.hit = false;
        this.onLedge = false;
        this.variant = newVariant;
        // The shared counter advances only when the caller asks. The new value is computed by
        // wrapValue from the old one with bounds 0 and 16.
        if (advanceCooldown) {
            cooldown = (byte) GameScreen.wrapValue(false, cooldown, 0, 16, 1);
        }
        this.frame = 0;
        int spriteIndex = 0;
        // applyOffset runs first, so any case below that assigns width or worldX overrides the
        // variant's offset. States -11, 1, 2, 50 and 53 keep both coordinates from it, while 0, 3
        // and -20 keep one of them.
        applyOffset(newVariant);
        // Each case sets the row, both coordinates, the anchor offsets and a sprite index. Case 18
        // always returns before a sprite is created, and case 38 may return with active cleared.
        switch (state) {
            case -22:
                // For this state param is the target's index. The target's actionType then chooses
                // the anchor pair; an actionType not listed leaves viewX and height at their
                // earlier values.
                this.targetIndex = (byte) param;
                this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                switch (BaseGameScreen.enemyTable[this.targetIndex].actionType) {
                    case 10:
                        this.viewX = 27;
                        this.height = 17;
                        break;
                    case 11:
                        this.viewX = 21;
                        this.height = 17;
                        break;
                    case 13:
                    case 14:
                        this.height = 33;
                        this.viewX = 33;
                        break;
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        this.height = 33;
                        this.viewX = 15;
                        break;
                    case 16:
                        this.height = 50;
                        this.viewX = 15;
                        break;
                    default:
                        break;
                }
                // width is set back from the target by viewX or by height, depending on which way
                // the target faces, and viewX then becomes the sum of the two. Example: actionType
                // 10 facing right gives width = target width - 27 and viewX = 27 + 17 = 44.
                this.width = (short) (BaseGameScreen.enemyTable[this.targetIndex].width
                        + (BaseGameScreen.enemyTable[this.targetIndex].facingRight ? -viewX : -height));
                this.worldX = (short) (BaseGameScreen.enemyTable[this.targetIndex].worldX - 1);
                spriteIndex = 184;
                this.viewX += this.height;
                break;

            case -20:
                // width is not set here because paint recomputes the horizontal position from the
                // target each frame. That keeps the effect beside the enemy while it moves.
                this.targetIndex = (byte) param;
                this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                this.worldX = (short) (BaseGameScreen.enemyTable[this.targetIndex].worldX + 4);
                spriteIndex = 184;
                this.viewX = 16;
                break;

            case -17:
                this.tileX = BaseGameScreen.player.tileX;
                // The effect sits 40 pixels to the side the player faces, and its worldX is 44
                // less than the player's.
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 40 : -40));
                this.worldX = (short) (BaseGameScreen.player.worldX - 44);
                this.viewX = 26;
                this.height = 11;
                spriteIndex = 188;
                break;

            case -16:
                this.tileX = BaseGameScreen.enemyTable[param].tileX;
                this.width = BaseGameScreen.enemyTable[param].width;
                this.worldX = BaseGameScreen.enemyTable[param].worldX;
                this.viewX = 32;
                this.height = 76;
                spriteIndex = 211;
                break;

            case -15:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? -26 : 26));
                this.worldX = (short) (BaseGameScreen.player.worldX - 82);
                // A negative viewX moves the anchor to the other side of the point. paint draws
                // this state mirrored by the player's facing.
                this.viewX = -40;
                this.height = 11;
                spriteIndex = 216;
                break;

            case -14:
            case 11:
                // States -14 and 11 share the placement below, then fall into 50 for the anchor
                // and sprite. State 11 keeps the player's width and sits 23 lower in worldX. State
                // -14 moves 36 pixels left when the player faces right and 31 when it faces left,
                // and sits 33 lower in worldX.
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width
                        + (state == 11 ? 0 : (BaseGameScreen.player.facingRight ? -36 : -31)));
                this.worldX = (short) (BaseGameScreen.player.worldX - (state == 11 ? 23 : 33));
                // falls through
            case 50:
                this.viewX = 10;
                this.height = 34;
                spriteIndex = 199;
                break;

            case -13:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 44 : -44));
                this.worldX = (short) (BaseGameScreen.player.worldX - 43);
                this.viewX = 37;
                this.height = 15;
                spriteIndex = 187;
                break;

            case -12:
                // Only -12 sets width. It then shares state 3's row, worldX and sprite, and the
                // ternary below gives it viewX 23 instead of 8.
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? -13 : -10));
                // falls through
            case 3:
                this.tileX = BaseGameScreen.player.tileX;
                this.worldX = (short) (BaseGameScreen.player.worldX + 4);
                spriteIndex = 184;
                this.viewX = (short) (state == 3 ? 8 : 23);
                break;

            case -11:
            case 1:
            case 2:
                this.tileX = BaseGameScreen.player.tileX;
                // param becomes the starting frame for -11, 1 and 2. Their lifetimes end at frame
                // 5 (and paint for state 2 stops the main sprite at 4), so counting from param
                // shortens or lengthens them.
                this.frame = (byte) param;
                this.viewX = 47;
                this.height = 31;
                spriteIndex = 186;
                break;

            case -1:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = BaseGameScreen.player.width;
                this.worldX = BaseGameScreen.player.worldX;
                this.viewX = -45;
                this.height = 62;
                spriteIndex = 217;
                break;

            case 0:
                this.tileX = BaseGameScreen.player.tileX;
                // The horizontal position comes from the enemy at param, but the row comes from
                // the player. worldX keeps whatever applyOffset or an earlier spawn left.
                this.width = BaseGameScreen.enemyTable[param].width;
                this.viewX = 69;
                this.height = 39;
                spriteIndex = 185;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // viewX and height are not set because paint draws these states at width and
                // worldX directly, with anchor 33. applyCollision at the end of spawn already
                // moves states 5 to 8.
                this.tileX = BaseGameScreen.player.tileX;
                this.width = BaseGameScreen.player.width;
                this.worldX = BaseGameScreen.player.worldX;
                spriteIndex = 201;
                break;

            case 9:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = BaseGameScreen.player.width;
                this.worldX = (short) (BaseGameScreen.player.worldX - 33);
                this.viewX = 50;
                this.height = 50;
                spriteIndex = 200;
                break;

            case 10:
                // The start frame is random between -7 and 0. update does nothing for this state
                // until the counter reaches 1.
                this.frame = (byte) GameScreen.randomInRange(-7, 0);
                // The variant doubles as the row. worldX starts 150 pixels less than that row's
                // pixel position, and width starts 150 pixels behind param relative to the
                // player's facing. update's first three ticks add back exactly 150 on both axes.
                this.tileX = newVariant;
                this.width = (short) (param + (BaseGameScreen.player.facingRight ? -150 : 150));
                this.worldX = (short) (BaseGameScreen.originX + (this.tileX << 3) - 150);
                this.viewX = 9;
                this.height = 29;
                spriteIndex = 189;
                break;

            case 12:
                // States 12, 13 and 14 use the player's row - 1, + 1 and + 2, each with its own
                // fixed offsets from the player's coordinates.
                this.tileX = (byte) (BaseGameScreen.player.tileX - 1);
                this.width = (short) (BaseGameScreen.player.width - 21);
                this.worldX = (short) (BaseGameScreen.player.worldX - 53);
                this.viewX = 43;
                this.height = 14;
                spriteIndex = 191;
                break;

            case 13:
                this.tileX = (byte) (BaseGameScreen.player.tileX + 1);
                this.width = (short) (BaseGameScreen.player.width - 17);
                this.worldX = (short) (BaseGameScreen.player.worldX - 32);
                this.viewX = 23;
                this.height = 27;
                spriteIndex = 192;
                break;

            case 14:
                this.tileX = (byte) (BaseGameScreen.player.tileX + 2);
                this.width = (short) (BaseGameScreen.player.width - 96);
                this.worldX = (short) (BaseGameScreen.player.worldX - 61);
                this.viewX = 24;
                this.height = 63;
                spriteIndex = 193;
                break;

            case 15:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 32 : -32));
                this.worldX = (short) (BaseGameScreen.player.worldX - 31);
                this.viewX = 4;
                this.height = 21;
                spriteIndex = 197;
                break;

            case 17:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width - 5);
                this.worldX = (short) (BaseGameScreen.player.worldX - 62);
                this.viewX = 33;
                this.height = 9;
                spriteIndex = 206;
                break;

            case 18:
                this.tileX = 0;
                this.width = BaseGameScreen.player.width;
                this.worldX = BaseGameScreen.player.worldX;
                return;

            case 19:
                // The row is four past the player's and capped at currentRow, and worldX adds 8
                // pixels per row of difference. Example: player row 10 with currentRow 12 gives
                // tileX 12 and worldX = player worldX + 16.
                this.tileX = (byte) (BaseGameScreen.player.tileX + 4);
                if (this.tileX > BaseGameScreen.currentRow) {
                    this.tileX = (byte) BaseGameScreen.currentRow;
                }
                // The horizontal position is 120 pixels right of the viewport's left edge,
                // whatever the player's width.
                this.width = (short) (GameScreen.viewportBackup.getLeft() + 120);
                this.worldX = (short) (BaseGameScreen.player.worldX + ((this.tileX - BaseGameScreen.player.tileX) << 3));
                this.viewX = 30;
                this.height = 47;
                spriteIndex = 205;
                break;

            case 20:
                this.tileX = (byte) (BaseGameScreen.player.tileX + 3);
                // The row is three past the player's; once it exceeds currentRow - 1 it is set to
                // currentRow. Example: player row 10 with currentRow 12 gives 13 > 11, so tileX is
                // 12 and worldX = player worldX + 16 - 312.
                if (this.tileX > BaseGameScreen.currentRow - 1) {
                    this.tileX = (byte) BaseGameScreen.currentRow;
                }
                this.width = (short) (GameScreen.viewportBackup.getLeft() + 120);
                this.worldX = (short) (BaseGameScreen.player.worldX + ((this.tileX - BaseGameScreen.player.tileX) << 3) - 312);
                this.viewX = 46;
                this.height = 0;
                spriteIndex = 204;
                break;

            case 21:
                // The row is one past currentRow. The position is 13 pixels behind the player's
                // width on the side it faces and 49 less in worldX.
                this.tileX = (byte) (BaseGameScreen.currentRow + 1);
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? -13 : 13));
                this.worldX = (short) (BaseGameScreen.player.worldX - 49);
                this.viewX = 90;
                this.height = 42;
                spriteIndex = 215;
                break;

            case 22:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = BaseGameScreen.player.width;
                this.worldX = (short) (BaseGameScreen.player.worldX - 92);
                this.viewX = -18;
                this.height = 89;
                spriteIndex = 212;
                break;

            case 23:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 32 : -32));
                this.worldX = BaseGameScreen.player.worldX;
                this.viewX = -13;
                this.height = 14;
                spriteIndex = 213;
                break;

            case 24:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 32 : -32));
                this.worldX = (short) (BaseGameScreen.player.worldX - 25);
                this.viewX = 34;
                this.height = 127;
                spriteIndex = 214;
                break;

            case 25:
                this.hit = true;
                // Each variant starts 80 pixels further left of the viewport's left edge. update
                // then adds 48 per tick until the sprite's left side reaches the viewport's right
                // edge.
                this.width = (short) (GameScreen.viewportBackup.getLeft() - newVariant * 80);
                // Variants below 4 are staggered 96, 48, 0, 48 pixels down; param adds 96 per
                // lane. Example variant 0, param 1: viewport top + 16 + 96 + 96, then up to 8 pixels of
                // jitter.
                this.worldX = (short) (GameScreen.viewportBackup.getTop() + 16
                        + (newVariant < 4 ? Math.abs(newVariant - 2) * 48 : 0) + param * 96);
                // width gets jitter of up to 24 pixels either way on top of the variant position.
                this.width += GameScreen.randomInRange(-24, 24);
                this.worldX += GameScreen.randomInRange(-8, 8);
                this.viewX = 53;
                this.height = 13;
                spriteIndex = 210;
                break;

            case 26:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 32 : -32));
                this.worldX = (short) (BaseGameScreen.player.worldX - 25);
                this.viewX = 0;
                this.height = 8;
                spriteIndex = 208;
                break;

            case 27:
                this.tileX = BaseGameScreen.enemyTable[param].tileX;
                this.width = BaseGameScreen.enemyTable[param].width;
                this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 100);
                this.viewX = 50;
                this.height = 110;
                spriteIndex = 209;
                break;

            case 28:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 104 : -104));
                this.worldX = (short) (BaseGameScreen.player.worldX - 30);
                this.viewX = -40;
                this.height = 31;
                spriteIndex = 207;
                break;

            case 29:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 17 : -17));
                this.worldX = (short) (BaseGameScreen.player.worldX - 43);
                this.viewX = 42;
                this.height = 33;
                spriteIndex = 203;
                break;

            case 30:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 34 : -34));
                this.worldX = (short) (BaseGameScreen.player.worldX - 43);
                this.viewX = 2;
                this.height = 25;
                spriteIndex = 202;
                break;

            case 31:
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 35 : -35));
                this.worldX = (short) (BaseGameScreen.player.worldX - 43);
                this.viewX = 15;
                this.height = 16;
                spriteIndex = 196;
                break;

            case 32:
                // Stores the homing target, then starts 4 to 8 pixels off the npcTable entry for
                // the player's slot on each axis. On its first update this state becomes -18.
                this.targetIndex = (byte) param;
                this.tileX = BaseGameScreen.player.tileX;
                this.width = (short) (BaseGameScreen.npcTable[BaseGameScreen.player.slot].width + GameScreen.randomInRange(4, 8));
                this.worldX = (short) (BaseGameScreen.npcTable[BaseGameScreen.player.slot].worldX + GameScreen.randomInRange(4, 8));
                this.viewX = 5;
                this.height = 5;
                spriteIndex = 194;
                break;

            case 33:
                // Variants 0 and 1 start 68 pixels left or 52 right of the enemy, one row lower in
                // number. Variants 2 and 3 start 28 left and 4 and 5 start 12 right. Even variants
                // move three rows lower in number and odd ones one row higher.
                switch (newVariant) {
                    case 0:
                    case 1:
                        this.width = (short) (BaseGameScreen.enemyTable[param].width
                                + ((newVariant & 1) == 0 ? -68 : 52));
                        this.tileX = (byte) (BaseGameScreen.enemyTable[param].tileX - 1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.width = (short) (BaseGameScreen.enemyTable[param].width
                                + (newVariant <= 3 ? -28 : 12));
                        this.tileX = (byte) (BaseGameScreen.enemyTable[param].tileX
                                + ((newVariant & 1) == 0 ? -3 : 1));
                        break;
                    default:
                        break;
                }
                // Both coordinates are then spread randomly over 16 pixels and 2 rows. worldX
                // starts 220 less than the chosen row's pixel position, and update drops it onto
                // the row.
                this.width = (short) GameScreen.randomInRange(this.width, this.width + 16);
                this.tileX = (byte) GameScreen.randomInRange(this.tileX, this.tileX + 2);
                this.worldX = (short) (BaseGameScreen.originX + (this.tileX << 3) - 220);
                // onLedge records whether the row is above the wall row for this column; update
                // case 33 then removes the effect instead of landing it.
                this.onLedge = this.tileX < BaseGameScreen.findWallRow(true, this.width, 0);
                this.viewX = 4;
                this.height = 10;
                this.frame = (byte) GameScreen.randomInRange(-5, 0);
                spriteIndex = 197;
                break;

            case 35:
                // Five variants spread around the enemy at param by shifting the row 2 or 4 and
                // the horizontal and vertical position. viewX and height are left unchanged.
                this.tileX = BaseGameScreen.enemyTable[param].tileX;
                this.width = BaseGameScreen.enemyTable[param].width;
                this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 230);
                switch (newVariant) {
                    case 0:
                        this.tileX -= 2;
                        this.width -= 40;
                        break;
                    case 1:
                        this.tileX -= 4;
                        this.width += 70;
                        this.worldX -= 30;
                        break;
                    case 2:
                        this.tileX -= 4;
                        this.width += 25;
                        this.worldX -= 30;
                        break;
                    case 3:
                        this.tileX += 2;
                        this.worldX += 10;
                        this.width -= 35;
                        break;
                    case 4:
                        this.width += 60;
                        this.tileX += 2;
                        this.worldX += 10;
                        break;
                    default:
                        break;
                }
                spriteIndex = 303;
                break;

            case 38:
                // Variant 0 sits on the enemy. Variants 1 and 2 pick a random point 40 to 48
                // pixels left, and 3 and above 40 to 48 pixels right. Even variants take the row
                // one lower in number and odd ones one higher.
                switch (newVariant) {
                    case 0:
                        this.width = BaseGameScreen.enemyTable[param].width;
                        this.tileX = BaseGameScreen.enemyTable[param].tileX;
                        break;
                    default:
                        this.width = (short) GameScreen.randomInRange(
                                BaseGameScreen.enemyTable[param].width + (newVariant < 3 ? -48 : 40),
                                BaseGameScreen.enemyTable[param].width + (newVariant < 3 ? -40 : 48));
                        this.tileX = (byte) (BaseGameScreen.enemyTable[param].tileX
                                + ((newVariant & 1) == 0 ? -1 : 1));
                        break;
                }
                this.worldX = (short) (BaseGameScreen.originX + (this.tileX << 3));
                // The effect is kept only when its row lies between the wall row for its column
                // and currentRow. Otherwise it is deactivated and spawn returns before any sprite
                // is made.
                if (this.tileX <= BaseGameScreen.currentRow
                        && this.tileX >= BaseGameScreen.findWallRow(true, this.width, 0)) {
                    this.frame = newVariant == 0 ? (byte) 0 : (byte) GameScreen.randomInRange(-3, 0);
                    this.viewX = 43;
                    this.height = 48;
                    spriteIndex = 198;
                    break;
                }
                this.active = false;
                return;

            case 41:
            case 42:
                // Four variants place the effect around the enemy. worldX then follows the row
                // change at 8 pixels per row from 100 less than the enemy's worldX. Example:
                // variant 2 gives row + 3, width - 16 and worldX = enemy worldX - 100 + 24.
                this.tileX = BaseGameScreen.enemyTable[param].tileX;
                this.width = BaseGameScreen.enemyTable[param].width;
                switch (newVariant) {
                    case 0:
                        this.tileX++;
                        this.width -= 64;
                        break;
                    case 1:
                        this.width += 64;
                        break;
                    case 2:
                        this.tileX += 3;
                        this.width -= 16;
                        break;
                    case 3:
                        this.tileX -= 2;
                        this.width += 8;
                        break;
                    default:
                        break;
                }
                this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 100
                        + ((this.tileX - BaseGameScreen.enemyTable[param].tileX) << 3));
                this.viewX = 50;
                this.height = 110;
                spriteIndex = 209;
                break;

            case 51:
            case 52:
                // State 51 uses the larger anchor and sprite 182, and 52 the smaller anchor and
                // 183. param 1 to 4 picks a horizontal range relative to Actor.scrollMinX,
                // narrowed by viewX at each end, and a fixed band for worldX. Any other param
                // leaves the position unchanged.
                this.viewX = (short) (state == 51 ? 32 : 16);
                this.height = (byte) (state == 51 ? 28 : 19);
                switch (param) {
                    case 1:
                        this.width = (short) GameScreen.randomInRange(Actor.scrollMinX + 104 + viewX,
                                Actor.scrollMinX + 264 - viewX);
                        this.worldX = (short) GameScreen.randomInRange(84 - (state == 51 ? 0 : 8), 124);
                        break;
                    case 2:
                        this.width = (short) GameScreen.randomInRange(Actor.scrollMinX + 88 + viewX,
                                Actor.scrollMinX + 296 - viewX);
                        this.worldX = (short) GameScreen.randomInRange(196 - (state == 51 ? 0 : 8), 220);
                        break;
                    case 3:
                        this.width = (short) GameScreen.randomInRange(Actor.scrollMinX + 24 + viewX,
                                Actor.scrollMinX + 256 - viewX);
                        this.worldX = (short) GameScreen.randomInRange(84 - (state == 51 ? 0 : 8), 100);
                        break;
                    case 4:
                        this.width = (short) GameScreen.randomInRange(Actor.scrollMinX + 24 + viewX,
                                Actor.scrollMinX + 264 - viewX);
                        this.worldX = (short) GameScreen.randomInRange(172 - (state == 51 ? 0 : 8), 220);
                        break;
                    default:
                        break;
                }
                spriteIndex = state == 51 ? 182 : 183;
                break;

            case 53:
                this.viewX = 0;
                this.height = 0;
                spriteIndex = 219;
                break;

            case 54:
                this.viewX = 27;
                this.height = 0;
                // Random across the scroll range horizontally. Vertically it sits 180 less than
                // row 3's position when param is 0, or currentRow's otherwise, plus jitter from
                // -16 to 4.
                this.width = (short) GameScreen.randomInRange(Actor.scrollMinX, Actor.scrollMaxX);
                this.worldX = (short) (BaseGameScreen.originX
                        + ((param == 0 ? (short) 3 : BaseGameScreen.currentRow) << 3) - 180
                        + GameScreen.randomInRange(-16, 4));
                spriteIndex = 218;
                break;

            case 61:
                // Variants 0 and 2 sit 48 pixels to the side the enemy faces. Variants 1 and 3 sit
                // 64 behind it when it faces right, or 94 to the right when it faces left. worldX
                // moves 40 pixels per tick of enemyTable[7].stateTimer. Example: variant 0 at
                // timer 17 gives enemy worldX - 160 + 80.
                this.targetIndex = (byte) param;
                this.width = BaseGameScreen.enemyTable[param].width;
                switch (newVariant) {
                    case 0:
                        this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                        this.width += BaseGameScreen.enemyTable[this.targetIndex].facingRight ? 48 : -48;
                        this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 160);
                        if (BaseGameScreen.enemyTable[7].stateTimer >= 15 && BaseGameScreen.enemyTable[7].stateTimer < 20) {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 15) * 40;
                        } else {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 18) * 40;
                        }
                        break;
                    case 1:
                        this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                        this.width += BaseGameScreen.enemyTable[this.targetIndex].facingRight ? -64 : 94;
                        this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 160);
                        if (BaseGameScreen.enemyTable[7].stateTimer >= 15 && BaseGameScreen.enemyTable[7].stateTimer < 20) {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 15) * 40;
                        } else {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 18) * 40;
                        }
                        break;
                    case 2:
                        this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                        this.width += BaseGameScreen.enemyTable[this.targetIndex].facingRight ? 48 : -48;
                        this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 160);
                        if (BaseGameScreen.enemyTable[7].stateTimer >= 21 && BaseGameScreen.enemyTable[7].stateTimer < 26) {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 21) * 40;
                        } else {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 24) * 40;
                        }
                        break;
                    case 3:
                        this.tileX = BaseGameScreen.enemyTable[this.targetIndex].tileX;
                        this.width += BaseGameScreen.enemyTable[this.targetIndex].facingRight ? -64 : 94;
                        this.worldX = (short) (BaseGameScreen.enemyTable[param].worldX - 160);
                        if (BaseGameScreen.enemyTable[7].stateTimer >= 21 && BaseGameScreen.enemyTable[7].stateTimer < 26) {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 21) * 40;
                        } else {
                            this.worldX += (BaseGameScreen.enemyTable[7].stateTimer - 24) * 40;
                        }
                        break;
                    default:
                        break;
                }
                spriteIndex = 306;
                break;
            default:
                break;
        }
        // The sprite from any earlier use of this instance is released first. A state without a
        // case gets sprite index 0.
        releaseSprite();
        this.sprite = new SceneObject(spriteIndex, 1);
        // applyCollision acts only on states 5 to 8, giving them their first ground moves at spawn
        // time.
        this.applyCollision();
    }

    /** Positions this effect relative to the player for the given variant. */
    private void applyOffset(byte newVariant) {
        // Only variants 92 to 107 change the position. Every other variant, including -128,
        // returns without touching it.
        int deltaH = 0;
        int deltaX = 0;
        switch (newVariant) {
            case -128:
                return;
            case 92:
                deltaX = 36;
                deltaH = 45;
                break;
            case 93:
                deltaX = 23;
                deltaH = 30;
                break;
            case 94:
                deltaX = -3;
                deltaH = 31;
                break;
            case 95:
                deltaX = -9;
                deltaH = 33;
                break;
            case 96:
                deltaX = 13;
                deltaH = 45;
                break;
            case 97:
                deltaX = -22;
                deltaH = 46;
                break;
            case 98:
                deltaX = -14;
                deltaH = 65;
                break;
            case 99:
                deltaX = 4;
                deltaH = 25;
                break;
            case 100:
                deltaX = -17;
                deltaH = 69;
                break;
            case 101:
                deltaH = 36;
                break;
            case 102:
                deltaH = 54;
                break;
            case 103:
                deltaH = 30;
                break;
            case 104:
                deltaH = 16;
                break;
            case 105:
                deltaH = -16;
                break;
            case 106:
                deltaH = 40;
                break;
            case 107:
                deltaH = 24;
                break;
            default: {
                return;
            }
        }
        // worldX comes from the player's worldX minus offsetY plus height, less the variant's
        // deltaH. Example: variant 92 gives player worldX - offsetY + height - 45, and width is
        // the player's plus 36 toward its facing.
        this.worldX = (short) (BaseGameScreen.player.worldX - BaseGameScreen.player.offsetY
                + BaseGameScreen.player.height - deltaH);
        // only the lower variants also shift horizontally
        if (newVariant <= 100) {
            this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? deltaX : -deltaX));
        }
    }

    /**
     * Returns one of eight directions (0 to 7) from this effect to the target enemy, or -1 when
     * the target has been reached.
     */
    private byte directionToTarget() {
        // dX is the horizontal gap in 8-pixel units, and the arithmetic shift rounds negative gaps
        // down. dY is positive when the target's row number is smaller than this effect's.
        int dX = (BaseGameScreen.enemyTable[targetIndex].width - this.width) >> 3;
        int dY = (this.tileX - BaseGameScreen.enemyTable[targetIndex].tileX);
        // The target counts as reached when it is on the same row and within one unit
        // horizontally.
        if (Math.abs(dX) <= 1 && dY == 0)
            return -1;
        // Integer division chooses the sector. A horizontal gap three or more times the vertical
        // one gives a straight horizontal move, the reverse gives a straight vertical move, and
        // anything between gives a diagonal. Example: dX 4, dY 2 gives 4/2 = 2 and 2/4 = 0, both
        // below 3 and both positive, so direction 1.
        if (dY != 0 && Math.abs(dX / dY) < 3) {
            if (dX != 0 && Math.abs(dY / dX) < 3) {
                boolean dXPos = dX > 0;
                boolean dYPos = dY > 0;
                return (dXPos ^ dYPos)
                        ? (dXPos ? (byte) 7 : (byte) 3)
                        : (dXPos ? (byte) 1 : (byte) 5);
            }
            return dY > 0 ? (byte) 2 : (byte) 6;
        }
        return dX > 0 ? (byte) 0 : (byte) 4;
    }

    /**
     * Squared distance in the same units and signs as directionToTarget. The homing code compares
     * it with 9, which is three units.
     */
    private int distanceSquared() {
        int ty = (BaseGameScreen.enemyTable[targetIndex].width - this.width) >> 3;
        int px = (this.tileX - BaseGameScreen.enemyTable[targetIndex].tileX);
        return ty * ty + px * px;
    }

    /**
     * Moves the homing effect by up to three 8-pixel increments in its facing direction. After
     * each increment it checks for loss of the target and for arrival.
     */
    private void step(boolean z) {
        int dx = 0, dy = 0;
        int n;
        int tx, ty;
        switch (facing) {
            case 0:
                dx = 3;
                dy = 0;
                break;
            case 1:
                dx = 2;
                dy = -2;
                break;
            case 2:
                dx = 0;
                dy = -3;
                break;
            case 3:
                dx = -2;
                dy = -2;
                break;
            case 4:
                dx = -3;
                dy = 0;
                break;
            case 5:
                dx = -2;
                dy = 2;
                break;
            case 6:
                dx = 0;
                dy = 3;
                break;
            case 7:
                dx = 2;
                dy = 2;
                break;
            default:
                break;
        }
        // With z set every magnitude becomes 1, so only the first of the three passes moves and
        // the rest only re-check. The homing state passes true while it is turning.
        if (z) {
            dx = (dx == 0 ? 0 : dx / Math.abs(dx));
            dy = (dy == 0 ? 0 : dy / Math.abs(dy));
        }
        // The position before this move is saved so that paint's trail spans the move.
        prevU = this.width;
        prevV = this.worldX;
        n = 0;
        tx = Math.abs(dx);
        ty = Math.abs(dy);
        // Straight directions have magnitude 3 and move on all three passes. Diagonals have 2 on
        // each axis, so they move twice and the third pass only checks. Example: facing 7 adds 8
        // to width, 8 to worldX and 1 to tileX on each of two passes.
        while (n < 3) {
            if (tx > 0) {
                this.width += (dx > 0 ? 8 : -8);
            }
            if (ty > 0) {
                this.worldX += (dy > 0 ? 8 : -8);
                this.tileX += (dy > 0 ? 1 : -1);
            }
            // The effect ends when both the target's hitTest and the sprite's hitTest at its
            // anchor point return false.
            if (!BaseGameScreen.enemyTable[targetIndex].hitTest() &&
                    !sprite.hitTest((this.width - viewX), (this.worldX - height), 20)) {
                active = false;
                return;
            }
            // Reaching the target partway through a move switches to the follow-up at once, and
            // the remaining passes are skipped.
            if (directionToTarget() == -1) {
                retreat();
                return;
            }
            n++;
            tx--;
            ty--;
        }
    }

    /**
     * Puts the target enemy into state 12 and turns this effect into state -19 with sprite 195, 32
     * less than the target's worldX. update keeps -19 alive while the target stays in state 12
     * with stateTimer at most 5.
     */
    private void retreat() {
        BaseGameScreen.enemyTable[this.targetIndex].setState((byte) 12);
        this.frame = 0;
        this.state = -19;
        this.worldX = (short) (BaseGameScreen.enemyTable[this.targetIndex].worldX - 32);
        this.viewX = 13;
        this.height = 22;
        releaseSprite();
        this.sprite = new SceneObject(195, 1);
    }

    /** Per-frame update; dispatches on {@link #state} and advances movement and lifetime. */
    @Override
    protected void update() {
        if (!active) {
            return;
        }
        // The counter is advanced before the switch, so the thresholds below see the value after
        // this tick. For example, frame >= 5 ends an effect spawned at 0 on its fifth update.
        frame++;
        switch (state) {
            case -23:
            case -20:
            case -12:
            case -11:
            case 1:
            case 2:
            case 3:
            case 36:
                if (frame >= 5) {
                    active = false;
                }
                break;
            case -22:
                if (frame >= 2) {
                    active = false;
                }
                break;
            case 22:
                // State 22 shifts worldX by 8 on its second tick, then shares the three-tick
                // lifetime below.
                if (frame == 2) {
                    this.worldX += 8;
                }
                // falls through
            case -21:
            case -17:
            case -14:
            case -13:
            case 0:
            case 9:
            case 37:
                if (frame >= 3) {
                    active = false;
                }
                break;
            case -19:
                if (BaseGameScreen.enemyTable[targetIndex].state == 12
                        && BaseGameScreen.enemyTable[targetIndex].stateTimer <= 5) {
                    break;
                }
                active = false;
                break;
            case 32:
                if (frame >= 1) {
                    // On its first tick state 32 becomes -18 and falls through, so the homing
                    // setup runs in the same update.
                    state = -18;
                }
                // falls through
            case -18: // homes in on the target enemy
                // On the first tick the effect is moved 32 pixels ahead of the player and given
                // its initial facing, and turnMode starts at straight.
                if (frame == 1) {
                    this.width = (short) (BaseGameScreen.player.width + (BaseGameScreen.player.facingRight ? 32 : -32));
                    facing = directionToTarget();
                    turnMode = 0;
                }
                if (frame >= 1) {
                    // The first move is always full length with no turning. If the effect is
                    // already on the target, it retreats at once.
                    if (frame == 1) {
                        if (facing == -1) {
                            retreat();
                            return;
                        }
                        step(false);
                        break;
                    }
                    byte direction = directionToTarget();
                    if (direction == -1) {
                        retreat();
                        return;
                    }
                    // turn is the signed difference between the wanted and current directions. An
                    // absolute value of 4 means opposite, and values above 4 mean the shorter way
                    // round has the other sign, hence the XOR below.
                    int distance = distanceSquared();
                    int turn = direction - facing;
                    int absTurn = Math.abs(turn);
                    // Far from the target the effect turns one step per tick and moves slowly
                    // while turning. Example: facing 0 with wanted 6 gives turn 6, true XOR true
                    // is false, so turnMode 2 and facing is stepped by -1 through wrapValue within
                    // 0 to 7.
                    if (distance > 9) {
                        switch (turnMode) {
                            case 0:
                                // From straight flight a turn starts only when the error is more
                                // than one step. On a reversal, GameScreen.chance(2) picks the
                                // side.
                                if (absTurn > 1) {
                                    if (absTurn == 4) {
                                        turnMode = GameScreen.chance(2) ? (byte) 1 : (byte) 2;
                                        break;
                                    }
                                    turnMode = ((turn > 0) ^ (absTurn > 4)) ? (byte) 1 : (byte) 2;
                                }
                                break;
                            default:
                                // While already turning it keeps turning until aligned. On a
                                // reversal the current side is kept.
                                if (absTurn > 0) {
                                    if (absTurn != 4) {
                                        turnMode = ((turn > 0) ^ (absTurn > 4)) ? (byte) 1 : (byte) 2;
                                    }
                                    break;
                                }
                                turnMode = 0;
                                break;
                        }
                        if (turnMode != 0) {
                            facing = (byte) GameScreen.wrapValue(false, facing, 0, 7, turnMode == 1 ? 1 : -1);
                        }
                        step(turnMode != 0);
                        break;
                    }
                    // close to the target: turn faster, in single steps
                    if (absTurn > 0) {
                        if (absTurn == 4) {
                            if (turnMode == 0) {
                                turnMode = GameScreen.chance(2) ? (byte) 1 : (byte) 2;
                            }
                        } else {
                            turnMode = ((turn > 0) ^ (absTurn > 4)) ? (byte) 1 : (byte) 2;
                        }
                    } else {
                        turnMode = 0;
                    }
                    if (turnMode != 0) {
                        // Close in, errors of one step either way (absTurn 1 or 7) turn by one,
                        // and larger errors turn by two. Example: facing 0 with wanted 3 gives
                        // turnMode 1, a wide turn, and facing 2. The move is always full length.
                        boolean wideTurn = absTurn != 1 && absTurn != 7;
                        facing = (byte) GameScreen.wrapValue(false, facing, 0, 7,
                                turnMode == 1 ? (wideTurn ? 2 : 1) : (wideTurn ? -2 : -1));
                    }
                    step(false);
                }
                break;
            case -16:
            case 16:
            case 38:
                if (frame >= 7) {
                    active = false;
                }
                break;
            case -15: {
                // From frame 3, odd frames nudge worldX by one pixel: +1 on frames 3, 7 and 11 and
                // -1 on frames 5, 9 and 13. The effect shakes in place until frame 27.
                if (frame >= 3 && (frame & 1) == 1) {
                    this.worldX += (((frame - 3) % 4) < 2 ? 1 : -1);
                }
                if (frame >= 27) {
                    active = false;
                }
                break;
            }
            case -1: {
                if (frame >= 36) {
                    active = false;
                }
                break;
            }
            case 4: {
                if (frame >= 11) {
                    active = false;
                }
                break;
            }
            case 10: {
                // The negative random start from spawn is waited out here. On ticks 1 to 3 the
                // effect moves 25, 50 and 75 pixels in the player's facing and in worldX, 150 in
                // total.
                if (frame < 1) {
                    return;
                }
                if (frame >= 8) {
                    active = false;
                    return;
                }
                if (frame <= 3) {
                    int xx = 25 * frame;
                    this.width += (BaseGameScreen.player.facingRight ? xx : -xx);
                    this.worldX += xx;
                    int gr = BaseGameScreen.findWallRow(true, this.width, 0);
                    this.onLedge = this.tileX < gr;
                    // On tick 3 hit comes from isCeilingBlocked; otherwise the row is read again
                    // from findCeilingRow. If the effect is not on a ledge and its row is at most
                    // limitRow or it was hit, it switches to sprite 190 and lives until frame 8.
                    // Otherwise frame jumps to 8, and the next update ends it.
                    if (frame == 3) {
                        int limitRow = BaseGameScreen.findWallRow(false, this.width, gr);
                        if (BaseGameScreen.isCeilingBlocked(this.width, this.worldX, 2)) {
                            this.hit = true;
                        }
                        if (!this.hit) {
                            this.tileX = (byte) BaseGameScreen.findCeilingRow(this.width, this.tileX, 2);
                        }
                        if (!this.onLedge && (this.tileX <= limitRow || this.hit)) {
                            this.viewX = 12;
                            this.height = 101;
                            releaseSprite();
                            this.sprite = new SceneObject(190, 1);
                            break;
                        }
                        frame = 8;
                    }
                }
                break;
            }
            case 11:
            case 51:
            case 52: {
                if (frame >= 6) {
                    active = false;
                }
                break;
            }
            case 12:
            case 13:
            case 28: {
                if (frame >= 8) {
                    active = false;
                }
                break;
            }
            case 14: {
                // frame >> 1 holds each step for two ticks. The row jumps to + 3, - 3, + 5 and - 5
                // around the player, tile hit tests run on steps 4 and 5, and hit is cleared on
                // step 6.
                switch (frame >> 1) {
                    case 1:
                        this.tileX = (byte) (BaseGameScreen.player.tileX + 3);
                        break;
                    case 2:
                        this.tileX = (byte) (BaseGameScreen.player.tileX - 3);
                        break;
                    case 4:
                        this.tileX = (byte) (BaseGameScreen.player.tileX + 5);
                        if (BaseGameScreen.hitTestTiles(BaseGameScreen.player.width - 104,
                                BaseGameScreen.player.worldX, 80, 40)) {
                            this.hit = true;
                        }
                        break;
                    case 5:
                        if (BaseGameScreen.hitTestTiles(BaseGameScreen.player.width + 24,
                                BaseGameScreen.player.worldX + 8, 96, 32)) {
                            this.hit = true;
                        }
                        break;
                    case 6:
                        this.tileX = (byte) (BaseGameScreen.player.tileX - 5);
                        this.hit = false;
                        break;
                    default:
                        break;
                }
                // Negative rows from the - 3 and - 5 steps are clamped to 0.
                if (this.tileX < 0) {
                    this.tileX = 0;
                }
                if (frame >= 16) {
                    active = false;
                }
                break;
            }
            case 15: {
                // Frame 2 shifts the anchor 4 pixels against the player's facing and frame 3
                // restores it. Frames 3 and 4 slide width forward by up to 8 and then 16 pixels,
                // stopping at the first cell slideDistance reports blocked.
                switch (frame) {
                    case 2:
                        this.viewX += (BaseGameScreen.player.facingRight ? -4 : 4);
                        break;
                    case 3:
                        this.viewX += (BaseGameScreen.player.facingRight ? 4 : -4);
                        // falls through
                    case 4:
                        this.width += slideDistance(BaseGameScreen.player.facingRight, frame - 2, this.width,
                                0, this.tileX);
                        break;
                    default:
                        break;
                }
                // At frame 4 the effect becomes state 16 with sprite 198, which ends at frame 7.
                if (frame >= 4) {
                    this.state = 16;
                    this.frame = 0;
                    this.worldX = (short) (BaseGameScreen.player.worldX - 1);
                    this.viewX = 43;
                    this.height = 48;
                    releaseSprite();
                    sprite = new SceneObject(198, 1);
                }
                break;
            }
            case 17: {
                if (frame >= 2) {
                    active = false;
                }
                break;
            }
            case 18: {
                if (frame >= 40) {
                    active = false;
                }
                break;
            }
            case 19: {
                if (frame >= 12) {
                    active = false;
                }
                break;
            }
            case 20:
            case 21: {
                if (frame >= 22) {
                    active = false;
                }
                break;
            }
            case 23: {
                // On the first tick the row is set to 0, and the effect ends at once if
                // player.canMove(false) returns true. Otherwise it lasts until frame 10.
                if (frame == 1) {
                    this.tileX = 0;
                    if (BaseGameScreen.player.canMove(false)) {
                        active = false;
                    }
                    break;
                }
                if (frame >= 10) {
                    active = false;
                }
                break;
            }
            case 24: {
                // Scripted vertical offsets per frame. On frame 9 it also slides forward by up to
                // three cells and adds 2 to the row, then either sets hit or takes the row from
                // findCeilingRow.
                switch (frame) {
                    case 5:
                        this.worldX += 3;
                        break;
                    case 6:
                        this.worldX -= 80;
                        break;
                    case 7:
                        this.worldX -= 50;
                        break;
                    case 8:
                        this.worldX -= 30;
                        break;
                    case 9:
                        this.worldX -= 19;
                        this.width += slideDistance(BaseGameScreen.player.facingRight, 3, this.width,
                                0, this.tileX);
                        this.tileX += 2;
                        hit = BaseGameScreen.isCeilingBlocked(this.width, BaseGameScreen.originX + (this.tileX << 3), 8);
                        if (!hit) {
                            this.tileX = (byte) BaseGameScreen.findCeilingRow(this.width, this.tileX, 8);
                        }
                        break;
                    case 10:
                        this.worldX += 80;
                        break;
                    case 11:
                        this.worldX += 120;
                        break;
                    case 17:
                        this.worldX -= 80;
                        break;
                    case 18:
                        this.worldX -= 60;
                        break;
                    case 19:
                        this.worldX -= 40;
                        break;
                    default:
                        break;
                }
                if (frame >= 20) {
                    active = false;
                }
                break;
            }
            case 25: {
                this.width += 48;
                if ((this.width - viewX) >= GameScreen.viewportBackup.getRight()) {
                    active = false;
                }
                break;
            }
            case 26: {
                switch (frame) {
                    case 5:
                        this.worldX += 3;
                        break;
                    case 6:
                        this.worldX -= 61;
                        this.width += (BaseGameScreen.player.facingRight ? 6 : -6);
                        break;
                    case 7:
                        this.worldX -= 12;
                        this.width += (BaseGameScreen.player.facingRight ? -5 : 5);
                        break;
                    default:
                        break;
                }
                if (frame >= 9) {
                    active = false;
                }
                break;
            }
            case 27: {
                if (frame >= 13) {
                    active = false;
                }
                break;
            }
            case 29:
            case 34: {
                if (frame >= 4) {
                    active = false;
                }
                break;
            }
            case 30: {
                // From frame 3 the effect advances 32 pixels a tick in the player's facing. From
                // frame 5, a false sprite hitTest at its leading edge ends it and puts the player
                // into state 0.
                if (frame > 2) {
                    this.width += (BaseGameScreen.player.facingRight ? 32 : -32);
                    if (frame > 4 && !sprite.hitTest(
                            this.width + (BaseGameScreen.player.facingRight ? viewX : -viewX),
                            this.worldX - height,
                            BaseGameScreen.player.facingRight ? 24 : 20)) {
                        active = false;
                        BaseGameScreen.player.setState((byte) 0);
                    }
                }
                break;
            }
            case 31:
            case 42: {
                if (frame >= 9) {
                    active = false;
                }
                break;
            }
            case 33: { // falls until it reaches its row
                if (frame < 1) {
                    return;
                }
                // Falls by 30 + 10 * frame pixels a tick toward its row's pixel position. Example:
                // frame 1 moves 40 and frame 2 moves 50.
                if (this.worldX < BaseGameScreen.originX + (this.tileX << 3)) {
                    this.worldX += 30 + 10 * frame;
                }
                if (this.worldX >= BaseGameScreen.originX + (this.tileX << 3)) {
                    // On arrival it lands only if its row is within currentRow and it is not on a
                    // ledge, and then it becomes state 16. The post-decrement passes the snapped
                    // worldX to isCeilingBlocked and leaves worldX one less afterwards.
                    if (this.tileX <= BaseGameScreen.currentRow && !this.onLedge) {
                        this.worldX = (short) (BaseGameScreen.originX + (this.tileX << 3));
                        this.hit = BaseGameScreen.isCeilingBlocked(this.width, this.worldX--, 2);
                        this.state = 16;
                        this.frame = 0;
                        this.viewX = 43;
                        this.height = 48;
                        releaseSprite();
                        this.sprite = new SceneObject(198, 1);
                        break;
                    }
                    active = false;
                }
                break;
            }
            case 35: {
                // No frame limit applies here; paint decides from enemyTable[7] whether anything
                // is drawn.
                active = true;
                break;
            }
            case 39: {
                if (frame >= 7) {
                    active = false;
                }
                break;
            }
            case 41: {
                if (frame >= 13) {
                    active = false;
                }
                break;
            }
            case 43: {
                // active is true only on frames 6 to 8; any other frame clears it.
                switch (frame) {
                    case 6:
                    case 7:
                    case 8:
                        active = true;
                        return;
                    default:
                        active = false;
                        return;
                }
            }
            case 50:
            case 53: {
                // frame wraps to 0 after 5, so these states never expire here and renderSprite
                // cycles frames 21 to 23.
                if (frame > 5) {
                    frame = 0;
                }
                break;
            }
            case 54: {
                if (frame >= 18) {
                    active = false;
                }
                break;
            }
            default: {
                // States without a case, including 5 to 8, run applyCollision's ground movement on
                // every tick.
                applyCollision();
                break;
            }
        }
    }

    /** Returns how far this effect can slide along {@code horizontal} before it is blocked. */
    private int slideDistance(boolean horizontal, int maxSteps, int u, int v,
            int w) {
        // Walks up to maxSteps 8-pixel cells from u, toward larger u when horizontal is true and
        // smaller u when it is false. It returns the signed distance covered before the first
        // blocked cell. Example: horizontal true, maxSteps 2, with the cell at u + 8 blocked,
        // returns 8.
        for (int steps = 0; steps < maxSteps; ++steps) {
            if (isBlocked(horizontal, u, v, w)) {
                return steps * ((horizontal) ? (8) : (-8));
            }
            u = (u + ((horizontal) ? (8) : (-8)));
        }
        return maxSteps * ((horizontal) ? (8) : (-8));
    }

    /** Returns {@code true} when the position ahead along {@code horizontal} is blocked. */
    private boolean isBlocked(boolean horizontal, int u, int v, int w) {
        // v is added in the direction of travel before testing, so a point ahead of u can be
        // probed; the callers here pass 0.
        u += (horizontal ? v : -v);
        // Reaching the viewport's right edge when moving right, or its left edge when moving left,
        // counts as blocked.
        if (horizontal ? (u >= GameScreen.viewportBackup.getRight()) : (u <= GameScreen.viewportBackup.getLeft())) {
            return true;
        }
        // Checks column u >> 3 and the one before it, over rows w - 1 and w. A column returns true
        // when both rows are outside 0 to currentRow - 1 or pass isPassableTile. The method
        // returns false only when each column has a failing cell in one of those rows.
        for (int dy = -1; dy <= 0; dy++) {
            int row;
            for (row = w - 1; row <= w && (!GameScreen.inRange(row, 0, BaseGameScreen.currentRow - 1)
                    || BaseGameScreen.isPassableTile((u >> 3) + row * BaseGameScreen.mapColumns + dy)); row++) {
            }
            if (row > w) {
                return true;
            }
        }
        return false;
    }

    /** Draws the given sprite frame at the given position. */
    public void renderSprite(int x, int y, int frameIndex) {
        // States 50 and 53 ignore frameIndex and animate at half the tick rate. Their frame loops
        // 0 to 5, so the drawn frames are 21 to 23.
        int baseFrame = 21;
        byte b;
        switch (this.state) {
            case 50:
            case 53:
                b = (byte) (baseFrame + (this.frame >> 1));
                break;
            default:
                b = (byte) frameIndex;
                break;
        }
        this.sprite.paintGroup(false, 0, x - viewX, y - height, 20, 0, b,
                true, (byte) 0x7f, (byte) 0x7f);
    }

    /**
     * Draws the sprite; when {@code mirrored} it is placed by the facing of the player
     * ({@code usePlayer}) or of the target enemy, otherwise at its own position shifted by
     * {@code offsetX}.
     */
    private void drawFrame(boolean usePlayer, boolean mirrored, int frameIndex, int overlayFrame, int offsetX) {
        // When mirrored, viewX is added on the facing side, and the paintGroup arguments switch
        // between 0x14 and 2 for facing right and 24 and 0 otherwise. Unmirrored drawing subtracts
        // viewX and adds offsetX.
        if (mirrored) {
            boolean facingRight = usePlayer ? BaseGameScreen.player.facingRight
                    : BaseGameScreen.enemyTable[targetIndex].facingRight;
            if (this.sprite != null) {
                this.sprite.paintGroup(false, 0, this.width + (facingRight ? viewX : -viewX),
                        this.worldX - height,
                        facingRight ? 0x14 : 24, facingRight ? 2 : 0, (byte) frameIndex, true, (byte) overlayFrame,
                        (byte) 0x7f);
            }
        } else if (this.sprite != null) {
            this.sprite.paintGroup(false, 0, this.width - viewX + offsetX, this.worldX -
                    height, 20, 0, (byte) frameIndex, true,
                    (byte) overlayFrame, (byte) 0x7f);
        }
    }

    /** Draws the sprite, flipped by the player's facing when {@code mirrored}. */
    private void drawFacing(boolean mirrored, int frameIndex, int overlayFrame) {
        drawFrame(true, mirrored, frameIndex, overlayFrame, 0);
    }

    /** Draws the sprite, flipped by the target enemy's facing when {@code mirrored}. */
    private void drawMirrored(boolean mirrored, int frameIndex, int overlayFrame) {
        drawFrame(false, mirrored, frameIndex, overlayFrame, 0);
    }

    /** Draws the current frame for {@link #state}; does nothing while inactive. */
    @Override
    protected void paint(Graphics graphics) {
        if (!active) {
            return;
        }
        // 127 is the value passed wherever no frame or second frame is chosen.
        int frameIndex = 127;
        int overlayFrame = 127;
        switch (state) {
            case -23:
                drawMirrored(true, 21 + this.frame, 0x7f);
                break;
            case -22:
            case -12:
                // Two copies are drawn viewX apart, the first with arguments 40 and 2 and the
                // second with 0x24 and 0. worldX is passed without subtracting height.
                for (int copy = 0; copy < 2; ++copy) {
                    this.sprite.paintGroup(false, 0, this.width + copy * viewX,
                            this.worldX,
                            (copy == 0) ? 40 : 0x24,
                            (copy == 0 ? 2 : 0), (byte) (21 + this.frame), true, (byte) 127, (byte) 127);
                }
                break;
            case -20:
                // The horizontal position is read from the target on each paint, on the side set
                // by the target's facing.
                this.sprite.paintGroup(false, 0, BaseGameScreen.enemyTable[targetIndex].width +
                        (BaseGameScreen.enemyTable[targetIndex].facingRight ? -viewX : viewX),
                        this.worldX,
                        BaseGameScreen.enemyTable[targetIndex].facingRight ? 0x28 : 0x24,
                        BaseGameScreen.enemyTable[targetIndex].facingRight ? 2 : 0, (byte) (21 + this.frame),
                        true, (byte) 127, (byte) 127);
                break;
            case -19:
                // Frame 22 is shown once player.finished is set and the target's stateTimer is
                // above 1; otherwise frame 21.
                drawFacing(false, BaseGameScreen.player.finished
                        && BaseGameScreen.enemyTable[targetIndex].stateTimer > 1 ? 22 : 21, 0x7f);
                break;
            case -18:
                if (this.frame > 1) {
                    // trail between the previous and the current position
                    renderSprite(prevU, prevV, 24);
                    // The older copy uses frame 24 and the midpoint copy frame 23, and the effect
                    // itself draws frame 22 on top.
                    renderSprite(prevU + ((this.width - prevU) >> 1),
                            prevV + ((this.worldX - prevV) >> 1), 23);
                }
                drawFacing(false, 0x16, 0x7f);
                break;
            case -17:
            case -13:
            case 22:
            case 28:
                drawFacing(true, 21 + this.frame, 0x7f);
                break;
            case -16:
                // Seven-frame sequence in which frames 0 to 2 also draw an overlay frame. Its
                // lifetime in update ends at frame 7.
                switch (this.frame) {
                    case 0:
                        drawFacing(false, 21, 22);
                        break;
                    case 1:
                        drawFacing(false, 23, 24);
                        break;
                    case 2:
                        drawFacing(false, 23, 25);
                        break;
                    case 3:
                        drawFacing(false, 23, 0x7f);
                        break;
                    case 4:
                        drawFacing(false, 26, 0x7f);
                        break;
                    case 5:
                        drawFacing(false, 21, 0x7f);
                        break;
                    case 6:
                        drawFacing(false, 22, 0x7f);
                        break;
                    default:
                        break;
                }
                break;
            case -15:
                // Frames 0, 1 and 25, 26 ramp in and out around a held frame 23, which gains
                // overlay 24 from frame 5 onward.
                switch (this.frame) {
                    case 0:
                    case 0x1a:
                        drawFacing(true, 21, 0x7f);
                        break;
                    case 1:
                    case 0x19:
                        drawFacing(true, 22, 0x7f);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        drawFacing(true, 23, 0x7f);
                        break;
                    default:
                        drawFacing(true, 23, 24);
                        break;
                }
                break;
            case -14:
                // Two unmirrored copies are drawn 67 pixels apart horizontally.
                for (int k = 0; k < 2; k++) {
                    drawFrame(true, false, 21 + this.frame, 0x7f, k * 67);
                }
                break;
            case -11:
            case 0:
            case 1:
            case 9:
            case 16:
            case 21:
            case 32:
            case 38:
                drawFacing(false, 21 + this.frame, 0x7f);
                break;
            case -1: {
                int explosionFrame;
                // The sequence is symmetric at the two ends, and on frames 5 to 10 the overlay
                // alternates between 25 and 26.
                switch (this.frame) {
                    case 0:
                    case 35:
                        explosionFrame = 21;
                        break;
                    case 1:
                    case 34:
                        explosionFrame = 22;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 33:
                        explosionFrame = 23;
                        break;
                    case 5:
                    case 7:
                    case 9:
                        explosionFrame = 24;
                        overlayFrame = 25;
                        break;
                    case 6:
                    case 8:
                    case 10:
                        explosionFrame = 24;
                        overlayFrame = 26;
                        break;
                    case 11:
                        explosionFrame = 27;
                        overlayFrame = 28;
                        break;
                    default:
                        explosionFrame = 27;
                        break;
                }
                drawFacing(true, explosionFrame, overlayFrame);
                break;
            }
            case 2:
                if (this.frame > 0 && this.sprite != null) {
                    // 2 x 2 grid of copies in front of the player
                    int column = 0;
                    // Each row step shifts x 2 pixels back and each column 65 pixels back from the
                    // player's facing, and y rises by 2 per column; rows are 45 pixels apart.
                    int x = this.width + (BaseGameScreen.player.facingRight ? 39 : -39);
                    int y = this.worldX - 26;
                    while (column < 2) {
                        int row = 0;
                        while (row < 2) {
                            if (this.sprite != null) {
                                this.sprite.paintGroup(false, 0, x - viewX, y - height + row * 45, 20, 0,
                                        (byte) (21 + this.frame), true, (byte) 127, (byte) 127);
                            }
                            row++;
                            x += BaseGameScreen.player.facingRight ? -2 : 2;
                        }
                        column++;
                        x += BaseGameScreen.player.facingRight ? -65 : 65;
                        y += 2;
                    }
                }
                // The main sprite stops at frame 4, while the copies run until update ends the
                // effect at frame 5.
                if (this.frame < 4) {
                    drawFacing(false, 21 + this.frame, 0x7f);
                }
                break;
            case 3:
                if (this.sprite != null) {
                    this.sprite.paintGroup(false, 0, BaseGameScreen.player.width +
                            (BaseGameScreen.player.facingRight ? -viewX : viewX), this.worldX,
                            BaseGameScreen.player.facingRight ? 0x28 : 0x24, BaseGameScreen.player.facingRight ? 2 : 0,
                            (byte) (21 + this.frame), true, (byte) 0x7f, (byte) 0x7f);
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // State 4 takes 21 or 22 from a table and otherwise keeps 127. States 5 and 6 show
                // 22 on odd frames and 21 on even ones, and states 7 and 8 do the reverse.
                if (state == 4) {
                    switch (this.frame) {
                        case 0:
                        case 4:
                        case 9:
                            frameIndex = 21;
                            break;
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                            frameIndex = 22;
                            break;
                        default:
                            break;
                    }
                } else {
                    frameIndex = ((state < 7) ^ ((this.frame & 1) == 0)) ? 22 : 21;
                }
                this.sprite.paintGroup(false, 0, this.width, this.worldX, 33, 0,
                        (byte) frameIndex, true, (byte) 0x7f, (byte) 0x7f);
                break;
            case 10:
                // Nothing is drawn during the negative start. Frames up to 2 are mirrored at 21 +
                // frame. Frames 3 to 7 are unmirrored from 21 (frame 4 draws 22). The jump to 8
                // shows 23 mirrored.
                if (this.frame < 0) {
                    return;
                }
                if (this.frame >= 8) {
                    drawFacing(true, 23, 127);
                    break;
                }
                drawFacing(this.frame <= 2, 21 + this.frame + (this.frame <= 2 ? 0 : -3), 127);
                break;
            case 11:
                // Cycles frames 21 to 23 once every three ticks.
                drawFacing(false, 21 + (this.frame % 3), 0x7f);
                break;
            case 12:
            case 13:
            case 14:
            case 19:
            case 20:
            case 51:
            case 52:
            case 54:
                // Advances one sprite frame every two ticks.
                drawFacing(false, 21 + (this.frame >> 1), 0x7f);
                break;
            case 15:
                drawFacing(false, 21 + (this.frame == 0 ? 0 : this.frame - 1), 0x7f);
                break;
            case 17:
            case 25:
                drawFacing(false, 0x15, 0x7f);
                break;
            case 18:
                // Draws rings instead of a sprite; spawn returns before creating a sprite for this
                // state, and update ends it at frame 40.
                drawRipple(graphics, width, worldX + 41, frame);
                break;
            case 23:
                drawFacing(true, 21 + (this.frame > 0 ? 1 : 0), 0x7f);
                break;
            case 24:
                // Frame 21 up to tick 8, 23 from tick 11 to 17, and 22 otherwise.
                drawFacing(false, (this.frame <= 8 ? 21 : ((this.frame >= 11 && this.frame <= 17) ? 23 : 22)), 0x7f);
                break;
            case 26:
                drawFacing(true, this.frame == 8 ? 23 : (this.frame == 7 ? 22 : 21), 0x7f);
                break;
            case 27:
                switch (this.frame) {
                    case 0:
                    case 4:
                        frameIndex = 21;
                        break;
                    case 2:
                    case 6:
                        frameIndex = 22;
                        break;
                    case 8:
                    case 12:
                        frameIndex = 23;
                        break;
                    case 10:
                        frameIndex = 24;
                        break;
                    default:
                        break;
                }
                drawFacing(false, frameIndex, overlayFrame);
                break;
            case 29:
                drawFacing(true, 21 + (this.frame <= 1 ? 0 : (this.frame == 2 ? 1 : 2)), 0x7f);
                break;
            case 30:
                if (this.frame >= 2) {
                    // Frame 2 draws frame 0 with no overlay, frame 3 adds overlay 21, and later
                    // frames use overlay 22.
                    drawFacing(true, 0, this.frame == 2 ? 127 : 21 + (this.frame == 3 ? 0 : 1));
                }
                break;
            case 31:
                drawFacing(false, this.frame == 3 ? 0x7f : 21 + (this.frame < 3 ? this.frame : this.frame - 1), 0x7f);
                break;
            case 33:
                drawFacing(false, 22, 0x7f);
                break;
            case 35:
                // Each variant plays a six-frame animation over a 12-tick window of
                // enemyTable[7].stateTimer, and the window starts 2 ticks later for each higher
                // variant. Example: variant 2 at timer 24 shows 0x15 + (24 - 19) / 2 = 0x15 + 2.
                if (BaseGameScreen.enemyTable[7].state == 15) {
                    switch (this.variant) {
                        case 0:
                            if (BaseGameScreen.enemyTable[7].stateTimer <= 26 &&
                                    BaseGameScreen.enemyTable[7].stateTimer >= 15) {
                                drawMirrored(true, 0x15 + ((BaseGameScreen.enemyTable[7].stateTimer - 15) / 2), 0x7f);
                            }
                            break;
                        case 1:
                            if (BaseGameScreen.enemyTable[7].stateTimer >= 17 &&
                                    BaseGameScreen.enemyTable[7].stateTimer <= 28) {
                                drawMirrored(true, 0x15 + ((BaseGameScreen.enemyTable[7].stateTimer - 17) / 2), 0x7f);
                            }
                            break;
                        case 2:
                            if (BaseGameScreen.enemyTable[7].stateTimer >= 19 &&
                                    BaseGameScreen.enemyTable[7].stateTimer <= 30) {
                                drawMirrored(true, 0x15 + ((BaseGameScreen.enemyTable[7].stateTimer - 19) / 2), 0x7f);
                            }
                            break;
                        case 3:
                            if (BaseGameScreen.enemyTable[7].stateTimer >= 21 &&
                                    BaseGameScreen.enemyTable[7].stateTimer <= 32) {
                                drawMirrored(true, 0x15 + ((BaseGameScreen.enemyTable[7].stateTimer - 21) / 2), 0x7f);
                            }
                            break;
                        case 4:
                            if (BaseGameScreen.enemyTable[7].stateTimer >= 23 &&
                                    BaseGameScreen.enemyTable[7].stateTimer <= 34) {
                                drawMirrored(true, 0x15 + ((BaseGameScreen.enemyTable[7].stateTimer - 23) / 2), 0x7f);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 39:
                drawFacing(false, 21 + (this.frame <= 2 ? 0 : this.frame - 2), 0x7f);
                break;
            case 41:
                switch (this.frame) {
                    case 0:
                    case 5:
                    case 10:
                        frameIndex = 21;
                        break;
                    case 2:
                    case 7:
                    case 12:
                        frameIndex = 22;
                        break;
                    default:
                        break;
                }
                drawFacing(false, frameIndex, overlayFrame);
                break;
            case 42:
                switch (this.frame) {
                    case 0:
                    case 3:
                    case 5:
                    case 8:
                        frameIndex = 21;
                        break;
                    case 1:
                    case 6:
                        frameIndex = 22;
                        break;
                    default:
                        break;
                }
                drawFacing(false, frameIndex, overlayFrame);
                break;
            case 61:
                // Drawn only while enemyTable[7] is in state 14. Variants 0 and 1 play over timer
                // 15 to 19 and 2 and 3 over 21 to 25, in the order 21, 22, 21, 22 with overlay 23,
                // then 24.
                if (BaseGameScreen.enemyTable[7].state == 14) {
                    switch (variant) {
                        case 0:
                            switch (BaseGameScreen.enemyTable[7].stateTimer) {
                                case 15:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 16:
                                    drawMirrored(true, 22, 0x7f);
                                    break;
                                case 17:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 18:
                                    drawMirrored(true, 22, 23);
                                    break;
                                case 19:
                                    drawMirrored(true, 24, 0x7f);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch (BaseGameScreen.enemyTable[7].stateTimer) {
                                case 15:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 16:
                                    drawMirrored(true, 22, 0x7f);
                                    break;
                                case 17:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 18:
                                    drawMirrored(true, 22, 23);
                                    break;
                                case 19:
                                    drawMirrored(true, 24, 0x7f);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (BaseGameScreen.enemyTable[7].stateTimer) {
                                case 21:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 22:
                                    drawMirrored(true, 22, 0x7f);
                                    break;
                                case 23:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 24:
                                    drawMirrored(true, 22, 23);
                                    break;
                                case 25:
                                    drawMirrored(true, 24, 0x7f);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (BaseGameScreen.enemyTable[7].stateTimer) {
                                case 21:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 22:
                                    drawMirrored(true, 22, 0x7f);
                                    break;
                                case 23:
                                    drawMirrored(true, 21, 0x7f);
                                    break;
                                case 24:
                                    drawMirrored(true, 22, 23);
                                    break;
                                case 25:
                                    drawMirrored(true, 24, 0x7f);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Draws expanding rings around the given point; the ring count follows {@code tick}. */
    public static final void drawRipple(Graphics graphics, int x, int y, int tick) {
        graphics.setColor(16773120);
        int rings = 3;
        // The ring count ramps up over the first ticks and down over the last ones. Tick 4 gives
        // 2, tick 20 gives 3 and tick 38 gives 1, and the loop draws one more ellipse than the
        // count.
        if (tick < 6) {
            rings = (tick >> 1);
        } else if (tick > 34) {
            rings = (40 - tick) >> 1;
        }
        int ring = 0;
        int radius = 5;
        while (ring <= rings) {
            // Each ellipse is three times as wide as it is tall and centred on x and y after the
            // viewport's left and top are subtracted. The radius grows 5, 15, 30, 50 as ring
            // increases.
            graphics.drawArc((x - 3 * radius) - GameScreen.viewportBackup.getLeft(),
                    (y - radius) - GameScreen.viewportBackup.getTop(),
                    6 * radius, radius << 1, 0, 360);
            ++ring;
            radius += 5 * (ring + 1);
        }
    }

    /** Releases the current sprite. */
    protected void releaseSprite() {
        // Nulling after release lets drawFrame's null checks skip painting and keeps a later call
        // from releasing the same object twice.
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * Moves the states 5 to 8 along the ground; deactivates the effect when it cannot move or
     * leaves its sprite area, otherwise snaps it to its row.
     */
    private void applyCollision() {
        switch (this.state) {
            case 5:
            case 6:
            case 7:
            case 8: {
                // Frames 1 to 3 are a pause with no movement and no test.
                if (this.frame >= 1 && this.frame <= 3) {
                    break;
                }
                // Normally five alternating sub-steps; at spawn (frame 0) states 5 and 6 take
                // three.
                int steps = 5;
                if (this.frame == 0) {
                    switch (this.state) {
                        case 5:
                        case 6:
                            steps = 3;
                            break;
                        default:
                            break;
                    }
                }
                // The effect survives only if at least one sub-step moved and sprite.hitTest at
                // its position with anchor 33 returns true. hitTest is skipped when nothing moved.
                // On survival, hit or the row is refreshed from the map.
                if (this.stepGround(steps) && this.sprite.hitTest(this.width, this.worldX, 33)) {
                    this.hit = BaseGameScreen.isCeilingBlocked(this.width, this.worldX, 6);
                    if (!this.hit) {
                        this.tileX = (byte) BaseGameScreen.findCeilingRow(this.width, this.tileX, 6);
                    }
                    break;
                }
                active = false;
                return;
            }
            default:
                break;
        }
    }

    /** Alternates sideways and vertical steps; returns whether any of them moved. */
    private boolean stepGround(int i) {
        boolean moved = false;
        for (int j = 0; j < i; ++j) {
            // Even sub-steps try a sideways move and odd ones a vertical move, and all sub-steps
            // run even after one has moved. Example: 5 sub-steps give three sideways tries and two
            // vertical ones.
            boolean stepped = ((j & 1) == 0) ? tryStepForward() : tryStepDown();
            if (!moved) {
                moved = stepped;
            }
        }
        return moved;
    }

    /** Moves one tile sideways unless both cells ahead are solid. */
    private boolean tryStepForward() {
        boolean movingLeft;
        // States 5 and 7 move toward smaller width, and 6 and 8 toward larger width.
        switch (this.state) {
            case 5:
            case 7: {
                movingLeft = true;
                break;
            }
            default:
                movingLeft = false;
                break;
        }
        // cell is the tile-map index for the row one above worldX's row relative to originX, four
        // columns left or three right of width's column. Example: worldX - originX 40, width 80,
        // moving right gives 4 * mapColumns + 10 + 3.
        int cell = ((((this.worldX - BaseGameScreen.originX) - 8) >> 3) * BaseGameScreen.mapColumns +
                ((this.width) >> 3)) + (movingLeft ? -4 : 3);
        int checked = 0;
        // Checks that cell and the one a row below it. The first that is off the map or not value
        // 2 lets the move happen, so only two stacked cells of value 2 block it.
        while (checked < 2) {
            if (!GameScreen.inRange(cell, 0, BaseGameScreen.tileMap.length - 1) ||
                    BaseGameScreen.tileMap[cell] != 2) {
                this.width += (movingLeft ? -8 : 8);
                return true;
            }
            ++checked;
            cell += BaseGameScreen.mapColumns;
        }
        return false;
    }

    /** Moves one tile vertically; an upward move is blocked by a solid cell above. */
    private boolean tryStepDown() {
        boolean movingUp;
        // States 5 and 6 move toward smaller worldX, and 7 and 8 toward larger worldX.
        switch (this.state) {
            case 5:
            case 6: {
                movingUp = true;
                break;
            }
            default:
                movingUp = false;
                break;
        }
        // For upward moves it scans six cells of the row above, from three columns left of width's
        // column; any cell of value 2 blocks. Downward moves are never refused. Either way worldX
        // changes by 8 and computeTileX is called before returning true.
        int cell = ((((this.worldX - BaseGameScreen.originX) - (movingUp ? 8 : 0)) >> 3) *
                BaseGameScreen.mapColumns + ((this.width) >> 3)) - 3;
        if (movingUp) {
            int checked = 0;
            while (checked < 6) {
                if (GameScreen.inRange(cell, 0, BaseGameScreen.tileMap.length - 1) &&
                        BaseGameScreen.tileMap[cell] == 2) {
                    return false;
                }
                ++checked;
                ++cell;
            }
        }
        this.worldX += (movingUp ? -8 : 8);
        super.computeTileX();
        return true;
    }
}
