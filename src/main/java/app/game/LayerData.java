/*
 * Decodes a layer record from a big-endian byte array into parallel per-entry arrays. Each read
 * helper advances a static cursor: readPos for the record, tablePos for index tables that
 * loadIndexTable fills from paletteStore into the shared GameScreen.menuTexts. An entry whose
 * 16-bit value has bit 15 set names a nested group, which load decodes recursively and caches in
 * GameScreen.menuItems.
 */
package app.game;

import game.GameScreen;

public final class LayerData {
	public short count;
	public int width;
	public int height;

	public int[] tileIds;
	public int[] palette;
	public boolean[] flipped;	//整数值为 0x0000 - 0x7FFF 或 0x8000 - 0xFFFF
	public byte[] sizes;
	public short[] xs;
	public short[] ys;

	public boolean hasAlpha;
	public byte[] alphas;
	public boolean hasExtras;
	public byte[] extras;

	/**
	 * Layout read from data in order: count, width, height, then per entry a 16-bit value, a size
	 * byte, an alpha byte if flags bit 0 is set, an extras byte if flags bit 1 is set, and x and y
	 * shorts.
	 */
	public void load(byte data[], int position, int flags, int nearRank, int farRank, boolean isForeground, boolean useExtendedCount) {
		readPos = position;

		if (useExtendedCount) {
			count = readShort(data, readPos);
		}
		else {
			count = (short) readUByte(data, readPos, false);
		}

		// The ranks pick tables in paletteStore rather than bytes in data, so readPos does not
		// move here.
		if (isForeground || nearRank >= 0 || farRank >= 0) {
			loadIndexTable(nearRank);
			loadIndexTable(farRank);
		}

		width = readInt(data, readPos);
		height = readInt(data, readPos);

		tileIds = new int[count];
		palette = new int[count];	// Palette indices are packed inside int[idx] >> 12
		flipped = new boolean[count];
		sizes = new byte[count];
		xs = new short[count];
		ys = new short[count];

		if (hasAlpha = (flags & 0x1) > 0) {
			alphas = new byte[count];
		}

		if (hasExtras = (flags & 0x2) > 0) {
			extras = new byte[count];
		}

		int i = 0;
		for (i = 0; i < count; i++) {
			int value;

			value = readInt(data, readPos);

			// Example: value 0x3005 gives tile 5 and palette 3, and bit 15 is clear, so the entry
			// is not flipped.
			tileIds[i] = value & 0xFFF;
			palette[i] = value >> 12 & 7;
			flipped[i] = ((value & 1 << 15) == 1 << 15) ? true : false;
			sizes[i] = readByte(data, readPos);

			if (hasAlpha) {
				alphas[i] = readByte(data, readPos);
			}

			if (hasExtras) {
				extras[i] = readByte(data, readPos);
			}

			xs[i] = readShort(data, readPos);
			ys[i] = readShort(data, readPos);
		}

		// This second pass starts only after every entry is read, because the recursive load
		// resets the shared readPos.
		for (i = 0; i < count; i++) {
			if (flipped[i]) {
				Log.log(GameScreen.menuItems.length + " + " + tileIds[i]);
			}
			// Each nested group index is decoded once, from its dataStore frame, with no flags, no
			// index tables and a one-byte count.
			if (flipped[i] && GameScreen.menuItems[tileIds[i]] == null) {
				GameScreen.menuItems[tileIds[i]] = new LayerData();
				GameScreen.menuItems[tileIds[i]].load(GameScreen.dataStore.getData(), GameScreen.dataStore.getFrameOffset(tileIds[i]), 0, -1, -1, false, false);
			}
		}
	}

	/**
	 * Each table is loaded once and then served from GameScreen.menuTexts; tablePos keeps readPos
	 * untouched. A rank of -1 names no table and loads nothing.
	 */
	public static final void loadIndexTable(int which) {
		if (which < 0 || GameScreen.menuTexts[which] != null) {
			return;
		}
		byte[] data = GameScreen.paletteStore.getData();
		tablePos = GameScreen.paletteStore.getFrameOffset(which);
		GameScreen.menuTexts[which] = new int[readUByte(data, tablePos, true)];
		for (int j = 0; j < GameScreen.menuTexts[which].length; j++) {
			GameScreen.menuTexts[which][j] = read24(data, tablePos);
		}
	}

	public static final int read24(byte data[], int pos) {
		tablePos += 3;
		return (data[pos+0]&0xff)<<16 | (data[pos+1]&0xff)<<8 | (data[pos+2]&0xff)<<0;
	}

	public static final byte readByte(byte data[], int pos) {
		readPos++;
		return data[pos];
	}

	/**
	 * isTable picks which static cursor advances; the byte is read at pos either way.
	 */
	public static final int readUByte(byte data[], int pos, boolean isTable) {
		if (isTable) tablePos++;
		else readPos++;
		return data[pos] & 0xFF;
	}

	/**
	 * Big-endian and signed: bytes 0x80, 0x01 give -32767.
	 */
	public static final short readShort(byte data[], int pos) {
		readPos += 2;
		return (short)(data[pos] << 8 | data[pos+1] & 0xFF);
	}

	/**
	 * Yields the sign-extended short, so it consumes two bytes, not four.
	 */
	public static final int readInt(byte data[], int pos) {
		return 0 & 0xFFFF0000 | (int)readShort(data, pos);
	}

	public void clear() {
		tileIds = null;
		palette = null;
		flipped = null;
		sizes = null;
		xs = null;
		ys = null;
		alphas = null;
		extras = null;
	}

	private static int tablePos;
	public static int readPos;
}
