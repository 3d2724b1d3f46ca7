/*
 * Draws a layer decoded by LayerData, picking an ImageBank per entry and culling against
 * GameScreen.viewportBackup. Construction decodes the dataStore frame at index. paintRange and
 * paintGroup walk entries last to first, recurse into nested groups in GameScreen.menuItems, and
 * pass leaf entries to paintFrame. paintFrame places and transforms each image inside the layer
 * box, then draws it in screen coordinates. checkCollision uses GameScreen.viewport as a scratch
 * rectangle.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.image.ImageBank;
import game.BaseGameScreen;
import game.GameScreen;
import game.GameState;
import game.TitleScreen;

public class SceneObject {
	/**
	 * paramA and paramB serve both as index-table ranks and as image anchors; isFar both forces
	 * index-table loading and makes shouldSkip return true; isFromLayer selects the two-byte
	 * count.
	 */
	public SceneObject(boolean isFromLayer, int index, int value, int paramA, int paramB, boolean isFar) {
		initLayer(isFromLayer, index, value, paramA, paramB, isFar);
	}

	/**
	 * Uses a one-byte count, no index tables and anchors of -1, so shouldSkip is always false and
	 * leaves are drawn with getImageAt.
	 */
	public SceneObject(int index, int value) {
		currentIndex = 0;
		currentIndex = index;
		initLayer(false, index, value, -1, -1, false);
	}

	private void initLayer(boolean isFromLayer, int index, int value, int paramA, int paramB, boolean isFar) {
		currentIndex = index;
		// An empty frame returns before layer is created, leaving layer null.
		if (0 == GameScreen.dataStore.getFrameSize(index)) {
			Log.log("init wrong");
			return;
		}
		layer = new LayerData();
		anchorX = (byte)paramA;
		anchorY = (byte)paramB;
		forceVisible = isFar;
		try {
			layer.load(GameScreen.dataStore.getData(), GameScreen.dataStore.getFrameOffset(index), value, paramA, paramB, isFar, isFromLayer);
		} catch (Exception e) {
			Log.log("init wrong  0  " + currentIndex);
			Log.logException(e);
			MainCanvas.setHallAction();
		}
	}

	/**
	 * paramC is the Graphics anchor; the box is culled with transform 0, so width and height stay
	 * unswapped.
	 */
	public boolean hitTest(int paramA, int paramB, int paramC) {
		return checkCollision(alignY(false, 0, paramA, paramC), alignX(false, 0, paramB, paramC), layer.width, layer.height, 0);
	}

	/**
	 * Codes 0 to 3 keep the box as given; any other code swaps width and height, as the
	 * quarter-turn transforms 4 to 7 need.
	 */
	protected boolean checkCollision(int paramA, int paramB, int paramC, int paramD, int paramE) {
		switch (paramE) {
		default :
			GameScreen.viewport.setBounds(paramA, paramB, paramD, paramC);
			break;
		case 0 :
		case 1 :
		case 2 :
		case 3 :
			GameScreen.viewport.setBounds(paramA, paramB, paramC, paramD);
			break;
		}
		return GameScreen.viewport.intersects(GameScreen.viewportBackup) ? true : false;
	}

	/**
	 * Always reads layer.alphas. With onlyMatching set, only entries whose alpha equals one of the three
	 * values are drawn; otherwise entries matching paramB or paramC are skipped. Nested groups
	 * pass 0, 127 and 127.
	 */
	private boolean isSkipped(int value, byte paramA, boolean onlyMatching, byte paramB, byte paramC) {
		if (onlyMatching) {
			if (layer.alphas[value] == paramA || layer.alphas[value] == paramB || layer.alphas[value] == paramC) {
				return false;
			} else {
				return true;
			}
		} else {
			if (layer.alphas[value] == paramB || layer.alphas[value] == paramC) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shifts by the group's height: BOTTOM moves up by the full height and VCENTER by half, e.g.
	 * height 30 with VCENTER turns 50 into 35.
	 */
	private int alignX(boolean isMenu, int idx, int x, int paramA) {
		LayerData group;
		if (isMenu) {
			group = GameScreen.menuItems[idx];
		} else {
			group = layer;
		}
		
		int result = x;
		
		if ((paramA & Graphics.BOTTOM) > 0)
			result -= group.height;
		if ((paramA & Graphics.VCENTER) > 0)
			result -= group.height >> 1;
		
		return result;
	}

	/**
	 * Same on the other axis using width: width 40 with HCENTER turns 100 into 80, while anchor 20
	 * (TOP|LEFT) leaves it unchanged.
	 */
	private int alignY(boolean isMenu, int idx, int y, int paramA) {
		LayerData group;
		if (isMenu) {
			group = GameScreen.menuItems[idx];
		} else {
			group = layer;
		}
		
		int result = y;
		
		if ((paramA & Graphics.RIGHT) > 0)
			result -= group.width;
		if ((paramA & Graphics.HCENTER) > 0)
			result -= group.width >> 1;
		
		return result;
	}

	/**
	 * Draws one band of rows. Each entry's 8-pixel row comes from its y, a per-type offset and
	 * BaseGameScreen.originX, and plotX with entryCount picks which rows pass.
	 */
	public void paintRange(int plotX, int entryCount, int paramA, int paramB, int paramC, int paramD, byte paramE, boolean onlyMatching, byte paramF, byte paramG) {
		int originX = alignY(false, 0, paramA, paramC);
		int originY = alignX(false, 0, paramB, paramC);
		if (!checkCollision(originX, originY, layer.width, layer.height, paramD))
			return;
		int i = layer.count - 1;
		int j = 0;
		for (; i >= 0; i--) {
			if (isSkipped(i, paramE, onlyMatching, paramF, paramG))
				continue;
			// Clearing bit 0 gives odd and even codes the same offset; code 70 also stores its
			// index in BaseGameScreen.solidIndex before taking 85.
			switch (layer.extras[i] & 0xFFFE) {
			case 2:
				j = 27;
				break;
			case 4:
				j = 33;
				break;
			case 6:
				j = 25;
				break;
			case 8:
				j = 42;
				break;
			case 10:
				j = 50;
				break;
			case 12:
				j = 19;
				break;
			case 14:
				j = 44;
				break;
			case 16:
				j = 24;
				break;
			case 18:
				j = 49;
				break;
			case 20:
				j = 55;
				break;
			case 22:
				j = 33;
				break;
			case 24:
				j = 52;
				break;
			case 26:
				j = 47;
				break;
			case 28:
				j = 19;
				break;
			case 30:
				j = 146;
				break;
			case 32:
				j = 77;
				break;
			case 34:
				j = 35;
				break;
			case 36:
				j = 24;
				break;
			case 38:
				j = 71;
				break;
			case 40:
				j = 35;
				break;
			case 42:
				j = 32;
				break;
			case 44:
				j = 55;
				break;
			case 46:
				j = 61;
				break;
			case 48:
				j = 30;
				break;
			case 50:
				j = 58;
				break;
			case 52:
				j = 25;
				break;
			case 54:
				j = 53;
				break;
			case 56:
				j = 38;
				break;
			case 58:
				j = 67;
				break;
			case 60:
				j = 63;
				break;
			case 62:
				j = 56;
				break;
			case 64:
			case 66:
				j = 48;
				break;
			case 70:
				BaseGameScreen.solidIndex = (short)i;
				// falls through
			case 68:
				j = 85;
				break;
			default:
				break;
			}
			// Row in 8-pixel steps, e.g. ys 100, offset 27, originX 0: (100+27-4)>>3 = 15.
			j = (layer.ys[i] + j - BaseGameScreen.originX - 4) >> 3;
			// When plotX is below entryCount only row plotX is drawn; otherwise rows below plotX
			// are skipped, e.g. plotX 5 with entryCount 3 keeps rows 5 and up.
			if (plotX < entryCount ? plotX != j : plotX > j)
				continue;
			// Nested groups get anchor 20, so alignment does not shift them a second time.
			if (layer.flipped[i]) {
				paintGroup(true, layer.tileIds[i], originX + layer.xs[i], originY + layer.ys[i], 20, paramD, (byte)0, onlyMatching, (byte)127, (byte)127);
			} else {
				int k = 0;
				int m = 0;
				switch (layer.extras[i] & 0xFFFE) {
				// Type 32 draws the hero effect sprite at the entry's layer coordinates in place
				// of an image.
				case 32:
					BaseGameScreen.heroEffect.renderSprite(layer.xs[i], layer.ys[i], 0);
					continue;

				case 34:
					if (Math.abs(j - BaseGameScreen.player.tileX) > 3 || !GameScreen.inRange(BaseGameScreen.player.width, layer.xs[i] - 40, layer.xs[i] + 88)) {
						k = -4;
						m = 1;
					}
					break;
				}
				paintFrame(shouldSkip(layer, i), layer.sizes[i], layer.tileIds[i], anchorX, anchorY, layer.xs[i], layer.ys[i], originX, originY, layer.width, layer.height, layer.palette[i], paramD);
				// Type 2 also draws the hero effect over its image, offset by 23 and 4.
				switch (layer.extras[i] & 0xFFFE) {
				case 2:
					BaseGameScreen.heroEffect.renderSprite(layer.xs[i] + 23, layer.ys[i] + 4, 0);
					break;
				}
			}
		}

	}

	/**
	 * Walks entries like paintRange but without row filtering; isMenu picks
	 * GameScreen.menuItems[idx] over this object's layer.
	 */
	public void paintGroup(boolean isMenu, int idx, int y, int x, int paramA, int paramB, byte paramC, boolean onlyMatching, byte paramD, byte paramE) {
		LayerData group;
		int originX;
		int originY;
		if (isMenu) {
			group = GameScreen.menuItems[idx];
		} else {
			group = layer;
		}
		originX = alignY(isMenu, idx, y, paramA);
		originY = alignX(isMenu, idx, x, paramA);
		if (group == null)
			Log.log("group==null");
		if (!checkCollision(originX, originY, group.width, group.height, paramB))
			return;
		int i = group.count - 1;
		for (; i >= 0; i--) {
			if (group.flipped[i]) {
				if (isSkipped(i, paramC, onlyMatching, paramD, paramE))
					continue;
				paintGroup(true, group.tileIds[i], originX + group.xs[i], originY + group.ys[i], 20, paramB, (byte)0, onlyMatching, (byte)127, (byte)127);
			} else
			if (!group.hasAlpha || !isSkipped(i, paramC, onlyMatching, paramD, paramE))
				paintFrame(shouldSkip(group, i), group.sizes[i], group.tileIds[i], anchorX, anchorY, group.xs[i], group.ys[i], originX, originY, group.width, group.height, group.palette[i], paramB);
		}
	}

	/**
	 * srcX receives the entry's palette value and is used as a transform code, combined with
	 * rotate; typeCode picks the ImageBank.
	 */
	private void paintFrame(boolean useIndexedBank, byte typeCode, int imgIdx, int anchR, int anchG, int relX, int relY, int sliceX, int sliceY, int clipW, int clipH, int srcX, int rotate) {
		int imgX = sliceX + relX;
		int imgY = sliceY + relY;
		int imgW = bankFor(typeCode).readWidth(imgIdx);
		int imgH = bankFor(typeCode).readHeight(imgIdx);
		int effectiveRot = combineFlip(srcX, rotate);
		int boxW, boxH;

		switch (srcX) {
		case 4:
		case 5:
		case 6:
		case 7:
			boxW = imgH;
			boxH = imgW;
			break;
		default:
			boxW = imgW;
			boxH = imgH;
			break;
		}

		// rotate mirrors or swaps the entry's offset inside the clipW by clipH layer box, e.g.
		// rotate 2 with sliceX 0, clipW 100, relX 10 and boxW 20 gives imgX 70.
		switch (rotate) {
		case 1:
			imgY = sliceY + clipH - relY - boxH;
			break;
		case 2:
			imgX = sliceX + clipW - relX - boxW;
			break;
		case 3:
			imgX = sliceX + clipW - relX - boxW;
			imgY = sliceY + clipH - relY - boxH;
			break;
		case 4:
			imgX = sliceX + relY;
			imgY = sliceY + relX;
			break;
		case 5:
			imgX = sliceX + clipH - relY - boxH;
			imgY = sliceY + relX;
			break;
		case 6:
			imgX = sliceX + relY;
			imgY = sliceY + clipW - relX - boxW;
			break;
		case 7:
			imgX = sliceX + clipH - relY - boxH;
			imgY = sliceY + clipW - relX - boxW;
			break;
		}
		if (!checkCollision(imgX, imgY, imgW, imgH, effectiveRot))
			return;

		// Converts world coordinates to screen coordinates only after the cull, by subtracting the
		// viewport's left and top.
		int drawX = imgX - GameScreen.viewportBackup.getLeft();
		int drawY = imgY - GameScreen.viewportBackup.getTop();

		// Outside state 10, screen y moves down 41 pixels unless BaseGameScreen.noTopOffset is
		// set.
		if (GameState.state != 10 && !BaseGameScreen.noTopOffset)
			drawY += 41;

		MainCanvas.drawSpriteEasy(
			useIndexedBank
				? bankFor(typeCode).getCachedImage(imgIdx, (byte)anchR, (byte)anchG)
				: bankFor(typeCode).getImageAt(imgIdx),
			drawX, drawY, effectiveRot);
	}

	/**
	 * True when forceVisible; otherwise false if anchorX is negative, else true only for an odd
	 * positive extras byte: 3 gives true, 2 and -1 give false. The result selects the cached image
	 * in paintFrame.
	 */
	private boolean shouldSkip(LayerData group, int i) {
		return forceVisible ? true
				: anchorX < 0 ? false
				: group.hasExtras && group.extras[i] > 0
                ? (group.extras[i] & 1) == 1 ? true : false
                : false;
	}

	private ImageBank bankFor(byte typeCode) {
		switch (typeCode) {
		case 1:
			return tilesetA;
		case 2:
			return tilesetB;
		case 3:
			return tilesetC;
		case 4:
			return backdrops;
		case 10:
			return tilesetTen;
		case 31:
		case 33:
		case 67:
		case 73:
			return spriteSheetA;
		case 34:
		case 57:
		case 66:
		case 69:
			return spriteSheetB;
		case 32:
		case 35:
		case 68:
			return spriteSheetC;
		case 50:
		case 51:
		case 52:
		case 53:
		case 58:
		case 60:
		case 63:
		case 64:
		case 65:
		case 72:
		case 74:
			return objects;
		case 54:
			return GameScreen.ohStore;
		case 55:
			return TitleScreen.msImages;
		case 56:
		case 59:
		case 61:
		case 62:
		case 70:
		case 71:
			return effects;
		default:
			return null;
		}
	}

	/**
	 * Composes two transform codes with 0 as identity, e.g. (1, 2) gives 3 and (6, 5) gives 0; a
	 * code outside 0 to 7 falls through to the sum.
	 */
	private int combineFlip(int paramA, int paramB) {
		if (paramA == 0)
			return paramB;
		if (paramB == 0)
			return paramA;
		switch (paramA) {
		default:
			break;
		case 1:
			switch (paramB) {
			default:
				break;
			case 1:
				return 0;
			case 2:
				return 3;
			case 3:
				return 2;
			case 4:
				return 5;
			case 5:
				return 4;
			case 7:
				return 6;
			case 6:
				return 7;
			}
			break;
		case 2:
			switch (paramB) {
			default:
				break;
			case 1:
				return 3;
			case 3:
				return 1;
			case 4:
				return 6;
			case 6:
				return 4;
			case 5:
				return 7;
			case 7:
				return 5;
			case 2:
				return 0;
			}
			break;
		case 3:
			switch (paramB) {
			default:
				break;
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 0;
			case 4:
				return 7;
			case 6:
				return 5;
			case 7:
				return 4;
			case 5:
				return 6;
			}
			break;
		case 4:
			switch (paramB) {
			default:
				break;
			case 1:
				return 6;
			case 5:
				return 2;
			case 2:
				return 5;
			case 6:
				return 1;
			case 7:
				return 3;
			case 3:
				return 7;
			case 4:
				return 0;
			}
			break;
		case 5:
			switch (paramB) {
			default:
				break;
			case 1:
				return 7;
			case 5:
				return 3;
			case 2:
				return 4;
			case 7:
				return 2;
			case 3:
				return 6;
			case 6:
				return 0;
			case 4:
				return 1;
			}
			break;
		case 6:
			switch (paramB) {
			default:
				break;
			case 1:
				return 4;
			case 5:
				return 0;
			case 2:
				return 7;
			case 7:
				return 1;
			case 3:
				return 5;
			case 6:
				return 3;
			case 4:
				return 2;
			}
			break;
		case 7:
			switch (paramB) {
			default:
				break;
			case 1:
				return 5;
			case 5:
				return 1;
			case 2:
				return 6;
			case 6:
				return 2;
			case 3:
				return 4;
			case 4:
				return 3;
			case 7:
				return 0;
			}
			break;
		}
		return paramA + paramB;
	}

	/**
	 * Drops the decoded arrays and the layer; nested groups in GameScreen.menuItems stay cached.
	 */
	public void release() {
		if (layer != null) {
			layer.clear();
			layer = null;
		}
	}

	/**
	 * Shared by every SceneObject and read through bankFor; each must be assigned before an entry
	 * with its type code is drawn.
	 */
	public static ImageBank tilesetA;
	public static ImageBank tilesetC;
	public static ImageBank tilesetTen;
	public static ImageBank tilesetB;
	public static ImageBank effects;
	public static ImageBank spriteSheetB;
	public static ImageBank spriteSheetA;
	public static ImageBank spriteSheetC;
	public static ImageBank objects;
	public static ImageBank backdrops;
	public LayerData layer;
	private byte anchorX;
	private byte anchorY;
	private boolean forceVisible;
	/**
	 * Static, so it holds the frame index of the most recently constructed object, which the
	 * decode-failure log prints.
	 */
	public static int currentIndex;
}
