/*
 * Base for sprites with world and view positions; computeTileX turns worldX into an 8-pixel column
 * from BaseGameScreen.originX, so 100 with origin 20 gives 10.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 {
	protected static Rect sheet;
	public short width;
	public short worldX;
	public byte tileX;
	public short viewX;
	public byte height;

	protected void computeTileX() {
		this.tileX = ((byte) (this.worldX - BaseGameScreen.originX >> 3));
	}

	protected void update() {
	}

	protected void paint(Graphics graphics) {
	}
}
