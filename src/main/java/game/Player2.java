/*
 * Runs the player actor: a numbered state machine reads keys, moves the player, performs combo
 * strikes and item-driven special attacks, handles being hit, dying and respawning, and draws the
 * body, effects, item wheel and HUD. tick() follows the camera, then advanceStep moves stateTimer
 * and picks the frame id actionDataId that updateOffsets and the draw methods read. update(),
 * reached through updateTick, does the per-state logic, while setState runs entry actions and
 * decides locked. Collected items live in GameScreen.queueData as (item id, count) pairs that the
 * ring GameScreen.queueSlots points at; queueHead, queueSize, lives and charge are static, so they
 * outlive a single instance. Attacks choose targets from BaseGameScreen.enemyTable, spawn npcs
 * through BaseGameScreen.npcTable at index Enemy.cooldown, and add difficulty-scaled score.
 */
package game;

import app.game.Log;
import app.game.SceneObject;
import javax.microedition.lcdui.Graphics;

/**
 * Positions follow the drawing code: width is the horizontal world coordinate and worldX the
 * vertical one, both turned into screen coordinates by subtracting viewportBackup's left and top
 * and adding 41.
 */
public final class Player2 extends Actor
{

	/**
	 * Health starts at GameScreen.savedHealth so it carries over between instances, and dirty is
	 * set so move and update run. Only when TitleScreen.startRequested is set does it reset
	 * health, charge and lives to 3 and empty the item queue.
	 */
	public Player2()
	{
		actionType = 0;
		scrolling = false;
		health = (short)GameScreen.savedHealth;
		dirty = true;
		if(TitleScreen.startRequested)
		{
			health = 100;
			charge = 0;
			lives = 3;
			queueSize = 0;
			// Even entries hold an item id and odd ones its count, so every pair becomes id -1
			// with count 0, which the second pass of pushItem treats as a free pair.
			for(int i = 0; i < GameScreen.queueData.length; i++)
				GameScreen.queueData[i] = (byte)((i & 1) != 0 ? 0 : -1);

			for(int slotIndex = 0; slotIndex < GameScreen.queueSlots.length; slotIndex++)
				GameScreen.queueSlots[slotIndex] = -1;

			queueHead = 0;
		}
	}

	/**
	 * Movement is dropped unless dirty is set; the constructor and update both set it.
	 */
	protected void move(byte direction)
	{
		if(!dirty)
			return;
		super.move(direction);
		return;
	}

	/**
	 * lives 4 becomes 3 once enter(true) passes through state 28, whose entry in setState takes
	 * one life.
	 */
	public void reset()
	{
		lives = 4;
		score = 0;
		enter(true, 0);
	}

	/**
	 * respawn true respawns in place through state 28. respawn false places the player at x 104 and y layerHeight
	 * - 60, facing right, and clears score only in stage mode 0. Camera and reach are refreshed so
	 * the next frame draws at the new spot.
	 */
	public void enter(boolean respawn, int layerHeight)
	{
		fading = false;
		alerted = false;
		setState(respawn ? (byte)28 : 0);
		actionDataId = 178;
		// stateTimer is zeroed after setState so advanceStep starts the entered state from 0
		// whatever super.setState left there.
		stateTimer = 0;
		if(!respawn)
		{
			facingRight = true;
			// This places the player at x 104 and y layerHeight - 60, and computeTileX is called
			// after the move so the data derived from the position follows it.
			width = 104;
			worldX = (short)(layerHeight - 60);
			offsetY = 0;
			super.computeTileX();
			bounceStep = -1;
			if(BaseGameScreen.stageMode == 0)
				score = 0;
		}
		// Boost, prompt and hit panel never carry over into the new entry.
		boosting = false;
		showPrompt = false;
		showPanel = false;
		panelCount = 0;
		updateCamera();
		updateOffsets();
	}

	/**
	 * Draws tileset B image 59 under the player, or 58 while offsetY is above 3 and, in state 19,
	 * while stateTimer - 1 passes GameScreen.inRange(5, 7). State 18 shifts the image 12 pixels to
	 * the side the player faces away from. Nothing is drawn while dead.
	 */
	public void drawPlayer(Graphics g)
	{
		if(dead)
			return;
		int k = 59;
		int i = 0;
		switch(state)
		{
		case 18:
			i = facingRight ? -12 : 12;
			break;

		case 19:
			if(GameScreen.inRange(stateTimer - 1, 5, 7))
				k = 58;
			break;

		default:
			if(offsetY > 3)
				k = 58;
			break;
		}
		// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER; the +41 on screen y is applied
		// everywhere in this class.
		g.drawImage(SceneObject.tilesetB.getImageAt(k), (width + i) - GameScreen.viewportBackup.getLeft(), (worldX - GameScreen.viewportBackup.getTop()) + 41, 3);
	}

	/**
	 * False while locked; otherwise true only for an effect in state 16 within 48 pixels
	 * horizontally and 24 vertically. Example: effect at x 140, y 90 and player at 100, 100 give
	 * dx 40 and dy -10, so true.
	 */
	public boolean isInRange(int effectIndex)
	{
		if(locked)
			return false;
		int j = 0;
		int k = 0;
		int dx = BaseGameScreen.effectTable[effectIndex].width - width;
		int dy = BaseGameScreen.effectTable[effectIndex].worldX - worldX;
		switch(BaseGameScreen.effectTable[effectIndex].state)
		{
		case 16:
			return Math.abs(dx) <= 48 && Math.abs(dy) <= 24;

		default:
			return false;
		}
	}

	/**
	 * Items 19, 20 and 21 heal 72, 24 and 12; item 22 fills charge to 100 without healing; any
	 * other id changes nothing. Always returns true. Example: health 90 with item 20 gives 114,
	 * clamped to 100.
	 */
	public boolean addHealth(byte itemId)
	{
		int i = 0;
		switch(itemId)
		{
		default:
			break;

		case 19:
			i = 72;
			break;

		case 20:
			i = 24;
			break;

		case 21:
			i = 12;
			break;

		case 22:
			charge = 100;
			break;
		}
		health += i;
		if(health > 100)
			health = 100;
		return true;
	}

	/**
	 * Items 14 to 18 add 200, 500, 1000, 2000 and 3000 points; other ids add 0. Always returns
	 * true.
	 */
	public boolean addScore(byte itemId)
	{
		int i = 0;
		switch(itemId)
		{
		case 14:
			i = 200;
			break;

		case 15:
			i = 500;
			break;

		case 16:
			i = 1000;
			break;

		case 17:
			i = 2000;
			break;

		case 18:
			i = 3000;
			break;
		}
		score += i;
		return true;
	}

	/**
	 * Stores one unit of itemId. The first pass looks for a pair already holding the item and only
	 * raises its count; the second takes a free pair (id -1), sets its id and links it into the
	 * GameScreen.queueSlots ring. Returns false once stored, and true when the count found is
	 * already 99 or neither pass finds a pair.
	 */
	public boolean pushItem(byte itemId)
	{
		for(int i = 0; i < 2; i++)
		{
			for(byte pairIndex = 0; pairIndex < GameScreen.queueData.length; pairIndex += 2)
			{
				// Pass 0 compares each pair's id with itemId, pass 1 with -1.
				if(GameScreen.queueData[pairIndex] != (i != 0 ? -1 : itemId))
					continue;
				if(GameScreen.queueData[pairIndex + 1] >= 99)
					return true;
				GameScreen.queueData[pairIndex + 1]++;
				// A match in pass 0 only tops up an existing stack, so queueSize and the ring stay
				// as they were.
				if(i != 1)
					return false;
				queueSize++;
				GameScreen.queueData[pairIndex] = itemId;
				// compact the ring of queue slots so the free ones follow the used ones
				int j = 0;
				int k = queueHead;
				int j1 = 0;
				int k1 = 0;
				while(j < GameScreen.queueSlots.length)
				{
					if(GameScreen.queueSlots[k] == -1)
					{
						// remaining counts the ring slots not yet visited, so the search for a used slot
						// to pull back stops after one lap. When none is left, the rest of the
						// ring is free and compaction ends.
						int remaining = 6 - j;
						int probe = GameScreen.wrapValue(false, k, 0, 6, 1);
						while(remaining > 0)
						{
							if(GameScreen.queueSlots[probe] != -1)
							{
								GameScreen.queueSlots[k] = GameScreen.queueSlots[probe];
								GameScreen.queueSlots[probe] = -1;
								break;
							}
							remaining--;
							probe = GameScreen.wrapValue(false, probe, 0, 6, 1);
						}

						if(remaining <= 0)
							break;
					}
					j++;
					k = GameScreen.wrapValue(false, k, 0, 6, 1);
				}

				// With an empty queue the slot at queueHead is free, so the first item becomes the
				// selection; otherwise the new pair goes into the slot one step before queueHead,
				// reached with a -1 step of wrapValue.
				if(GameScreen.queueSlots[queueHead] == -1)
				{
					GameScreen.queueSlots[queueHead] = pairIndex;
					return false;
				} else
				{
					GameScreen.queueSlots[GameScreen.wrapValue(false, queueHead, 0, 6, -1)] = pairIndex;
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Passes 12 to GameScreen.drawMenuKeyUp when chance(10) succeeds, otherwise 10 or 11 chosen by
	 * chance(2); playConfirm always passes 12.
	 */
	private void playAction()
	{
		GameScreen.drawMenuKeyUp(GameScreen.chance(10) ? 12 : GameScreen.chance(2) ? 10 : 11);
	}

	private void playConfirm()
	{
		GameScreen.drawMenuKeyUp(12);
	}

	/**
	 * Order matters: the old state is checked before super.setState, entry actions run after it,
	 * and the locked-based panel reset comes before states 8 and 9 are locked.
	 */
	protected void setState(byte newState)
	{
		switch(state)
		{
		// Leaving 0 or 1 for any other state closes the item wheel by clearing holding.
		case 0:
		case 1:
			switch(newState)
			{
			case 0:
			case 1:
				break;

			default:
				holding = false;
				break;
			}
			break;
		}
		super.setState(newState);
		// Target and readiness flags belong to one state, so every change clears them before the
		// entry actions run.
		hasTarget = false;
		keepLightTarget = false;
		keepHeavyTarget = false;
		ready = false;
keepLock:
		{
			switch(state)
			{
			case 0:
				offsetY = 0;
				lookingBack = false;
				break;

			case 2:
				break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if(state == 3)
				{
					// stepCount counts combo steps: state 3 starts it at 0 and each of 4 to 7 adds
					// one; update ends the chain in state 8 or 9 once it passes 4. triggerNearby
					// may then flip facing before the strike.
					stepCount = 0;
					triggerNearby();
					break keepLock;
				}
				stepCount++;
				triggerNearby();
				break keepLock;

			case 8:
			case 9:
				triggerNearby();
				break keepLock;

			// Cases that do not set locked, such as this one, keep its previous value, because
			// leaving through keepLock skips the unlock below.
			case 10:
				GameScreen.setHudState(true, 0);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)2, (byte)94, 0);
				break keepLock;

			case 11:
				locked = true;
				break keepLock;

			case 12:
				offsetY = 0;
				break keepLock;

			case 13:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)99, 0);
				GameScreen.setHudState(true, 0xffffff);
				locked = true;
				break keepLock;

			case 14:
			case 21:
				showPrompt = true;
				locked = true;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-11, (byte)98, 1);
				GameScreen.setHudState(true, 0);
				break keepLock;

			case 15:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-1, Byte.MIN_VALUE, 0);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-11, (byte)97, 1);
				// fall through

			case 16:
			case 17:
				locked = true;
				break keepLock;

			case 18:
				showPrompt = true;
				offsetY = 18;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)96, 1);
				GameScreen.setHudState(true, 0);
				locked = true;
				break keepLock;

			case 19:
				showPrompt = true;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)95, 1);
				GameScreen.setHudState(true, 0);
				locked = true;
				break keepLock;

			// When Enemy.cooldown is 16 the spawn with 93 goes first, otherwise it goes after the
			// main spawn. slot records the Enemy.cooldown value at the main spawn, and applyEffect
			// later passes it to isInRange.
			case 20:
			case 22:
				boolean spawnExtraFirst = Enemy.cooldown == 16;
				if(spawnExtraFirst)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)93, 0);
				slot = Enemy.cooldown;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, state != 20 ? (byte)26 : (byte)24, Byte.MIN_VALUE, 0);
				if(!spawnExtraFirst)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)93, 0);
				GameScreen.setHudState(true, 0);
				locked = true;
				break keepLock;

			case 23:
				slot = Enemy.cooldown;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)28, Byte.MIN_VALUE, 0);
				// State 23 deals its first hit on entry, with slot already set, and update repeats
				// it on ticks 1 to 4.
				applyEffect(true);
				locked = true;
				break keepLock;

			case 24:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)1, (byte)92, 1);
				locked = true;
				break keepLock;

			case 25:
				showPrompt = true;
				slot = Enemy.cooldown;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)31, Byte.MIN_VALUE, 0);
				locked = true;
				break keepLock;

			case 27:
				// State 27 takes its first step and pose on entry, before locking.
				finishMove();
				// fall through

			case 26:
				locked = true;
				break keepLock;

			case 28:
				// Respawn sets offsetY to 56, costs one life and revives with full health.
				offsetY = 56;
				lives--;
				dead = false;
				health = 100;
				break keepLock;

			case 29:
				locked = true;
				break keepLock;

			default:
				break keepLock;
			}
			// Only entering state 0 or 2 reaches this line, because every other case leaves
			// through keepLock. A state change therefore unlocks only into idle or walking, and
			// never while fading.
			if(!fading)
				locked = false;
		}
		// A locked player hides the hit panel and restarts its count.
		if(locked)
		{
			showPanel = false;
			panelCount = 0;
		}
		switch(state)
		{
		// 8 and 9 are locked only after the panel check above, so a finisher started while
		// unlocked keeps the panel and hit count of the combo.
		case 8:
		case 9:
			locked = true;
			break;
		}
	}

	/**
	 * viewX and height set the per-frame offset used for state 10's effect and by drawLabel. The
	 * widths for states 1 and 2 apply only when actionDataId has no entry below.
	 */
	private void updateOffsets()
	{
		viewX = 27;
		height = 0;
		switch(state)
		{
		case 1:
			viewX = 29;
			break;

		case 2:
			viewX = 34;
			break;
		}
		switch(actionDataId)
		{
		case 127:
			viewX = 53;
			break;

		case 128:
			viewX = 81;
			break;

		case 129:
		case 135:
			viewX = 42;
			break;

		case 130:
			viewX = 31;
			break;

		case 131:
			viewX = 44;
			break;

		case 132:
		case 148:
		case 158:
			viewX = 41;
			break;

		case 133:
		case 157:
		case 159:
		case 163:
		case 164:
			viewX = 36;
			break;

		case 134:
			viewX = 48;
			break;

		case 136:
			viewX = 31;
			break;

		// 137 changes only height, so it keeps the viewX chosen from the state; 144, 147 and 165
		// set height and then fall through to a shared viewX.
		case 137:
			height = 6;
			break;

		case 138:
			viewX = 47;
			break;

		case 165:
			height = -1;
			// fall through

		case 139:
		case 143:
			viewX = 43;
			break;

		case 144:
			height = -1;
			// fall through

		case 140:
		case 145:
		case 166:
		case 168:
			viewX = 38;
			break;

		case 141:
			viewX = 47;
			height = -1;
			break;

		case 142:
			viewX = 45;
			break;

		case 146:
			viewX = 67;
			height = 18;
			break;

		case 147:
			height = 12;
			// fall through

		case 167:
			viewX = 37;
			break;

		case 149:
		case 156:
			viewX = 34;
			break;

		case 154:
			viewX = 10;
			break;

		case 155:
			viewX = 50;
			break;

		case 160:
			viewX = 40;
			break;

		case 161:
			viewX = 35;
			break;

		case 162:
			viewX = 13;
			break;

		case 169:
		case 171:
			viewX = 37;
			break;

		case 170:
			viewX = 39;
			break;
		}
	}

	/**
	 * Turns when the key opposite to facing is held or pressed, returning true. The turn is
	 * refused while tutorialProgress has flag 4 but not flag 8 and no dialog is shown, the same
	 * gate update uses for walking.
	 */
	private boolean tryTurn()
	{
		if((facingRight ? !GameScreen.keyLeftHeld() && !GameScreen.keyLeftPressed() : !GameScreen.keyRightHeld() && !GameScreen.keyRightPressed()) || (GameScreen.tutorialProgress & 8) <= 0 && (GameScreen.tutorialProgress & 4) != 0 && !BaseGameScreen.dialogShown)
			return false;
		facingRight = !facingRight;
		return true;
	}

	/**
	 * Any enemy reporting isNearPlayerFacing(true) prevents the turn. Otherwise the first enemy reporting
	 * isNearPlayerFacing(false) turns the player around.
	 */
	private void triggerNearby()
	{
		for(int i = 0; i < BaseGameScreen.enemyTable.length; i++)
			if(BaseGameScreen.enemyTable[i].isNearPlayerFacing(true))
				return;

		for(int j = 0; j < BaseGameScreen.enemyTable.length; j++)
			if(BaseGameScreen.enemyTable[j].isNearPlayerFacing(false))
			{
				facingRight = !facingRight;
				return;
			}

	}

	/**
	 * Keeps the player 120 pixels right of the camera's left edge (target width - 120) and puts
	 * the top at worldX - Layout.centerX, each clamped. While scrolling, left moves 8 pixels per
	 * call plus however far the target moved since the last call, until it reaches the target.
	 * Example: left 100, target 140, lastCameraX 136 give 100 + 8 + 4 = 112.
	 */
	public void updateCamera()
	{
		if(scrolling)
		{
			if(GameScreen.viewportBackup.getLeft() >= width - 120)
				scrolling = false;
			else
				GameScreen.viewportBackup.left += (width - 120 <= GameScreen.viewportBackup.getLeft() ? -8 : 8) + width - 120 - lastCameraX;
		} else
		{
			GameScreen.viewportBackup.left = width - 120;
		}
		// lastCameraX is recorded even when not scrolling, so a later scroll adds only the
		// target's movement since this call.
		lastCameraX = width - 120;
		// Horizontal clamp to minCameraX..maxCameraX, vertical to 0..Layout.rightMargin.
		GameScreen.viewportBackup.left = GameScreen.clampValue(GameScreen.viewportBackup.left, minCameraX, maxCameraX);
		GameScreen.viewportBackup.top = worldX - Layout.centerX;
		GameScreen.viewportBackup.top = GameScreen.clampValue(GameScreen.viewportBackup.top, 0, Layout.rightMargin);
	}

	/**
	 * attackPower is recomputed before any hit is dealt. strongHit selects the stronger enemy reaction.
	 */
	private void applyEffect(boolean strongHit)
	{
		computeDelay(strongHit);
		byte spotEnemies[] = null;
		byte spotCount = 0;
		int i = 0;
		int j = 0;
		switch(state)
		{
		// Hit level i stays 0 here. strongHit sends enemies to state 7; otherwise survivors go to
		// 3 and enemies at 0 health to 10, each scoring 30.
		case 13:
			for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
				if(BaseGameScreen.enemyTable[k].isHittable(strongHit))
				{
					BaseGameScreen.enemyTable[k].takeHit((byte)i);
					BaseGameScreen.enemyTable[k].setState(strongHit ? (byte)7 : BaseGameScreen.enemyTable[k].health > 0 ? (byte)3 : (byte)10);
					score += GameScreen.scaleByDifficulty(30);
				}

			break;

		case 14:
		case 15:
		case 17:
		case 18:
		case 21:
			// Hit level is 4 for state 21, 2 for 14 and 15, and 3 for 17 and 18.
			int hitLevel = state == 21 ? 4 : state != 14 && state != 15 ? 3 : 2;
			for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
				if(BaseGameScreen.enemyTable[k].isHittable(strongHit))
				{
					boolean weak = BaseGameScreen.enemyTable[k].takeHit((byte)hitLevel);
					// When takeHit returns true a strong hit sends the enemy to 6 and scores 30;
					// false gives 10 and 20. Non-strong hits choose 3 or 10 by remaining health.
					BaseGameScreen.enemyTable[k].setState(strongHit ? weak ? (byte)6 : (byte)10 : BaseGameScreen.enemyTable[k].health > 0 ? (byte)3 : (byte)10);
					score += GameScreen.scaleByDifficulty(weak ? 30 : 20);
				}

			break;

		case 16:
		case 20:
		case 23:
		case 24:
			// Hit levels are 2 for state 16, 3 for 20, 1 for 23 and 4 for 24. Only enemies that
			// isInRange of the npc at slot are affected.
			int slotHitLevel = state == 16 ? 2 : state != 20 ? state != 23 ? 4 : 1 : 3;
			for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
				if(BaseGameScreen.enemyTable[k].isInRange(slot))
				{
					boolean weak = BaseGameScreen.enemyTable[k].takeHit((byte)slotHitLevel);
					// Enemy state becomes 11 for state 20, 7 for 24, otherwise 6 or 10 by
					// takeHit's result; 120 or 80 points.
					BaseGameScreen.enemyTable[k].setState(state != 20 ? state != 24 ? weak ? (byte)6 : (byte)10 : (byte)7 : (byte)11);
					score += GameScreen.scaleByDifficulty(weak ? 120 : 80);
				}

			break;

		case 19:
			// Every hittable enemy takes level 3 and goes to state 6, and one npc of type -16 is
			// spawned per distinct position: an enemy sharing width and worldX with one already
			// recorded is not added, so stacked enemies share one spawn.
			spotEnemies = new byte[8];
			for(byte enemyIndex = 0; enemyIndex < BaseGameScreen.enemyTable.length; enemyIndex++)
			{
				if(!BaseGameScreen.enemyTable[enemyIndex].isHittable(strongHit))
					continue;
				boolean weak = BaseGameScreen.enemyTable[enemyIndex].takeHit((byte)3);
				BaseGameScreen.enemyTable[enemyIndex].setState((byte)6);
				score += GameScreen.scaleByDifficulty(weak ? 120 : 80);
				byte seen;
				for(seen = 0; seen < spotCount && (BaseGameScreen.enemyTable[enemyIndex].width != BaseGameScreen.enemyTable[spotEnemies[seen]].width || BaseGameScreen.enemyTable[enemyIndex].worldX != BaseGameScreen.enemyTable[spotEnemies[seen]].worldX); seen++);
				if(seen >= spotCount)
					spotEnemies[spotCount++] = enemyIndex;
			}

			for(int k = 0; k < spotCount; k++)
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-16, Byte.MIN_VALUE, spotEnemies[k]);

			spotEnemies = null;
			break;

		case 22:
			// On tick 8 every hittable enemy is hit and positions are gathered as in state 19; on
			// other ticks only enemies sharing a spot with an npc (isOverlapping) are hit. If tick
			// 8 finds no enemy, the state ends at once.
			int baseHitLevel = 1;
			if(stateTimer == 8)
				spotEnemies = new byte[8];
			for(byte enemyIndex = 0; enemyIndex < BaseGameScreen.enemyTable.length; enemyIndex++)
				if(BaseGameScreen.enemyTable[enemyIndex].isHittable(strongHit))
				{
					if(stateTimer == 8 || isOverlapping(enemyIndex))
					{
						boolean weak = BaseGameScreen.enemyTable[enemyIndex].takeHit((byte)baseHitLevel);
						BaseGameScreen.enemyTable[enemyIndex].setState(strongHit ? weak ? (byte)6 : (byte)10 : BaseGameScreen.enemyTable[enemyIndex].health > 0 ? (byte)3 : (byte)10);
						score += GameScreen.scaleByDifficulty(weak ? 30 : 20);
					}
					if(stateTimer == 8)
					{
						byte seen;
						for(seen = 0; seen < spotCount && (BaseGameScreen.enemyTable[enemyIndex].width != BaseGameScreen.enemyTable[spotEnemies[seen]].width || BaseGameScreen.enemyTable[enemyIndex].worldX != BaseGameScreen.enemyTable[spotEnemies[seen]].worldX); seen++);
						if(seen >= spotCount)
							spotEnemies[spotCount++] = enemyIndex;
					}
				}

			if(stateTimer == 8)
			{
				for(int k = 0; k < spotCount; k++)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)27, Byte.MIN_VALUE, spotEnemies[k]);

				spotEnemies = null;
				if(spotCount == 0)
					setState((byte)0);
			}
			break;

		case 25:
			// State 25 deals no damage here; it spawns type 32 at each hittable enemy, and
			// hasBlocker waits for those npcs.
			for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
				if(BaseGameScreen.enemyTable[k].isHittable(strongHit))
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)32, Byte.MIN_VALUE, k);

			break;

		case 28:
			// Respawn burst: level 0 hit, enemy state 10 and 10 points each.
			for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
				if(BaseGameScreen.enemyTable[k].isHittable(strongHit))
				{
					BaseGameScreen.enemyTable[k].takeHit((byte)i);
					BaseGameScreen.enemyTable[k].setState((byte)10);
					score += GameScreen.scaleByDifficulty(10);
				}

			break;
		}
	}

	/**
	 * True when any npc shares the enemy's width and tileX.
	 */
	private boolean isOverlapping(int enemyIndex)
	{
		for(int j = 0; j < BaseGameScreen.npcTable.length; j++)
			if(BaseGameScreen.npcTable[j].width == BaseGameScreen.enemyTable[enemyIndex].width && BaseGameScreen.npcTable[j].tileX == BaseGameScreen.enemyTable[enemyIndex].tileX)
				return true;

		return false;
	}

	/**
	 * Calls attackNearest on fixed ticks: the default case, reached from states 3 to 7, strikes on
	 * tick 1 with variant 103 in states 4 and 6 and 102 otherwise; 8 strikes on ticks 1 and 8; 9
	 * on 2 (action 3, measuring only), 6, 8, 10, 12 and 13; 10 on 6, 9, 12 and 15.
	 */
	private void updateSounds()
	{
		switch(state)
		{
		default:
			if(stateTimer == 1)
				attackNearest((byte)0, state != 4 && state != 6 ? (byte)102 : (byte)103);
			break;

		case 8:
			switch(stateTimer)
			{
			case 1:
				attackNearest((byte)1, (byte)104);
				break;

			case 8:
				attackNearest((byte)2, (byte)105);
				break;
			}
			break;

		case 9:
			switch(stateTimer)
			{
			case 2:
				attackNearest((byte)3, Byte.MIN_VALUE);
				break;

			case 6:
			case 10:
				attackNearest((byte)4, (byte)106);
				break;

			case 8:
			case 12:
				attackNearest((byte)5, (byte)107);
				break;

			case 13:
				attackNearest((byte)6, (byte)102);
				break;
			}
			break;

		case 10:
			switch(stateTimer)
			{
			default:
				break;

			case 6:
			case 9:
			case 12:
				attackNearest((byte)7, stateTimer != 9 ? (byte)103 : (byte)102);
				break;

			case 15:
				attackNearest((byte)8, (byte)102);
				break;
			}
			break;
		}
	}

	/**
	 * Picks one enemy whose onHit(action) accepts this hit, and shouldSkip decides whether a
	 * later candidate replaces the current pick. Action 0 also records whether any enemy is in
	 * range, which lets the chain continue. Action 3 only measures gap to its pick and returns
	 * without a hit.
	 */
	private void attackNearest(byte action, byte effectVariant)
	{
		computeDelayFor(action);
		int i = 0;
		int j = -1;
		for(int k = 0; k < BaseGameScreen.enemyTable.length; k++)
		{
			// hasTarget latches: once any enemy reports isNearPlayer it stays true until the next
			// setState, which lets update continue the chain.
			if(action == 0 && !hasTarget)
				hasTarget = BaseGameScreen.enemyTable[k].isNearPlayer();
			if(BaseGameScreen.enemyTable[k].onHit(action))
			{
				// The first accepting enemy is always taken; later ones replace it unless
				// shouldSkip keeps the pick.
				if(i != 0 && shouldSkip(action, k, j))
					continue;
				j = k;
				i = 1;
			}
			// Action 3 stops at the last index and stores the horizontal distance to its pick in
			// gap (0 without one), which drawLabels uses as the reach of the state 9 line; it
			// never spawns or scores.
			if(action == 3 && k == BaseGameScreen.enemyTable.length - 1)
			{
				gap = 0;
				if(i != 0)
					gap = (byte)Math.abs(width - BaseGameScreen.enemyTable[j].width);
				return;
			}
		}

		// With no accepting enemy there is no sound, spawn, score or panel count.
		if(j < 0)
			return;
		switch(action)
		{
		case 1:
		case 3:
		case 4:
		case 5:
		default:
			break;

		case 6:
		case 8:
		case 2:
			playAction();
			break;

		case 0:
			// Action 0 plays the sound in state 3 always, and in states 4 to 7 only when stepCount
			// is 3.
			if(state != 3)
			{
				if(stepCount == 3)
					playAction();
			} else
			{
				playAction();
			}
			break;

		case 7:
			if(stateTimer == 6)
				playAction();
			break;
		}
		// Each landed hit spawns effectVariant at the chosen enemy and scores 20 (40 in state 10)
		// through scaleByDifficulty. It also counts toward the panel, which shows from the sixth hit.
		BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)0, effectVariant, j);
		i = 0;
		int l;
		switch(state)
		{
		case 10:
			l = 40;
			break;

		default:
			l = 20;
			break;
		}
		score += GameScreen.scaleByDifficulty(l);
		if(++panelCount >= 6)
		{
			showPanel = true;
			showPrompt = false;
		}
		// panelFrame restarts at each hit; update hides the panel 4 ticks later and clears the
		// count after 28 ticks without a hit.
		panelFrame = 0;
	}

	/**
	 * attackPower is 10 times a per-state factor, then varied by a fifth either way. Example:
	 * state 14 with strongHit gives 30, drawn from 24..36. State 13 with strongHit gives 100, drawn from
	 * 80..120, which still fits the byte. State 25 gives 0. Nothing changes when GameScreen.checkGuard8()
	 * is true.
	 */
	private void computeDelay(boolean strongHit)
	{
		byte factor = 0;
		if(GameScreen.checkGuard8())
			return;
		attackPower = 10;
		factor = 1;
		switch(state)
		{
		case 13:
			if(strongHit)
				factor = 10;
			else
				factor = 1;
			break;

		case 14:
		case 17:
			if(strongHit)
				factor = 3;
			else
				factor = 1;
			break;

		case 15:
		case 18:
		case 19:
		case 22:
			if(strongHit)
				factor = 2;
			else
				factor = 1;
			break;

		case 16:
		case 20:
		case 21:
		case 23:
		case 24:
			factor = 5;
			break;

		default:
			factor = 1;
			break;

		case 25:
			factor = 0;
			break;
		}
		attackPower *= factor;
		attackPower = (byte)GameScreen.randomInRange(attackPower - attackPower / 5, attackPower + attackPower / 5);
	}

	/**
	 * Same spread as computeDelay, but the factor comes from the action: 2 for action 2 (4 while
	 * boosting), 0 for 3, 2 for 7 and 8, and 1 otherwise (2 while boosting). Example: boosted
	 * action 2 gives 40, drawn from 32..48.
	 */
	private void computeDelayFor(byte action)
	{
		byte factor = 0;
		if(GameScreen.checkGuard8())
			return;
		attackPower = 10;
		factor = 1;
		switch(action)
		{
		case 2:
			if(boosting)
				factor = 4;
			else
				factor = 2;
			break;

		case 3:
			factor = 0;
			break;

		case 7:
		case 8:
			factor = 2;
			break;

		default:
			factor = 1;
			if(boosting)
				factor = 2;
			break;
		}
		attackPower *= factor;
		attackPower = (byte)GameScreen.randomInRange(attackPower - attackPower / 5, attackPower + attackPower / 5);
	}

	/**
	 * Returns true to keep the current pick. Actions 1 and 2 keep pick while their keep flag is set
	 * and pick is not in state 6 or 7 respectively. Otherwise, facing right, a candidate wins only
	 * with a larger posX (for action 5, a smaller one); facing left mirrors this. Equal positions
	 * keep the earlier enemy.
	 */
	private boolean shouldSkip(byte action, int candidate, int pick)
	{
		switch(action)
		{
		case 1:
			if(keepLightTarget && BaseGameScreen.enemyTable[pick].state != 6)
				return true;
			break;

		case 2:
			if(keepHeavyTarget && BaseGameScreen.enemyTable[pick].state != 7)
				return true;
			break;

		case 5:
			return isAhead(false, candidate, pick);
		}
		return isAhead(true, candidate, pick);
	}

	/**
	 * Returns true when candidate does not strictly pass pick in the tested direction; facingRight
	 * XOR preferFront chooses between >= and <=.
	 */
	private boolean isAhead(boolean preferFront, int candidate, int pick)
	{
		return facingRight ^ preferFront ? BaseGameScreen.enemyTable[candidate].width >= BaseGameScreen.enemyTable[pick].width : BaseGameScreen.enemyTable[candidate].width <= BaseGameScreen.enemyTable[pick].width;
	}

	/**
	 * True only in state 14 while an active npc among the first 17 is in state 10 with frame 2 to
	 * 7; false when checkGuard8 is true. State 14 applies damage only inside this window.
	 */
	private boolean hasEnemyNear()
	{
		Object obj = null;
		if(GameScreen.checkGuard8())
			return false;
		switch(state)
		{
		case 14:
			for(int i = 0; i < 17; i++)
				if(BaseGameScreen.npcTable[i].active && BaseGameScreen.npcTable[i].state == 10 && BaseGameScreen.npcTable[i].frame > 1 && BaseGameScreen.npcTable[i].frame < 8)
					return true;

			break;
		}
		return false;
	}

	/**
	 * Returns false while an npc of the current attack is still active. For state 14 that is state
	 * 10 with frame below 7 (below 5 when fullWindow is false), for 25 states 32 or -18, and for 21
	 * state 25. Otherwise it returns true, and callers end the attack on true.
	 */
	private boolean hasBlocker(boolean fullWindow)
	{
		switch(state)
		{
		case 14:
			for(int i = 0; i < 17; i++)
				if(BaseGameScreen.npcTable[i].active && BaseGameScreen.npcTable[i].state == 10 && BaseGameScreen.npcTable[i].frame < (fullWindow ? 7 : 5))
					return false;

			break;

		case 25:
			for(int j = 0; j < 17; j++)
				if(BaseGameScreen.npcTable[j].active)
					switch(BaseGameScreen.npcTable[j].state)
					{
					case 32:
					case -18:
						return false;
					}

			break;

		case 21:
			for(int k = 0; k < 17; k++)
				if(BaseGameScreen.npcTable[k].active && BaseGameScreen.npcTable[k].state == 25)
					return false;

			break;
		}
		return true;
	}

	/**
	 * True once no active npc among the first 17 is in states 5 to 8; state 13 spawns those on
	 * tick 23 and runs until they are gone.
	 */
	private boolean hasHazard()
	{
		for(int i = 0; i < 17; i++)
			if(BaseGameScreen.npcTable[i].active)
				switch(BaseGameScreen.npcTable[i].state)
				{
				case 5:
				case 6:
				case 7:
				case 8:
					return false;
				}

		return true;
	}

	/**
	 * Works in 8-pixel units, 4 less per row, minus 0–2 at random. Example: camera height 160 and
	 * originX 0 give 20 for row 0 and 12 for row 2, drawn from 10..12.
	 */
	private byte computeSlot(int row)
	{
		int j = (GameScreen.viewportBackup.getHeight() - BaseGameScreen.originX >> 3) - (row << 2);
		return (byte)GameScreen.randomInRange(j - 2, j);
	}

	/**
	 * Horizontal spawn spot for a state 14 npc: rows of three use centres 25, 120 and 215, rows of
	 * two 80 and 160, each moved by up to 25 at random and shifted by the camera's left edge.
	 * Example: row of three, column 1, camera left 300 give 395..445.
	 */
	private int getOffset(boolean rowOfThree, int column)
	{
		int j = 0;
		if(rowOfThree)
		{
			switch(column)
			{
			case 0:
				j = 25;
				break;

			case 1:
				j = 120;
				break;

			case 2:
				j = 215;
				break;
			}
		} else
		{
			switch(column)
			{
			case 0:
				j = 80;
				break;

			case 1:
				j = 160;
				break;
			}
		}
		return GameScreen.viewportBackup.getLeft() + GameScreen.randomInRange(j - 25, j + 25);
	}

	/**
	 * Runs while dirty is set or health is 0 or less, and sets dirty itself so move works
	 * afterwards.
	 */
	protected void update()
	{
		if(!dirty && health > 0)
			return;
		dirty = true;
		// The respawn fade lasts until waitTicks passes 16; then locked clears unless the player
		// is in states 8, 9 or 13 to 25, which hold their own lock.
		if(fading && ++waitTicks > 16)
		{
			fading = false;
			if(!GameScreen.inRange(state, 13, 25) && !GameScreen.inRange(state, 8, 9))
				locked = false;
		}
		// The panel shows for 4 ticks after a hit and the hit count resets after 28 ticks without
		// one, since attackNearest zeroes panelFrame on each hit.
		if(panelCount > 0)
		{
			if(++panelFrame > 4)
				showPanel = false;
			if(panelFrame > 28)
				panelCount = 0;
		}
		if(boosting)
		{
			int i;
			// Boost lasts 571 ticks, cut to 71 in challenge mode when time is limited, or when
			// enemy 7 is inactive (stage mode other than 0) or a boss is present (stage mode 0).
			// The prompt hides after 16 ticks.
			if(BaseGameScreen.challengeMode && (BaseGameScreen.timeLimited || (BaseGameScreen.stageMode != 0 ? !BaseGameScreen.enemyTable[7].active : BaseGameScreen.bossPresent)))
				i = 71;
			else
				i = 571;
			if(++boostTicks > i)
				boosting = false;
			if(boostTicks > 16)
				showPrompt = false;
		}
		switch(state)
		{
		case 0:
		case 1:
			// A second press of the same direction within 10 ticks of the first starts state 10,
			// and any other key (hasKeyCode) cancels the wait. The first press only arms this with control flag
			// 8 set, or with flag 4 set while help is shown and the right key is pressed.
			if(alerted)
			{
				if(++alertTicks > 10)
				{
					alerted = false;
				} else
				{
					// alertLeft holds whether the arming press was the right key, so pressing the
					// same key again starts state 10.
					if(alertLeft ? GameScreen.keyRightPressed() : GameScreen.keyLeftPressed())
					{
						alerted = false;
						setState((byte)10);
						return;
					}
					if(GameScreen.hasKeyCode())
						alerted = false;
				}
			} else
			if((GameScreen.keyLeftPressed() || GameScreen.keyRightPressed()) && ((GameScreen.tutorialProgress & 8) > 0 || (GameScreen.tutorialProgress & 4) > 0 && BaseGameScreen.helperActive && GameScreen.keyRightPressed()))
			{
				alertLeft = GameScreen.keyRightPressed();
				alerted = true;
				alertTicks = 0;
			}
			// A turn takes the whole tick, and state 1 drops back to 0 when turning.
			if(tryTurn())
			{
				if(state == 1)
					setState((byte)0);
				break;
			}
			// Input priority: fire starts combo state 3 or, with the wheel open, spends the
			// selected item, both only with tutorial flag 8, or flag 4 with a dialog shown; Num0
			// spends the item directly; Num7 or Num9 start state 13 only with charge at 100;
			// anything else handles the direction keys.
			if(GameScreen.isFireKey())
			{
				if((GameScreen.tutorialProgress & 8) > 0 || (GameScreen.tutorialProgress & 4) > 0 && BaseGameScreen.dialogShown)
					if(holding)
						consumeQueue(0);
					else
						setState((byte)3);
			} else
			if(GameScreen.isKeyNum0())
				consumeQueue(0);
			else
			if(!GameScreen.isKeyNum7() && !GameScreen.isKeyNum9())
			{
				// With no direction held the right soft key closes the wheel; otherwise movement
				// is gated as in tryTurn, and walking onto a marked cell starts pushing in state
				// 30.
				if(!GameScreen.keyLeftHeld() && !GameScreen.keyRightHeld() && !GameScreen.keyUpHeld() && !GameScreen.keyDownHeld())
				{
					if(GameScreen.isRightSoftKey())
						holding = false;
				} else
				if((GameScreen.tutorialProgress & 8) > 0 || (GameScreen.tutorialProgress & 4) == 0 || BaseGameScreen.dialogShown)
				{
					if(handleMoveKeys() && isCellMarked())
					{
						setState((byte)30);
						return;
					}
					setState((byte)2);
				}
			} else
			if(charge >= 100)
				setState((byte)13);
			// The state is tested again because the input above may have changed it.
			switch(state)
			{
			case 0:
			case 1:
				// Num1 and Num3 need tutorial flag 0x10. The first press only opens the wheel;
				// later ones move queueHead to the next used ring slot forward (Num1) or backward
				// (Num3), checking at most 6 slots and keeping queueHead if none is used.
				if((GameScreen.isKeyNum1() || GameScreen.isKeyNum3()) && (GameScreen.tutorialProgress & 0x10) > 0)
				{
					if(holding)
					{
						GameScreen.drawMenuKeyUp(4);
						int k = 0;
						for(int j1 = GameScreen.wrapValue(false, queueHead, 0, 6, GameScreen.isKeyNum1() ? 1 : -1); k < 6; j1 = GameScreen.wrapValue(false, j1, 0, 6, GameScreen.isKeyNum1() ? 1 : -1))
						{
							if(GameScreen.queueSlots[j1] != -1)
							{
								queueHead = (byte)j1;
								break;
							}
							k++;
						}

					} else
					{
						holding = true;
					}
				}
				switch(state)
				{
				case 0:
					// Idle can switch to state 1 only on every fourth tick, through
					// GameScreen.chance(16). State 1 returns to 0 when its looping timer wraps back to
					// 0.
					if((stateTimer & 3) == 0 && GameScreen.chance(16))
						setState((byte)1);
					break;

				default:
					if(stateTimer == 0)
						setState((byte)0);
					break;
				}
				break;
			}
			break;

		case 2:
			// Under the tutorial gate the player moves along BaseGameScreen.playerZone instead of
			// by keys.
			if((GameScreen.tutorialProgress & 8) <= 0 && (GameScreen.tutorialProgress & 4) != 0 && !BaseGameScreen.dialogShown)
			{
				move(BaseGameScreen.playerZone);
				break;
			}
			// A turn keeps the walking state; otherwise held keys keep walking (or push on a
			// marked cell) and released keys return to 0.
			if(!tryTurn())
			{
				if(handleMoveKeys())
				{
					if(isCellMarked())
						setState((byte)30);
					break;
				}
				setState((byte)0);
			}
			break;

		case 6:
		case 7:
			// States 6 and 7 slide one step forward on their first ticks unless isMoveClear(false,
			// true) returns true; direction 3 is right and 2 left, as in handleMoveKeys.
			if(stateTimer < 3 && !isMoveClear(false, true))
				move(facingRight ? (byte)3 : (byte)2);
			// fall through

		case 3:
			if(state == 3 && stateTimer == 1)
			{
				// On state 3's first tick each pieceTable entry below Explosion.stage runs
				// hitTiles.
				for(int pieceIndex = 0; pieceIndex < Explosion.stage; pieceIndex++)
					BaseGameScreen.pieceTable[pieceIndex].hitTiles();

			}
			// fall through

		case 4:
		case 5:
			updateSounds();
			// A target found on the first hit tick lets code five continue the chain after tick 2.
			// After more than four steps the chain ends in state 8 or 9; otherwise
			// GameScreen.randomOption picks among 4–7. Without input it returns to idle after 6 ticks,
			// or after 2 with no target.
			if(hasTarget && GameScreen.isFireKey() && stateTimer > 2)
				setState((byte)(stepCount > 4 ? GameScreen.randomInRange(8, 9) : GameScreen.randomOption(state, 4, 7)));
			else
			if(stateTimer > (hasTarget ? 6 : 2))
				setState((byte)0);
			break;

		case 8:
			// Finisher 8 sets offsetY per tick, spawns and lights the HUD on tick 3, clears it on
			// 9 and ends after tick 11; updateSounds adds its strikes on ticks 1 and 8.
			switch(stateTimer)
			{
			case 1:
				locked = true;
				offsetY = 48;
				break;

			case 2:
				offsetY = 64;
				break;

			case 3:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-11, (byte)100, 0);
				GameScreen.setHudState(true, 0);
				break;

			case 8:
				offsetY = 56;
				break;

			case 9:
				GameScreen.setHudState(false, 0);
				offsetY = 40;
				break;

			case 10:
				offsetY = 0;
				break;
			}
			updateSounds();
			if(stateTimer > 11)
				setState((byte)0);
			break;

		case 9:
			updateSounds();
			switch(stateTimer)
			{
			case 1:
				locked = true;
				break;

			case 2:
				if(ready)
					GameScreen.setHudState(true, 0);
				// fall through

			case 13:
				// Without ready, ticks 2 and 13 jump the timer to 4 and 16, skipping tick 3 and
				// the HUD reset of tick 14, so the state ends a tick later.
				if(!ready)
					stateTimer += stateTimer == 2 ? 2 : 3;
				break;

			case 14:
				GameScreen.setHudState(false, 0);
				break;
			}
			if(stateTimer > 16)
				setState((byte)0);
			break;

		case 10:
			updateSounds();
			// Ticks 5 to 17 build a trail: the effect is placed viewX ahead and height down from
			// the player on 5 to 15, its previous spot is kept on 6 to 16 for drawEffects, and the
			// player moves forward unless blocked.
			if(stateTimer > 4 && stateTimer < 18)
			{
				if(stateTimer >= 6 && stateTimer <= 16)
				{
					prevEffectX = effectX;
					prevEffectY = effectY;
				}
				if(stateTimer >= 5 && stateTimer <= 15)
				{
					effectX = (short)(width + (facingRight ? (int)viewX : -viewX));
					effectY = (short)(worldX + height);
				}
				if(stateTimer > 5)
					GameScreen.setHudState(false, 0);
				if(!isMoveClear(false, true))
					move(facingRight ? (byte)3 : (byte)2);
			}
			switch(stateTimer)
			{
			case 6:
			case 12:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)3, Byte.MIN_VALUE, 0);
				break;
			}
			if(stateTimer > 18)
				setState((byte)0);
			break;

		case 11:
			// After two ticks state 11 returns to walking if a direction is held, otherwise to 0.
			if(stateTimer > 2)
			{
				if(handleMoveKeys())
				{
					setState((byte)2);
					break;
				}
				setState((byte)0);
			}
			break;

		case 12:
			// Hit reaction: offsetY settles 3, 2, 0; tick 4 marks death at health 0 or below, tick
			// 6 returns a survivor to 0, and tick 10 respawns while lives is above 1, otherwise
			// locks the scene and calls GameScreen.initOption.
			switch(stateTimer)
			{
			case 1:
				offsetY = 3;
				break;

			case 2:
				offsetY = 2;
				break;

			case 3:
				offsetY = 0;
				break;

			case 4:
				if(health <= 0)
					dead = true;
				break;

			case 6:
				if(!dead)
					setState((byte)0);
				break;

			case 10:
				if(lives > 1)
				{
					enter(true, 0);
					break;
				}
				BaseGameScreen.sceneLocked = true;
				GameScreen.extraState = 0;
				GameScreen.initOption(2, (byte)1, 0, true, 0);
				break;
			}
			break;

		case 13:
			// Charge drains by 5 per tick from tick 5, and npcs are spawned on ticks 5 to 23 while
			// the HUD flashes.
			switch(stateTimer)
			{
			case 5:
			case 11:
			case 16:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-12, Byte.MIN_VALUE, 0);
				break;

			case 9:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)4, Byte.MIN_VALUE, 0);
				break;

			case 20:
				playConfirm();
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)9, Byte.MIN_VALUE, 0);
				break;

			case 23:
				BaseGameScreen.setAttack((byte)0);
				for(byte npcState = 5; npcState <= 8; npcState++)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, npcState, Byte.MIN_VALUE, 0);

				break;
			}
			switch(stateTimer)
			{
			case 1:
			case 3:
			case 21:
				GameScreen.setHudState(true, 0);
				break;

			case 2:
			case 9:
			case 11:
			case 20:
				GameScreen.setHudState(true, 0xffffff);
				break;

			case 4:
			case 10:
			case 12:
			case 22:
				GameScreen.setHudState(false, 0);
				break;
			}
			if(stateTimer >= 5 && charge > 0)
				charge -= 5;
			// After tick 22 enemies are hit every tick, strongly from tick 27, until hasHazard
			// finds the npcs spawned on tick 23 gone; charge is then zeroed.
			if(stateTimer > 22)
			{
				applyEffect(stateTimer >= 27);
				if(hasHazard())
				{
					setState((byte)0);
					charge = 0;
				}
			}
			break;

		case 14:
			switch(stateTimer)
			{
			case 1:
				GameScreen.setHudState(true, 0xffea00);
				break;

			case 2:
				GameScreen.setHudState(true, 0);
				break;

			case 3:
				GameScreen.setHudState(false, 0);
				break;

			case 4:
				playConfirm();
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-13, Byte.MIN_VALUE, 0);
				int l1 = 0;
				// Five rows alternate three and two npcs, 13 in all; computeSlot gives each row's
				// slot and getOffset each horizontal spot.
				for(int row = 0; row < 5; row++)
				{
					int rowSize = (row & 1) != 0 ? 2 : 3;
					for(int column = 0; column < rowSize; column++)
						BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)10, computeSlot(row), getOffset(rowSize == 3, column));

				}

				break;

			case 7:
				BaseGameScreen.setAttack((byte)0);
				showPrompt = false;
				break;
			}
			// Hits land only while a type 10 npc is in frames 2 to 7; they count as strong once
			// none is below frame 5, and the state ends after tick 3 once none is below frame 7.
			if(hasEnemyNear())
				applyEffect(hasBlocker(false));
			if(stateTimer > 3 && hasBlocker(true))
				setState((byte)0);
			break;

		case 15:
			switch(stateTimer)
			{
			// Through the fall-throughs tick 5 also runs case 7's HUD call, and the check on 11
			// keeps tick 5 from repeating tick 11's spawns.
			case 5:
				showPrompt = true;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)11, Byte.MIN_VALUE, 0);
				// fall through

			case 11:
				if(stateTimer == 11)
				{
					playConfirm();
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-14, Byte.MIN_VALUE, 0);
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)9, Byte.MIN_VALUE, 0);
				}
				// fall through

			case 7:
				GameScreen.setHudState(true, 0);
				break;

			case 6:
			case 8:
				GameScreen.setHudState(true, 0xffea00);
				break;

			case 10:
			case 12:
				GameScreen.setHudState(false, 0);
				break;

			case 13:
				BaseGameScreen.setAttack((byte)0);
				break;

			case 14:
				showPrompt = false;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)12, Byte.MIN_VALUE, 0);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)13, Byte.MIN_VALUE, 0);
				break;

			case 20:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)14, Byte.MIN_VALUE, 0);
				break;
			}
			// From tick 15 enemies are hit every tick, strongly from 33, and the state ends after
			// 35.
			if(stateTimer > 14)
			{
				applyEffect(stateTimer >= 33);
				if(stateTimer > 35)
					setState((byte)0);
			}
			break;

		case 16:
			switch(stateTimer)
			{
			case 1:
				playConfirm();
				// slot keeps the index used for the type 15 spawn so applyEffect can test enemies
				// against it on ticks 5 to 7.
				slot = Enemy.cooldown;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)15, Byte.MIN_VALUE, 0);
				break;

			case 5:
			case 6:
			case 7:
				applyEffect(true);
				break;
			}
			if(stateTimer > 11)
				setState((byte)0);
			break;

		case 17:
			switch(stateTimer)
			{
			case 1:
				offsetY = 17;
				break;

			case 2:
				offsetY = 26;
				break;

			case 3:
				playConfirm();
				offsetY = 24;
				BaseGameScreen.setAttack((byte)1);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)17, Byte.MIN_VALUE, 0);
				break;

			case 4:
				GameScreen.setHudState(true, 0);
				showPrompt = true;
				break;

			case 5:
				GameScreen.setHudState(false, 0);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)18, Byte.MIN_VALUE, 0);
				break;

			case 13:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)19, Byte.MIN_VALUE, 0);
				break;

			case 15:
				showPrompt = false;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)20, Byte.MIN_VALUE, 0);
				break;
			}
			// From tick 6 offsetY is 24 for two ticks and 23 for two; hits start at 15, are strong
			// after 40, and the state ends after 45.
			if(stateTimer > 5)
				offsetY = (byte)(stateTimer % 4 <= 1 ? 24 : 23);
			if(stateTimer >= 15)
			{
				applyEffect(stateTimer > 40);
				if(stateTimer > 45)
					setState((byte)0);
			}
			break;

		case 18:
			switch(stateTimer)
			{
			case 1:
				GameScreen.setHudState(true, 0xffffff);
				break;

			case 2:
				GameScreen.setHudState(true, 0);
				break;

			case 4:
				playConfirm();
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-15, Byte.MIN_VALUE, 0);
				break;

			case 5:
				GameScreen.setHudState(false, 0);
				break;

			case 9:
				showPrompt = false;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)21, Byte.MIN_VALUE, 0);
				break;
			}
			// From tick 7 offsetY alternates 17 and 18 every two ticks; hits from tick 9, strong
			// from 30, end after 31.
			if(stateTimer >= 7)
			{
				offsetY = (byte)((stateTimer - 7) % 4 >= 2 ? 18 : 17);
				if(stateTimer >= 9)
				{
					applyEffect(stateTimer >= 30);
					if(stateTimer > 31)
						setState((byte)0);
				}
			}
			break;

		case 19:
			switch(stateTimer)
			{
			case 2:
				GameScreen.setHudState(true, 0);
				break;

			case 1:
			case 3:
				GameScreen.setHudState(false, 0);
				break;

			case 4:
				offsetY = 37;
				break;

			case 5:
				offsetY = 0;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)22, Byte.MIN_VALUE, 0);
				break;

			case 8:
				playConfirm();
				showPrompt = false;
				BaseGameScreen.setAttack((byte)2);
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)23, Byte.MIN_VALUE, 0);
				break;

			case 9:
				offsetY = 3;
				break;

			case 10:
				// State 19 hits once, strongly, on tick 10, then falls through to reset offsetY;
				// it ends after 17.
				applyEffect(true);
				// fall through

			case 12:
				offsetY = 0;
				break;

			case 11:
				offsetY = 1;
				break;
			}
			if(stateTimer > 17)
				setState((byte)0);
			break;

		case 20:
		case 22:
			switch(stateTimer)
			{
			case 2:
				GameScreen.setHudState(true, 0);
				break;

			case 1:
			case 3:
				GameScreen.setHudState(false, 0);
				break;

			case 6:
				playConfirm();
				break;

			case 11:
				if(state == 20)
				{
					applyEffect(true);
					BaseGameScreen.setAttack((byte)2);
				}
				break;
			}
			// State 20 hits once, on tick 11; state 22 hits every tick from 8 (tick 8 being the
			// broad hit in applyEffect), strongly after 19, and lasts one tick longer.
			if(state == 22 && stateTimer >= 8)
				applyEffect(stateTimer > 19);
			if(stateTimer > (state == 20 ? 19 : 20))
				setState((byte)0);
			break;

		case 21:
			switch(stateTimer)
			{
			case 1:
				GameScreen.setHudState(true, 0xffea00);
				break;

			case 2:
				GameScreen.setHudState(true, 0);
				break;

			case 3:
				GameScreen.setHudState(false, 0);
				break;

			case 4:
				playConfirm();
				for(byte row = 0; row < 5; row++)
				{
					// Row size is 4 - |row - 2|, plus 2 on the last row: rows 0 to 4 give 2, 3, 4,
					// 3, 4, so 16 npcs of type 25 take row and column as arguments.
					byte rowSize = (byte)(4 - Math.abs(row - 2) + (row != 4 ? 0 : 2));
					for(byte column = 0; column < rowSize; column++)
						BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)25, row, column);

				}

				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-17, Byte.MIN_VALUE, 0);
				break;

			case 7:
				showPrompt = false;
				break;
			}
			if(stateTimer > 4)
			{
				// After tick 4 every tick hits enemies; the hit is strong once no type 25 npc
				// remains, which also ends the state. Until then the HUD blinks red on odd ticks.
				boolean effectsDone = hasBlocker(true);
				applyEffect(effectsDone);
				if(effectsDone)
				{
					GameScreen.setHudState(false, 0);
					setState((byte)0);
				} else
				{
					GameScreen.setHudState((stateTimer & 1) == 1, 0xff0000);
				}
			}
			break;

		case 23:
			// Ticks 1 to 4 repeat the hit already dealt on entry; the state ends after 8.
			if(stateTimer < 5)
			{
				if(stateTimer == 1)
					playConfirm();
				applyEffect(true);
			}
			if(stateTimer > 8)
				setState((byte)0);
			break;

		case 24:
			switch(stateTimer)
			{
			case 2:
				// Same spawn order rule as states 20 and 22 in setState, here with types 29 and
				// 30; slot records the index of the type 30 spawn.
				boolean spawnExtraFirst = Enemy.cooldown == 16;
				if(spawnExtraFirst)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)29, Byte.MIN_VALUE, 0);
				slot = Enemy.cooldown;
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)30, Byte.MIN_VALUE, 0);
				if(!spawnExtraFirst)
					BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)29, Byte.MIN_VALUE, 0);
				break;
			}
			// Hits every tick from 4 and ends after 16.
			if(stateTimer >= 4)
			{
				if(stateTimer == 4)
					playConfirm();
				applyEffect(true);
				if(stateTimer > 16)
					setState((byte)0);
			}
			break;

		case 25:
			switch(stateTimer)
			{
			// Tick 6 places type 32 npcs at the enemies; finished stays false until hasBlocker
			// finds no npc of state 32 or -18, then the state ends.
			case 6:
				playConfirm();
				showPrompt = false;
				finished = false;
				applyEffect(true);
				break;
			}
			if(stateTimer > 6 && hasBlocker(true))
			{
				finished = true;
				setState((byte)0);
			}
			break;

		case 26:
			moveSteps();
			break;

		case 27:
			finishMove();
			break;

		case 28:
			switch(stateTimer)
			{
			case 1:
				offsetY = 48;
				break;

			case 2:
				BaseGameScreen.npcTable[Enemy.cooldown].spawn(true, (byte)-12, Byte.MIN_VALUE, 0);
				offsetY = 0;
				// effectTable may be null, so it is checked before every effect is deactivated.
				if(BaseGameScreen.effectTable != null)
				{
					for(int effectIndex = 0; effectIndex < BaseGameScreen.effectTable.length; effectIndex++)
						BaseGameScreen.effectTable[effectIndex].active = false;

				}
				applyEffect(false);
				break;

			case 5:
				// fading is set before setState(0) so entering 0 keeps locked; update unlocks
				// after waitTicks passes 16.
				fading = true;
				waitTicks = 0;
				setState((byte)0);
				break;
			}
			break;

		case 29:
			switch(stateTimer)
			{
			case 1:
			case 2:
				// Ticks 1 and 2 move width by 8, up to twice, toward the point 56 pixels on the
				// side enemy 7 faces; tick 3 snaps there, tick 4 moves to 16 pixels on that side,
				// tick 5 ends.
				for(int j = 0; j < 2 && width != BaseGameScreen.enemyTable[7].width + (BaseGameScreen.enemyTable[7].facingRight ? 56 : -56); j++)
					width += width < BaseGameScreen.enemyTable[7].width + (BaseGameScreen.enemyTable[7].facingRight ? 56 : -56) ? 8 : -8;

				break;

			case 3:
				width = (short)(BaseGameScreen.enemyTable[7].width + (BaseGameScreen.enemyTable[7].facingRight ? 56 : -56));
				break;

			case 4:
				width = (short)(BaseGameScreen.enemyTable[7].width + (BaseGameScreen.enemyTable[7].facingRight ? 16 : -16));
				break;

			case 5:
				setState((byte)0);
				break;
			}
			break;

		case 30:
			// Pushing continues only while the key of the facing direction is held; on ticks 6 and
			// 9 the cell is pushed and, if that worked, the player steps after it. advanceStep
			// wraps the timer with wrapValue between 4 and 9, so these ticks come round again.
			if(facingRight ? GameScreen.keyRightHeld() : GameScreen.keyLeftHeld())
			{
				switch(stateTimer)
				{
				case 6:
				case 9:
					if(!tryClaimCell())
						move(facingRight ? (byte)3 : (byte)2);
					break;
				}
				break;
			}
			setState((byte)0);
			break;
		}
	}

	/**
	 * Looks one map row below the player's tile index and at the cell 9 indices away in the facing
	 * direction. If that cell is 0, the marked cell is cleared, 6 is written there, the layer at
	 * solidIndex shifts 8 pixels the same way and false is returned; a nonzero target returns true
	 * and changes nothing.
	 */
	private boolean tryClaimCell()
	{
		int i = super.tileIndexAt((byte)0) + BaseGameScreen.mapColumns;
		boolean blocked = BaseGameScreen.tileMap[i + (facingRight ? 9 : -9)] != 0;
		if(!blocked)
		{
			BaseGameScreen.tileMap[i] = 0;
			BaseGameScreen.tileMap[i + (facingRight ? 9 : -9)] = 6;
			BaseGameScreen.scene.layer.xs[BaseGameScreen.solidIndex] += facingRight ? 8 : -8;
		}
		return blocked;
	}

	/**
	 * A marked cell counts only with a horizontal key held, room left before getScrollMaxX or getScrollMinX,
	 * and an index inside tileMap.
	 */
	private boolean isCellMarked()
	{
		if(!GameScreen.keyLeftHeld() && !GameScreen.keyRightHeld())
			return false;
		if(facingRight ? width >= getScrollMaxX() : width <= getScrollMinX())
			return false;
		int i = super.tileIndexAt((byte)0) + BaseGameScreen.mapColumns;
		if(!GameScreen.inRange(i, 0, BaseGameScreen.tileMap.length - 1))
			return false;
		else
			return BaseGameScreen.tileMap[i] == 6;
	}

	/**
	 * Left, right, up and down are tried in that order and only the first held key acts, sending
	 * directions 2, 3, 0 and 1. Returns true whenever one is held, even if the step is blocked.
	 */
	private boolean handleMoveKeys()
	{
		if(GameScreen.keyLeftHeld())
		{
			if(!isMoveClear(false, true))
				move((byte)2);
			return true;
		}
		if(GameScreen.keyRightHeld())
		{
			if(!isMoveClear(false, true))
				move((byte)3);
			return true;
		}
		if(GameScreen.keyUpHeld())
		{
			if(!isBlockedAhead())
				move((byte)0);
			return true;
		}
		if(GameScreen.keyDownHeld())
		{
			if(!isBlockedBehind())
				move((byte)1);
			return true;
		}
		return false;
	}

	/**
	 * Returns early when checkGuard7 is true. The number of steps comes from stateTimer - 1: on 0
	 * it depends on enemy 7 (actionType 10 in state 14 gives 2 plus the distance in 8-pixel units,
	 * state 15 gives 14 within 5 units and 9 beyond; actionTypes 12 to 19 and 30 give 7), then 6,
	 * 5 and 3.
	 */
	private void moveSteps()
	{
		Object obj = null;
		if(GameScreen.checkGuard7())
			return;
		int i = 0;
		switch(stateTimer - 1)
		{
		default:
			break;

		case 0:
			offsetY = 64;
			switch(BaseGameScreen.enemyTable[7].actionType)
			{
			default:
				break;

			case 10:
				switch(BaseGameScreen.enemyTable[7].state)
				{
				case 14:
					// Example: enemy 7 40 pixels away in state 14 gives 40 >> 3 = 5, so 7 steps;
					// in state 15 the same 5 is not below 5, so 9 steps.
					int j = Math.abs(width - BaseGameScreen.enemyTable[7].width) >> 3;
					i = 2 + j;
					break;

				case 15:
					int k = Math.abs(width - BaseGameScreen.enemyTable[7].width) >> 3;
					i = 9 + (k < 5 ? 5 : 0);
					break;
				}
				break;

			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 30:
				i = 7;
				break;
			}
			break;

		case 1:
			i = 6;
			offsetY = 72;
			break;

		case 2:
			i = 5;
			offsetY = 48;
			break;

		case 3:
			i = 3;
			// State 12 is entered before the last three steps, which still run this tick.
			setState((byte)12);
			break;
		}
		// Each step is one move when isMoveClear allows it; reverse sends the player right (3),
		// otherwise left (2).
		for(int l = 0; l < i; l++)
			if(!isMoveClear(facingRight ^ reverse, true))
				move(reverse ? (byte)3 : (byte)2);

	}

	/**
	 * One step per tick with offsetY 6, 9, 6 on ticks 0 to 2; tick 3 enters state 12.
	 */
	private void finishMove()
	{
		if(!isMoveClear(facingRight ^ reverse, true))
			move(reverse ? (byte)3 : (byte)2);
		switch(stateTimer)
		{
		case 0:
		case 2:
			offsetY = 6;
			break;

		case 1:
			offsetY = 9;
			break;

		case 3:
			setState((byte)12);
			break;
		}
	}

	/**
	 * Spends one unit of the selected item. Ids other than 11 and 12 start state 14 + id (id 7
	 * gives 21); 11 starts 25 only if isClearEnemies, 12 starts a boost unless one runs. A refused
	 * item returns before its count drops. With queueSize 0 it only closes the wheel.
	 */
	private void consumeQueue(int i)
	{
		if(queueSize > 0)
		{
			int j = GameScreen.queueData[GameScreen.queueSlots[queueHead]];
			switch(j)
			{
			default:
				setState((byte)(14 + j));
				break;

			case 11:
				if(!isClearEnemies())
					return;
				setState((byte)25);
				break;

			case 12:
				if(boosting)
				{
					return;
				} else
				{
					showPrompt = true;
					boosting = true;
					boostTicks = 0;
					BaseGameScreen.lockedTarget = -1;
					holding = false;
					break;
				}
			}
			// When the count reaches 0 the pair and its ring slot are freed and queueHead moves
			// forward to the next used slot; with none left it stays on the freed slot.
			if(--GameScreen.queueData[GameScreen.queueSlots[queueHead] + 1] <= 0)
			{
				queueSize--;
				GameScreen.queueData[GameScreen.queueSlots[queueHead]] = -1;
				int k = GameScreen.wrapValue(false, queueHead, 0, 6, 1);
				GameScreen.queueSlots[queueHead] = -1;
				for(int l = 0; l < 6; l++)
				{
					if(GameScreen.queueSlots[k] != -1)
					{
						queueHead = (byte)k;
						return;
					}
					k = GameScreen.wrapValue(false, k, 0, 6, 1);
				}

			}
		} else
		{
			holding = false;
		}
	}

	/**
	 * Picks this tick's frame id from state and stateTimer, then advances the timer. States 0 and
	 * 1 loop and change frame every four ticks (state 1, timer 9 gives 150 + 2 = 152), state 2
	 * loops 172 + timer, and state 30 climbs to 4 before looping. Other states count up, and
	 * update's tick checks end them.
	 */
	private void advanceStep()
	{
		switch(state)
		{
		case 0:
		case 1:
			actionDataId = (short)((stateTimer >> 2) + (state != 0 ? 150 : 178));
			stateTimer = GameScreen.wrapValue(false, stateTimer, 0, 15, 1);
			break;

		case 2:
			actionDataId = (short)(172 + stateTimer);
			stateTimer = GameScreen.wrapValue(false, stateTimer, 0, 5, 1);
			break;

		case 30:
			// 169 until tick 3, 170 for 4 to 6, 171 after.
			actionDataId = (short)(169 + (stateTimer > 3 ? stateTimer > 6 ? 2 : 1 : 0));
			if(stateTimer < 4)
				stateTimer++;
			else
				stateTimer = GameScreen.wrapValue(false, stateTimer, 4, 9, 1);
			break;

		default:
			switch(state)
			{
			case 3:
				actionDataId = (short)(stateTimer > 0 && stateTimer < 4 ? 128 : 137);
				break;

			case 4:
				actionDataId = (short)(stateTimer == 0 ? 138 : stateTimer <= 3 ? 139 : 129);
				break;

			case 5:
				actionDataId = (short)(stateTimer > 0 && stateTimer < 4 ? 140 : 129);
				break;

			case 6:
				actionDataId = (short)(stateTimer == 0 ? 141 : stateTimer <= 3 ? 142 : 143);
				break;

			case 7:
				actionDataId = (short)(stateTimer == 0 ? 143 : stateTimer <= 3 ? 144 : 129);
				break;

			case 8:
				actionDataId = (short)(stateTimer != 0 && stateTimer < 10 ? stateTimer < 8 ? 145 : 146 : 137);
				break;

			case 9:
				actionDataId = (short)(stateTimer != 0 && stateTimer != 4 ? stateTimer < 4 ? 127 : stateTimer < 13 ? 135 : stateTimer < 16 ? 140 : 137 : 129);
				break;

			case 10:
				// State 10 keeps the previous effect frame so drawEffects can draw the trail
				// behind the current one; frames 7 to 10 follow the pose.
				prevEffectFrame = effectFrame;
				switch(stateTimer)
				{
				case 5:
				case 11:
					actionDataId = 141;
					effectFrame = 7;
					break;

				case 6:
				case 7:
				case 12:
				case 13:
					actionDataId = 142;
					effectFrame = 8;
					break;

				case 8:
				case 14:
					actionDataId = 143;
					effectFrame = 9;
					break;

				case 9:
				case 10:
				case 15:
					actionDataId = 144;
					effectFrame = 10;
					break;

				case 18:
					actionDataId = 178;
					break;

				default:
					actionDataId = 137;
					break;
				}
				break;

			case 11:
			case 29:
				actionDataId = 136;
				break;

			case 12:
				actionDataId = 147;
				break;

			case 13:
				actionDataId = (short)(stateTimer < 5 ? 148 : stateTimer < 20 ? 131 : 149);
				break;

			case 14:
			case 21:
				actionDataId = (short)(stateTimer <= 3 ? 154 : 155);
				break;

			case 15:
				actionDataId = (short)(stateTimer > 4 && stateTimer < 33 ? stateTimer <= 10 ? 132 : 156 : 178);
				break;

			case 16:
				actionDataId = (short)(stateTimer == 3 ? 158 : stateTimer < 3 ? 157 : 178);
				break;

			case 17:
				actionDataId = (short)(stateTimer == 0 ? 148 : stateTimer <= 2 ? 133 : 159);
				break;

			case 18:
				actionDataId = 160;
				break;

			case 19:
				actionDataId = (short)(stateTimer <= 3 ? 161 : stateTimer < 8 ? 162 : stateTimer < 12 ? 163 : 178);
				break;

			case 20:
			case 22:
				actionDataId = (short)(stateTimer < 5 ? 157 : stateTimer == 5 ? 164 : stateTimer <= 7 ? 165 : 178);
				break;

			case 23:
				actionDataId = 134;
				break;

			case 24:
				actionDataId = (short)(stateTimer < 7 ? 134 : 178);
				break;

			case 25:
				actionDataId = (short)(stateTimer < 5 ? 166 : stateTimer == 5 ? 167 : stateTimer <= 10 ? 168 : 178);
				break;

			case 26:
			case 27:
				actionDataId = 130;
				break;

			case 28:
				actionDataId = (short)(178 + (stateTimer > 1 ? stateTimer - 1 : 0));
				break;
			}
			// The frame is chosen before the increment, which is why the draw methods use
			// stateTimer - 1.
			stateTimer++;
			break;
		}
	}

	protected void updateTick()
	{
		update();
	}

	/**
	 * actionDataId must be advanced before updateOffsets reads it. The camera is placed before
	 * checkBounds can push the player down.
	 */
	public void tick()
	{
		updateCamera();
		advanceStep();
		updateOffsets();
		super.stepAnimation();
		checkBounds();
	}

	/**
	 * Effects are drawn first and the item wheel last, so the wheel sits on top of body and
	 * labels.
	 */
	protected void paintAll(Graphics g)
	{
		drawEffects(g);
		drawBody();
		drawLabels();
		drawQueue(g);
	}

	/**
	 * Drawn only while the wheel is open: the selected item (image 35 + id, or 34 when empty) 72
	 * pixels above the player with its count, then up to three following items to the right and
	 * three preceding ones to the left at 28-pixel steps.
	 */
	private void drawQueue(Graphics g)
	{
		if(!holding)
			return;
		int i = -1;
		int j = 35 + (queueSize <= 0 ? (byte)-1 : GameScreen.queueData[GameScreen.queueSlots[queueHead]]);
		g.drawImage(SceneObject.tilesetB.getImageAt(j), width - GameScreen.viewportBackup.getLeft(), (worldX - 72 - GameScreen.viewportBackup.getTop()) + 41, 3);
		if(queueSize > 0)
			g.drawImage(SceneObject.tilesetB.getImageAt(33), width - GameScreen.viewportBackup.getLeft(), (worldX - 72 - GameScreen.viewportBackup.getTop()) + 41, 3);
		if(queueSize > 0)
		{
			GameScreen.viewport.setBounds(86, 0, -6, 9);
			GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(32), GameScreen.viewport, width - GameScreen.viewportBackup.getLeft() - 5, (worldX - 85 - GameScreen.viewportBackup.getTop()) + 41, 40, 0);
			GameScreen.drawNumber(SceneObject.tilesetB.getImageAt(32), GameScreen.queueData[GameScreen.queueSlots[queueHead] + 1], 8, 9, width - GameScreen.viewportBackup.getLeft() - 4, (worldX - 85 - GameScreen.viewportBackup.getTop()) + 41, 36, 2);
		}
		boolean nextItem = true;
		int k = GameScreen.wrapValue(false, queueHead, 0, 6, 1);
		for(int l = 1; l <= 3; l++)
		{
			// The forward side shows queueSize / 2 items and the backward side (queueSize - 1) /
			// 2, the rest as image 34. Example: queueSize 4 shows 2 ahead and 1 behind, 4 with the
			// selection.
			if(queueSize - (nextItem ? 0 : 1) >> 1 < l)
			{
				j = 34;
			} else
			{
				for(boolean searching = true; searching;)
				{
					if(GameScreen.queueSlots[k] != -1)
					{
						j = 35 + GameScreen.queueData[GameScreen.queueSlots[k]];
						searching = false;
					}
					k = GameScreen.wrapValue(false, k, 0, 6, nextItem ? 1 : -1);
				}

			}
			g.drawImage(SceneObject.tilesetB.getImageAt(j), (width + (nextItem ? 28 : -28)) - GameScreen.viewportBackup.getLeft(), (worldX - 100 + 28 * l - GameScreen.viewportBackup.getTop()) + 41, 3);
			// after the three forward slots, draw the three backward ones
			if(nextItem && l == 3)
			{
				nextItem = false;
				// Switching to the backward side restarts l at 0, so the loop's increment gives 1
				// again, with k from the slot before queueHead.
				k = GameScreen.wrapValue(false, queueHead, 0, 6, -1);
				l = 0;
			}
		}

	}

	/**
	 * Frame ids 127 to 136 go through drawFrame with part choices by tick; 147 blinks while dead
	 * and vanishes after i 9, 162 hides after i 4; others use drawCurrent.
	 */
	private void drawBody()
	{
		int i = stateTimer - 1;
		switch(actionDataId)
		{
		case 127:
			super.drawFrame(true, i != 1 ? (byte)127 : (byte)21, (byte)127);
			return;

		case 128:
		case 133:
			super.drawFrame(true, i != 1 ? (byte)22 : (byte)21, (byte)127);
			return;

		case 129:
			super.drawFrame(true, state != 9 || i != 4 ? (byte)21 : (byte)22, (byte)127);
			return;

		case 130:
			if(i < 2)
			{
				super.drawFrame(true, (byte)(21 + i), (byte)127);
				return;
			}
			break;

		case 131:
		case 132:
		case 135:
			super.drawFrame(true, (i & 1) != 1 ? (byte)22 : (byte)21, actionDataId != 135 ? (byte)127 : ready ? (byte)23 : (byte)24);
			return;

		case 134:
			super.drawFrame(true, state != 23 ? (byte)22 : (byte)21, (byte)127);
			return;

		case 136:
			super.drawFrame(true, (byte)(i >= 2 ? 127 : i + 21 + (lookingBack ? 2 : 0)), (byte)127);
			return;

		case 147:
			if(dead && ((i & 1) == 0 || i > 9))
				return;
			break;

		case 162:
			if(i > 4)
				return;
			break;
		}
		super.drawCurrent((byte)0);
	}

	/**
	 * Releases sprites unless checkGuard7 is true.
	 */
	protected void updateVisuals()
	{
		Object obj = null;
		if(GameScreen.checkGuard7())
			return;
		super.releaseSprites();
	}

	/**
	 * State 8 draws image 6 67 pixels ahead on i 9 to 11, at 24, 16 and 4 pixels above worldX;
	 * state 10 draws the previous and current effect frames of update's trail.
	 */
	private void drawEffects(Graphics g)
	{
		int i = stateTimer - 1;
		switch(state)
		{
		default:
			break;

		case 8:
			if(i > 8 && i < 12)
				GameScreen.drawImageAligned(SceneObject.tilesetB.getImageAt(6), width + (facingRight ? 67 : -67) - GameScreen.viewportBackup.getLeft(), (worldX - (i != 11 ? i != 10 ? 24 : 16 : 4) - GameScreen.viewportBackup.getTop()) + 41, facingRight ? 40 : 36, facingRight ? 2 : 0);
			break;

		case 10:
			if(i >= 7 && i <= 17)
				GameScreen.drawImageAligned(SceneObject.tilesetB.getImageAt(prevEffectFrame), prevEffectX - GameScreen.viewportBackup.getLeft(), (prevEffectY - GameScreen.viewportBackup.getTop()) + 41, facingRight ? 40 : 36, facingRight ? 2 : 0);
			if(i >= 6 && i <= 16)
				GameScreen.drawImageAligned(SceneObject.tilesetB.getImageAt(effectFrame), effectX - GameScreen.viewportBackup.getLeft(), (effectY - GameScreen.viewportBackup.getTop()) + 41, facingRight ? 40 : 36, facingRight ? 2 : 0);
			break;
		}
	}

	/**
	 * Places tilesetC label images by state and i = stateTimer - 1. States 5 and 7, and state 8
	 * through break perState, reach the shared tail, which draws image 4 and 3 on i 1 and image 3
	 * on i 2, lower for state 8.
	 */
	private void drawLabels()
	{
		int i = stateTimer - 1;
perState:
		switch(state)
		{
		case 4:
		case 6:
			switch(i)
			{
			case 0:
				drawLabel(0, 46, 77);
				return;

			case 1:
				drawLabel(2, state != 4 ? 79 : 77, state != 4 ? 68 : 69);
				break;

			case 2:
				break;

			default:
				return;
			}
			drawLabel(1, state != 4 ? 71 : 69, state != 4 ? 29 : 30);
			return;

		case 5:
		case 7:
			break;

		case 8:
			switch(i)
			{
			case 8:
				drawLabel(6, 79, 102);
				break;

			case 9:
				break;

			default:
				break perState;
			}
			drawLabel(5, 76, 79);
			break;

		case 9:
			switch(i)
			{
			case 2:
			case 3:
				int startX = width - GameScreen.viewportBackup.getLeft();
				// On i 2 the line reaches gap pixels, the distance attackNearest measured with
				// action 3 on tick 2; on i 3 it reaches 48. Two one-pixel lines in two colours
				// join caps cut from tilesetA image 122.
				byte reach = i != 2 ? (byte)48 : gap;
				int endX = startX + (facingRight ? (int)reach : -reach);
				int lineY = (worldX - 29 - GameScreen.viewportBackup.getTop()) + 41;
				sheet.setBounds(46, 0, -8, 12);
				GameScreen.drawImageClipped(SceneObject.tilesetA.getImageAt(122), sheet, startX, lineY, facingRight ? 40 : 36, facingRight ? 2 : 0);
				sheet.setBounds(0, 0, 18, 12);
				GameScreen.drawImageClipped(SceneObject.tilesetA.getImageAt(122), sheet, endX, lineY, facingRight ? 36 : 40, facingRight ? 2 : 0);
				lineY--;
				GameScreen.drawLineColored(0x843b1a, startX, lineY, endX, lineY);
				lineY--;
				GameScreen.drawLineColored(0xad5527, startX, lineY, endX, lineY);
				return;

			case 13:
				drawLabel(4, 60, 88);
				break;

			case 14:
				break;

			default:
				return;
			}
			drawLabel(3, 45, 86);
			return;

		case 10:
			switch(i)
			{
			case 5:
			case 11:
				drawLabel(0, 46, 77);
				return;

			case 6:
			case 12:
				drawLabel(2, 79, 68);
				break;

			case 7:
			case 13:
				break;

			case 9:
			case 15:
				drawLabel(4, 60, 88);
				// fall through

			case 10:
				drawLabel(3, 45, 86);
				return;

			default:
				return;
			}
			drawLabel(1, 71, 29);
			return;

		default:
			return;
		}
		switch(i)
		{
		case 1:
			drawLabel(4, 60, state != 8 ? 88 : 83);
			break;

		case 2:
			break;

		default:
			return;
		}
		drawLabel(3, 45, state != 8 ? 86 : 81);
	}

	/**
	 * aheadX and aboveY are offsets ahead of and above the player; they mirror with facing and follow height
	 * and offsetY. Every screen y in this class gets the same +41.
	 */
	private void drawLabel(int imageIndex, int aheadX, int aboveY)
	{
		GameScreen.drawImageAligned(SceneObject.tilesetC.getImageAt(imageIndex), width + (facingRight ? aheadX : -aheadX) - GameScreen.viewportBackup.getLeft(), (worldX - aboveY + height - offsetY - GameScreen.viewportBackup.getTop()) + 41, facingRight ? 24 : 20, facingRight ? 2 : 0);
	}

	/**
	 * Draws the HUD: hit panel, special prompt, lives, health and charge gauges, score and, in
	 * GameState 11 to 17, enemy 7's drawBossHud.
	 */
	public void paint(Graphics g)
	{
		if(showPanel)
		{
			GameScreen.viewport.setBounds(281, 0, -41, 26);
			GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(30), GameScreen.viewport, 238, 83, 10, 0);
			switch(panelFrame)
			{
			default:
				GameScreen.drawNumber(SceneObject.tilesetB.getImageAt(31), panelCount, 21, 23, 195, 83, 10, 1);
				break;

			case 0:
				GameScreen.drawNumber(SceneObject.tilesetB.getImageAt(30), panelCount, 24, 26, 196, 83, 10, 1);
				break;
			}
		}
		if(showPrompt)
		{
			// Prompt image is 85 and 86 for states 14 and 15, 87 to 89 for 17 to 19, 90 for 21, 91
			// for 25 and 92 otherwise; anchor 17 is HCENTER | TOP.
			int i = 92;
			switch(state)
			{
			case 17:
			case 18:
			case 19:
				i = 87 + (state - 17);
				break;

			case 25:
				i = 91;
				break;

			case 14:
			case 15:
				i = 85 + (state - 14);
				break;

			case 21:
				i = 90;
				break;
			}
			g.drawImage(SceneObject.tilesetC.getImageAt(i), 120, 83, 17);
		}
		g.drawImage(SceneObject.tilesetB.getImageAt(55), 0, 0, 20);
		sheet.setBounds(36, 0, 10, 12);
		GameScreen.drawImageClipped(SceneObject.tilesetB.getImageAt(52), sheet, 94, 0, 20, 0);
		// The number shown is lives - 1; state 12 respawns only while lives is above 1.
		GameScreen.drawNumber(SceneObject.tilesetB.getImageAt(52), lives - 1, 9, 12, 105, 0, 20, 1);
		drawBorder(36, 13, 150, 0x4d362c, 0x240007);
		drawCapsule(36, 13, 150, 0x440805);
		// The bar colour is Colors.rust for even bounceStep and Colors.darkOutline for odd, which
		// includes the -1 set by enter.
		drawClippedBar(36, 13, shownHealth, 100, 150, (bounceStep & 1) != 1 ? Colors.rust : Colors.darkOutline);
		drawGauge(true, health, 100, 150, 36, 13);
		drawBorder(36, 21, 100, 0x467675, 0x3a1c);
		drawCapsule(36, 21, 100, charge >= 100 ? 0xffffff : 0x100864);
		// While charge is full, frame cycles and the gauge is drawn only for frames 0 to 3, so it
		// blinks, unless frameSkip is set.
		if(charge >= 100)
			frame = (byte)GameScreen.wrapValue(false, frame, 0, 7, 1);
		if(BaseGameScreen.frameSkip || charge < 100 || frame <= 3)
			drawGauge(false, charge, 100, 100, 36, 21);
		g.drawImage(SceneObject.tilesetB.getImageAt(56), 45, 0, 20);
		GameScreen.drawNumber(SceneObject.tilesetB.getImageAt(57), score, 8, 11, 239, 1, 24, 6);
		switch(GameState.state)
		{
		default:
			break;

		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			// Enemy 7's HUD appears only once the camera's left edge reaches four screen widths.
			if(GameScreen.viewportBackup.left >= Layout.screenWidth * 4)
				BaseGameScreen.enemyTable[7].drawBossHud(g);
			break;
		}
	}

	/**
	 * Tests the tile one row above the tile holding the player. A solid tile pushes the player
	 * down 8 pixels (one tile row) and resets the pose; an index out of range is only logged.
	 * Skipped when posY exceeds 160. Example: posX 104, posY 100 and originX 20 give column
	 * 13, row 10, index 13 + 9 × mapColumns.
	 */
	private void checkBounds()
	{
		if(worldX > 160)
			return;
		int i = width >> 3;
		int j = worldX - BaseGameScreen.originX >> 3;
		if(i + (j - 1) * BaseGameScreen.mapColumns >= BaseGameScreen.tileMap.length || i + (j - 1) * BaseGameScreen.mapColumns < 0)
		{
			Log.logTagged((new StringBuffer()).append("m_nX").append(width).toString(), (new StringBuffer()).append("m_nY").append(worldX).toString());
			Log.log("矫正 越界");
			Log.logTagged((new StringBuffer()).append("总行数：").append(BaseGameScreen.currentRow).toString(), (new StringBuffer()).append("列：").append(BaseGameScreen.mapColumns).toString());
			Log.logTagged((new StringBuffer()).append("x:").append(i).toString(), (new StringBuffer()).append("y:").append(j).toString());
		} else
		if(BaseGameScreen.isSolidTile(i + (j - 1) * BaseGameScreen.mapColumns))
		{
			worldX += 8;
			super.computeTileX();
		}
	}

	/**
	 * False when an active enemy in state 12 passes hitTest; consumeQueue then refuses item 11.
	 */
	private boolean isClearEnemies()
	{
		for(int i = 0; i < BaseGameScreen.enemyTable.length; i++)
			if(BaseGameScreen.enemyTable[i].active && BaseGameScreen.enemyTable[i].state == 12 && BaseGameScreen.enemyTable[i].hitTest())
				return false;

		return true;
	}

    /**
     * Set on respawn (state 28, tick 5); keeps locked until waitTicks passes 16.
     */
    private boolean fading;
    private byte waitTicks;
    /**
     * The constructor sets 3 on a fresh start and reset sets 4, which respawn reduces to 3.
     */
    public static byte lives;
    /**
     * Gauge from 0 to 100: item 22 fills it, a full charge allows state 13, which drains it.
     */
    public static byte charge;
    /**
     * Damage roll from computeDelay or computeDelayFor, 10 times a factor varied by a fifth; left
     * as it was when checkGuard8 is true.
     */
    public byte attackPower;
    private boolean hasTarget;
    /**
     * Cleared on every state change; while set, shouldSkip keeps the current pick for action 1
     * until it is in state 6.
     */
    public boolean keepLightTarget;
    public boolean keepHeavyTarget;
    /**
     * Cleared on every state change; state 9 tests it to light the HUD and to avoid skipping
     * ticks.
     */
    public boolean ready;
    /**
     * False while state 25's npcs are active, true when that state ends.
     */
    public boolean finished;
    private byte gap;
    private byte stepCount;
    /**
     * Armed by a first direction press; the same key again within 10 ticks starts state 10.
     */
    public boolean alerted;
    private byte alertTicks;
    private boolean alertLeft;
    /**
     * Current and previous trail positions for state 10, written by update and read by drawEffects
     * with the frames from advanceStep.
     */
    private short effectX;
    private short effectY;
    private short prevEffectX;
    private short prevEffectY;
    private int effectFrame;
    private int prevEffectFrame;
    /**
     * Enemy.cooldown value at the main spawn of states 16, 20, 22, 23, 24 and 25, passed to each
     * enemy's isInRange.
     */
    public byte slot;
    /**
     * While true, updateCamera eases toward its target instead of jumping.
     */
    public boolean scrolling;
    private int lastCameraX;
    /**
     * Index into queueSlots of the selected item; it is static together with queueSize and the
     * GameScreen queue arrays.
     */
    public static byte queueHead;
    /**
     * Item wheel open: drawQueue draws only then, and fire spends the selected item.
     */
    public boolean holding;
    /**
     * Number of occupied pairs; per-item counts sit in GameScreen.queueData.
     */
    public static byte queueSize;
    /**
     * Raises computeDelayFor factors; boostTicks times it in update.
     */
    public boolean boosting;
    private short boostTicks;
    public boolean showPrompt;
    private boolean showPanel;
    /**
     * Hits landed since the last reset; the panel shows from the sixth.
     */
    private short panelCount;
    private byte panelFrame;
    public int score;
    /**
     * Direction of moveSteps and finishMove: true moves right, false left.
     */
    public boolean reverse;
    /**
     * Set in state 12 at health 0 or below; hides drawPlayer and makes frame 147 blink.
     */
    public boolean dead;
    /**
     * Adds 2 to the part choice of frame 136 in drawBody; cleared on entering state 0.
     */
    public boolean lookingBack;
    private byte frame;
}
