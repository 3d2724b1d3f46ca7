/*
 * Runs one actor that fights the player through a per-tick state machine that moves it, attacks,
 * takes hits, animates and drops items. Each update call runs updateEngaged, then updateAction for
 * the current state, then updateFrame to choose actionDataId and advance stateTimer, then
 * updateOffsets to set the hit and draw offsets for that id. The order matters because each step
 * reads what the one before it wrote. setState runs entry effects whenever a state begins, so the
 * state logic changes state only through it, apart from the direct switch to state 10 on entering
 * state 7. Player attacks arrive through onHit and takeHit, and this actor's attacks reach the
 * player through tryHitPlayer and damagePlayer. The static lastRoll, attackCount and barCount are
 * shared by every Role instance, and most decisions read the global player and tables in
 * BaseGameScreen.
 */
package game;

import app.game.Log;
import app.game.SceneObject;
import javax.microedition.lcdui.Graphics;

public class Role extends Actor {

    /**
     * Whether the actor is updated and drawn. spawn and spawnBoss set it. State 4 clears it when
     * it finishes, as do a dead actor at the end of the state 7 slide and a state 16 walk that
     * passes the left scroll bound. The constructor leaves it false.
     */
    public boolean active;
    /**
     * Shared slot counter. spawn hands it out as the slot when waitRoll is set and then steps it
     * with GameScreen.wrapValue between 0 and 6, so it belongs to all Role instances rather than
     * to one.
     */
    protected static byte lastRoll;
    /**
     * Step counter for the walk in state 1. Entering state 1 resets it to 0. updateAction uses its
     * parity so the actor steps on every other tick and uses its size to end the walk after 32
     * ticks. updateEngaged also reads its low bit.
     */
    private byte tick;
    /**
     * Direction code passed to move. steerToPlayer picks 0 when tileX is above the player's and 1
     * when it is below, 2 when width is above the player's and 3 when it is below. pickFreeDir
     * returns the same codes.
     */
    public byte moveDir;
    /**
     * Set once the actor has noticed the player. updateEngaged only ever sets it, and only spawn
     * and spawnBoss clear it. Boss types do nothing in update until it is set, and the boss health
     * bars are drawn only while it holds.
     */
    public boolean engaged;
    /**
     * Direction flag for the state 7 slide (width rises by 40 a tick when true and falls when
     * false), also set for state 10. It is chosen on entering either state from the player's state
     * and from which side of the player the actor stands.
     */
    private boolean chasing;
    /**
     * Table index of this actor. spawnBoss always uses 7, and spawn uses lastRoll or the caller's
     * slotIdx. It is passed as the owner to every effect and projectile this actor spawns, and
     * update uses it to decide whether a hidden actor may respawn.
     */
    private byte slot;
    /**
     * Shared special-attack counter for boss types. An engaged boss raises it each update until it
     * passes rankShift() << 2, which is 4 for bosses. A boss starts states 13 to 15 only once it
     * is above that. Entering state 5 resets it to 0, so each special attack is followed by a
     * wait.
     */
    private static byte attackCount;
    /**
     * Boss health bars still remaining: spawnBoss starts it at 3, takeHit lowers it as health
     * crosses each bar's reserve, and drawHealthBars drains the bar at index barCount - 1.
     */
    private static byte barCount;
    /**
     * True for actors spawned without waitRoll and false for waitRoll spawns and bosses. An idle
     * actor switches to state 16 and stops dealing damage once bossWave is on and the boss at
     * enemyTable[7] has no health left.
     */
    public boolean idle;
    /**
     * Counts hidden updates before a respawn. State 4 sets it to 0 when it hides the actor, and
     * update respawns the actor once the count passes 32.
     */
    private byte waitTicks;
    /**
     * State and stateTimer captured when state 12 is entered, so drawBody can keep showing that
     * pose for as long as the pause lasts.
     */
    private byte savedRole;
    private int savedFrame;
    // Item drop lists: the first entry is the count, the rest are item kinds.
    private static final byte[] hitParts = new byte[] { 5, 21, 17, 15, 18,
            6 };
    /**
     * Drop lists are read at the end of state 4: hitParts by type 10 and types 14 to 19 and 30,
     * missParts by 11, boltParts by 12, blastParts by 13. For example missParts yields six drops,
     * of kinds 18, 21, 4, 4, 11 and 5.
     */
    private static final byte[] missParts = new byte[] { 6, 18,
            21, 4, 4, 11, 5 };
    private static final byte[] boltParts = new byte[] { 7, 18, 14,
            17, 16, 21, 12, 12 };
    private static final byte[] blastParts = new byte[] { 7, 18, 19,
            17, 16, 21, 6, 6 };
    /**
     * pickAttack weights. The 13 entries sum to exactly 100, so the remainder it tracks falls to
     * 10, the last weight, when the last entry is tried.
     */
    private static final byte[] dodgeWeights = new byte[] { 4, 7, 9,
            6, 7, 9, 9, 3, 9, 9, 9, 9, 10 };
    /**
     * Fallback weights for pickAttack. The nine entries also sum to 100, so the last entry (weight
     * 40, result code 22) is tried against a remainder of exactly 40.
     */
    private static final byte[] actionWeights = new byte[] { 11, 10, 8, 6, 5, 3,
            7, 10, 40 };
    /**
     * Both are copied from width at the start of each update for types 14 to 19 and 30. anchorX is
     * then passed to scanLeftTile together with the width that the tick's action produced.
     */
    private short startX;
    private short anchorX;
    /**
     * Bounds of the random x spread for the drops of types 14 to 19 and 30, computed at the end of
     * state 4.
     */
    private int rangeLeft;
    private int rangeRight;
    private int spare;
    /**
     * The actionDataId seen by the previous and by the current hitTest call. hitTest shifts them
     * on every call and includes both in its log line.
     */
    private int prevTestId;
    private int testId;

    /**
     * The actor starts inactive, so update and the draw methods skip it until spawn or spawnBoss
     * turns it on.
     */
    public Role() {
        this.spare = 0;
        this.active = false;
    }

    /**
     * Resets health, timer and position, chooses the slot, loads the type's sprite set, and enters
     * its first state. With waitRoll the slot comes from the shared lastRoll and idle is false.
     * Otherwise the caller's slotIdx is used and idle is true. setType must have stored actionType
     * first, because health and sprites both depend on it.
     */
    protected void spawn(final boolean waitRoll, final int x, final int y, final int slotIdx) {
        // maxHealth switches on actionType, so this only gives the right value when setType has
        // run before spawn, as it does in setup and in the respawn in update.
        this.health = this.maxHealth();
        this.stateTimer = 0;
        this.active = true;
        // width takes x and worldX takes y. computeTileX then refreshes tileX from the new
        // position before the sprite code below compares it with currentRow.
        this.width = (short) x;
        this.worldX = (short) y;
        this.offsetY = 0;
        super.computeTileX();
        // The slot is read before lastRoll is stepped below, so this spawn takes the value that
        // the previous step left behind.
        this.slot = (byte) (waitRoll ? Role.lastRoll : slotIdx);
        // lastRoll also steps while GameState.state is 11, even when the caller supplied slotIdx,
        // so later waitRoll spawns see a value that has moved on.
        if (waitRoll || GameState.state == 11) {
            Role.lastRoll = (byte) GameScreen.wrapValue(false, Role.lastRoll, 0, 6, 1);
        }
        this.idle = !waitRoll;
        this.engaged = false;
        // Each type loads its sprite range and starts in state 0 or 1 with a matching first
        // actionDataId. The scripted codes 100, 101, 104 and 106 reuse the sprites of 2, 3, 8 and
        // 20. Types without a case load nothing here and keep whatever state they had.
        switch (this.actionType) {
            case 2:
            case 100:
                super.initSprites(13, 260, true, 21, 23);
                // Type 2 starts in state 0 when its tileX is past currentRow and in state 1
                // otherwise. In the first case tileX is then clamped to currentRow, and
                // updateAction's state 0 code lowers worldX by 8 on even timers until it is
                // blocked.
                this.setState(this.tileX > BaseGameScreen.currentRow ? (byte) 0 : (byte) 1);
                this.actionDataId = (short) (this.tileX > BaseGameScreen.currentRow ? 261 : 266);
                if (this.tileX > BaseGameScreen.currentRow) {
                    this.tileX = (byte) BaseGameScreen.currentRow;
                }
                break;
            case 3:
            case 101:
                super.initSprites(11, 273, false, 24, 25);
                this.setState((byte) 1);
                this.actionDataId = 277;
                break;
            case 6:
                super.initSprites(6, 284, false, 26, 27);
                this.setState((byte) 0);
                this.actionDataId = 287;
                break;
            case 7:
                super.initSprites(10, 52, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 58;
                break;
            case 8:
            case 104:
                super.initSprites(17, 79, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 81;
                break;
            case 9:
                super.initSprites(17, 243, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 244;
                break;
            case 20:
            case 106:
                super.initSprites(11, 309, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 316;
                break;
            case 21:
                super.initSprites(12, 328, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 336;
                break;
            case 22:
                super.initSprites(8, 320, false, -1, -1);
                this.setState((byte) 0);
                this.actionDataId = 326;
                break;
            default:
                break;
        }
        // One pass of the three per-tick steps gives the new actor a valid actionDataId and draw
        // offsets before it is first drawn. updateFrame also advances stateTimer during that pass.
        this.updateAction();
        this.updateFrame();
        this.updateOffsets();
    }

    /**
     * Stores the type and facing only. The switch has nothing but a default, so every call returns
     * right after the two assignments.
     */
    protected void setType(final byte action, final boolean facing) {
        this.actionType = action;
        this.facingRight = facing;
        switch (action) {
            default:
                return;
        }
    }

    /**
     * Type 11 goes through spawnBoss, which ignores facing and slotIdx and always starts facing
     * left in slot 7. moveDir 2 is then set for it. Every other type goes through setType and
     * spawn. In both cases applyState then overrides the starting state and actionDataId with the
     * ones the caller passes.
     */
    protected void setup(final byte action, final boolean facing, final int x, final int y, final byte newState,
            final int dataId, final int slotIdx) {
        switch (action) {
            case 11:
                this.spawnBoss(action, x, y);
                this.moveDir = 2;
                break;
            default:
                this.setType(action, facing);
                this.spawn(false, x, y, slotIdx);
                break;
        }
        this.applyState(newState, dataId);
    }

    /**
     * Forces a state and a frame id, then refreshes the offsets for that id. setState's entry
     * effects still run. updateOffsets must come last, because viewX and height depend on
     * actionDataId.
     */
    protected void applyState(final byte newState, final int dataId) {
        this.setState(newState);
        this.actionDataId = (short) dataId;
        this.updateOffsets();
    }

    /**
     * Resets a boss actor in place: full health, slot 7, facing left, not engaged, three health
     * bars, and bounceStep at -1. Types 14 to 19 and 30 load their sprite sets and start in state
     * 5. The same call is reused by state 16 to restart type 11 at a new position.
     */
    protected void spawnBoss(final byte action, final int x, final int y) {
        this.idle = false;
        this.actionType = action;
        this.facingRight = false;
        this.health = this.maxHealth();
        this.stateTimer = 0;
        this.active = true;
        this.width = (short) x;
        this.worldX = (short) y;
        this.offsetY = 0;
        super.computeTileX();
        this.slot = 7;
        this.engaged = false;
        // rankShift reads the actionType stored a few lines above. For boss types it returns 1, so
        // attackCount starts at 4, exactly the threshold. A single engaged update then lifts it to
        // 5 and allows a special attack.
        Role.attackCount = (byte) (this.rankShift() << 2);
        Role.barCount = 3;
        // bounceStep -1 has its low bit set. drawHealthBars reads that bit to choose darkOutline
        // over rust, and takeHit resets it to 0 on the first hit.
        this.bounceStep = -1;
        switch (this.actionType) {
            case 14:
                super.initSprites(23, 96, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 106;
                break;
            case 15:
                super.initSprites(14, 354, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 362;
                break;
            case 16:
                super.initSprites(40, 13, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 49;
                break;
            case 17:
                super.initSprites(23, 220, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 236;
                break;
            case 18:
                super.initSprites(12, 290, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 296;
                break;
            case 19:
                super.initSprites(13, 62, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 69;
                break;
            case 30:
                super.initSprites(14, 340, false, -1, -1);
                this.setState((byte) 5);
                this.actionDataId = 348;
                break;
            default:
                break;
        }
        this.updateOffsets();
    }

    /**
     * Draws the shadow image from tilesetB under the actor: 58 for most types and 59 for types 10,
     * 14, 17, 18, 19 and 30, plus one when the current frame is the type's alternate id. A 108 by
     * 28 box around the feet is tested against viewportBackup first, and nothing is drawn when it
     * misses.
     */
    public void drawShadow(final Graphics g) {
        Object o = null;
        // When GameScreen.checkGuard8() reports true, nothing is drawn.
        if (GameScreen.checkGuard8()) {
            return;
        }
        if (!this.active) {
            return;
        }
        boolean large = true;
        switch (this.actionType) {
            case 2:
            case 4:
            case 5:
            case 8:
            case 100:
            case 104:
                // Types 2, 4, 5, 8, 100 and 104 draw no shadow at all while in their entrance
                // state 0.
                if (this.state == 0) {
                    return;
                }
                break;
            case 10:
            case 14:
            case 17:
            case 18:
            case 19:
            case 30:
                large = false;
                break;
            default:
                break;
        }
        final int base = large ? 58 : 59;
        int tileCol = 0;
        boolean alt = false;
        // tileCol shifts the shadow along width by type. alt is true when actionDataId equals one
        // id per type. Those ids are the same ones updateFrame shows in states 4 and 11, for
        // example 260 for type 2 and 104 for type 14.
        switch (this.actionType) {
            case 2:
            case 100:
                tileCol = 2;
                alt = this.actionDataId == 260;
                break;
            case 3:
            case 101:
                tileCol = 6;
                alt = this.actionDataId == 273;
                break;
            case 6:
                tileCol = 12;
                alt = this.actionDataId == 284;
                break;
            case 7:
                alt = this.actionDataId == 55;
                break;
            case 8:
            case 104:
                tileCol = 0;
                alt = this.actionDataId == 87;
                break;
            case 9:
                tileCol = 0;
                alt = this.actionDataId == 250;
                break;
            case 14:
                alt = this.actionDataId == 104;
                break;
            case 16:
                switch (this.actionDataId) {
                    default:
                        tileCol = 5;
                        alt = this.actionDataId == 14;
                        break;
                }
                break;
            case 20:
            case 106:
                tileCol = 0;
                break;
            case 21:
            case 22:
                tileCol = 0;
                break;
            default:
                break;
        }
        // The shift is mirrored when facing right. For type 6, tileCol 12 becomes -12, so the box
        // starts at width - 66 instead of width - 42.
        if (this.facingRight) {
            tileCol = -tileCol;
        }
        // The box is centred at width + tileCol horizontally (108 wide, so it starts 54 left of
        // the centre) and at worldX vertically (28 tall, so it starts 14 above).
        GameScreen.viewport.setBounds(this.width + tileCol - 54, this.worldX - 14, 108, 28);
        if (!GameScreen.viewport.intersects(GameScreen.viewportBackup)) {
            return;
        }
        final int frame = base + (alt ? 1 : 0);
        // Type 16 in state 13 adds a further shift built from viewX (54 - viewX facing left, viewX
        // - 54 facing right), so the shadow follows that frame's offset. Every other case draws at
        // the plain position, 41 below worldX in view space. Anchor 3 is HCENTER | VCENTER in the
        // MIDP Graphics constants, so the image is centred on that point.
        switch (this.actionType) {
            case 16:
                switch (this.state) {
                    case 13:
                        g.drawImage(SceneObject.tilesetB.getImageAt(frame),
                                this.width + tileCol - GameScreen.viewportBackup.getLeft()
                                        + (this.facingRight ? this.viewX - 54 : 54 - this.viewX),
                                this.worldX - GameScreen.viewportBackup.getTop() + 41, 3);
                        return;
                    default:
                        g.drawImage(SceneObject.tilesetB.getImageAt(frame),
                                this.width + tileCol - GameScreen.viewportBackup.getLeft(),
                                this.worldX - GameScreen.viewportBackup.getTop() + 41, 3);
                        return;
                }
            default:
                g.drawImage(SceneObject.tilesetB.getImageAt(frame),
                        this.width + tileCol - GameScreen.viewportBackup.getLeft(),
                        this.worldX - GameScreen.viewportBackup.getTop() + 41, 3);
                break;
        }
    }

    /**
     * Adds entry effects per state on top of Actor.setState: it sets locked, picks moveDir for
     * walks, sets the dirty and chasing flags from the player, turns some actors, and finally
     * offers an item drop. super.setState runs before the switch, so this.state inside it is
     * already the new state.
     */
    @Override
    protected void setState(final byte newState) {
        // The pose is saved before super.setState changes the state, so drawBody can keep showing
        // the old pose for the whole pause.
        if (newState == 12) {
            this.savedRole = this.state;
            this.savedFrame = this.stateTimer;
        }
        super.setState(newState);
        switch (this.state) {
            // States 0 and 4 lock the actor. isInRange, isHittable and isNearPlayer all refuse
            // locked actors, so the player cannot touch it during its entrance or death.
            case 0:
            case 4:
                this.locked = true;
                break;
            case 1:
                // Walking picks moveDir. Codes 100, 102 and 104 walk along their facing. Codes
                // 101, 103 and 106 take 2 when width is above 240 and 0 otherwise. Every other
                // type turns back toward the scroll range when outside it, or takes a random
                // direction unless it is already engaged.
                switch (this.actionType) {
                    case 100:
                    case 102:
                    case 104:
                        this.moveDir = this.facingRight ? (byte) 3 : (byte) 2;
                        break;
                    case 101:
                    case 103:
                    case 106:
                        this.moveDir = this.width > 240 ? (byte) 2 : (byte) 0;
                        break;
                    default:
                        // clampToBounds has just flipped facing to point back inside, so choosing
                        // 3 when facing right and 2 when facing left walks toward the scroll
                        // range.
                        if (this.clampToBounds()) {
                            this.moveDir = this.facingRight ? (byte) 3 : (byte) 2;
                            break;
                        }
                        // An engaged actor keeps the moveDir that steerToPlayer last chose.
                        // Otherwise randomInRange(0, 3) picks a fresh one.
                        if (!this.engaged) {
                            this.moveDir = (byte) GameScreen.randomInRange(0, 3);
                        }
                        break;
                }
                // Resetting tick restarts the 32-tick walk limit and the every-other-tick step
                // rhythm. Clearing locked lets the player hit the walking actor.
                this.tick = 0;
                this.locked = false;
                break;
            case 3:
                // Recoil sets dirty from the player's attack. For most attacks dirty is true when
                // the two face different ways. At player state 9, timers 8 and 12 invert that.
                // States 13, 15, 17 and 18 use the side the actor stands on, 21 uses facing alone,
                // and 22 clears it. updateOffsets reads dirty to choose between two viewX values
                // for the recoil frame.
                switch (BaseGameScreen.player.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 14:
                        this.dirty = this.facingRight ^ BaseGameScreen.player.facingRight;
                        break;
                    case 9:
                        switch (BaseGameScreen.player.stateTimer) {
                            case 8:
                            case 12:
                                this.dirty = !(this.facingRight ^ BaseGameScreen.player.facingRight);
                                break;
                            default:
                                this.dirty = this.facingRight ^ BaseGameScreen.player.facingRight;
                                break;
                        }
                        break;
                    case 13:
                    case 15:
                    case 17:
                    case 18:
                        // Equal widths give false. Otherwise it is true when the actor faces
                        // toward the player: facing right while left of the player, or facing left
                        // while right of it.
                        this.dirty = this.width == BaseGameScreen.player.width ? false
                                : this.facingRight ^ this.width > BaseGameScreen.player.width;
                        break;
                    case 21:
                        this.dirty = !this.facingRight;
                        break;
                    case 22:
                        this.dirty = false;
                        break;
                    default:
                        break;
                }
                break;
            // Standing unlocks the actor. For boss types it also resets attackCount, so the wait
            // before the next special attack starts over.
            case 5:
                switch (this.actionType) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        Role.attackCount = 0;
                        // Type 11 in levels 0 and 1 with 30 health or less returns here, before
                        // locked is cleared and before the drop check, so it stays locked.
                        if (this.actionType == 11 && BaseGameScreen.levelIndex < 2 && this.health <= 30) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                this.locked = false;
                break;
            // States 6 and 11 lock the actor and clear dirty.
            case 6:
            case 11:
                this.dirty = false;
                this.locked = true;
                break;
            // State 7 locks the actor and sets chasing. While the player is in state 8, 9, 10 or
            // 24, chasing copies the player's facing. In state 13 it is true when the actor is
            // right of the player, or faces left at equal width. Boss types then move to state 10
            // by writing the field directly, which skips setState's entry code for 10. Other types
            // lose all their health.
            case 7:
                this.locked = true;
                switch (BaseGameScreen.player.state) {
                    case 8:
                    case 9:
                    case 10:
                    case 24:
                        this.chasing = BaseGameScreen.player.facingRight;
                        break;
                    case 13:
                        this.chasing = this.width == BaseGameScreen.player.width ? !this.facingRight
                                : this.width > BaseGameScreen.player.width;
                        break;
                    default:
                        break;
                }
                switch (this.actionType) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        this.state = 10;
                        break;
                    default:
                        // Zero health makes the slide hide the actor at timer 12 of state 7, and
                        // lets tryDropItem at the end of this method offer a drop.
                        this.health = 0;
                        break;
                }
                break;
            // State 8 sets dirty and snaps worldX and tileX to the player's when they differ, so
            // the grabbed actor always shares the player's row.
            case 8:
                this.dirty = true;
                if (this.worldX != BaseGameScreen.player.worldX) {
                    this.worldX = BaseGameScreen.player.worldX;
                    this.tileX = BaseGameScreen.player.tileX;
                }
                break;
            // State 10 sets chasing from the player's state: the player's facing for most attacks,
            // the side the actor stands on for 13, 15, 17, 18, 22 and 28, the side relative to
            // npcTable[player.slot] for 16, and true for 21. It then clears dirty and locks the
            // actor.
            case 10:
                switch (BaseGameScreen.player.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 14:
                    case 23:
                        this.chasing = BaseGameScreen.player.facingRight;
                        break;
                    case 9:
                        // This works out to true when the actor is right of the player and false
                        // when it is left, whatever the player's facing. For example, a player
                        // facing right with the actor left of it gives true ^ true = false. At
                        // equal width it copies the player's facing.
                        this.chasing = BaseGameScreen.player.facingRight
                                ^ (BaseGameScreen.player.facingRight ? this.width < BaseGameScreen.player.width
                                        : this.width > BaseGameScreen.player.width);
                        break;
                    case 13:
                    case 15:
                    case 17:
                    case 18:
                    case 22:
                    case 28:
                        this.chasing = this.width == BaseGameScreen.player.width ? !this.facingRight
                                : this.width > BaseGameScreen.player.width;
                        break;
                    case 16:
                        this.chasing = this.width == BaseGameScreen.npcTable[BaseGameScreen.player.slot].width
                                ? !this.facingRight
                                : this.width > BaseGameScreen.npcTable[BaseGameScreen.player.slot].width;
                        break;
                    case 21:
                        this.chasing = true;
                        break;
                    default:
                        break;
                }
                this.dirty = false;
                this.locked = true;
                break;
            case 16:
                this.locked = true;
                switch (this.actionType) {
                    case 11:
                        if (!this.facingRight) {
                            // Type 11 turns to face right and the others to face left. In both
                            // cases width shifts by getExtentDiff() * 8, as in turnAround. The others
                            // then head toward lower width with moveDir 2.
                            this.facingRight = true;
                            this.width += super.getExtentDiff() << 3;
                        }
                        break;
                    default:
                        if (this.facingRight) {
                            switch (this.actionType) {
                                default:
                                    this.facingRight = false;
                                    this.width -= super.getExtentDiff() << 3;
                                    break;
                            }
                        }
                        this.moveDir = 2;
                        break;
                }
                break;
            default:
                break;
        }
        // The drop offer comes after every entry effect, so it can fire for a state that has just
        // zeroed health, such as state 7 for regular types.
        this.tryDropItem();
    }

    /**
     * Offers one random item when a regular actor with no health enters state 6, 7, 10 or 11. Boss
     * types and scripted codes never drop here. Nothing drops while cameraMoved is set.
     */
    private void tryDropItem() {
        if (BaseGameScreen.cameraMoved || this.health > 0) {
            return;
        }
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
            case 30:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
                return;
            default:
                switch (this.state) {
                    case 6:
                    case 7:
                    case 10:
                    case 11: {
                        // The same coin b chooses both the odds and the table walk. For type 1, b
                        // true passes 12 and b false passes 14 as the first argument of
                        // chanceOf(…, 1000). Types without a case in getFrameFor pass 0.
                        final boolean b = GameScreen.chance(2);
                        if (GameScreen.chanceOf(this.getFrameFor(b), 1000)) {
                            // cameraMoved blocks every further drop from any Role until something
                            // else clears it.
                            BaseGameScreen.cameraMoved = true;
                            // The holder at EnemySprite.nextHolder gets the picked kind at this
                            // actor's width and worldX. The last argument is false here, while
                            // state 4's drop lists pass true.
                            BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(this.pickAttack(b), this.width,
                                    this.worldX, false);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Picks a drop kind. With dodgeFirst set it first walks dodgeWeights and returns 0 to 12. If none
     * fires, or dodgeFirst is false, it walks actionWeights and returns 14 to 22. The 22 at the end is the
     * code of the last actionWeights entry, so a walk that runs out gives the same result as
     * picking that entry.
     */
    private byte pickAttack(final boolean dodgeFirst) {
        if (dodgeFirst) {
            int remaining = 100;
            // remaining starts at 100 and shrinks by each weight tried, so each chanceOf call
            // weighs one entry against what is left. The first dodge entry is tried as 4 against
            // 100, the second as 7 against 96, the third as 9 against 89.
            for (int i = 0; i < Role.dodgeWeights.length; ++i) {
                if (GameScreen.chanceOf(Role.dodgeWeights[i], remaining)) {
                    return (byte) (0 + i);
                }
                remaining -= Role.dodgeWeights[i];
            }
        }
        int remaining = 100;
        // The same walk over actionWeights: 11 against 100, then 10 against 89, then 8 against 79,
        // and finally 40 against 40.
        for (int i = 0; i < Role.actionWeights.length; ++i) {
            if (GameScreen.chanceOf(Role.actionWeights[i], remaining)) {
                return (byte) (14 + i);
            }
            remaining -= Role.actionWeights[i];
        }
        return 22;
    }

    /**
     * Drop odds per regular type, used as chanceOf(n, 1000) by tryDropItem, where dodgeFirst is
     * that call's coin. Types other than 1, 2, 3 and 6 return 0. The guard check also returns 0.
     */
    private int getFrameFor(final boolean dodgeFirst) {
        Object o = null;
        if (GameScreen.checkGuard8()) {
            return 0;
        }
        switch (this.actionType) {
            case 1:
                return dodgeFirst ? 12 : 14;
            case 2:
                return dodgeFirst ? 8 : 12;
            case 3:
                return dodgeFirst ? 4 : 10;
            case 6:
                return dodgeFirst ? 10 : 13;
            default:
                return 0;
        }
    }

    /**
     * Returns 1 for boss types and 2 for the rest. It is used as a shift: 1 << rankShift is the
     * chance() argument for turning and engaging (2 for bosses, 4 otherwise), and rankShift << 2
     * is the attackCount threshold (4 for bosses).
     */
    private int rankShift() {
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Turns toward the player when facing away (equal width never turns). The turn is forced when
     * force is set and otherwise happens with chance(1 << rankShift). width shifts by getExtentDiff()
     * tiles of 8 px toward the new facing. Returns whether a turn happened.
     */
    private boolean turnAround(final boolean force) {
        // facingRight ^ (width < player width) is true when the actor faces away from the player:
        // facing right while right of it, or facing left while left of it.
        if (this.width != BaseGameScreen.player.width
                && (this.facingRight ^ this.width < BaseGameScreen.player.width)
                && (force || GameScreen.chance(1 << this.rankShift()))) {
            this.facingRight = !this.facingRight;
            switch (this.actionType) {
                default:
                    // With getExtentDiff() at 2, width moves by 16: up when the new facing is
                    // right, down when it is left.
                    this.width += this.facingRight ? super.getExtentDiff() << 3 : -(super.getExtentDiff() << 3);
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests the four move codes with the same checks the walk in updateAction uses: isBlockedAhead
     * for 0, isBlockedBehind for 1, and canMove with the facing or its opposite for 2 and 3, where
     * true counts as blocked. It then picks one of the free codes. It returns -1 if no free code
     * is picked.
     */
    private byte pickFreeDir() {
        int blockedMask = 0;
        boolean blocked = false;
        int freeLeft = 4;
        for (int i = 0; i <= 3; ++i) {
            switch (i) {
                case 0:
                    blocked = this.isBlockedAhead();
                    break;
                case 1:
                    blocked = this.isBlockedBehind();
                    break;
                case 2:
                    blocked = this.canMove(this.facingRight);
                    break;
                case 3:
                    blocked = this.canMove(!this.facingRight);
                    break;
                default:
                    break;
            }
            if (blocked) {
                // For example, codes 1 and 3 blocked give mask 0b1010 and leave freeLeft at 2.
                blockedMask |= 1 << i;
                --freeLeft;
            }
        }
        // freeLeft starts at the number of free directions and drops by one for each free direction
        // passed. With three free the tests are chance(3), chance(2), chance(1). If chance(k) is
        // one in k, every free direction is equally likely.
        for (byte dir = 0; dir <= 3; ++dir) {
            if ((blockedMask & 1 << dir) == 0) {
                if (GameScreen.chance(freeLeft--)) {
                    return dir;
                }
            }
        }
        return -1;
    }

    /**
     * Horizontal attack reach in pixels, by type, state and frame. facing picks the longer value for
     * types 12 and 16. Unlisted types get 0, which only reaches a player at exactly the same
     * width.
     */
    private int getReach(final boolean facing) {
        // Callers here pass true, except canHitPlayer for type 12, which passes facesPlayer(). The
        // value is compared with the absolute width gap to the player.
        switch (this.actionType) {
            // Regular types have fixed reaches: 32 for 1, 20 and 22, 40 for 2, 7, 8 and 9, and 48
            // for 3 and 4.
            case 1:
            case 20:
            case 22:
                return 32;
            case 2:
            case 8:
                return 40;
            case 3:
            case 4:
                return 48;
            case 5:
                // The formula gives 28 at timer 6 and 48 at timer 7. When inRange rejects the
                // timer, the reach is 88.
                if (this.state == 2 && GameScreen.inRange(this.stateTimer, 6, 8)) {
                    return 8 + 20 * (this.stateTimer - 5);
                }
                return 88;
            case 6:
                // Type 6 shortens its reach during the attack: 72 at timers 6 and 9, 56 at timers
                // 7 and 8, and 88 at other timers or in other states.
                if (this.state == 2) {
                    switch (this.stateTimer) {
                        case 6:
                        case 9:
                            return 72;
                        case 7:
                        case 8:
                            return 56;
                        default:
                            break;
                    }
                }
                return 88;
            case 7:
            case 9:
                return 40;
            case 11:
                // Type 11 reaches 80 in state 13. In state 14 it reaches 48, 72, 96, 96 and 72
                // over timers 3 to 7. In state 15 it reaches 56 at timers 3 to 6 and 10, then 80,
                // 104 and 120 at timers 7 to 9. Every other case is 88.
                switch (this.state) {
                    case 13:
                        return 80;
                    case 14:
                        switch (this.stateTimer) {
                            case 3:
                                return 48;
                            case 4:
                            case 7:
                                return 72;
                            case 5:
                            case 6:
                                return 96;
                            default:
                                return 88;
                        }
                    case 15:
                        switch (this.stateTimer) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                                return 56;
                            case 7:
                                return 80;
                            case 8:
                                return 104;
                            case 9:
                                return 120;
                            default:
                                return 88;
                        }
                    default:
                        break;
                }
                return 88;
            case 12:
                switch (this.state) {
                    case 13:
                        // Type 12 in state 13 follows stateTimer % 4: 56 or 48 at 0, 48 or 56 at
                        // 2, and 40 at odd values, with facing choosing the first number.
                        switch (this.stateTimer % 4) {
                            case 0:
                                return facing ? 56 : 48;
                            case 2:
                                return facing ? 48 : 56;
                            default:
                                return 40;
                        }
                    case 14:
                        return facing ? 40 : 32;
                    case 15:
                        // Type 12's state 15 reach grows with the timer, from 64 at timers 8 to 10
                        // up to 240 at 15. canHitPlayer widens its row tolerance over the same
                        // timers.
                        switch (this.stateTimer) {
                            case 8:
                            case 9:
                            case 10:
                                return 64;
                            case 11:
                                return 96;
                            case 12:
                                return 120;
                            case 13:
                                return 144;
                            case 14:
                                return 168;
                            case 15:
                                return 240;
                            default:
                                return 32;
                        }
                    default:
                        return 88;
                }
            case 13:
                switch (this.state) {
                    case 13:
                        // Type 13 in state 13 varies per timer, from 96 by default up to 264 at
                        // timers 21 and 23. State 15 uses 104.
                        switch (this.stateTimer) {
                            case 5:
                            case 12:
                                return 128;
                            case 6:
                            case 8:
                            case 13:
                            case 15:
                            case 19:
                                return 160;
                            case 7:
                            case 9:
                            case 14:
                            case 16:
                            case 20:
                                return 200;
                            case 18:
                                return 120;
                            case 21:
                            case 23:
                                return 264;
                            case 22:
                                return 216;
                            default:
                                return 96;
                        }
                    case 15:
                        return 104;
                    default:
                        break;
                }
                return 96;
            case 14:
                // Type 14 reaches 88 by default. In state 13 it drops to 56 at timers 7 to 9. In
                // state 14 it is 80 from timer 9 to 19. In state 15 it is 80 at timers 14 to 17
                // and 20 to 23.
                switch (this.state) {
                    case 13:
                        switch (this.stateTimer) {
                            case 7:
                            case 8:
                            case 9:
                                return 56;
                            default:
                                return 88;
                        }
                    case 14:
                        if (this.stateTimer >= 9 && this.stateTimer <= 19) {
                            return 80;
                        }
                        break;
                    case 15:
                        switch (this.stateTimer) {
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                return 80;
                            default:
                                return 88;
                        }
                    default:
                        break;
                }
                return 88;
            case 15:
                // Type 15 reaches 68 in states 13 and 14, 110 in 15, and 88 otherwise.
                switch (this.state) {
                    case 13:
                        return 68;
                    case 14:
                        return 68;
                    case 15:
                        return 110;
                    default:
                        return 88;
                }
            case 16:
                switch (this.state) {
                    case 15:
                        // Type 16 depends on the argument: true gives 100 in state 15 and 88
                        // otherwise, false gives 40 and 30.
                        return facing ? 100 : 40;
                    default:
                        return facing ? 88 : 30;
                }
            case 17:
                // Type 17 reaches 200 in state 13, 100 in 14 and 120 in every other state.
                switch (this.state) {
                    case 13:
                        return 200;
                    case 14:
                        return 100;
                    default:
                        return 120;
                }
            case 18:
            case 30:
                return 88;
            case 19:
                switch (this.state) {
                    case 15:
                        return 110;
                    default:
                        return 88;
                }
            case 21:
                // Type 21 reaches 96 in its hold state 17 and 32 otherwise.
                switch (this.state) {
                    case 17:
                        return 96;
                    default:
                        return 32;
                }
            default:
                return 0;
        }
    }

    /**
     * Sets engaged once and never clears it. Boss types engage when hitTest on their current frame
     * returns true. A regular type engages as soon as it has lost any health. Otherwise it engages
     * only in states 1 and 5: in state 1 on odd ticks that pass chance(1 << rankShift()), and in
     * either state when the player is in reach.
     */
    private void updateEngaged() {
        if (this.engaged) {
            return;
        }
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                this.engaged = this.hitTest();
                break;
            default:
                if (this.health < this.maxHealth()) {
                    this.engaged = true;
                    return;
                }
                switch (this.state) {
                    case 1:
                        if ((this.tick & 1) == 1 && GameScreen.chance(1 << this.rankShift())) {
                            this.engaged = true;
                            return;
                        }
                        break;
                    case 5:
                        break;
                    default:
                        return;
                }
                if (this.playerInReach()) {
                    this.engaged = true;
                    return;
                }
                break;
        }
    }

    /**
     * True when the actor stands at the player's width, or looks toward the player: facing right
     * when left of it, facing left when right of it.
     */
    private boolean facesPlayer() {
        return (this.width == BaseGameScreen.player.width)
                || ((this.width < BaseGameScreen.player.width) ? this.facingRight : (!this.facingRight));
    }

    /**
     * Runs only on every fourth tick, and only for an engaged actor that already faces the player.
     * A coin flip chooses which axis is handled first. The width gap is closed when it exceeds
     * reach (2 when right of the player, 3 when left), otherwise tileX is matched (0 when above, 1
     * when below). For example, width 300 against 200 with reach 40 leaves a gap of 100, which is
     * above 40, so moveDir becomes 2.
     */
    private void steerToPlayer() {
        if (!this.engaged || this.tick % 4 != 0 || !this.facesPlayer()) {
            return;
        }
        if (GameScreen.chance(2)) {
            if (Math.abs(this.width - BaseGameScreen.player.width) > this.getReach(true)) {
                this.moveDir = (byte) ((this.width > BaseGameScreen.player.width) ? 2 : 3);
            } else if (this.tileX != BaseGameScreen.player.tileX) {
                this.moveDir = (byte) ((this.tileX > BaseGameScreen.player.tileX) ? 0 : 1);
            }
        } else if (this.tileX != BaseGameScreen.player.tileX) {
            this.moveDir = (byte) ((this.tileX > BaseGameScreen.player.tileX) ? 0 : 1);
        } else if (Math.abs(this.width - BaseGameScreen.player.width) > this.getReach(true)) {
            this.moveDir = (byte) ((this.width > BaseGameScreen.player.width) ? 2 : 3);
        }
    }

    /**
     * Turns the actor back toward the scroll range when width lies outside getScrollMinX to
     * getScrollMaxX, and reports whether it was outside. When the guard check is true it reports
     * false and changes nothing.
     */
    private boolean clampToBounds() {
        Object o = null;
        if (GameScreen.checkGuard8()) {
            return false;
        }
        if (this.width < this.getScrollMinX()) {
            this.facingRight = true;
        }
        if (this.width > this.getScrollMaxX()) {
            this.facingRight = false;
        }
        return this.width < this.getScrollMinX() || this.width > this.getScrollMaxX();
    }

    /**
     * Per-boss test of whether the current attack frame can land. Most cases need the actor to
     * face the player, be within one row (a tileX gap of at most 1) and within getReach(true) on
     * width. Some states test only facing and rows. Regular types always return false here,
     * because their attacks go through hitsPlayer and playerInReach instead.
     */
    private boolean canHitPlayer() {
        switch (this.actionType) {
            case 10:
                switch (this.state) {
                    case 14:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    // Type 10 in state 15 checks the width gap only at timer 3. Other timers need
                    // just facing and row, and hitsPlayer then adds its own window of 40 to reach
                    // on width.
                    case 15:
                        switch (this.stateTimer) {
                            case 3:
                                return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                        && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                            default:
                                return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1;
                        }
                    default:
                        return false;
                }
            case 11:
                // Type 11 applies the full test in every state in which it is asked.
                return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                        && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
            case 12: {
                // Type 12's row tolerance widens with its state 15 timer: 5 rows at timers 8 to
                // 10, then 8, 11, 14 and 17, and 30 at timer 15. It is 1 otherwise. This type does
                // not require facing, and facesPlayer only chooses which reach value is used.
                int rowTolerance = 1;
                if (this.state == 15) {
                    switch (this.stateTimer) {
                        case 8:
                        case 9:
                        case 10:
                            rowTolerance = 5;
                            break;
                        case 11:
                            rowTolerance = 8;
                            break;
                        case 12:
                            rowTolerance = 11;
                            break;
                        case 13:
                            rowTolerance = 14;
                            break;
                        case 14:
                            rowTolerance = 17;
                            break;
                        case 15:
                            rowTolerance = 30;
                            break;
                        default:
                            break;
                    }
                }
                return Math.abs(this.tileX - BaseGameScreen.player.tileX) <= rowTolerance
                        && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(this.facesPlayer());
            }
            case 13:
                switch (this.state) {
                    case 13:
                    case 14:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    case 15:
                        // Type 13's state 15 allows three rows and any facing.
                        return Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 3
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    default:
                        return false;
                }
            case 14:
                // Type 14 uses the full test in all three special states and returns false in any
                // other state.
                switch (this.state) {
                    case 13:
                    case 14:
                    case 15:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    default:
                        return false;
                }
            case 15:
                // Type 15's state 13 needs only facing and row. States 14 and 15 also check reach.
                switch (this.state) {
                    case 13:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1;
                    case 14:
                    case 15:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    default:
                        return false;
                }
            case 16:
                return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                        && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
            case 17:
            case 18:
            case 19:
            case 30:
                // Types 17, 18, 19 and 30 need only facing and row in states 13 and 14, and add
                // the reach check in state 15.
                switch (this.state) {
                    case 13:
                    case 14:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1;
                    case 15:
                        return this.facesPlayer() && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * The strict reach test: the player must be alive, on exactly the same tileX, within
     * getReach(true) on width, and faced. With reach 40, a player 40 away is in reach and one 41
     * away is not.
     */
    private boolean playerInReach() {
        return !BaseGameScreen.player.dead && this.tileX == BaseGameScreen.player.tileX
                && Math.abs(this.width - BaseGameScreen.player.width) <= this.getReach(true) && this.facesPlayer();
    }

    /**
     * Moves the actor one step along the player's facing when the player is within 48 on width,
     * unless canMove reports true for the code derived from both facings. In recoil (state 3) this
     * happens only while the player is in state 10. updateAction calls it in states 3 and 9.
     */
    private void pushBack() {
        if ((this.state == 3 && BaseGameScreen.player.state != 10)
                || Math.abs(this.width - BaseGameScreen.player.width) > 48
                || this.canMove(this.facingRight ^ BaseGameScreen.player.facingRight)) {
            return;
        }
        // Code 3 when the player faces right and 2 when it faces left, the same mapping the walk
        // uses for facing.
        this.move(BaseGameScreen.player.facingRight ? (byte) 3 : (byte) 2);
    }

    /**
     * Runs the current state's logic for one tick: timed transitions, movement, attack checks and
     * effect spawns. Most branches end a state by calling setState once stateTimer passes a limit.
     * updateFrame advances that timer afterwards in update. When the guard check is true, nothing
     * runs.
     */
    private void updateAction() {
        Object o = null;
        if (GameScreen.checkGuard7()) {
            return;
        }
        // The label lets nested branches leave the whole state switch at once with break done.
        done: switch (this.state) {
            // State 0 is each type's entrance. Some types move during it, and each hands over to
            // standing (state 5) after its own number of ticks.
            case 0:
                switch (this.actionType) {
                    case 1:
                        // Type 1 hops in: width moves 16 and then 24 toward the facing over timers
                        // 0 and 1 while offsetY goes 24, 16 and 0. It unlocks at timer 2 and
                        // stands once the timer passes 4.
                        switch (this.stateTimer) {
                            case 0:
                                this.offsetY = 24;
                                this.width += this.facingRight ? 16 : -16;
                                break;
                            case 1:
                                this.offsetY = 16;
                                this.width += this.facingRight ? 24 : -24;
                                break;
                            case 2:
                                this.offsetY = 0;
                                this.locked = false;
                                break;
                            default:
                                if (this.stateTimer > 4) {
                                    this.setState((byte) 5);
                                }
                                break;
                        }
                        break;
                    case 2:
                    case 100:
                        // Timers below 100 are type 2's entrance walk. Being blocked behind while
                        // worldX is below layer.height jumps the timer to 100, ending the walk.
                        // Standing follows once the timer passes 103.
                        if (this.stateTimer < 100) {
                            if (this.worldX < BaseGameScreen.scene.layer.height && this.isBlockedBehind()) {
                                this.stateTimer = 100;
                                break;
                            }
                            if (this.stateTimer > 0 && this.stateTimer % 2 == 0) {
                                // worldX falls by 8 on every even timer after 0, and tileX follows
                                // only while worldX is below layer.height. From worldX 200, timers
                                // 2, 4 and 6 give 192, 184 and 176.
                                this.worldX -= 8;
                                if (this.worldX < BaseGameScreen.scene.layer.height) {
                                    this.tileX--;
                                }
                            }
                            break;
                        }
                        if (this.stateTimer > 103) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Types 4, 5, 7, 8, 9, 20, 21 and 22 just wait out their entrance animation:
                    // type 4 until the timer passes 17, type 5 until it passes 6, type 7 until it
                    // passes 7, and the rest until it passes 5.
                    case 4:
                        if (this.stateTimer > 17) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 5:
                        if (this.stateTimer > 6) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Type 6 slides in by 16, 16 and 8 toward the facing at timers 0, 1 and 2, 40
                    // in all, then waits until the timer passes 8.
                    case 6:
                        switch (this.stateTimer) {
                            case 0:
                            case 1:
                                this.width += this.facingRight ? 16 : -16;
                                break;
                            case 2:
                                this.width += this.facingRight ? 8 : -8;
                                break;
                            default:
                                if (this.stateTimer > 8) {
                                    this.setState((byte) 5);
                                }
                                break;
                        }
                        break;
                    case 7:
                        if (this.stateTimer > 7) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 8:
                    case 104:
                        if (this.stateTimer > 5) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 9:
                        if (this.stateTimer > 5) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 20:
                    case 106:
                        if (this.stateTimer > 5) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 21:
                    case 22:
                        if (this.stateTimer > 5) {
                            this.setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 1 is the walk. Scripted codes follow fixed scripts, and every other type runs
            // the default branch, which seeks the player.
            case 1:
                switch (this.actionType) {
                    // Codes 100 and 104 go straight to the shared walk below the switch.
                    case 100:
                    case 104:
                        break;
                    // Code 103 walks back inside while it is outside the scroll range, then falls
                    // through into the 101 script.
                    case 103:
                        if (this.clampToBounds()) {
                            this.move(this.moveDir);
                            return;
                        }
                    case 101:
                    case 106:
                        // With moveDir 2, tick never advances here, so these codes step on every
                        // update until width is 240 or less. Otherwise tick counts up, the actor
                        // steps on even values, switches to moveDir 1 at tick 2, and stands at
                        // tick 4.
                        if (this.tick % 2 == 0) {
                            this.move(this.moveDir);
                        }
                        if (this.moveDir == 2) {
                            if (this.width <= 240) {
                                this.setState((byte) 5);
                            }
                            break done;
                        }
                        switch (++this.tick) {
                            case 2:
                                this.moveDir = 1;
                                break;
                            case 4:
                                this.setState((byte) 5);
                                break;
                            default:
                                break;
                        }
                        break done;
                    // Code 102 only moves while it is outside the scroll range. Once inside, it
                    // takes the shared walk below.
                    case 102:
                        if (this.clampToBounds()) {
                            this.move(this.moveDir);
                            return;
                        }
                        break;
                    default:
                        // Default walk. Outside the scroll range, walk back in. Otherwise the
                        // actor may turn toward the player. If no turn happens, it attacks when in
                        // reach, steers, and steps when the way is clear.
                        this.tick++;
                        if (this.clampToBounds()) {
                            this.moveDir = this.facingRight ? (byte) 3 : (byte) 2;
                            this.move(this.moveDir);
                        } else if (!this.turnAround(false)) {
                            if (this.playerInReach()) {
                                switch (this.actionType) {
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 30:
                                        // Boss types attack only after attackCount has passed
                                        // rankShift() << 2. They pick state 15 on chance(20) for
                                        // type 12 or chance(3) for the others, and otherwise state
                                        // 13 or 14 on a coin flip. Below the threshold they keep
                                        // walking.
                                        if (Role.attackCount > this.rankShift() << 2) {
                                            this.setState(GameScreen.chance(this.actionType == 12 ? 20 : 3) ? (byte) 15
                                                    : GameScreen.chance(2) ? (byte) 13 : (byte) 14);
                                            return;
                                        }
                                        break;
                                    default:
                                        // Regular types with the player in reach switch at once to
                                        // state 2, their only attack.
                                        this.setState((byte) 2);
                                        return;
                                }
                            }
                            this.steerToPlayer();
                            boolean blocked = false;
                            // The same four checks that pickFreeDir uses decide whether the chosen
                            // direction is blocked.
                            switch (this.moveDir) {
                                case 0:
                                    blocked = this.isBlockedAhead();
                                    break;
                                case 1:
                                    blocked = this.isBlockedBehind();
                                    break;
                                case 2:
                                    blocked = this.canMove(this.facingRight);
                                    break;
                                case 3:
                                    blocked = this.canMove(!this.facingRight);
                                    break;
                                default:
                                    break;
                            }
                            // A blocked direction is replaced by one from pickFreeDir, with no
                            // step this tick. A clear one is stepped on even ticks only.
                            if (blocked) {
                                this.moveDir = this.pickFreeDir();
                            } else if (this.tick % 2 == 0) {
                                super.move(this.moveDir);
                            }
                            // After 32 ticks the walk ends in standing, whether or not the player
                            // was reached.
                            if (this.tick > 32) {
                                this.setState((byte) 5);
                            }
                        }
                        break done;
                }
                // Shared walk for codes 100, 102 (once inside) and 104: step on even ticks until
                // canMove(false) reports true, which ends the walk in standing, and stand anyway
                // after 32 ticks.
                if (this.tick % 2 == 0) {
                    if (this.canMove(false)) {
                        this.setState((byte) 5);
                    } else {
                        this.move(this.moveDir);
                    }
                }
                if (++this.tick > 32) {
                    this.setState((byte) 5);
                }
                break;
            case 2: {
                // Type 6 lunges during its attack: up to 4 steps at timer 7, 2 at timer 8 and 1 at
                // timer 9, each loop stopping early once canMove(false) reports true.
                if (this.actionType == 6) {
                    switch (this.stateTimer) {
                        case 7:
                        case 8:
                        case 9:
                            for (int n = this.stateTimer == 7 ? 4 : this.stateTimer == 8 ? 2 : 1; n > 0
                                    && !super.canMove(false); n--) {
                                super.move(this.facingRight ? (byte) 3 : (byte) 2);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // hit holds hitsPlayer's answer from before tryHitPlayer, whose damage call
                // changes the player's state. Type 21 uses that earlier answer to decide whether
                // to enter its hold.
                final boolean hit = this.hitsPlayer();
                this.tryHitPlayer();
                if (this.actionType == 21 && hit) {
                    // Type 21 on a hit clears the player's dirty flag and switches to state 17,
                    // where it keeps calling tryHitPlayer until the timer passes 21.
                    BaseGameScreen.player.dirty = false;
                    this.setState((byte) 17);
                    break;
                }
                // Regular attacks end in standing once the timer passes 9.
                if (this.stateTimer > 9) {
                    this.setState((byte) 5);
                }
                break;
            }
            // Recoil states 3 and 9 may push the actor along the player's facing and end in
            // standing once the timer passes 2.
            case 3:
            case 9:
                this.pushBack();
                if (this.stateTimer > 2) {
                    this.setState((byte) 5);
                }
                break;
            case 4:
                // At timer 8 bosses spawn five effects in slots 0 to 4, and other types vanish
                // and restart their respawn delay. After timer 13 the actor is hidden, waitTicks
                // restarts the respawn delay, and the type's drop list is spawned.
                if (this.stateTimer == 8) {
                    switch (this.actionType) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            for (byte b = 0; b < 5; b++) {
                                BaseGameScreen.effectTable[b].spawn(false, (byte) 38, b, this.slot);
                            }
                            break;
                        default:
                            this.active = false;
                            this.waitTicks = 0;
                            break;
                    }
                }
                // From timer 14 on, the hide runs on every tick that remains in state 4, and the
                // drop lists are spawned with it.
                if (this.stateTimer > 13) {
                    this.active = false;
                    this.waitTicks = 0;
                    switch (this.actionType) {
                        case 10:
                            for (int i = 1; i <= Role.hitParts[0]; i++) {
                                // Each drop lands at a random x across the sprite's back-to-front
                                // extent. The trail and lead extents swap with facing, so the low
                                // end always comes first.
                                BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(Role.hitParts[i],
                                        GameScreen.randomInRange(
                                                this.width - ((this.facingRight ? super.getTrailExtent() : super.getLeadExtent()) << 3),
                                                this.width + ((this.facingRight ? super.getLeadExtent() : super.getTrailExtent()) << 3)),
                                        this.worldX, true);
                            }
                            break;
                        case 11:
                            for (int i = 1; i <= Role.missParts[0]; i++) {
                                BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(Role.missParts[i],
                                        GameScreen.randomInRange(
                                                this.width - ((this.facingRight ? super.getTrailExtent() : super.getLeadExtent()) << 3),
                                                this.width + ((this.facingRight ? super.getLeadExtent() : super.getTrailExtent()) << 3)),
                                        this.worldX, true);
                            }
                            break;
                        case 12:
                            for (int i = 1; i <= Role.boltParts[0]; i++) {
                                BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(Role.boltParts[i],
                                        GameScreen.randomInRange(
                                                this.width - ((this.facingRight ? super.getTrailExtent() : super.getLeadExtent()) << 3),
                                                this.width + ((this.facingRight ? super.getLeadExtent() : super.getTrailExtent()) << 3)),
                                        this.worldX, true);
                            }
                            break;
                        case 13:
                            for (int i = 1; i <= Role.blastParts[0]; i++) {
                                BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(Role.blastParts[i],
                                        GameScreen.randomInRange(
                                                this.width - ((this.facingRight ? super.getTrailExtent() : super.getLeadExtent()) << 3),
                                                this.width + ((this.facingRight ? super.getLeadExtent() : super.getTrailExtent()) << 3)),
                                        this.worldX, true);
                            }
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            // For types 14 to 19 and 30 the spread comes from the sprite extents
                            // and is put in low-to-high order with an add-and-subtract swap: left
                            // 300 and right 260 become 260 and 300.
                            this.rangeLeft = this.width
                                    - ((this.facingRight ? super.getTrailExtent() : super.getLeadExtent()) << 3);
                            this.rangeRight = this.width
                                    + ((this.facingRight ? super.getLeadExtent() : super.getTrailExtent()) << 3);
                            if (this.rangeLeft > this.rangeRight) {
                                this.rangeLeft += this.rangeRight;
                                this.rangeRight = this.rangeLeft - this.rangeRight;
                                this.rangeLeft -= this.rangeRight;
                            }
                            // When the actor died outside the scroll range, the spread moves near
                            // the edge it passed. Past the left edge it becomes scrollMinX + 20 to
                            // scrollMinX + 40. Past the right edge rangeLeft becomes scrollMaxX -
                            // 10 and rangeRight 20 less.
                            if (this.width < scrollMinX || this.width > scrollMaxX) {
                                if (this.width < scrollMinX) {
                                    this.rangeLeft = scrollMinX + 20;
                                    this.rangeRight = this.rangeLeft + 20;
                                } else if (this.width > scrollMaxX) {
                                    this.rangeLeft = scrollMaxX - 10;
                                    this.rangeRight = this.rangeLeft - 20;
                                }
                            }
                            // These types all use the hitParts list, with each drop at a random x
                            // inside the computed range.
                            for (int i = 1; i <= Role.hitParts[0]; i++) {
                                BaseGameScreen.enemyHolders[EnemySprite.nextHolder].init(Role.hitParts[i],
                                        GameScreen.randomInRange(this.rangeLeft, this.rangeRight), this.worldX, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // State 5 is standing. Boss types fall through to the attack check after the inner
            // switch, and every other case leaves with break done.
            case 5: {
                switch (this.actionType) {
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        break;
                    case 11:
                        // Type 11 with width below 1600 and 30 health or less switches to state 16
                        // instead of attacking.
                        if (this.width < 1600 && this.health <= 30) {
                            this.setState((byte) 16);
                            return;
                        }
                        break;
                    case 100:
                    case 102:
                    case 104:
                        if (this.stateTimer == 8) {
                            // At timer 8 scripted walkers turn to face x 88: right when left of
                            // it, left otherwise. Turning shifts width by getExtentDiff() * 8.
                            if (this.width < 88 ^ this.facingRight) {
                                this.facingRight = !this.facingRight;
                                this.width += this.facingRight ? super.getExtentDiff() << 3 : -(super.getExtentDiff() << 3);
                            }
                            break done;
                        }
                        // Scripted codes stand for 16 ticks and then walk again. 100, 102 and 104
                        // also face toward width 88 at timer 8.
                        if (this.stateTimer > 16) {
                            this.setState((byte) 1);
                        }
                        break done;
                    case 101:
                    case 103:
                    case 106:
                        if (this.stateTimer > 16) {
                            this.setState((byte) 1);
                        }
                        break done;
                    default:
                        // An idle regular actor switches to state 16 once bossWave is on and the
                        // boss at enemyTable[7] has no health.
                        if (this.idle && BaseGameScreen.bossWave && BaseGameScreen.enemyTable[7].health <= 0) {
                            this.setState((byte) 16);
                            return;
                        }
                        // A regular actor with the player in reach attacks straight from standing.
                        // Otherwise it walks again after 16 ticks.
                        if (this.playerInReach()) {
                            this.setState((byte) 2);
                            break done;
                        }
                        if (this.stateTimer > 16) {
                            this.setState((byte) 1);
                        }
                        break done;
                }
                // Boss types choose the special state the same way as in the walk, walk again
                // after 16 ticks, and otherwise may turn toward the player with chance(2).
                if (this.playerInReach() && Role.attackCount > this.rankShift() << 2) {
                    this.setState(GameScreen.chance(this.actionType == 12 ? 20 : 3) ? (byte) 15
                            : GameScreen.chance(2) ? (byte) 13 : (byte) 14);
                    break;
                }
                if (this.stateTimer > 16) {
                    this.setState((byte) 1);
                    break;
                }
                this.turnAround(false);
                break;
            }
            // State 6 raises offsetY to 40 and 56 and holds it. At timer 1, unless the player is
            // in state 8 or 19, the timer jumps to 7, which cuts the hold short. It then lowers
            // through 48 and 32, spawns a hit effect at 11, and settles through a small 5, 4, 3
            // bounce.
            case 6:
                switch (this.stateTimer) {
                    case 0:
                        this.offsetY = 40;
                        break done;
                    case 1:
                        this.offsetY = 56;
                        if (BaseGameScreen.player.state != 8 && BaseGameScreen.player.state != 19) {
                            this.stateTimer = 7;
                        }
                        break done;
                    case 9:
                        this.offsetY = 48;
                        break done;
                    case 10:
                        this.offsetY = 32;
                        break done;
                    case 11:
                        this.spawnHitEffect();
                        break;
                    case 13:
                        this.offsetY = 5;
                        break done;
                    case 14:
                        this.offsetY = 4;
                        break done;
                    case 15:
                    case 17:
                        break;
                    case 16:
                        this.offsetY = 3;
                        break done;
                    case 20:
                        // At timer 20 a dead actor moves to state 4. One that is still alive
                        // stands at timer 21.
                        if (this.health <= 0) {
                            this.setState((byte) 4);
                        }
                        break done;
                    case 21:
                        this.setState((byte) 5);
                        break done;
                    default:
                        break done;
                }
                // Timers 11, 15 and 17 reach this point and reset offsetY to 0 between the small
                // bounces.
                this.offsetY = 0;
                break;
            // State 7 slides width by 40 a tick for timers 1 to 12 (480 in all) in the direction
            // chasing gives. It lifts offsetY by 20, 16 and 12 over timers 1 to 3, then drops it
            // by 48 at timer 12, where a dead actor is hidden.
            case 7:
                if (this.stateTimer > 0 && this.stateTimer < 13) {
                    this.width += this.chasing ? 40 : -40;
                }
                switch (this.stateTimer) {
                    case 1:
                    case 2:
                    case 3:
                        this.offsetY += 24 - (this.stateTimer << 2);
                        break;
                    case 12:
                        this.offsetY -= 48;
                        if (this.health <= 0) {
                            this.active = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (this.stateTimer) {
                    case 1:
                        // At timer 1 the actor turns to face the player and is placed 48 away on
                        // the side the player faces. Timer 2 pulls it 16 closer, and it stands
                        // after timer 10.
                        this.facingRight = !BaseGameScreen.player.facingRight;
                        this.width = (short) (BaseGameScreen.player.width + (this.facingRight ? -48 : 48));
                        break;
                    case 2:
                        this.width += this.facingRight ? 16 : -16;
                        break;
                    default:
                        if (this.stateTimer > 10) {
                            this.setState((byte) 5);
                        }
                        break;
                }
                break;
            // State 10 plays a short offsetY bounce (6, 9, 6, then 3, 2, 0), spawns a hit effect
            // at timer 3, sends a dead actor to state 4 at timer 7, and stands at timer 10.
            case 10:
                if (this.stateTimer <= 3 && !this.canMove(this.facingRight ^ this.chasing)) {
                }
                switch (this.actionType) {
                    default:
                        switch (this.stateTimer) {
                            case 0:
                            case 2:
                                this.offsetY = 6;
                                break;
                            case 1:
                                this.offsetY = 9;
                                break;
                            case 3:
                                this.spawnHitEffect();
                                break;
                            case 4:
                                this.offsetY = 3;
                                break;
                            case 5:
                                this.offsetY = 2;
                                break;
                            case 6:
                                this.offsetY = 0;
                                break;
                            case 7:
                                if (this.health <= 0) {
                                    this.setState((byte) 4);
                                }
                                break;
                            case 10:
                                this.setState((byte) 5);
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            // State 11 spawns a hit effect at timer 0, sends a dead actor to state 4 at timer 12,
            // and stands once the timer passes 16.
            case 11:
                switch (this.stateTimer) {
                    case 0:
                        this.spawnHitEffect();
                        break;
                    case 12:
                        if (this.health <= 0) {
                            this.setState((byte) 4);
                        }
                        break;
                    default:
                        if (this.stateTimer > 16) {
                            this.setState((byte) 5);
                        }
                        break;
                }
                break;
            // State 12 is a pause. updateFrame advances its timer only while player.finished is
            // set, and the actor stands after timer 142.
            case 12:
                if (this.stateTimer > 142) {
                    this.setState((byte) 5);
                }
                break;
            // State 13 is the first boss special. Each type locks itself at its wind-up timer, may
            // move, calls tryHitPlayer on the timers where canHitPlayer agrees, and stands after
            // its own last timer.
            case 13:
                switch (this.actionType) {
                    case 10:
                        // Type 10 spawns six effects in slots 0 to 5 at timer 6 and keeps checking
                        // for hits while any effect is active. hitsPlayer for this state tests the
                        // effects rather than the actor. The actor stands once every effect is
                        // gone.
                        if (this.stateTimer >= 6) {
                            if (this.stateTimer == 6) {
                                this.locked = true;
                                for (byte b = 0; b < 6; b++) {
                                    BaseGameScreen.effectTable[b].spawn(false, (byte) 33, b, this.slot);
                                }
                            }
                            if (this.anyEffectActive()) {
                                this.tryHitPlayer();
                            } else {
                                this.setState((byte) 5);
                            }
                        }
                        break;
                    case 11:
                        // Type 11 locks at timer 3, then steps 3 times while inRange(timer, 4, 5)
                        // holds, 2 times at timer 6 and once at timer 7, each loop bounded by
                        // canMove(false). It ends after timer 9.
                        if (this.stateTimer > 2) {
                            if (this.stateTimer == 3) {
                                this.locked = true;
                            }
                            for (int n = this.stateTimer == 7 ? 1 : this.stateTimer == 6 ? 2
                                    : GameScreen.inRange(this.stateTimer, 4, 5) ? 3 : 0; n > 0
                                    && !super.canMove(false); n--) {
                                super.move(this.facingRight ? (byte) 3 : (byte) 2);
                            }
                            if (this.canHitPlayer()) {
                                this.tryHitPlayer();
                            }
                            if (this.stateTimer > 9) {
                                this.setState((byte) 5);
                            }
                        }
                        break;
                    case 12:
                        // Type 12 locks at timer 1, steps toward its facing each tick unless
                        // canMove(false) reports true, and stands once the timer passes 7.
                        if (this.stateTimer == 1) {
                            this.locked = true;
                        }
                        if (!super.canMove(false)) {
                            super.move(this.facingRight ? (byte) 3 : (byte) 2);
                        }
                        if (this.stateTimer > 7) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 13:
                        // Type 13 locks at timer 3 and may hit on every timer from 3 to 24, then
                        // stands.
                        if (this.stateTimer > 2) {
                            if (this.stateTimer == 3) {
                                this.locked = true;
                            }
                            switch (this.stateTimer) {
                                default:
                                    if (this.stateTimer > 24) {
                                        this.setState((byte) 5);
                                        break;
                                    }
                                    if (this.canHitPlayer()) {
                                        this.tryHitPlayer();
                                    }
                                    break;
                            }
                        }
                        break;
                    case 14:
                        // Type 14 locks at timer 6, dashes 30 per tick at timers 6 to 8 (90 in
                        // all) checking for a hit at each step, spawns an effect at timer 6, and
                        // ends after timer 12.
                        if (this.stateTimer == 6) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 12) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 6:
                            case 7:
                            case 8:
                                this.width += this.facingRight ? 30 : -30;
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        if (this.stateTimer == 6) {
                            BaseGameScreen.effectTable[0].spawn(false, (byte) -20, (byte) -128, this.slot);
                        }
                        break;
                    case 15:
                        // Type 15 locks at timer 2, may hit at timers 2 and 3, and ends after
                        // timer 5.
                        if (this.stateTimer == 2) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 5) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 2:
                            case 3:
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        // Type 16 locks at timer 8, may hit at timers 11 to 19, and ends after
                        // timer 19.
                        if (this.stateTimer == 8) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 19) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer > 10 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 17:
                        // Type 17 is locked only from timer 11 on, may hit at timers 17 to 20, and
                        // ends after timer 20.
                        if (this.stateTimer >= 11) {
                            this.locked = true;
                        } else {
                            this.locked = false;
                        }
                        if (this.stateTimer > 20) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer > 16 && this.stateTimer <= 20 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 18:
                        // Type 18 locks at timer 11, may hit only at timer 14, and ends after
                        // timer 24.
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 24) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 14 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    // Type 19 locks at timer 11, may hit only at timer 14, and ends after timer
                    // 18.
                    case 19:
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer == 14 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 18) {
                            this.setState((byte) 5);
                        }
                        break;
                    // Type 30 locks at timer 4, may hit only at timer 6, and ends after timer 10.
                    case 30:
                        if (this.stateTimer == 4) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 10) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 6 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 14 is the second boss special and has the same layout per type.
            case 14:
                switch (this.actionType) {
                    case 10:
                        switch (this.stateTimer) {
                            case 3:
                                this.locked = true;
                                if (this.canHitPlayer()) {
                                    // Type 10 locks at timer 3. A hit then jumps the timer to 5,
                                    // which skips the advance. At timers 4 and 5 it steps up to 3
                                    // and then 2 times toward its facing, until it connects or
                                    // canMove(false) stops it.
                                    this.stateTimer = 5;
                                    this.tryHitPlayer();
                                }
                                BaseGameScreen.effectTable[0].spawn(false, (byte) -20, (byte) -128, this.slot);
                                break;
                            case 4:
                            case 5: {
                                int j = 0;
                                while (true) {
                                    if (j >= (this.stateTimer == 4 ? 3 : 2)) {
                                        break;
                                    }
                                    if (this.canHitPlayer()) {
                                        this.stateTimer = 5;
                                        this.tryHitPlayer();
                                        break;
                                    }
                                    if (super.canMove(false)) {
                                        break;
                                    }
                                    super.move(this.facingRight ? (byte) 3 : (byte) 2);
                                    j++;
                                }
                                break;
                            }
                            case 8:
                                // At timer 8 a landing hit keeps the move going, while a miss ends
                                // it early in standing. Timer 15 always ends it.
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                    break;
                                }
                                this.setState((byte) 5);
                                break;
                            case 15:
                                this.setState((byte) 5);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 11:
                        // Type 11 locks and spawns effect 36 at timer 3, may hit while
                        // inRange(timer, 3, 7) holds, and ends after timer 9.
                        if (this.stateTimer > 2) {
                            if (this.stateTimer == 3) {
                                this.locked = true;
                                BaseGameScreen.effectTable[0].spawn(false, (byte) 36, (byte) -128, this.slot);
                            }
                            if (GameScreen.inRange(this.stateTimer, 3, 7) && this.canHitPlayer()) {
                                this.tryHitPlayer();
                            }
                            if (this.stateTimer > 9) {
                                this.setState((byte) 5);
                            }
                        }
                        break;
                    case 12:
                        // Type 12 locks at timer 2 and does nothing else on that tick.
                        if (this.stateTimer == 2) {
                            this.locked = true;
                            break;
                        }
                        if (this.stateTimer > 2) {
                            if (this.stateTimer > 10) {
                                this.setState((byte) 5);
                            } else {
                                if (GameScreen.inRange(this.stateTimer, 7, 9)) {
                                    // While inRange(timer, 7, 9) holds, type 12 steps stateTimer -
                                    // 5 times: 2 at timer 7 and 3 at timer 8.
                                    for (int k = this.stateTimer - 5; k > 0 && !super.canMove(false); k--) {
                                        super.move(this.facingRight ? (byte) 3 : (byte) 2);
                                    }
                                }
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                            }
                        }
                        break;
                    case 13:
                        if (this.stateTimer > 2) {
                            if (this.stateTimer == 3) {
                                this.locked = true;
                            }
                            if (GameScreen.inRange(this.stateTimer, 4, 7)) {
                                // Type 13 steps 8 - stateTimer times: 4 at timer 4, down to 1 at
                                // timer 7.
                                for (int l = 8 - this.stateTimer; l > 0 && !super.canMove(false); l--) {
                                    super.move(this.facingRight ? (byte) 3 : (byte) 2);
                                }
                            }
                            if (this.stateTimer > 7) {
                                this.setState((byte) 5);
                            } else if (this.canHitPlayer()) {
                                this.tryHitPlayer();
                            }
                        }
                        break;
                    case 14:
                        // Type 14 locks at timer 6, may hit only at timers 21 and 27, and ends
                        // after timer 28.
                        if (this.stateTimer == 6) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 28) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 8:
                            case 10:
                                // setHudState(true, 16777215), which is 0xFFFFFF, runs at timer 9,
                                // between false at timers 8 and 10.
                                GameScreen.setHudState(false, 0);
                                break;
                            case 9:
                                GameScreen.setHudState(true, 16777215);
                                break;
                            case 21:
                            case 27:
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        // Type 15 locks at timer 17, may hit on any timer from 17 to 30, and ends
                        // after 32.
                        if (this.stateTimer > 32) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 17) {
                            this.locked = true;
                        }
                        if (this.stateTimer >= 17 && this.stateTimer <= 30 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 16:
                        // Type 16 locks at timer 8, may hit at timers 14 to 16, and ends after
                        // timer 20.
                        if (this.stateTimer == 8) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 20) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 14:
                            case 15:
                            case 16:
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        // Type 17 calls setAttack(2) at timer 15, the last tick before it stands.
                        // It is locked only from timer 11 on and may hit at timer 14.
                        if (this.stateTimer > 15) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 15) {
                            BaseGameScreen.setAttack((byte) 2);
                        }
                        if (this.stateTimer >= 11) {
                            this.locked = true;
                        } else {
                            this.locked = false;
                        }
                        if (this.stateTimer == 14 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 18:
                        // Type 18 locks at timer 11, may hit only at timer 14, and ends after
                        // timer 23.
                        if (this.stateTimer > 23) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer == 14 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 19:
                        // Type 19 locks at timer 11, may hit only at timer 17, and ends after
                        // timer 25.
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer == 17 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 25) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 30:
                        // Type 30 locks at timer 11, spawns five effects again on every tick after
                        // 14, may hit at timers 18 and 22, and ends after 25.
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 14) {
                            for (byte b = 0; b < 5; b++) {
                                BaseGameScreen.effectTable[b].spawn(false, (byte) 61, b, this.slot);
                            }
                        }
                        if ((this.stateTimer == 18 || this.stateTimer == 22) && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 25) {
                            this.setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 15 is the third boss special, with the same layout per type.
            case 15:
                switch (this.actionType) {
                    case 10:
                        switch (this.stateTimer) {
                            case 3:
                                this.locked = true;
                                // Type 10 locks and spawns its main effect at timer 3, spawns two
                                // more at timer 7, checks hits at timer 3 and at timers 7 to 10,
                                // and stands at timer 13. Any other timer does nothing.
                                BaseGameScreen.effectTable[0].spawn(false, (byte) 34, (byte) -128, this.slot);
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break done;
                            case 7:
                                BaseGameScreen.effectTable[1].spawn(false, (byte) -21, (byte) -128, this.slot);
                                BaseGameScreen.effectTable[2].spawn(false, (byte) 35, (byte) -128, this.slot);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                break;
                            case 13:
                                this.setState((byte) 5);
                                break done;
                            default:
                                break done;
                        }
                        if (this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        break;
                    case 11:
                        // Type 11 locks at timer 3, may hit while inRange(timer, 3, 10) holds,
                        // spawns effect 37 at timer 7, and ends after timer 12.
                        if (this.stateTimer > 2) {
                            if (this.stateTimer == 3) {
                                this.locked = true;
                            }
                            if (GameScreen.inRange(this.stateTimer, 3, 10)) {
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                if (this.stateTimer == 7) {
                                    BaseGameScreen.effectTable[0].spawn(false, (byte) 37, (byte) -128, this.slot);
                                }
                            }
                            if (this.stateTimer > 12) {
                                this.setState((byte) 5);
                            }
                        }
                        break;
                    case 12:
                        // Type 12 locks at timer 2 and skips the rest of that tick. It then spawns
                        // effect 39 at timer 8, checks hits on each tick up to 15, and stands
                        // after that.
                        if (this.stateTimer == 2) {
                            this.locked = true;
                            break;
                        }
                        if (this.stateTimer > 2) {
                            if (this.stateTimer > 15) {
                                this.setState((byte) 5);
                            } else {
                                if (this.stateTimer == 8) {
                                    BaseGameScreen.effectTable[0].spawn(false, (byte) 39, (byte) -128, this.slot);
                                }
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                            }
                        }
                        break;
                    case 13:
                        if (this.stateTimer > 2) {
                            switch (this.stateTimer) {
                                case 3:
                                    this.locked = true;
                                    break;
                                case 7:
                                    // Type 13 spawns effects in slots 0 and 1 at timer 7 and in
                                    // slots 2 and 3 at timer 11. It may hit while inRange(timer,
                                    // 7, 19) holds and ends after timer 21.
                                    for (byte b = 0; b < 2; b++) {
                                        BaseGameScreen.effectTable[b].spawn(false, (byte) 41, b, this.slot);
                                    }
                                    break;
                                case 11:
                                    for (byte b = 2; b < 4; b++) {
                                        BaseGameScreen.effectTable[b].spawn(false, (byte) 41, b, this.slot);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (this.stateTimer > 21) {
                                this.setState((byte) 5);
                            } else if (GameScreen.inRange(this.stateTimer, 7, 19) && this.canHitPlayer()) {
                                this.tryHitPlayer();
                            }
                        }
                        break;
                    case 14:
                        // Type 14 locks at timer 4 and strikes only at timer 18, right after
                        // setAttack(0). It ends after timer 30.
                        if (this.stateTimer == 4) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 30) {
                            this.setState((byte) 5);
                            break;
                        }
                        if (this.stateTimer == 18) {
                            BaseGameScreen.setAttack((byte) 0);
                            if (this.canHitPlayer()) {
                                this.tryHitPlayer();
                            }
                        }
                        // offsetY goes 34, 34, 90 and 45 over timers 4 to 7, is left alone for
                        // timers 19 to 24, and is 0 on every other tick.
                        switch (this.stateTimer) {
                            case 4:
                            case 5:
                                this.offsetY = 34;
                                break;
                            case 6:
                                this.offsetY = 90;
                                break;
                            case 7:
                                this.offsetY = 45;
                                break;
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                                break;
                            default:
                                this.offsetY = 0;
                                break;
                        }
                        break;
                    case 15:
                        // Type 15 locks at timer 4, may hit at timers 5 to 7, and ends after timer
                        // 14.
                        if (this.stateTimer == 4) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 14) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 5:
                            case 6:
                            case 7:
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 16:
                        // Type 16 locks at timer 3, may hit at timers 5 and 6, and ends after
                        // timer 8.
                        if (this.stateTimer == 3) {
                            this.locked = true;
                        }
                        if (this.stateTimer > 8) {
                            this.setState((byte) 5);
                            break;
                        }
                        switch (this.stateTimer) {
                            case 5:
                            case 6:
                                if (this.canHitPlayer()) {
                                    this.tryHitPlayer();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        // Type 17 is locked from timer 11 on and calls setAttack(0) at timer 17.
                        // It turns the HUD state on at timers 10, 11, 14 and 15 and off otherwise,
                        // may hit at timers 21 to 34, spawns five effects on every tick after 10,
                        // and ends after 42.
                        if (this.stateTimer >= 11) {
                            this.locked = true;
                        } else {
                            this.locked = false;
                        }
                        if (this.stateTimer == 17) {
                            BaseGameScreen.setAttack((byte) 0);
                        }
                        switch (this.stateTimer) {
                            case 10:
                            case 11:
                            case 14:
                            case 15:
                                GameScreen.setHudState(true, 16777215);
                                break;
                            default:
                                GameScreen.setHudState(false, 0);
                                break;
                        }
                        if (this.stateTimer > 20 && this.stateTimer < 35 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 42) {
                            this.setState((byte) 5);
                            break;
                        }
                        for (byte b = 0; b < 5; b++) {
                            if (this.stateTimer > 10) {
                                BaseGameScreen.effectTable[b].spawn(false, (byte) 35, b, this.slot);
                            }
                        }
                        break;
                    case 18:
                        // Type 18 keeps the HUD state on from timer 15 to 28, switching between
                        // 16777215 and 11674146 every two ticks. It may hit on every tick from 20
                        // on and ends after 30.
                        if (this.stateTimer <= 28 && this.stateTimer >= 15) {
                            switch (this.stateTimer) {
                                case 15:
                                case 16:
                                case 19:
                                case 20:
                                case 23:
                                case 24:
                                case 27:
                                case 28:
                                    GameScreen.setHudState(true, 16777215);
                                    break;
                                default:
                                    GameScreen.setHudState(true, 11674146);
                                    break;
                            }
                        } else {
                            GameScreen.setHudState(false, 0);
                        }
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer >= 20 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 30) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 19:
                        // Type 19 locks at timer 11, may hit only at timer 23, and ends after 28.
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer == 23 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 28) {
                            this.setState((byte) 5);
                        }
                        break;
                    case 30:
                        // Type 30 locks at timer 11, may hit only at timer 20, and ends after 28.
                        if (this.stateTimer == 11) {
                            this.locked = true;
                        }
                        if (this.stateTimer == 20 && this.canHitPlayer()) {
                            this.tryHitPlayer();
                        }
                        if (this.stateTimer > 28) {
                            this.setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 16 takes the actor out of the fight. Type 11 moves toward worldX 116, then
            // along code 3 once it is there. When width reaches 1320, spawnBoss restarts it at
            // width 2464 and worldX 132.
            case 16:
                switch (this.actionType) {
                    case 11:
                        if (this.worldX == 116) {
                            super.move((byte) 3);
                        } else {
                            super.move(this.worldX > 116 ? (byte) 0 : (byte) 1);
                        }
                        if (this.width >= 1320) {
                            this.spawnBoss(this.actionType, 2464, 132);
                        }
                        break;
                    default:
                        // Other types move across rows while canMove(false) reports true, swapping
                        // between codes 0 and 1 when isBlockedSide says so, and otherwise walk
                        // with code 2. At code 2 they go back to a random row code once
                        // canMove(false) is true and width is still above getScrollMinX.
                        switch (this.moveDir) {
                            case 0:
                            case 1:
                                if (super.canMove(false)) {
                                    if (super.isBlockedSide(this.moveDir == 0)) {
                                        this.moveDir = this.moveDir == 0 ? (byte) 1 : (byte) 0;
                                        break;
                                    }
                                    super.move(this.moveDir);
                                    break;
                                }
                                this.moveDir = 2;
                                super.move((byte) 2);
                                break;
                            case 2:
                                if (super.canMove(false) && this.width > super.getScrollMinX()) {
                                    this.moveDir = GameScreen.chance(2) ? (byte) 0 : (byte) 1;
                                    break;
                                }
                                super.move(this.moveDir);
                                break;
                            default:
                                break;
                        }
                        // The actor is hidden once width is 32 or more below Actor.scrollMinX.
                        if (this.width <= Actor.scrollMinX - 32) {
                            this.active = false;
                        }
                        break;
                }
                break;
            // State 17 is type 21's hold. It keeps the player's dirty flag false and tries a hit
            // every tick, then restores the flag and stands at timer 22.
            case 17:
                BaseGameScreen.player.dirty = false;
                this.tryHitPlayer();
                if (this.stateTimer > 21) {
                    BaseGameScreen.player.dirty = true;
                    this.setState((byte) 5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Boss types other than 12 spawn effect -22 in effect slot 0, owned by this slot. Every other
     * type spawns nothing.
     */
    private void spawnHitEffect() {
        switch (this.actionType) {
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                BaseGameScreen.effectTable[0].spawn(false, (byte) -22, (byte) -128, this.slot);
                break;
            default:
                break;
        }
    }

    /**
     * True while any entry of BaseGameScreen.effectTable is active, and false for an empty table.
     */
    private boolean anyEffectActive() {
        for (int i = 0; i < BaseGameScreen.effectTable.length; ++i) {
            if (BaseGameScreen.effectTable[i].active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether this tick's attack lands before tryHitPlayer applies it. Regular types need
     * the right attack timer, an unlocked player and playerInReach. Boss types need only an
     * unlocked player, because their callers have already asked canHitPlayer. Idle actors never
     * land a hit once the boss at enemyTable[7] is down during bossWave.
     */
    private boolean hitsPlayer() {
        Object o = null;
        if (GameScreen.checkGuard8()) {
            return false;
        }
        if (this.idle && BaseGameScreen.bossWave && BaseGameScreen.enemyTable[7].health <= 0) {
            return false;
        }
        switch (this.actionType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 20:
            case 22:
                // Regular types strike on one frame only. For example, type 2 at timer 6 lands
                // against an unlocked player 30 away on the same tileX that it faces, since its
                // reach is 40.
                return this.stateTimer == 6 && !BaseGameScreen.player.locked && this.playerInReach();
            case 5:
            case 6:
                return GameScreen.inRange(this.stateTimer, 6, 9) && !BaseGameScreen.player.locked
                        && this.playerInReach();
            case 10:
                switch (this.state) {
                    case 13:
                        // Type 10's state 13 hits through its effects: an active effect in state
                        // 16 whose frame passes inRange(frame, 1, 3), with player.isInRange(i)
                        // true for that slot.
                        for (int i = 0; i < 6; ++i) {
                            if (BaseGameScreen.effectTable[i].state == 16 && BaseGameScreen.effectTable[i].active
                                    && GameScreen.inRange(BaseGameScreen.effectTable[i].frame, 1, 3)
                                    && BaseGameScreen.player.isInRange(i)) {
                                return true;
                            }
                        }
                        return false;
                    case 14:
                        return !BaseGameScreen.player.locked;
                    case 15:
                        switch (this.stateTimer) {
                            case 3:
                                return !BaseGameScreen.player.locked;
                            default:
                                // Player state 29 always counts, because damagePlayer sets it on a
                                // timer 3 hit from this state. Otherwise the player must be
                                // between 40 and reach away on width.
                                if (BaseGameScreen.player.state == 29) {
                                    return true;
                                }
                                return !BaseGameScreen.player.locked && GameScreen
                                        .inRange(Math.abs(BaseGameScreen.player.width - this.width), 40, this.getReach(true));
                        }
                    default:
                        return false;
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                return !BaseGameScreen.player.locked;
            case 21:
                switch (this.state) {
                    case 17:
                        // In its hold, type 21 needs only reach, even against a locked player.
                        return this.playerInReach();
                    default:
                        return this.stateTimer == 6 && !BaseGameScreen.player.locked && this.playerInReach();
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Applies a hit only when hitsPlayer agrees. Type 5 then stands at once, and the player's
     * alerted flag is cleared before the damage.
     */
    private void tryHitPlayer() {
        if (!this.hitsPlayer()) {
            return;
        }
        if (this.actionType == 5) {
            this.setState((byte) 5);
        }
        BaseGameScreen.player.alerted = false;
        this.damagePlayer();
    }

    /**
     * Subtracts rolled damage from the player and chooses the player's reaction state: 11 for an
     * ordinary hit and 27 when health runs out, with per-type overrides that also set
     * player.reverse. It also turns off the HUD state and every npcTable entry. When the guard
     * check is true, nothing happens.
     */
    private void damagePlayer() {
        Object o = null;
        if (GameScreen.checkGuard7()) {
            return;
        }
        GameScreen.setHudState(false, 0);
        for (int i = 0; i < BaseGameScreen.npcTable.length; ++i) {
            BaseGameScreen.npcTable[i].active = false;
        }
        // The bounce restarts and the pre-hit health is copied into shownHealth before anything is
        // subtracted, so both the old and the new value are available afterwards.
        BaseGameScreen.player.bounceStep = 0;
        BaseGameScreen.player.shownHealth = BaseGameScreen.player.health;
        // Type 21 skips this common deduction and subtracts its own damage in its branch below.
        if (this.actionType != 21) {
            BaseGameScreen.player.health -= this.rollDamage();
        }
        if (BaseGameScreen.player.health < 0) {
            BaseGameScreen.player.health = 0;
        }
        // Defaults: reaction 11 while the player still has health and 27 otherwise, with
        // player.reverse copying this actor's facing.
        int next = BaseGameScreen.player.health > 0 ? 11 : 27;
        BaseGameScreen.player.reverse = this.facingRight;
        // Labels route the type cases: break applied skips both shared tails, break shared skips
        // only the first, and a plain break (types 17, 18, 19) runs both. For type 18 in state 14
        // the first tail sets 27 and the second overwrites it with 11.
        applied: {
            shared: {
                switch (this.actionType) {
                    case 10:
                        switch (this.state) {
                            case 13:
                                next = 27;
                                // Type 10's state 13 always gives 27, with reverse true when this
                                // actor is left of the player, or copying its facing at equal
                                // width.
                                BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width
                                        ? this.facingRight : this.width < BaseGameScreen.player.width;
                                break;
                            case 14:
                                switch (this.stateTimer) {
                                    case 5:
                                        BaseGameScreen.player.lookingBack = true;
                                        break;
                                    case 8:
                                        next = 26;
                                        BaseGameScreen.player.reverse = !this.facingRight;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                switch (this.stateTimer) {
                                    case 3:
                                        // A survived hit at timer 3 of state 15 gives state 29,
                                        // which hitsPlayer then counts as a hit on the later
                                        // timers.
                                        if (BaseGameScreen.player.health > 0) {
                                            next = 29;
                                            break;
                                        }
                                        // A fatal timer-3 hit sets reverse to this actor's facing
                                        // when inRange(player width, width - 56, width + 56)
                                        // holds, and to the opposite otherwise.
                                        BaseGameScreen.player.reverse = GameScreen.inRange(BaseGameScreen.player.width,
                                                this.width - 56, this.width + 56) ? this.facingRight : !this.facingRight;
                                        break;
                                    default:
                                        next = 26;
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break applied;
                    case 11:
                        next = 27;
                        BaseGameScreen.player.reverse = this.facingRight;
                        break applied;
                    case 12:
                        switch (this.state) {
                            case 14:
                                next = 27;
                                break;
                            default:
                                next = 26;
                                break;
                        }
                        // Type 12 sets reverse to its facing when it faces the player and to the
                        // opposite otherwise. State 14 gives 27, and other states give 26.
                        BaseGameScreen.player.reverse = this.facesPlayer() ? this.facingRight : !this.facingRight;
                        break applied;
                    case 13:
                        switch (this.state) {
                            case 13:
                                next = 27;
                                BaseGameScreen.player.reverse = this.facingRight;
                                break;
                            case 14:
                                next = 26;
                                BaseGameScreen.player.reverse = this.facingRight;
                                break;
                            case 15:
                                next = 27;
                                // Type 13's state 15 gives 27, with reverse true when the player
                                // is right of this actor.
                                BaseGameScreen.player.reverse = BaseGameScreen.player.width == this.width
                                        ? this.facingRight : BaseGameScreen.player.width > this.width;
                                break;
                            default:
                                break;
                        }
                        break applied;
                    case 14:
                        switch (this.state) {
                            case 13:
                            case 15:
                                next = 27;
                                BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width
                                        ? this.facingRight : this.width < BaseGameScreen.player.width;
                                break;
                            case 14:
                                next = 11;
                                break;
                            default:
                                break;
                        }
                        break applied;
                    case 15:
                        switch (this.state) {
                            case 13:
                            case 14:
                                next = 11;
                                break;
                            case 15:
                                next = 27;
                                BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width
                                        ? this.facingRight : this.width < BaseGameScreen.player.width;
                                break;
                            default:
                                break;
                        }
                        break applied;
                    case 16:
                        break shared;
                    case 17:
                    case 18:
                        break;
                    case 19:
                        switch (this.state) {
                            case 13:
                            case 14:
                            case 15:
                                next = 27;
                                BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width
                                        ? this.facingRight : this.width < BaseGameScreen.player.width;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21:
                        switch (this.state) {
                            case 2:
                                // In type 21's attack state the one roll is deducted here, and
                                // next keeps its default.
                                BaseGameScreen.player.health -= this.rollDamage();
                                break;
                            case 17:
                                // In the hold, timers 8, 9, 12, 13, 16 and 17 deal damage with
                                // reaction 11. Other timers deal none and set 0, or 12 when
                                // enemyTable is empty. Any timer past 17 forces 27.
                                switch (this.stateTimer) {
                                    case 8:
                                    case 9:
                                    case 12:
                                    case 13:
                                    case 16:
                                    case 17:
                                        BaseGameScreen.player.health -= this.rollDamage();
                                        next = 11;
                                        break;
                                    default:
                                        if (BaseGameScreen.enemyTable.length > 0) {
                                            next = 0;
                                            break;
                                        }
                                        next = 12;
                                        break;
                                }
                                if (this.stateTimer > 17) {
                                    next = 27;
                                }
                                break;
                            default:
                                break;
                        }
                        break applied;
                    case 30:
                        switch (this.state) {
                            case 13:
                            case 15:
                                next = 27;
                                BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width
                                        ? this.facingRight : this.width < BaseGameScreen.player.width;
                                break;
                            case 14:
                                next = 11;
                                break;
                            default:
                                break;
                        }
                        break applied;
                    default:
                        break applied;
                }
                // First shared tail, for types 17 to 19: states 13 and 14 give 27 with reverse by
                // side. State 15 gives 11 for timers 21 to 29 and 27 otherwise.
                switch (this.state) {
                    case 13:
                    case 14:
                        next = 27;
                        BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width ? this.facingRight
                                : this.width < BaseGameScreen.player.width;
                        break;
                    case 15:
                        if (this.stateTimer > 20 && this.stateTimer < 30) {
                            next = 11;
                        } else {
                            next = 27;
                        }
                        BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width ? this.facingRight
                                : this.width < BaseGameScreen.player.width;
                        break;
                    default:
                        break;
                }
            }
            // Second shared tail, also run alone for type 16: states 13 and 15 give 27 with
            // reverse by side, and state 14 gives 11.
            switch (this.state) {
                case 13:
                case 15:
                    next = 27;
                    BaseGameScreen.player.reverse = this.width == BaseGameScreen.player.width ? this.facingRight
                            : this.width < BaseGameScreen.player.width;
                    break;
                case 14:
                    next = 11;
                    break;
                default:
                    break;
            }
        }
        // This check comes after every type branch, so a fatal hit ends in player state 27
        // whatever the branch chose. The type 21 deductions above run after the clamp at 2503, so
        // health can be below zero by this point.
        if (BaseGameScreen.player.health <= 0) {
            next = 27;
        }
        BaseGameScreen.player.setState((byte) next);
    }

    /**
     * Base damage by type. For boss states it is raised by 20% in state 14 and 40% in state 15,
     * rounding down, then scaled by scaleByDifficulty and spread by 20% either way. For example, type 14 in
     * state 15 gives 18 + 18 * 4 / 10 = 25; if scaleByDifficulty leaves 25 unchanged the roll is 20 to 30.
     * Types 10 to 13 have no base entry and start from 0.
     */
    private int rollDamage() {
        Object o = null;
        if (GameScreen.checkGuard7()) {
            return 0;
        }
        int n = 0;
        switch (this.actionType) {
            case 2:
                n = 4;
                break;
            case 3:
                n = 6;
                break;
            case 4:
                n = 6;
                break;
            case 6:
                n = 10;
                break;
            case 7:
                n = 14;
                break;
            case 8:
            case 9:
            case 20:
            case 22:
                n = 14;
                break;
            case 14:
                n = 18;
                break;
            case 15:
            case 18:
            case 19:
                n = 18;
                break;
            case 16:
                n = 18;
                break;
            case 17:
                n = 20;
                break;
            case 21:
                n = 6;
                break;
            case 30:
                switch (this.state) {
                    case 15:
                        n = 3;
                        break;
                    default:
                        n = 18;
                        break;
                }
                break;
            default:
                break;
        }
        // Type 16 is not in this list, so its 18 gets no bonus. Type 30 in state 15 starts from 3,
        // giving 3 + 12 / 10 = 4.
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 30: {
                // The default bonusTenths of 1 adds 10% in other states, rounding down. For type
                // 18 in state 13 that is 18 + 18 / 10 = 19.
                int bonusTenths = 1;
                switch (this.state) {
                    case 14:
                        bonusTenths = 2;
                        break;
                    case 15:
                        bonusTenths = 4;
                        break;
                    default:
                        break;
                }
                n += n * bonusTenths / 10;
                break;
            }
            default:
                break;
        }
        final int damage = GameScreen.scaleByDifficulty(n);
        // The spread is a fifth of the scaled damage each way, rounded down. If scaleByDifficulty
        // returns 14, the range passed is 12 to 16. Below 5 the spread is 0.
        return GameScreen.randomInRange(damage - damage / 5, damage + damage / 5);
    }

    /**
     * Picks actionDataId by state and timer and advances stateTimer by one. firstFrame, secondFrame
     * and thirdFrame hold alternate frames picked by timer. The id is stored last, after the type 16
     * hitTest check, so that check still uses the previous tick's id.
     */
    private void updateFrame() {
        int n = 0;
        int firstFrame = 0;
        int secondFrame = 0;
        int thirdFrame = 0;
        switch (this.state) {
            case 1:
            // Walking (state 1) and leaving (state 16) loop a walk cycle. After wrapValue(false,
            // stateTimer, 0, max, 1) bounds the timer, n adds stateTimer >> 1, so each id lasts
            // two ticks. Type 7, whose walk frames start at 58, can reach 61.
            case 16: {
                int max = 11;
                int baseOfs = 1;
                switch (this.actionType) {
                    case 2:
                    case 100:
                        n = 266;
                        break;
                    case 3:
                    case 101:
                        n = 277;
                        break;
                    case 6:
                        n = 286;
                        baseOfs = 0;
                        break;
                    case 7:
                        n = 58;
                        max = 7;
                        break;
                    case 8:
                    case 104:
                        n = 92;
                        max = 7;
                        break;
                    case 9:
                        n = 254;
                        max = 11;
                        break;
                    case 14:
                        n = 113;
                        max = 11;
                        break;
                    case 15:
                        n = 364;
                        max = 7;
                        break;
                    case 16:
                        n = 49;
                        max = 5;
                        break;
                    case 17:
                        n = 239;
                        max = 7;
                        break;
                    case 18:
                        n = 298;
                        max = 5;
                        break;
                    case 19:
                        n = 71;
                        max = 7;
                        break;
                    case 20:
                    case 106:
                        n = 316;
                        max = 7;
                        break;
                    case 21:
                        n = 336;
                        max = 7;
                        break;
                    case 22:
                        n = 326;
                        max = 3;
                        break;
                    case 30:
                        n = 350;
                        max = 7;
                        break;
                    default:
                        break;
                }
                this.stateTimer = GameScreen.wrapValue(false, this.stateTimer, 0, max, 1);
                // Type 6 (baseOfs 0) instead alternates two ids. It adds 1 while bit 1 of the
                // timer is clear, giving 287 for timers 0 and 1 and 286 for timers 2 and 3.
                n += baseOfs != 0 ? this.stateTimer >> 1 : ((this.stateTimer >> 1 & 1) == 0 ? 1 : 0);
                break;
            }
            // State 9 shows one fixed id per type, the same ids most types use in state 3.
            case 9:
                switch (this.actionType) {
                    case 2:
                        n = 272;
                        break;
                    case 3:
                    case 101:
                        n = 283;
                        break;
                    case 6:
                        n = 286;
                        break;
                    case 7:
                        n = 54;
                        break;
                    case 8:
                        n = 85;
                        break;
                    case 9:
                        n = 243;
                        break;
                    case 14:
                        n = 96;
                        break;
                    case 15:
                        n = 354;
                        break;
                    case 16:
                        n = 13;
                        break;
                    case 17:
                        n = 220;
                        break;
                    case 18:
                        n = 290;
                        break;
                    case 19:
                        n = 62;
                        break;
                    case 20:
                    case 106:
                        n = 309;
                        break;
                    case 21:
                        n = 334;
                        break;
                    case 22:
                        n = 320;
                        break;
                    case 30:
                        n = 340;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (this.actionType) {
                    case 2:
                    case 100:
                        firstFrame = 262;
                        secondFrame = 260;
                        break;
                    case 3:
                    case 101:
                        firstFrame = 274;
                        secondFrame = 273;
                        break;
                    case 6:
                        firstFrame = 285;
                        secondFrame = 284;
                        break;
                    case 7:
                        firstFrame = 54;
                        secondFrame = 55;
                        break;
                    case 8:
                    case 104:
                        firstFrame = 85;
                        secondFrame = 87;
                        break;
                    case 14:
                        firstFrame = 103;
                        secondFrame = 104;
                        break;
                    case 15:
                        firstFrame = 355;
                        secondFrame = 357;
                        break;
                    case 16:
                        firstFrame = 13;
                        secondFrame = 14;
                        break;
                    case 17:
                        firstFrame = 220;
                        secondFrame = 221;
                        break;
                    case 19:
                        firstFrame = 62;
                        secondFrame = 64;
                        break;
                    case 21:
                        firstFrame = 334;
                        secondFrame = 335;
                        break;
                    case 22:
                        firstFrame = 320;
                        secondFrame = 321;
                        break;
                    case 30:
                        firstFrame = 341;
                        secondFrame = 342;
                        break;
                    default:
                        break;
                }
                // State 10 shows the first id for timers 0 to 2 and the second afterwards. Types
                // 9, 18, 20 and 106 replace this with their own choices.
                n = this.stateTimer <= 2 ? firstFrame : secondFrame;
                switch (this.actionType) {
                    case 9:
                        if (this.stateTimer < 3) {
                            n = 247 + this.stateTimer;
                            break;
                        }
                        n = 250;
                        break;
                    case 18:
                        n = 291;
                        break;
                    case 20:
                    case 106:
                        switch (this.stateTimer) {
                            case 0:
                                n = 315;
                                break;
                            case 1:
                                n = 310;
                                break;
                            case 2:
                                n = 311;
                                break;
                            default:
                                n = 312;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // State 12 keeps actionDataId and returns before the common increment. The timer moves
            // only while player.finished is set, and the type 16 check and the id store below are
            // skipped.
            case 12:
                if (BaseGameScreen.player.finished) {
                    this.stateTimer++;
                }
                return;
            case 13:
                switch (this.actionType) {
                    case 14:
                        switch (this.stateTimer) {
                            // Type 14's state 13 runs 106 for timers 0 to 2, 97 for 3 to 5, then
                            // 98, 99, 100 and 101 one tick each, and 102 for timers 10 to 12.
                            case 0:
                            case 1:
                            case 2:
                                n = 106;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                n = 97;
                                break;
                            case 6:
                                n = 98;
                                break;
                            case 7:
                                n = 99;
                                break;
                            case 8:
                                n = 100;
                                break;
                            case 9:
                                n = 101;
                                break;
                            case 10:
                            case 11:
                            case 12:
                                n = 102;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 15:
                        // Type 15's state 13 shows 362 at timers 0 and 1, 358 at 2 and 3, 359 at 4
                        // to 7, and 362 again afterwards.
                        switch (this.stateTimer) {
                            case 0:
                            case 1:
                                n = 362;
                                break;
                            case 2:
                            case 3:
                                n = 358;
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                n = 359;
                                break;
                            default:
                                n = 362;
                                break;
                        }
                        break;
                    case 16:
                        // Type 16's state 13 shows 15 to 24 for timers 0 to 9, then counts up from
                        // 24 again at timer 10, so 24 shows for two ticks.
                        if (this.stateTimer < 10) {
                            n = 15 + this.stateTimer;
                            break;
                        }
                        if (this.stateTimer >= 10) {
                            n = 24 + this.stateTimer - 10;
                        }
                        break;
                    case 17:
                        // Type 17 shows 236 outside timers 11 to 20, 222 at 11 to 15, 223 at 16,
                        // and 224 to 227 at timers 17 to 20.
                        if (this.stateTimer >= 11 && this.stateTimer <= 20) {
                            switch (this.stateTimer) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    n = 222;
                                    break;
                                case 16:
                                    n = 223;
                                    break;
                                default:
                                    break;
                            }
                            if (this.stateTimer > 16 && this.stateTimer <= 20) {
                                n = 224 + this.stateTimer - 17;
                            }
                            break;
                        }
                        n = 236;
                        break;
                    case 18:
                        if (this.stateTimer <= 10) {
                            n = 296;
                            break;
                        }
                        if (this.stateTimer > 10) {
                            n = 292;
                        }
                        break;
                    case 19:
                        if (this.stateTimer < 11) {
                            // timer / 3 % 2 switches between two ids every three ticks: 69 for
                            // timers 0 to 2, 70 for 3 to 5, and 69 again for 6 to 8.
                            n = 69 + this.stateTimer / 3 % 2;
                            break;
                        }
                        switch (this.stateTimer) {
                            case 11:
                            case 12:
                                n = 67;
                                break;
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                n = 68;
                                break;
                            default:
                                n = 69;
                                break;
                        }
                        break;
                    case 30:
                        // Type 30's state 13 shows 348, 349 and 343 for two ticks each, then 344.
                        switch (this.stateTimer) {
                            case 0:
                            case 1:
                                n = 348;
                                break;
                            case 2:
                            case 3:
                                n = 349;
                                break;
                            case 4:
                            case 5:
                                n = 343;
                                break;
                            default:
                                n = 344;
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (this.actionType) {
                    case 14:
                        // Type 14's state 14 alternates 106 and 107 every three ticks before timer
                        // 11, shows 97 at 11 and 12, and 105 from timer 13.
                        if (this.stateTimer < 11) {
                            n = 106 + this.stateTimer / 3 % 2;
                            break;
                        }
                        switch (this.stateTimer) {
                            case 11:
                            case 12:
                                n = 97;
                                break;
                            default:
                                if (this.stateTimer > 12) {
                                    n = 105;
                                }
                                break;
                        }
                        break;
                    case 15:
                        // Type 15's state 14 shows 360 for timers 2 to 32 and 364 at the ends.
                        n = 364;
                        if (this.stateTimer > 1 && this.stateTimer < 33) {
                            n = 360;
                        }
                        break;
                    case 16:
                        if (this.stateTimer < 9) {
                            // Type 16's state 14 shows 31 plus the timer for timers 0 to 8, then
                            // 40 at 9, then 41 from 10 to 19, the later test overriding timer 10,
                            // and 31 again from 20.
                            n = 31 + this.stateTimer;
                        }
                        if (this.stateTimer == 9 || this.stateTimer == 10) {
                            n = 40;
                        }
                        if (this.stateTimer >= 10 && this.stateTimer <= 19) {
                            n = 41;
                        }
                        if (this.stateTimer >= 20) {
                            n = 31;
                        }
                        break;
                    case 17:
                        if (this.stateTimer < 10) {
                            n = 236;
                            break;
                        }
                        if (this.stateTimer >= 10 && this.stateTimer <= 20) {
                            // 228 + (timer - 10) / 2 gives 228 to 233 over timers 10 to 20, each
                            // id for two ticks.
                            n = 228 + (this.stateTimer - 10) / 2;
                            break;
                        }
                        n = 232;
                        break;
                    case 18:
                        // Type 18's state 14 shows 296 before timer 11, 293 at 11 to 13, and 294
                        // afterwards.
                        if (this.stateTimer < 11) {
                            n = 296;
                            break;
                        }
                        if (this.stateTimer >= 11 && this.stateTimer <= 13) {
                            n = 293;
                            break;
                        }
                        n = 294;
                        break;
                    case 19:
                        // Type 19's state 14 shows 65 at timers 11 and 12 and 66 from 13 to 24,
                        // and uses the 69 and 70 idle pair otherwise.
                        if (this.stateTimer < 11) {
                            n = 69 + this.stateTimer / 3 % 2;
                            break;
                        }
                        switch (this.stateTimer) {
                            case 11:
                            case 12:
                                n = 65;
                                break;
                            default:
                                if (this.stateTimer >= 13 && this.stateTimer <= 24) {
                                    n = 66;
                                    break;
                                }
                                n = 69 + this.stateTimer / 3 % 2;
                                break;
                        }
                        break;
                    case 30:
                        // Type 30's state 14 shows 345 for timers 11 to 25 and the 348 and 349
                        // idle pair otherwise.
                        if (this.stateTimer >= 11 && this.stateTimer <= 25) {
                            n = 345;
                            break;
                        }
                        n = 348 + this.stateTimer / 3 % 2;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (this.actionType) {
                    case 14:
                        switch (this.stateTimer) {
                            case 0:
                            case 1:
                                n = 106;
                                break;
                            case 2:
                            case 3:
                                n = 97;
                                break;
                            case 4:
                            case 5:
                                n = 108;
                                break;
                            case 6:
                                n = 109;
                                break;
                            case 7:
                                n = 110;
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                n = 1000;
                                break;
                            case 18:
                                n = 111;
                                break;
                            default:
                                n = 112;
                                break;
                        }
                        break;
                    case 15:
                        n = 364;
                        // Type 15's state 15 shows 361 for timers 4 to 15, 358 at 2 and 3, and 364
                        // otherwise.
                        if (this.stateTimer > 3 && this.stateTimer < 16) {
                            n = 361;
                            break;
                        }
                        if (this.stateTimer > 1 && this.stateTimer < 4) {
                            n = 358;
                        }
                        break;
                    case 16:
                        // Type 16's state 15 shows 43, 44 and 45 for timers 0 to 2, 46 for 3 and
                        // 4, 47 for 5 and 6, 48 at 7, and 43 at 8.
                        switch (this.stateTimer) {
                            case 0:
                            case 1:
                            case 2:
                                n = 43 + this.stateTimer;
                                break;
                            case 3:
                            case 4:
                                n = 46;
                                break;
                            case 5:
                            case 6:
                                n = 47;
                                break;
                            case 7:
                                n = 48;
                                break;
                            case 8:
                                n = 43;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        // Type 17 shows 233 for the whole of timers 11 to 42 and 236 outside them.
                        if (this.stateTimer >= 11 && this.stateTimer <= 42) {
                            n = 233;
                            break;
                        }
                        n = 236;
                        break;
                    case 18:
                        // Type 18's state 15 shows 296 before timer 11, 293 at 11 and 12, and 295
                        // afterwards.
                        if (this.stateTimer < 11) {
                            n = 296;
                            break;
                        }
                        if (this.stateTimer != 11 && this.stateTimer != 12) {
                            n = 295;
                            break;
                        }
                        n = 293;
                        break;
                    case 19:
                        // Type 19 shows 63 for timers 11 to 28. Type 30 shows 346 at 11 and 12,
                        // 347 from 13 to 28, and 348 otherwise.
                        if (this.stateTimer >= 11 && this.stateTimer <= 28) {
                            n = 63;
                            break;
                        }
                        n = 69 + this.stateTimer / 3 % 2;
                        break;
                    case 30:
                        switch (this.stateTimer) {
                            case 11:
                            case 12:
                                n = 346;
                                break;
                            default:
                                n = 348;
                                break;
                        }
                        if (this.stateTimer > 12 && this.stateTimer < 29) {
                            n = 347;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (this.actionType) {
                    case 21:
                        if (this.stateTimer <= 7) {
                            n = 331;
                            break;
                        }
                        if (this.stateTimer > 7 && this.stateTimer <= 17) {
                            // Type 21's hold alternates 333 and 332 every two ticks for timers 8
                            // to 17, after 331 up to timer 7, and ends on 332.
                            n = 333 - this.stateTimer / 2 % 2;
                            break;
                        }
                        n = 332;
                        break;
                    default:
                        break;
                }
                break;
            default:
                // The remaining states share a second switch. The outer default covers states 0, 2
                // to 8 and 11.
                switch (this.state) {
                    case 0:
                        switch (this.actionType) {
                            case 2:
                            case 100:
                                // Type 2 shows 261 while its entrance walk runs and 263 once the
                                // timer has jumped to 100.
                                n = this.stateTimer < 100 ? 261 : 263;
                                break;
                            case 6:
                                n = 287;
                                break;
                            case 7:
                                // Entrance loops: type 7 cycles 58, 59 and 60 two ticks each.
                                // Types 8 and 9 show three ids in turn while the timer is below 6.
                                // Type 20 cycles four ids from 316, type 21 four from 336, and
                                // type 22 two from 326.
                                n = 58 + this.stateTimer / 2 % 3;
                                break;
                            case 8:
                            case 104:
                                if (this.stateTimer < 6) {
                                    n = 81 + this.stateTimer / 2 % 3;
                                }
                                break;
                            case 9:
                                if (this.stateTimer < 6) {
                                    n = 244 + this.stateTimer / 2 % 3;
                                }
                                break;
                            case 20:
                            case 106:
                                n = 316 + this.stateTimer / 2 % 4;
                                break;
                            case 21:
                                n = 336 + this.stateTimer / 2 % 4;
                                break;
                            case 22:
                                n = 326 + this.stateTimer / 2 % 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.actionType) {
                            case 2:
                                firstFrame = 264;
                                secondFrame = 265;
                                break;
                            case 3:
                                firstFrame = 275;
                                secondFrame = 276;
                                break;
                            case 6:
                                firstFrame = 289;
                                secondFrame = 288;
                                break;
                            case 7:
                                firstFrame = 56;
                                secondFrame = 57;
                                break;
                            case 8:
                                firstFrame = 89;
                                secondFrame = 90;
                                break;
                            case 9:
                                firstFrame = 251;
                                secondFrame = 252;
                                break;
                            case 20:
                                firstFrame = 313;
                                secondFrame = 314;
                                break;
                            case 21:
                                firstFrame = 328;
                                secondFrame = 330;
                                break;
                            case 22:
                                firstFrame = 322;
                                secondFrame = 323;
                                break;
                            default:
                                break;
                        }
                        // Regular attacks show the wind-up id before timer 6 and the strike id
                        // from 6 on, the same timer at which hitsPlayer tests them. Type 21 shows
                        // 329 at timer 5 instead.
                        n = this.stateTimer < 6 ? firstFrame : secondFrame;
                        if (this.actionType == 21) {
                            n = this.stateTimer < 6 ? (this.stateTimer == 5 ? 329 : 328) : secondFrame;
                        }
                        break;
                    case 3:
                        // Recoil (state 3) shows one id per type, the first id of that type's
                        // state 10 pair.
                        switch (this.actionType) {
                            case 2:
                            case 100:
                                n = 262;
                                break;
                            case 3:
                            case 101:
                                n = 274;
                                break;
                            case 6:
                                n = 285;
                                break;
                            case 7:
                                n = 54;
                                break;
                            case 8:
                            case 104:
                                n = 85;
                                break;
                            case 9:
                                n = 243;
                                break;
                            case 14:
                                n = 96;
                                break;
                            case 15:
                                n = 354;
                                break;
                            case 16:
                                n = 13;
                                break;
                            case 17:
                                n = 220;
                                break;
                            case 18:
                                n = 290;
                                break;
                            case 19:
                                n = 62;
                                break;
                            case 20:
                            case 106:
                                n = 309;
                                break;
                            case 21:
                                n = 334;
                                break;
                            case 22:
                                n = 320;
                                break;
                            case 30:
                                n = 340;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                    case 11:
                        // States 4 and 11 show the second id of the type's state 10 pair, the same
                        // id drawShadow treats as alternate.
                        switch (this.actionType) {
                            case 2:
                            case 100:
                                n = 260;
                                break;
                            case 3:
                            case 101:
                                n = 273;
                                break;
                            case 6:
                                n = 284;
                                break;
                            case 7:
                                n = 55;
                                break;
                            case 8:
                            case 104:
                                n = 87;
                                break;
                            case 9:
                                n = 250;
                                break;
                            case 14:
                                n = 104;
                                break;
                            case 15:
                                n = 357;
                                break;
                            case 16:
                                n = 14;
                                break;
                            case 17:
                                n = 221;
                                break;
                            case 18:
                                n = 291;
                                break;
                            case 19:
                                n = 64;
                                break;
                            case 20:
                            case 106:
                                n = 312;
                                break;
                            case 21:
                                n = 335;
                                break;
                            case 22:
                                n = 321;
                                break;
                            case 30:
                                n = 342;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (this.actionType) {
                            case 2:
                            case 100:
                                n = 272;
                                break;
                            case 3:
                            case 101:
                                n = 283;
                                break;
                            case 6:
                                n = 287;
                                break;
                            case 7:
                                n = 58;
                                break;
                            case 8:
                            case 104:
                                n = 91;
                                break;
                            case 9:
                                n = 253;
                                break;
                            case 14:
                                // Boss standing loops switch ids every two or three ticks. Type 16
                                // shows 49, 49, 50, 50 and 51 for timers 0 to 4, then 49 + (timer
                                // / 2) % 3, so timer 6 gives 49 again.
                                n = 106 + this.stateTimer / 3 % 2;
                                break;
                            case 15:
                                n = 362 + this.stateTimer / 3 % 2;
                                break;
                            case 16:
                                if (this.stateTimer < 5) {
                                    n = 49 + this.stateTimer / 2;
                                    break;
                                }
                                n = 49 + this.stateTimer / 2 % 3;
                                break;
                            case 17:
                                if (this.stateTimer < 5) {
                                    n = 236 + this.stateTimer / 2;
                                    break;
                                }
                                n = 236 + this.stateTimer / 2 % 3;
                                break;
                            case 18:
                                n = 296 + this.stateTimer / 2 % 2;
                                break;
                            case 19:
                                n = 69 + this.stateTimer / 3 % 2;
                                break;
                            case 20:
                            case 106:
                                n = 315;
                                break;
                            case 21:
                                n = 336;
                                break;
                            case 22:
                                n = 324 + this.stateTimer / 2 % 2;
                                break;
                            case 30:
                                n = 348 + this.stateTimer / 3 % 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (this.actionType) {
                            case 2:
                                firstFrame = 262;
                                secondFrame = 260;
                                break;
                            case 3:
                                firstFrame = 274;
                                secondFrame = 273;
                                break;
                            case 6:
                                firstFrame = 285;
                                secondFrame = 284;
                                break;
                            case 7:
                                firstFrame = 54;
                                secondFrame = 55;
                                break;
                            case 8:
                                firstFrame = 85;
                                secondFrame = 87;
                                break;
                            case 9:
                                firstFrame = 243;
                                secondFrame = 250;
                                break;
                            case 14:
                                firstFrame = 96;
                                secondFrame = 104;
                                break;
                            case 15:
                                firstFrame = 354;
                                secondFrame = 357;
                                break;
                            case 16:
                                firstFrame = 13;
                                secondFrame = 14;
                                break;
                            case 18:
                                firstFrame = 290;
                                secondFrame = 291;
                                break;
                            case 19:
                                firstFrame = 62;
                                secondFrame = 64;
                                break;
                            case 20:
                                firstFrame = 309;
                                secondFrame = 312;
                                break;
                            case 21:
                                firstFrame = 334;
                                secondFrame = 335;
                                break;
                            case 22:
                                firstFrame = 320;
                                secondFrame = 321;
                                break;
                            case 30:
                                firstFrame = 340;
                                secondFrame = 342;
                                break;
                            default:
                                break;
                        }
                        // State 6 shows the first id before timer 12 and the second from 12 on.
                        // Type 17 always shows 221.
                        n = this.stateTimer < 12 ? firstFrame : secondFrame;
                        switch (this.actionType) {
                            case 17:
                                n = 221;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        // State 7 shows one id per type. Type 9 runs 247 to 249 for timers 0 to 2
                        // and then 250. Type 15 runs 355 to 357 for timers 0 to 2.
                        switch (this.actionType) {
                            case 2:
                                n = 262;
                                break;
                            case 3:
                                n = 274;
                                break;
                            case 6:
                                n = 285;
                                break;
                            case 7:
                                n = 54;
                                break;
                            case 8:
                                n = 85;
                                break;
                            case 9:
                                if (this.stateTimer < 3) {
                                    n = 247 + this.stateTimer;
                                    break;
                                }
                                n = 250;
                                break;
                            case 14:
                                n = 96;
                                break;
                            case 15:
                                if (this.stateTimer < 3) {
                                    n = 355 + this.stateTimer;
                                }
                                break;
                            case 16:
                                n = 13;
                                break;
                            case 17:
                                n = 220;
                                break;
                            case 18:
                                n = 290;
                                break;
                            case 19:
                                n = 62;
                                break;
                            case 20:
                                n = 309;
                                break;
                            case 21:
                                n = 334;
                                break;
                            case 22:
                                n = 320;
                                break;
                            case 30:
                                n = 340;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        switch (this.actionType) {
                            // Most types reuse firstFrame as thirdFrame. Type 6 has a separate
                            // third id, 286.
                            case 2:
                                firstFrame = 272;
                                secondFrame = 262;
                                thirdFrame = firstFrame;
                                break;
                            case 3:
                                firstFrame = 283;
                                secondFrame = 274;
                                thirdFrame = firstFrame;
                                break;
                            case 6:
                                firstFrame = 287;
                                secondFrame = 285;
                                thirdFrame = 286;
                                break;
                            case 7:
                                firstFrame = 52;
                                secondFrame = 54;
                                thirdFrame = firstFrame;
                                break;
                            case 8:
                                firstFrame = 79;
                                secondFrame = 85;
                                thirdFrame = 79;
                                break;
                            case 9:
                                firstFrame = 253;
                                secondFrame = 243;
                                thirdFrame = firstFrame;
                                break;
                            case 14:
                                firstFrame = 106;
                                secondFrame = 96;
                                thirdFrame = firstFrame;
                                break;
                            case 15:
                                firstFrame = 364;
                                secondFrame = 354;
                                thirdFrame = firstFrame;
                                break;
                            case 16:
                                firstFrame = 49;
                                secondFrame = 13;
                                thirdFrame = firstFrame;
                                break;
                            case 17:
                                firstFrame = 236;
                                secondFrame = 220;
                                thirdFrame = firstFrame;
                                break;
                            case 18:
                                firstFrame = 296;
                                secondFrame = 290;
                                thirdFrame = firstFrame;
                                break;
                            case 19:
                                firstFrame = 69;
                                secondFrame = 62;
                                thirdFrame = firstFrame;
                                break;
                            case 20:
                                firstFrame = 315;
                                secondFrame = 309;
                                thirdFrame = firstFrame;
                                break;
                            case 21:
                                firstFrame = 336;
                                secondFrame = 334;
                                thirdFrame = firstFrame;
                                break;
                            case 22:
                                firstFrame = 324;
                                secondFrame = 320;
                                thirdFrame = firstFrame;
                                break;
                            case 30:
                                firstFrame = 348;
                                secondFrame = 340;
                                thirdFrame = firstFrame;
                                break;
                            default:
                                break;
                        }
                        // Grab frames: timer 0 shows firstFrame, 1 shows secondFrame, 2 and 3 show
                        // thirdFrame. From 4 on, even timers show secondFrame, odd ones thirdFrame.
                        n = this.stateTimer == 0 ? firstFrame
                                : (((this.stateTimer & 1) == 1) ^ (this.stateTimer > 2)) ? secondFrame : thirdFrame;
                        break;
                    default:
                        break;
                }
                break;
        }
        // The timer advances after n is chosen, so the shown id belongs to the timer value before
        // this increment.
        ++this.stateTimer;
        // For type 16, a false hitTest result is logged together with the state and position.
        if (this.actionType == 16 && !this.hitTest()) {
            Log.log("RoleAction:" + this.state);
            Log.log("m_nX:" + this.width + " m_nY:" + this.worldX);
        }
        this.actionDataId = (short) n;
    }

    /**
     * Sets viewX and height from actionDataId. hitTest adds them to width and worldX, and
     * drawShadow uses viewX for type 16. Each type starts from a base viewX and height 0 and
     * adjusts both for particular ids. A few ids also move width itself on every call that shows
     * them, so those frames slide the actor.
     */
    private void updateOffsets() {
        offsets: switch (this.actionType) {
            case 2:
            case 100:
                this.viewX = 31;
                this.height = 0;
                // For type 2, ids 260, 262 and 265 set their own values and leave. 261 and 264
                // fall through to viewX 17 after the switch, and 261 also sets height 16. Other
                // ids keep viewX 31.
                switch (this.actionDataId) {
                    case 260:
                        this.viewX = 37;
                        this.height = 7;
                        break offsets;
                    case 261:
                        this.height = 16;
                        break;
                    case 262:
                        // The recoil frame's viewX depends on dirty, which setState computes on
                        // entering state 3.
                        this.viewX = (short) (byte) (this.dirty ? 23 : 38);
                        break offsets;
                    case 264:
                        break;
                    case 265:
                        this.viewX = 77;
                        break offsets;
                    default:
                        break offsets;
                }
                this.viewX = 17;
                break;
            case 3:
            case 101:
                // Type 3 starts from viewX 68. For example, id 273 gives viewX 52 and height 7,
                // and id 274 gives 6 or 31 by dirty.
                this.viewX = 68;
                this.height = 0;
                switch (this.actionDataId) {
                    case 273:
                        this.viewX = 52;
                        this.height = 7;
                        break;
                    case 274:
                        this.viewX = (short) (byte) (this.dirty ? 6 : 31);
                        break;
                    case 275:
                        this.viewX = 49;
                        break;
                    case 276:
                        this.viewX = 81;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                // Type 6 starts from viewX 47 and height -6, so every id it does not list keeps
                // that lifted height.
                this.viewX = 47;
                this.height = -6;
                switch (this.actionDataId) {
                    case 284:
                        this.viewX = 31;
                        this.height = 8;
                        break;
                    case 285:
                        this.viewX = (short) (byte) (this.dirty ? 38 : 36);
                        break;
                    case 286:
                        this.height = -8;
                        break;
                    case 288:
                        this.viewX = 74;
                        break;
                    case 289:
                        this.viewX = 38;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Type 7's changes are relative to 22. Id 53 gives 39, id 54 gives 27 with height
                // -6, and id 57 gives 66.
                this.viewX = 22;
                this.height = 0;
                switch (this.actionDataId) {
                    case 53:
                        this.viewX += 17;
                        break;
                    case 54:
                        this.viewX += 5;
                        this.height = -6;
                        break;
                    case 55:
                        this.height = 8;
                        break;
                    case 57:
                        this.viewX += 44;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 104:
                // Type 8's changes are relative to 32. Id 81 gives viewX -47 and height -35, and
                // id 90 gives 59.
                this.viewX = 32;
                this.height = 0;
                switch (this.actionDataId) {
                    case 80:
                        this.height = -9;
                        break;
                    case 81:
                        this.viewX -= 79;
                        this.height = -35;
                        break;
                    case 82:
                        this.viewX -= 31;
                        this.height = -25;
                        break;
                    case 85:
                        this.viewX -= 5;
                        break;
                    case 86:
                        this.height = -18;
                        break;
                    case 87:
                        this.height = 8;
                        break;
                    case 89:
                        this.viewX -= 15;
                        break;
                    case 90:
                        this.viewX += 27;
                        break;
                    case 93:
                    case 94:
                    case 95:
                        this.viewX += 2;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // Type 9's changes are relative to 30. Id 244 gives viewX -23 and height -35.
                this.viewX = 30;
                this.height = 0;
                switch (this.actionDataId) {
                    case 243:
                        this.viewX -= 13;
                        break;
                    case 244:
                        this.viewX -= 53;
                        this.height = -35;
                        break;
                    case 245:
                        this.viewX -= 18;
                        this.height = -21;
                        break;
                    case 250:
                        // Type 9's id 250 in state 10 moves width by 84 against the facing of
                        // enemyTable[slot] when that entry's timer is 3.
                        if (BaseGameScreen.enemyTable[this.slot].stateTimer == 3 && this.state == 10) {
                            this.width += BaseGameScreen.enemyTable[this.slot].facingRight ? -84 : 84;
                        }
                        this.height = 12;
                        break;
                    case 251:
                        this.viewX -= 13;
                        break;
                    case 252:
                        this.viewX += 34;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                // Type 14's changes are relative to 42. For example, id 100 gives viewX 150.
                this.viewX = 42;
                this.height = 0;
                switch (this.actionDataId) {
                    case 96:
                        this.viewX++;
                        break;
                    case 97:
                        this.viewX -= 18;
                        break;
                    case 98:
                        this.viewX += 42;
                        break;
                    case 99:
                        this.viewX += 72;
                        break;
                    case 100:
                        this.viewX += 108;
                        break;
                    case 101:
                        // Id 101 moves width 84 toward the facing of enemyTable[7] on every call
                        // while it is shown.
                        this.width += BaseGameScreen.enemyTable[7].facingRight ? 84 : -84;
                        break;
                    case 103:
                        this.height = -47;
                        break;
                    case 104:
                        this.height = 12;
                        break;
                    case 105:
                        this.viewX += 42;
                        this.height = 6;
                        break;
                    case 109:
                        this.viewX -= 8;
                        break;
                    case 110:
                        this.viewX -= 4;
                        break;
                    case 112:
                        this.viewX += 33;
                        this.height = 13;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                // Type 15's changes are relative to 46. Id 361 gives viewX 106 and height 13.
                this.viewX = 46;
                this.height = 0;
                switch (this.actionDataId) {
                    case 355:
                        this.viewX -= 10;
                        this.height = -10;
                        break;
                    case 356:
                        this.viewX -= 20;
                        this.height = -7;
                        break;
                    case 357:
                        this.height = 23;
                        break;
                    case 358:
                        this.viewX -= 41;
                        break;
                    case 359:
                        this.viewX += 47;
                        break;
                    case 360:
                        this.viewX += 8;
                        this.height = 26;
                        break;
                    case 361:
                        this.viewX += 60;
                        this.height = 13;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // Type 16 starts at viewX 54. Ids 44 and 45 set viewX to 0 outright.
                this.viewX = 54;
                this.height = 0;
                switch (this.actionDataId) {
                    case 13:
                        this.viewX -= 16;
                        this.height = -2;
                        break;
                    case 14:
                        this.height = 18;
                        break;
                    case 15:
                    case 16:
                        this.height = 0;
                        break;
                    case 17:
                    case 34:
                        this.height = -9;
                        break;
                    case 19:
                    case 36:
                        this.height = -16;
                        break;
                    case 20:
                    case 37:
                        this.height = -19;
                        break;
                    case 21:
                    case 38:
                        this.height = -39;
                        break;
                    case 22:
                    case 39:
                        this.height = -48;
                        break;
                    case 23:
                        this.height = -76;
                        this.viewX -= 27;
                        break;
                    case 24:
                        this.height = -29;
                        // Type 16's ids 24 to 27 move width by 30, 30, 25 and 7 toward the facing,
                        // 92 over the four frames.
                        this.width += this.facingRight ? 30 : -30;
                        break;
                    case 25:
                        this.height = -2;
                        this.width += this.facingRight ? 30 : -30;
                        break;
                    case 26:
                        this.height = 25;
                        this.width += this.facingRight ? 25 : -25;
                        break;
                    case 27:
                        this.height = 23;
                        this.width += this.facingRight ? 7 : -7;
                        break;
                    case 32:
                        this.height = 1;
                        break;
                    case 33:
                        this.height = 0;
                        break;
                    case 40:
                        this.height = -76;
                        this.viewX -= 27;
                        break;
                    case 41:
                        this.height = 26;
                        this.viewX += 52;
                        break;
                    case 42:
                        this.height = -46;
                        this.viewX += 25;
                        break;
                    case 44:
                        this.height = 1;
                        this.viewX = 0;
                        break;
                    case 45:
                        this.height = 0;
                        this.viewX = 0;
                        break;
                    case 46:
                        this.height = -3;
                        this.viewX -= 32;
                        break;
                    case 47:
                        this.height = 21;
                        this.viewX += 49;
                        break;
                    case 48:
                        this.height = 31;
                        this.viewX += 49;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                // Type 17's changes are relative to 88. Id 221 gives viewX -8 and height 20.
                this.viewX = 88;
                this.height = 0;
                switch (this.actionDataId) {
                    case 220:
                        this.viewX -= 31;
                        break;
                    case 221:
                        this.viewX -= 96;
                        this.height = 20;
                        break;
                    case 223:
                        this.viewX -= 15;
                        break;
                    case 224:
                        this.viewX += 30;
                        break;
                    case 225:
                        // Ids 225 to 227 move width by 90, 60 and 60 toward the facing, 210 over
                        // the three frames.
                        this.width += this.facingRight ? 90 : -90;
                        break;
                    case 226:
                        this.width += this.facingRight ? 60 : -60;
                        break;
                    case 227:
                        this.width += this.facingRight ? 60 : -60;
                        break;
                    case 228:
                        this.viewX -= 41;
                        break;
                    case 229:
                        this.viewX += 35;
                        this.height = 12;
                        break;
                    case 230:
                        this.viewX += 24;
                        this.height = 12;
                        break;
                    case 231:
                        this.viewX += 13;
                        this.height = 12;
                        break;
                    case 232:
                        this.viewX += 18;
                        this.height = 12;
                        break;
                    case 233:
                    case 234:
                        this.viewX -= 32;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                // Type 18's changes are relative to 51. Id 292 gives viewX 209.
                this.viewX = 51;
                this.height = 0;
                switch (this.actionDataId) {
                    case 290:
                        if (this.stateTimer < 4) {
                            // Id 290 pulls viewX back by 23 plus the timer while stateTimer is
                            // below 4: viewX 28 at timer 0 and 25 at timer 3.
                            this.viewX += -(23 + this.stateTimer);
                        }
                        break;
                    case 291:
                        this.height = 10;
                        break;
                    case 292:
                        this.viewX += 158;
                        break;
                    case 293:
                        this.viewX -= 28;
                        break;
                    case 294:
                        this.viewX += 45;
                        break;
                    case 295:
                        this.viewX += 74;
                        this.height = 28;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                // Type 19's changes are relative to 52. Id 66 gives viewX 254 and id 63 gives 158
                // with height 49.
                this.viewX = 52;
                this.height = 0;
                switch (this.actionDataId) {
                    case 62:
                        this.viewX -= 23;
                        break;
                    case 63:
                        this.viewX += 106;
                        this.height = 49;
                        break;
                    case 64:
                        this.height = 16;
                        break;
                    case 65:
                        this.viewX += 43;
                        break;
                    case 66:
                        this.viewX += 202;
                        break;
                    case 67:
                        this.viewX -= 19;
                        break;
                    case 68:
                        this.viewX += 86;
                        break;
                    default:
                        break;
                }
                break;
            case 20:
            case 106:
                // Type 20 and code 106 start from viewX 25. For example, id 314 gives 50.
                this.viewX = 25;
                this.height = 0;
                switch (this.actionDataId) {
                    case 309:
                        this.viewX -= 12;
                        break;
                    case 310:
                        this.viewX -= 16;
                        break;
                    case 311:
                        this.height = 4;
                        break;
                    case 312:
                        this.height = 15;
                        break;
                    case 313:
                        this.viewX -= 5;
                        break;
                    case 314:
                        this.viewX += 25;
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                // Type 21 starts from viewX 30. Hold ids 332 and 333 give 16 and 61.
                this.viewX = 30;
                this.height = 0;
                switch (this.actionDataId) {
                    case 328:
                        this.viewX -= 9;
                        break;
                    case 329:
                        this.viewX += 16;
                        break;
                    case 330:
                        this.viewX += 14;
                        break;
                    case 332:
                        this.viewX -= 14;
                        break;
                    case 333:
                        this.viewX += 31;
                        break;
                    case 334:
                        this.viewX -= 14;
                        break;
                    case 335:
                        this.height = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                // Type 22 starts from viewX 50. For example, id 320 gives 22.
                this.viewX = 50;
                this.height = 0;
                switch (this.actionDataId) {
                    case 320:
                        this.viewX -= 28;
                        break;
                    case 321:
                        this.height = 20;
                        break;
                    case 322:
                        this.viewX -= 29;
                        this.height = 1;
                        break;
                    case 323:
                        this.viewX += 9;
                        this.height = 5;
                        break;
                    case 326:
                        this.viewX++;
                        this.height = 5;
                        break;
                    case 327:
                        this.viewX++;
                        this.height = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                // Type 30 starts from viewX 48. Id 347 gives 174.
                this.viewX = 48;
                this.height = 0;
                switch (this.actionDataId) {
                    case 340:
                        this.viewX -= 6;
                        break;
                    case 341:
                        this.viewX -= 26;
                        break;
                    case 342:
                        this.height = 29;
                        break;
                    case 343:
                        this.viewX -= 11;
                        break;
                    case 344:
                        this.viewX += 41;
                        break;
                    case 345:
                        this.viewX += 4;
                        break;
                    case 346:
                        this.viewX -= 10;
                        break;
                    case 347:
                        this.viewX += 126;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws extra frames for one effect type and kind, timed by this actor's state and stateTimer.
     * Type 17 with effect 35 and type 18 with effect 38 choose frames by timer. Type 30 chooses
     * them by state and timer.
     */
    @Override
    protected void drawEffectFrame(final byte type, final byte effect) {
        switch (type) {
            case 17:
                switch (effect) {
                    case 35:
                        // Effect 35 of type 17 shows frame 24 over 21 at timers 17 and 18, then
                        // frame 22, then 24 over 23, and frame 24 at timers 25, 26, 29 and 30.
                        switch (this.stateTimer) {
                            case 17:
                            case 18:
                                super.drawFrame(false, (byte) 24, (byte) 21);
                                break;
                            case 19:
                            case 20:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            case 21:
                            case 22:
                                super.drawFrame(true, (byte) 24, (byte) 23);
                                break;
                            case 25:
                            case 26:
                            case 29:
                            case 30:
                                super.drawFrame(true, (byte) 24, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (effect) {
                    case 38:
                        // Effect 38 of type 18 shows frames 21, 22 and 23 over timers 12 to 16.
                        switch (this.stateTimer) {
                            case 12:
                                super.drawFrame(false, (byte) 21, (byte) 127);
                                break;
                            case 13:
                            case 14:
                                super.drawFrame(false, (byte) 22, (byte) 127);
                                break;
                            case 15:
                            case 16:
                                super.drawFrame(false, (byte) 23, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (this.state) {
                    case 14:
                        if (this.stateTimer >= 11 && this.stateTimer <= 23) {
                            // Type 30's state 14 switches between frames 21 and 22 each tick for
                            // timers 11 to 23.
                            super.drawFrame(false, (byte) (21 + (this.stateTimer - 11) % 2), (byte) 127);
                        }
                        break;
                    case 15:
                        switch (this.stateTimer) {
                            case 13:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 14:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            case 15:
                                super.drawFrame(true, (byte) 23, (byte) 127);
                                break;
                            default:
                                if (this.stateTimer > 15 && this.stateTimer < 29) {
                                    // After timer 15, 24 + (timer - 15) / 2 gives frame 24 at
                                    // timer 16, rising to 30 at timer 28.
                                    super.drawFrame(true, (byte) (24 + (this.stateTimer - 15) / 2), (byte) 127);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void drawBody(final Graphics g) {
        if (!this.active) {
            return;
        }
        // While paused (state 12) the pose saved on entering that state is drawn.
        final boolean b = this.state == 12;
        this.drawParts(b ? this.savedRole : this.state, b ? this.savedFrame : this.stateTimer);
    }

    /**
     * Draws the body and overlay parts for a state and frame. step is shownFrame - 1, because
     * updateFrame has already advanced stateTimer past the timer the frame was chosen for.
     * Branches that return draw only their special frames. The others end by drawing body part 0
     * and the overlays after it.
     */
    private void drawParts(final byte shownState, final int shownFrame) {
        final int step = shownFrame - 1;
        base: {
            common: {
                // break byType (and a plain break out of this switch) draws the state 2 overlay
                // and then the body. break common tries the state 3, 10 and 4 frames, which return
                // early, before the body. break base goes straight to the body and the later
                // overlays.
                byType: switch (this.actionType) {
                    // Types 1, 3 and 101 to 103 have no frames of their own and use only the
                    // shared recoil and fall frames.
                    case 1:
                    case 3:
                    case 101:
                    case 102:
                    case 103:
                        break common;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 21:
                    case 100:
                        switch (this.actionType) {
                            case 4:
                                if (shownState == 0) {
                                    // Type 4's entrance draws parts 21 to 24 for steps 0 to 11,
                                    // each for three steps, then frame 21 for steps 12 and 13 and
                                    // frame 22 after that.
                                    if (step < 12) {
                                        super.drawCurrent((byte) (21 + step / 3));
                                    } else {
                                        super.drawFrame(true, (byte) (21 + (step < 14 ? 0 : 1)), (byte) 127);
                                    }
                                    return;
                                }
                                break;
                            case 5:
                                // Type 5's entrance draws parts 21 to 23 for steps 0 to 2 and then
                                // frame 24. Its attack shows frames 21 onward while inRange(step,
                                // 6, 9) holds.
                                switch (shownState) {
                                    case 0:
                                        if (step < 3) {
                                            super.drawCurrent((byte) (21 + step));
                                        } else {
                                            super.drawFrame(true, (byte) 24, (byte) 127);
                                        }
                                        return;
                                    case 2:
                                        if (GameScreen.inRange(step, 6, 9)) {
                                            super.drawFrame(true, (byte) (21 + (step - 6)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 6:
                                // Type 6 draws part 23 at entrance steps 3, 5 and 7. Walking shows
                                // frames 21, 22, 22 and 23 over steps 1 to 4. Attacking from step
                                // 6 shows frame 21, part 22 at step 7, and frame 21 + (step - 6)
                                // after.
                                switch (shownState) {
                                    case 0:
                                        switch (step) {
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.drawCurrent((byte) 23);
                                                return;
                                            default:
                                                break common;
                                        }
                                    case 1:
                                    case 16:
                                        if (GameScreen.inRange(step, 1, 4)) {
                                            super.drawFrame(true, (byte) (21 + (step >> 1)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (step > 5) {
                                            if (step == 7) {
                                                super.drawCurrent((byte) 22);
                                            } else {
                                                super.drawFrame(true, (byte) (21 + (step - 6)), (byte) 127);
                                            }
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 13:
                                if (shownState == 0) {
                                    super.drawFrame(true, (byte) 21, (byte) 127);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break common;
                    case 7:
                        break;
                    case 8:
                    case 9:
                    case 104:
                        // Types 8, 9 and 104 add attack frames 21 and 22 at timers 7 and 8 of
                        // state 2, then draw the body.
                        switch (this.state) {
                            case 2:
                                if (this.stateTimer == 7) {
                                    super.drawFrame(true, (byte) 21, (byte) 127);
                                }
                                if (this.stateTimer == 8) {
                                    super.drawFrame(true, (byte) 22, (byte) 127);
                                }
                                break;
                            default:
                                break;
                        }
                        break base;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // Type 15's state 13 adds frame 21 at timers 4 and 5 and frame 22 at 6 and
                        // 7 before the body.
                        switch (shownState) {
                            case 13:
                                switch (this.actionType) {
                                    case 15:
                                        switch (this.stateTimer) {
                                            case 4:
                                            case 5:
                                                super.drawFrame(true, (byte) 21, (byte) 127);
                                                break;
                                            case 6:
                                            case 7:
                                                super.drawFrame(true, (byte) 22, (byte) 127);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 18:
                                        if (this.stateTimer > 10) {
                                            BaseGameScreen.effectTable[0].renderSprite(BaseGameScreen.effectTable[0].width,
                                                    BaseGameScreen.effectTable[0].worldX, 21);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                switch (this.actionType) {
                                    case 10:
                                        // Type 10 shows part 21 alone at step 4 of state 14.
                                        if (step == 4) {
                                            super.drawCurrent((byte) 21);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        switch (step) {
                                            case 0:
                                            case 1:
                                            case 10:
                                                // Type 12's state 14 draws part 21 at step 0 and
                                                // part 22 at steps 1 and 10. It always draws frame
                                                // 23, with 24 or 25 as the second frame at steps 7
                                                // and 8, and returns without the body.
                                                super.drawCurrent((byte) (21 + (step == 0 ? 0 : 1)));
                                                break;
                                            default:
                                                break;
                                        }
                                        super.drawFrame(true, (byte) 23,
                                                step == 7 ? (byte) 24 : step == 8 ? (byte) 25 : (byte) 127);
                                        return;
                                    case 13:
                                        if (step > 2) {
                                            if (GameScreen.inRange(step, 4, 6)) {
                                                // Type 13's state 14 draws the object image 80 ahead
                                                // of width, plus a second copy 70 ahead while
                                                // inRange(step, 4, 6) holds, aligned by facing. It
                                                // then draws frame 21 or 22 by step parity over
                                                // frame 24, without the body.
                                                GameScreen.drawImageAligned(SceneObject.objects.getImageAt(-26),
                                                        this.width + (this.facingRight ? 70 : -70)
                                                                - GameScreen.viewportBackup.getLeft(),
                                                        this.worldX - GameScreen.viewportBackup.getTop() + 41,
                                                        this.facingRight ? 40 : 36, this.facingRight ? 2 : 0);
                                            }
                                            GameScreen.drawImageAligned(SceneObject.objects.getImageAt(-26),
                                                    this.width + (this.facingRight ? 80 : -80)
                                                            - GameScreen.viewportBackup.getLeft(),
                                                    this.worldX - GameScreen.viewportBackup.getTop() + 41,
                                                    this.facingRight ? 40 : 36, this.facingRight ? 2 : 0);
                                            super.drawFrame(true, (byte) (21 + (step & 1)), (byte) 24);
                                            return;
                                        }
                                        break;
                                    case 14:
                                        if (step > 12 && step % 2 == 1) {
                                            // Type 14 adds frame 21 on odd steps after 12 and
                                            // still draws the body.
                                            super.drawFrame(true, (byte) 21, (byte) 127);
                                        }
                                        break;
                                    case 15:
                                        if (this.stateTimer > 1) {
                                            // Type 15 adds one more of frames 29 to 32 every two
                                            // ticks. (timer - 2) / 2 > j gives one frame at timer
                                            // 4 and all four from timer 10.
                                            for (int j = 0; j < 4; j++) {
                                                if ((this.stateTimer - 2) / 2 > j) {
                                                    super.drawFrame(true, (byte) (29 + j), (byte) 127);
                                                }
                                            }
                                        }
                                        switch (this.stateTimer) {
                                            // The HUD state goes on at timer 16 and off at 17.
                                            // Frames 24 and 25 follow over timers 17 to 24, and 26
                                            // to 28 over 25 to 30.
                                            case 16:
                                                GameScreen.setHudState(true, 16777215);
                                                break;
                                            case 17:
                                                GameScreen.setHudState(false, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (this.stateTimer > 16 && this.stateTimer < 25) {
                                            super.drawFrame(true, (byte) (24 + (this.stateTimer - 16) / 2), (byte) 127);
                                        }
                                        if (this.stateTimer > 24 && this.stateTimer < 31) {
                                            super.drawFrame(true, (byte) (26 + (this.stateTimer - 25) / 2), (byte) 127);
                                        }
                                        break;
                                    case 16:
                                        // Type 16's state 14 draws frames 21 to 29 for steps 11 to
                                        // 19, with 0 as the second argument.
                                        switch (step) {
                                            case 11:
                                                super.drawFrame(true, (byte) 21, (byte) 0);
                                                return;
                                            case 12:
                                                super.drawFrame(true, (byte) 22, (byte) 0);
                                                return;
                                            case 13:
                                                super.drawFrame(true, (byte) 23, (byte) 0);
                                                return;
                                            case 14:
                                                super.drawFrame(true, (byte) 24, (byte) 0);
                                                return;
                                            case 15:
                                                super.drawFrame(true, (byte) 25, (byte) 0);
                                                return;
                                            case 16:
                                                super.drawFrame(true, (byte) 26, (byte) 0);
                                                return;
                                            case 17:
                                                super.drawFrame(true, (byte) 27, (byte) 0);
                                                return;
                                            case 18:
                                                super.drawFrame(true, (byte) 28, (byte) 0);
                                                break;
                                            case 19:
                                                super.drawFrame(true, (byte) 29, (byte) 0);
                                                return;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                switch (this.actionType) {
                                    case 10:
                                        // Type 10's state 15 draws frame 21 alone at steps 4 and
                                        // 6. Other steps take the plain body.
                                        switch (step) {
                                            case 4:
                                            case 6:
                                                super.drawFrame(true, (byte) 21, (byte) 127);
                                                return;
                                            default:
                                                break byType;
                                        }
                                    case 11:
                                        // Type 11 draws frame 21 alone while inRange(step, 6, 9)
                                        // holds.
                                        if (GameScreen.inRange(step, 6, 9)) {
                                            super.drawFrame(true, (byte) 21, (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        // Type 12's state 15 draws frame 22 over 23 at steps 2, 4
                                        // and 6, frame 24 over 25 at steps 3, 5 and 7, nothing at
                                        // steps 8 to 10, and part 22 or 21 otherwise. The body is
                                        // never drawn.
                                        switch (step) {
                                            case 2:
                                            case 4:
                                            case 6:
                                                super.drawFrame(true, (byte) 22, (byte) 23);
                                                break;
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.drawFrame(true, (byte) 24, (byte) 25);
                                                break;
                                            case 8:
                                            case 9:
                                            case 10:
                                                break;
                                            default:
                                                super.drawCurrent(step == 1 ? (byte) 22 : (byte) 21);
                                                break;
                                        }
                                        return;
                                    case 13:
                                        if (step > 2) {
                                            int glow = 0;
                                            // glow chooses the second frame: 23, 24 or 25 on the
                                            // listed steps and 127 otherwise, while the first
                                            // frame switches between 21 and 22 by step parity.
                                            switch (step) {
                                                case 3:
                                                case 8:
                                                case 14:
                                                case 19:
                                                    glow = 1;
                                                    break;
                                                case 4:
                                                case 7:
                                                case 13:
                                                case 18:
                                                case 20:
                                                    glow = 2;
                                                    break;
                                                case 5:
                                                    glow = 3;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            super.drawFrame(true, (byte) (21 + (step & 1)),
                                                    (byte) (glow > 0 ? 22 + glow : 127));
                                            return;
                                        }
                                        break;
                                    case 14:
                                        switch (step) {
                                            default:
                                                break byType;
                                        }
                                    case 15:
                                        // Type 15's state 15 adds frame 22, 23 or 24 over 21 at
                                        // the listed steps and still draws the body.
                                        switch (step) {
                                            case 6:
                                            case 7:
                                            case 14:
                                            case 15:
                                                super.drawFrame(true, (byte) 22, (byte) 21);
                                                break;
                                            case 8:
                                            case 9:
                                            case 12:
                                            case 13:
                                                super.drawFrame(true, (byte) 23, (byte) 21);
                                                break;
                                            case 10:
                                            case 11:
                                                super.drawFrame(true, (byte) 24, (byte) 21);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 16:
                                        switch (step) {
                                            case 7:
                                                super.drawFrame(true, (byte) 21, (byte) 127);
                                                return;
                                            default:
                                                break byType;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            default:
                                // Type 12 in other states draws single parts and skips the body:
                                // 21 or 22 for walking by step, and 21 for standing and state 9.
                                if (this.actionType == 12) {
                                    switch (shownState) {
                                        case 1:
                                            super.drawCurrent(step < 2 ? (byte) 21 : (byte) 22);
                                            return;
                                        case 5:
                                        case 9:
                                            super.drawCurrent((byte) 21);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                break;
                        }
                        break;
                    case 20:
                    case 22:
                    case 106:
                        // Types 20, 22 and 106 add attack frames 21 and 22 at timers 7 and 8 of
                        // state 2 before the body.
                        switch (this.state) {
                            case 2:
                                if (this.stateTimer == 7) {
                                    super.drawFrame(true, (byte) 21, (byte) 127);
                                }
                                if (this.stateTimer == 8) {
                                    super.drawFrame(true, (byte) 22, (byte) 127);
                                }
                                break;
                            default:
                                break;
                        }
                        break base;
                    default:
                        break base;
                }
                switch (this.state) {
                    case 2:
                        // State 2 overlay: frames 21 to 24 for timers 2 to 5, then 21 to 23 for
                        // timers 6 to 8.
                        if (this.stateTimer < 6 && this.stateTimer > 1) {
                            super.drawFrame(true, (byte) (21 + (this.stateTimer - 2)), (byte) 127);
                            break;
                        }
                        if (this.stateTimer >= 6 && this.stateTimer < 9) {
                            super.drawFrame(true, (byte) (21 + (this.stateTimer - 6)), (byte) 127);
                        }
                        break;
                    default:
                        break;
                }
                break base;
            }
            // Instead of the body, states 3 and 10 draw frames 21 and 22 at steps 0 and 1 and pass
            // 127 at step 2. State 4 draws frame 21 from step 1 on.
            switch (shownState) {
                case 3:
                case 10:
                    if (step < 3) {
                        super.drawFrame(true, (byte) (step == 2 ? 127 : 21 + step), (byte) 127);
                        return;
                    }
                    break;
                case 4:
                    if (step > 0) {
                        super.drawFrame(true, (byte) 21, (byte) 127);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        // Body part 0 is drawn first, then the overlays for each type and state on top of it.
        super.drawCurrent((byte) 0);
        switch (this.actionType) {
            case 21:
                // Type 21 adds frame 21 at timers 2 and 4 of its attack. In the hold it adds frame
                // 21 or 22 on the listed timers.
                switch (this.state) {
                    case 2:
                        switch (this.stateTimer) {
                            case 2:
                            case 4:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        switch (this.stateTimer) {
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 8:
                            case 12:
                            case 16:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 9:
                            case 13:
                            case 17:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (this.state) {
            case 13:
                switch (this.actionType) {
                    case 18:
                        // Type 18's state 13 adds frame 21 at timers 13, 14, 17, 18, 21 and 22,
                        // and frame 22 at 15, 16, 19, 20, 23 and 24.
                        switch (this.stateTimer) {
                            case 13:
                            case 14:
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 15:
                            case 16:
                            case 19:
                            case 20:
                            case 23:
                            case 24:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19:
                        // Type 19's state 13 adds frames 21 to 25 over timers 13 to 17.
                        if (this.stateTimer >= 13 && this.stateTimer <= 17) {
                            super.drawFrame(true, (byte) (21 + this.stateTimer - 13), (byte) 127);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (this.actionType) {
                    case 14:
                        // Type 14's state 14 runs frames 22 to 26 twice, over steps 17 to 21 and
                        // again over steps 22 to 26.
                        if (step >= 17 && step <= 21) {
                            super.drawFrame(true, (byte) (22 + step - 17), (byte) 127);
                        }
                        if (step >= 22 && step <= 26) {
                            super.drawFrame(true, (byte) (22 + step - 22), (byte) 127);
                        }
                        break;
                    case 15:
                        // Type 15's state 14 adds frames 21, 22 and 23, two timers each, over
                        // timers 10 to 15.
                        if (this.stateTimer > 9 && this.stateTimer < 16) {
                            super.drawFrame(true, (byte) (21 + (this.stateTimer - 10) / 2), (byte) 127);
                        }
                        break;
                    case 18:
                        // Type 18's state 14 adds frames 21, 22 and 23, two timers each, over
                        // timers 14 to 19.
                        switch (this.stateTimer) {
                            case 14:
                            case 15:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 16:
                            case 17:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            case 18:
                            case 19:
                                super.drawFrame(true, (byte) 23, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19:
                        // Type 19's state 14 adds frame 21 at timer 11, 22 at timer 12, and 21 +
                        // (timer - 13) / 2 from 13 to 24, which reaches 26.
                        switch (this.stateTimer) {
                            case 11:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 12:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                if (this.stateTimer >= 13 && this.stateTimer <= 24) {
                                    super.drawFrame(true, (byte) (21 + (this.stateTimer - 13) / 2), (byte) 127);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (this.actionType) {
                    case 14:
                        // Type 14's state 15 adds frame 21 at timers 19 and 20 and frame 22 at 21
                        // and 22.
                        switch (this.stateTimer) {
                            case 19:
                            case 20:
                                super.drawFrame(true, (byte) 21, (byte) 127);
                                break;
                            case 21:
                            case 22:
                                super.drawFrame(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                        // Type 18's state 15 draws frame 21 at timers 13, 14, 27 and 28, and
                        // switches between 22 and 23 every two ticks for timers 15 to 26. It then
                        // adds 24 to 26 on top at the listed timers.
                        if (this.stateTimer != 13 && this.stateTimer != 14 && this.stateTimer != 27
                                && this.stateTimer != 28) {
                            if (this.stateTimer >= 15 && this.stateTimer <= 26) {
                                super.drawFrame(true, (byte) (22 + (this.stateTimer - 15) / 2 % 2), (byte) 127);
                            }
                        } else {
                            super.drawFrame(true, (byte) 21, (byte) 127);
                        }
                        switch (this.stateTimer) {
                            case 15:
                            case 16:
                                super.drawFrame(true, (byte) 24, (byte) 127);
                                break;
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.drawFrame(true, (byte) 25, (byte) 127);
                                break;
                            case 19:
                            case 20:
                                super.drawFrame(true, (byte) 26, (byte) 21);
                                break;
                            case 23:
                            case 24:
                                super.drawFrame(true, (byte) 26, (byte) 127);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19:
                        if (this.stateTimer >= 11 && this.stateTimer <= 28) {
                            // Type 19's state 15 adds frame 27 on odd timers and steps through
                            // frames 21 to 29, two timers each, from timer 11 to 28.
                            if (this.stateTimer % 2 == 1) {
                                super.drawFrame(true, (byte) 27, (byte) 127);
                            }
                            super.drawFrame(true, (byte) (21 + (this.stateTimer - 11) / 2), (byte) 127);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases this actor's sprites through Actor.releaseSprites.
     */
    @Override
    protected void reset() {
        super.releaseSprites();
    }

    /**
     * Per-tick entry point. A hidden actor either stays hidden or respawns. An engaged boss counts
     * toward its next special and steps its animation. Then the action, frame and offset steps run
     * in that order, followed by the map corrections.
     */
    @Override
    protected void update() {
        if (!this.active) {
            // Hidden actors come back only for slots above 7, while minionsDown is set and
            // the boss at enemyTable[7] still has health. The respawn happens on the 33rd hidden
            // update, with a random facing at computeSpriteX and spriteTargetX.
            if (this.slot <= 7 || !BaseGameScreen.minionsDown) {
                return;
            }
            if (BaseGameScreen.enemyTable[7].health <= 0 || ++this.waitTicks <= 32) {
                return;
            }
            // The stored type is applied again with a random facing from chance(2). The slot is
            // kept, because spawn is called with waitRoll false and this.slot.
            final byte type = this.actionType;
            this.setType(type, GameScreen.chance(2));
            final int spawnX = BaseGameScreen.computeSpriteX(this.slot);
            this.spawn(false, spawnX, BaseGameScreen.spriteTargetX(this.slot, spawnX), this.slot);
        }
        this.updateEngaged();
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                // Boss types do nothing, not even animate, until they are engaged.
                if (!this.engaged) {
                    return;
                }
                if (Role.attackCount <= this.rankShift() << 2) {
                    ++Role.attackCount;
                }
                // stepAnimation runs here only for engaged boss types.
                super.stepAnimation();
                break;
            default:
                break;
        }
        switch (this.actionType) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                // startX and anchorX record width before this tick's action, so scanLeftTile below
                // gets both the old and the new width.
                this.startX = this.width;
                this.anchorX = this.width;
                break;
            default:
                break;
        }
        this.updateAction();
        this.updateFrame();
        this.updateOffsets();
        // The switch has only a default, so these corrections run in every state.
        switch (this.state) {
            default:
                switch (this.actionType) {
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        // For these types the width returned by scanLeftTile replaces the width
                        // the tick's action produced.
                        this.width = (short) BaseGameScreen.scanLeftTile(this.anchorX, this.width);
                        break;
                    default:
                        break;
                }
                this.fixTop();
                this.fixBottom();
                return;
        }
    }

    /**
     * Near the bottom (worldX 640 and above), moves the actor up one 8 px tile when the tile above
     * its row is solid. The index is width / 8 + (row - 1) * mapColumns, with row = (worldX -
     * originX) / 8. For example, width 100, worldX 660, originX 20 and 40 columns give 12 + 79
     * * 40 = 3172. Indices outside the map are only logged.
     */
    private void fixBottom() {
        if (this.worldX < 640) {
            return;
        }
        final int col = this.width >> 3;
        final int row = this.worldX - BaseGameScreen.originX >> 3;
        if (col + (row - 1) * BaseGameScreen.mapColumns < BaseGameScreen.tileMap.length
                && col + (row - 1) * BaseGameScreen.mapColumns >= 0) {
            if (BaseGameScreen.isSolidTile(col + (row - 1) * BaseGameScreen.mapColumns)) {
                this.worldX -= 8;
                super.computeTileX();
            }
            return;
        }
        // Logs the position, map size and computed cell when the index falls outside tileMap.
        Log.logTagged("m_nX" + this.width, "m_nY" + this.worldX);
        Log.log("矫正 越界");
        Log.logTagged("总行数：" + BaseGameScreen.currentRow, "列：" + BaseGameScreen.mapColumns);
        Log.logTagged("x:" + col, "y:" + row);
    }

    /**
     * Counterpart of fixBottom for worldX below 160: when the tile at the same index is solid, 8
     * is added to worldX and tileX is refreshed. For example, width 40, worldX 150, originX 30 and
     * 40 columns give col 5, row 15 and index 5 + 14 * 40 = 565.
     */
    private void fixTop() {
        if (this.worldX >= 160) {
            return;
        }
        final int col = this.width >> 3;
        final int row = this.worldX - BaseGameScreen.originX >> 3;
        if (col + (row - 1) * BaseGameScreen.mapColumns < BaseGameScreen.tileMap.length
                && col + (row - 1) * BaseGameScreen.mapColumns >= 0) {
            if (BaseGameScreen.isSolidTile(col + (row - 1) * BaseGameScreen.mapColumns)) {
                this.worldX += 8;
                super.computeTileX();
            }
            return;
        }
        Log.logTagged("m_nX" + this.width, "m_nY" + this.worldX);
        Log.log("矫正 越界");
        Log.logTagged("总行数：" + BaseGameScreen.currentRow, "列：" + BaseGameScreen.mapColumns);
        Log.logTagged("x:" + col, "y:" + row);
    }

    /**
     * Tests the sprite for the current actionDataId, index actionDataId - firstDataId. The point
     * tested is width plus viewX toward the facing and worldX plus height minus offsetY, with 40
     * or 36 by facing as the third argument. For example, width 200 facing left with viewX 30
     * tests x 170.
     */
    public boolean hitTest() {
        this.prevTestId = this.testId;
        this.testId = this.actionDataId;
        if (this.sprites.length < this.actionDataId - this.firstDataId || this.actionDataId - this.firstDataId < 0) {
            Log.log(this.sprites.length + ":" + (this.actionDataId - this.firstDataId) + "  ACTION_DATA_ID:"
                    + this.actionDataId + "  PretestID:" + this.prevTestId + " roleAction:" + this.state);
        }
        return this.sprites[this.actionDataId - this.firstDataId].hitTest(
                this.width + (this.facingRight ? (int) this.viewX : -this.viewX),
                this.worldX + this.height - this.offsetY, this.facingRight ? 40 : 36);
    }

    /**
     * Tests whether npcTable[n] overlaps this actor, in a shape set by that entry's state. Only an
     * active, unlocked actor whose hitTest passes can match. State 30 uses a 40-wide window, state
     * 28 a window that moves with the entry's frame, and states 16 and 24 a box. Every other state
     * matches only at exactly the same width and worldX.
     */
    public boolean isInRange(final int n) {
        if (this.active && !this.locked && this.hitTest()) {
            int ahead = 0;
            int span = 0;
            int rows = 0;
            int dy = BaseGameScreen.npcTable[n].worldX - this.worldX;
            if (BaseGameScreen.npcTable[n].state == 30) {
                final int left = BaseGameScreen.npcTable[n].width + (BaseGameScreen.player.facingRight ? -32 : 32);
                final int reach = 40;
                final int tolerance = 8;
                // dy is shifted by 43 before the tolerance of 8. With npc worldX 100 and this
                // worldX 140, dy is -40 + 43 = 3, which is within 8.
                dy += 43;
                return Math.abs(dy) <= tolerance && GameScreen.inRange(this.width, left,
                        left + (BaseGameScreen.player.facingRight ? reach : -reach));
            }
            // The state 28 window slides and widens with the entry's frame. Frame 2 with the
            // player facing right covers npc width - 40 to npc width + 32.
            if (BaseGameScreen.npcTable[n].state == 28) {
                switch (BaseGameScreen.npcTable[n].frame) {
                    case 0:
                        ahead = 64;
                        span = 32;
                        break;
                    case 1:
                        ahead = 56;
                        span = 48;
                        break;
                    case 2:
                        ahead = 40;
                        span = 72;
                        break;
                    case 3:
                        ahead = 16;
                        span = 80;
                        break;
                    case 4:
                        ahead = 16;
                        span = 64;
                        break;
                    default:
                        break;
                }
                final int left = BaseGameScreen.npcTable[n].width + (BaseGameScreen.player.facingRight ? -ahead : ahead);
                // 2 << 3 is 16, the worldX tolerance after the shift of 30.
                final int tolerance = 2 << 3;
                dy += 30;
                return Math.abs(dy) <= tolerance && GameScreen.inRange(this.width, left,
                        left + (BaseGameScreen.player.facingRight ? span : -span));
            }
            final int dx = BaseGameScreen.npcTable[n].width - this.width;
            switch (BaseGameScreen.npcTable[n].state) {
                case 16:
                    span = 6;
                    rows = 3;
                    break;
                case 24:
                    span = 6;
                    rows = 2;
                    break;
                default:
                    break;
            }
            // State 16 allows 48 on width and 24 on worldX, and state 24 allows 48 and 16.
            return Math.abs(dx) <= span << 3 && Math.abs(dy) <= rows << 3;
        }
        return false;
    }

    /**
     * allowRecoil lets an actor in recoil (state 3) still count as hittable.
     */
    public boolean isHittable(final boolean allowRecoil) {
        return this.active && !this.locked && this.hitTest() && (allowRecoil || this.state != 3);
    }

    /**
     * Width allowance that isNearPlayer adds to the player's attack reach: 8 to 40 by type, and 0
     * when the player is in state 9 at timer 2.
     */
    public int bodyReach() {
        if (BaseGameScreen.player.state == 9 && BaseGameScreen.player.stateTimer == 2) {
            return 0;
        }
        switch (this.actionType) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 21:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
                return 16;
            case 4:
            case 5:
            case 6:
            case 20:
            case 22:
                return 8;
            case 10:
                return 40;
            case 13:
            case 19:
            case 30:
                return 24;
            case 14:
                return 16;
            case 15:
                return 16;
            case 16:
                return 16;
            case 17:
                return 32;
            case 18:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Reach of the player's current attack by state and timer. It is 0 for states and timers
     * without a strike listed here.
     */
    private int playerAttackReach() {
        switch (BaseGameScreen.player.state) {
            case 3:
            case 4:
            case 6:
                return 80;
            case 5:
            case 7:
                return 64;
            case 8:
                return 56;
            case 9:
                switch (BaseGameScreen.player.stateTimer) {
                    case 0:
                    case 2:
                        return 72;
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                        return 48;
                    case 13:
                        return 64;
                    default:
                        return 0;
                }
            case 10:
                switch (BaseGameScreen.player.stateTimer) {
                    case 6:
                    case 12:
                        return 80;
                    case 9:
                    case 15:
                        return 64;
                    default:
                        return 0;
                }
            default:
                break;
        }
        return 0;
    }

    /**
     * Near means active, unlocked, within one row, and within bodyReach + playerAttackReach on
     * width. For example, type 10 (40) against player state 3 (80) allows 120.
     */
    public boolean isNearPlayer() {
        return this.active && !this.locked && Math.abs(this.tileX - BaseGameScreen.player.tileX) <= 1
                && Math.abs(this.width - BaseGameScreen.player.width) <= this.bodyReach() + this.playerAttackReach();
    }

    /**
     * True when inFront matches whether the actor is in front of the player; equal width counts as in
     * front.
     */
    public boolean isNearPlayerFacing(final boolean inFront) {
        return this.isNearPlayer() && !(inFront ^ (BaseGameScreen.player.facingRight
                ? this.width >= BaseGameScreen.player.width
                : this.width <= BaseGameScreen.player.width));
    }

    /**
     * Applies one player hit. It doubles player.attackPower when isWeakTo matches the hit level,
     * clamps health at 0, and spawns a projectile entry owned by this slot. For boss types it also
     * starts the health-bar flash and may lower barCount. It returns whether the doubled damage
     * applied. An actor that already has no health takes nothing.
     */
    public boolean takeHit(final byte hitLevel) {
        final boolean weak = this.isWeakTo(hitLevel);
        if (this.health > 0) {
            switch (this.actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                    // For bosses, shownHealth keeps the health from before this hit, which
                    // drawHealthBars shows as the draining fill, and bounceStep restarts the
                    // flash.
                    this.bounceStep = 0;
                    this.shownHealth = this.health;
                    break;
                default:
                    break;
            }
            // The shift doubles the damage on a weak hit: attackPower 30 deals 60.
            this.health -= BaseGameScreen.player.attackPower << (weak ? 1 : 0);
            if (this.health < 0) {
                this.health = 0;
            }
            BaseGameScreen.projectileTable[EnemySprite.nextSlot].spawn(this.slot);
            switch (this.actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30: {
                    int n = 0;
                    switch (this.actionType) {
                        case 10:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        case 11:
                            // Type 11 in levels 0 and 1 cannot die from a hit. It is left at 1
                            // health and locked.
                            if (BaseGameScreen.levelIndex < 2 && this.health <= 0) {
                                this.locked = true;
                                this.health = 1;
                            }
                            n = GameScreen.scaleByDifficulty(850 >> (BaseGameScreen.levelIndex < 2 ? 1 : 0));
                            break;
                        case 12:
                            n = GameScreen.scaleByDifficulty(1000);
                            break;
                        case 13:
                            n = GameScreen.scaleByDifficulty(1350);
                            break;
                        case 14:
                            n = GameScreen.scaleByDifficulty(1000);
                            break;
                        case 15:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        case 16:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        case 17:
                            n = GameScreen.scaleByDifficulty(1500);
                            break;
                        case 18:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        case 19:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        case 30:
                            n = GameScreen.scaleByDifficulty(500);
                            break;
                        default:
                            break;
                    }
                    // barCount drops when health falls to the reserve held by the bars below the
                    // active one. With 500 per bar and barCount 3, it drops to 2 once health is
                    // 1000 or less. It drops by at most one per hit.
                    if (Role.barCount > 1 && this.health - (Role.barCount - 1) * n <= 0) {
                        --Role.barCount;
                    }
                    break;
                }
                default:
                    // Hit level 4 kills a regular actor outright.
                    if (hitLevel == 4) {
                        this.health = 0;
                    }
                    break;
            }
        }
        return weak;
    }

    /**
     * Maps hit levels 1, 2 and 3 to the weakness codes 2, 3 and 1. Every other level is never
     * weak.
     */
    private boolean isWeakTo(final byte hitLevel) {
        switch (hitLevel) {
            case 1:
                return this.weakness() == 2;
            case 2:
                return this.weakness() == 3;
            case 3:
                return this.weakness() == 1;
            default:
                return false;
        }
    }

    /**
     * Applies player attack action. It returns false and does nothing more unless the actor is near and
     * on the right side: in front for every action except 5, which needs it not in front. Damage always
     * uses kind 0, so weakness never doubles it here.
     */
    public boolean onHit(final byte action) {
        // Action 2 against an actor in state 6 clears locked before the distance test.
        if (action == 2 && this.state == 6) {
            this.locked = false;
        }
        if (!this.isNearPlayerFacing(action != 5)) {
            return false;
        }
        this.takeHit((byte) 0);
        switch (action) {
            case 0:
            case 1:
            case 7:
                // Actions 0, 1 and 7 that take the last health move straight to state 10 and stop
                // there.
                if (this.health <= 0) {
                    this.setState((byte) 10);
                    return true;
                }
                break;
            default:
                break;
        }
        // A hit wakes a paused actor (state 12) into standing before the action's own reaction.
        if (this.state == 12) {
            this.setState((byte) 5);
        }
        switch (action) {
            case 0:
                if (this.rollStagger()) {
                    this.setState((byte) 3);
                }
                break;
            case 1:
                // Action 1 tries a throw first, which is never possible for bosses. A successful
                // throw sets player.keepLightTarget and state 6. A failed one may still stagger
                // the actor.
                if (this.rollThrow(true, false)) {
                    BaseGameScreen.player.keepLightTarget = true;
                    this.setState((byte) 6);
                    break;
                }
                if (this.rollStagger()) {
                    this.setState((byte) 3);
                }
                break;
            case 2:
                // Action 2 can throw only boss types. An actor that is not thrown and not in state
                // 6 is knocked down or staggered. Otherwise player.keepHeavyTarget is set and the
                // actor enters state 7.
                if (!this.rollThrow(false, true) && this.state != 6) {
                    if (this.health <= 0) {
                        this.setState((byte) 10);
                        return true;
                    }
                    if (this.rollStagger()) {
                        this.setState((byte) 3);
                    }
                    break;
                }
                BaseGameScreen.player.keepHeavyTarget = true;
                this.setState((byte) 7);
                break;
            case 3:
                // Action 3 grabs: it sets player.ready and puts the actor in state 8.
                BaseGameScreen.player.ready = true;
                this.setState((byte) 8);
                break;
            case 4:
                // Action 4 leaves a grabbed actor alone. Otherwise it knocks down a dead one or
                // sends a live one to recoil.
                if (this.state != 8) {
                    if (this.health <= 0) {
                        this.setState((byte) 10);
                        return true;
                    }
                    this.setState((byte) 3);
                }
                break;
            case 5:
                if (this.health <= 0) {
                    this.setState((byte) 10);
                    return true;
                }
                this.setState((byte) 3);
                break;
            case 6:
                // Action 6 on a grabbed actor may throw it into state 7. If it does not, the actor
                // is moved to the player's width and pushed up to six steps along the player's
                // facing while canMove(true) is false, then knocked down or sent to recoil.
                if (this.state == 8 && this.rollThrow(false, false)) {
                    this.setState((byte) 7);
                    break;
                }
                if (this.state == 8) {
                    this.width = BaseGameScreen.player.width;
                    for (int i = 0; i < 6; i++) {
                        if (!super.canMove(true)) {
                            super.move(BaseGameScreen.player.facingRight ? (byte) 3 : (byte) 2);
                        }
                    }
                }
                if (this.health <= 0) {
                    this.setState((byte) 10);
                    return true;
                }
                this.setState((byte) 3);
                break;
            case 7:
                // Action 7 gives recoil at player timer 9 and state 9 at other timers. Action 8
                // always knocks down.
                this.setState(BaseGameScreen.player.stateTimer == 9 ? (byte) 3 : (byte) 9);
                break;
            case 8:
                this.setState((byte) 10);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Staggers unless chancePercent(staggerResist()) succeeds.
     */
    private boolean rollStagger() {
        return !GameScreen.chancePercent(this.staggerResist());
    }

    /**
     * Weakness code per type, compared with the hit level in isWeakTo. Code 0, for types not
     * listed, matches no level.
     */
    private int weakness() {
        switch (this.actionType) {
            case 1:
            case 5:
            case 9:
            case 11:
            case 17:
                return 2;
            case 2:
            case 4:
            case 7:
            case 8:
            case 10:
            case 20:
                return 3;
            case 3:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 21:
            case 22:
            case 30:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Health in health units, scaled by scaleByDifficulty. Scripted types 100 to 106 return fixed unscaled
     * values. In stages 0 and 1 type 11 starts from 1250 before scaling.
     */
    private short maxHealth() {
        int n;
        switch (this.actionType) {
            case 2:
                n = 100;
                break;
            case 3:
                n = 200;
                break;
            case 6:
                n = 200;
                break;
            case 7:
                n = 200;
                break;
            case 8:
                n = 200;
                break;
            case 9:
                n = 200;
                break;
            case 10:
                n = 1500;
                break;
            case 11:
                // 2500 >> 1 gives 1250 in levels 0 and 1, and the full 2500 from level 2 on.
                n = 2500 >> (BaseGameScreen.levelIndex < 2 ? 1 : 0);
                break;
            case 14:
                n = 3000;
                break;
            case 15:
                n = 1500;
                break;
            case 16:
                n = 1500;
                break;
            case 17:
                n = 4500;
                break;
            case 18:
                n = 1500;
                break;
            case 19:
                n = 1500;
                break;
            case 20:
                n = 200;
                break;
            case 21:
                n = 200;
                break;
            case 22:
                n = 200;
                break;
            case 30:
                n = 1500;
                break;
            case 100:
            case 102:
            case 104:
                return 1;
            case 101:
            case 103:
            case 106:
                return 50;
            default:
                return 1;
        }
        return (short) GameScreen.scaleByDifficulty(n);
    }

    /**
     * Values passed to chancePercent by rollStagger: 5 to 20 for regular types, 70 for most
     * bosses, 100 for type 17, and 0 for types not listed.
     */
    private int staggerResist() {
        switch (this.actionType) {
            case 2:
                return 8;
            case 3:
                return 5;
            case 6:
                return 15;
            case 7:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
                return 20;
            case 10:
                return 70;
            case 14:
                return 70;
            case 15:
                return 70;
            case 16:
            case 18:
            case 19:
            case 30:
                return 70;
            case 17:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * excludeBoss rules out bosses and excludeRegular rules out regular types; otherwise the throw happens unless the
     * resist roll succeeds.
     */
    private boolean rollThrow(final boolean excludeBoss, final boolean excludeRegular) {
        switch (this.actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                if (excludeBoss) {
                    return false;
                }
                break;
            default:
                if (excludeRegular) {
                    return false;
                }
                break;
        }
        return !GameScreen.chancePercent(this.throwResist());
    }

    /**
     * Values passed to chancePercent by rollThrow: 10 to 25 for regular types, 50 or 60 for
     * bosses, and 0 for types not listed, including 10 to 13.
     */
    private int throwResist() {
        switch (this.actionType) {
            case 2:
                return 15;
            case 3:
                return 10;
            case 6:
                return 25;
            case 7:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
                return 20;
            case 14:
            case 18:
            case 19:
            case 30:
                return 60;
            case 15:
                return 50;
            case 16:
                return 50;
            case 17:
                return 60;
            default:
                return 0;
        }
    }

    /**
     * Draws the boss health bars with a layout chosen by GameState.state 11 to 17: icon position,
     * bar position and widths, and the health per bar (500, 1000 or 1500 before
     * scaleByDifficulty). Other states draw nothing.
     */
    public void drawBossHud(final Graphics g) {
        switch (GameState.state) {
            case 11:
                this.drawHealthBars(g, 6, 266, 29, 276, 210, 210, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500), 18, 29, 263);
                break;
            case 12:
                this.drawHealthBars(g, 1, 261, 27, 266, 212, 212, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500), 25, 36, 253);
                break;
            case 13:
                this.drawHealthBars(g, 1, 261, 40, 271, 199, 199, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500), 39, 50, 258);
                break;
            case 14:
                this.drawHealthBars(g, 1, 266, 42, 266, 197, 197, GameScreen.scaleByDifficulty(1000), GameScreen.scaleByDifficulty(1000), 29, 40, 253);
                break;
            case 15:
                this.drawHealthBars(g, 1, 261, 32, 271, 207, 207, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500), 45, 56, 258);
                break;
            case 16:
                this.drawHealthBars(g, 1, 261, 46, 271, 193, 193, GameScreen.scaleByDifficulty(500), GameScreen.scaleByDifficulty(500), 45, 56, 258);
                break;
            case 17:
                this.drawHealthBars(g, 1, 261, 58, 271, 181, 181, GameScreen.scaleByDifficulty(1500), GameScreen.scaleByDifficulty(1500), 57, 68, 258);
                break;
            default:
                break;
        }
    }

    /**
     * Draws four fills with fixed coordinates and Colors values. drawHealthBars uses them when no
     * boss bar is shown and frameSkip is off.
     */
    private void drawBarMarks() {
        GameScreen.fillRectColored(Colors.yellowWarm, 1, 314, 21, 314);
        GameScreen.fillRectColored(Colors.amber, 1, 315, 21, 315);
        GameScreen.fillRectColored(Colors.vermilion, 6, 314, 16, 314);
        GameScreen.fillRectColored(Colors.brickRed, 6, 315, 16, 315);
    }

    /**
     * Three bars are stacked 14 px apart. barCount names the bar being drained, counting i + 1
     * from the top, so the bottom bar drains first. Bars above it are drawn full and bars below it
     * empty. The active bar shows shownHealth as a clipped fill and health as a gauge, both minus
     * the reserve bars: with a segment of 500 and barCount 2, health 700 shows 200.
     */
    private void drawHealthBars(final Graphics g, final int iconX, final int iconY, final int barX, final int barY,
            final int barWidth, final int lastBarWidth, final int segmentHp, final int lastSegmentHp,
            final int textX, final int textY, final int textWidth) {
        Object o = null;
        if (GameScreen.checkGuard7()) {
            return;
        }
        if (this.active && this.engaged) {
            // The bottom bar (barCount 3) uses lastSegmentHp as its fill scale. Every drawBossHud
            // layout passes equal values for both scales.
            final int segment = (Role.barCount == 3) ? lastSegmentHp : segmentHp;
            final int current = this.health - (Role.barCount - 1) * segmentHp;
            final int shown = this.shownHealth - (Role.barCount - 1) * segmentHp;
            switch (GameState.state) {
                case 11:
                    // Anchor 20 is TOP | LEFT in the MIDP Graphics constants. Each stage state
                    // picks its own icon from ohStore.
                    g.drawImage(GameScreen.ohStore.getImageAt(12), iconX, iconY, 20);
                    break;
                case 12:
                    g.drawImage(GameScreen.ohStore.getImageAt(9), iconX, iconY, 20);
                    break;
                case 13:
                    g.drawImage(GameScreen.ohStore.getImageAt(8), iconX, iconY, 20);
                    break;
                case 14:
                    g.drawImage(GameScreen.ohStore.getImageAt(7), iconX, iconY, 20);
                    break;
                case 15:
                    g.drawImage(GameScreen.ohStore.getImageAt(11), iconX, iconY, 20);
                    break;
                case 16:
                    g.drawImage(GameScreen.ohStore.getImageAt(6), iconX, iconY, 20);
                    break;
                case 17:
                    g.drawImage(GameScreen.ohStore.getImageAt(10), iconX, iconY, 20);
                    break;
                default:
                    g.drawImage(GameScreen.ohStore.getImageAt(-1 + (GameState.state - 11)), iconX, iconY, 6);
                    break;
            }
            for (int i = 0; i < 3; ++i) {
                // Each bar gets a border and a capsule at barY + i * 14, and the third bar uses
                // lastBarWidth.
                this.drawBorder(barX, barY + i * 14, (i == 2) ? lastBarWidth : barWidth, 5060140, 2359303);
                this.drawCapsule(barX, barY + i * 14, (i == 2) ? lastBarWidth : barWidth, 4458501);
                if (i + 1 == Role.barCount) {
                    this.drawClippedBar(barX, barY + i * 14, shown, segment, (i == 2) ? lastBarWidth : barWidth,
                            ((this.bounceStep & 1) == 1) ? Colors.darkOutline : Colors.rust);
                    this.drawGauge(true, current, (i == 2) ? lastSegmentHp : segmentHp,
                            (i == 2) ? lastBarWidth : barWidth, barX, barY + i * 14);
                } else if (i + 1 < Role.barCount) {
                    this.drawGauge(true, segmentHp, segmentHp, barWidth, barX, barY + i * 14);
                }
            }
            return;
        }
        // When no boss bar is shown, the marks are drawn unless frameSkip is set.
        if (!BaseGameScreen.frameSkip) {
            this.drawBarMarks();
        }
    }

}
