/*
 * Reads a packed frame archive from a bundled resource and turns its frames into Images. The
 * header holds a key byte, a frame count and a table of frame start offsets, all masked by the
 * key; readHeader undoes that masking and both constructors call it first. Frames below startFrame
 * are kept unmasked in memory and served through a small least-recently-used cache (fetchImage,
 * findCacheSlot). Later frames are read one after another from the open stream by loadImage,
 * starting where the header left it or where seekFrame puts it.
 */
package app.image;

import app.game.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import game.GameScreen;

public class ImageBank {
	public String name;
	public int frameCount;
	private int startFrame;
	private int[] frameOffsets;
	private short cacheSize;
	private byte[] data;
	private DataInputStream stream;
	private Image[] cacheImages;
	private short[] cacheKeys;
	private short[] cacheAge;
	private byte[] cacheTypeA;
	private byte[] cacheTypeB;
	private int keyOffset;
	public Image image;
	private int currentFrame;

	/**
	 * The stream stays open after the header so loadImage can go on at frame start; with start 0
	 * or less no frame bytes are buffered and no cache arrays are made.
	 */
	public ImageBank(String fileName, int start, int cacheSlots) {
		this.frameCount = 0;
		this.startFrame = 0;
		this.keyOffset = 0;
		this.cacheSize = 0;
		this.name = fileName;
		this.startFrame = start;
		this.cacheSize = ((short) cacheSlots);
		InputStream resource = GameScreen.openResource(getClass(), "/" + fileName);
		this.stream = new DataInputStream(resource);
		readHeader();
		Log.logTagged("Open", "Bin Files " + fileName + " OK");
	}

	public ImageBank(String fileName) {
		this.frameCount = 0;
		this.startFrame = 0;
		this.keyOffset = 0;
		this.cacheSize = 0;
		try {
			this.name = fileName;
			this.startFrame = 0;
			this.cacheSize = 0;
			InputStream resource = GameScreen.openResource(getClass(), "/" + fileName);
			this.stream = new DataInputStream(resource);
			readHeader();
			// Buffers everything up to the last table entry, so frames 0 to frameCount-2 can be
			// built from memory; startFrame stays 0, so the width and height readers return 0 for
			// this bank.
			this.data = new byte[this.frameOffsets[(this.frameCount - 1)]];
			this.stream.readFully(this.data);
			for (int i = 0; i < data.length; i++)
				data[i] -= keyOffset;
			this.currentFrame = 0;
			this.stream.close();
			Log.logTagged("Open", "Bin Files " + fileName + " OK");
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * Returns -1 for any index outside 0..frameCount-1 instead of throwing.
	 */
	public int getFrameOffset(int index) {
		if ((index >= 0) && (index < this.frameCount)) {
			return this.frameOffsets[index];
		}
		return -1;
	}

	public byte[] getData() {
		return this.data;
	}

	public void release() {
		clearCache();
		this.data = null;
		this.frameOffsets = null;
	}

	private void readHeader() {
		try {
			this.currentFrame = 0;
			// Count and offsets are stored plus the key (offset i plus key times i). Example: key
			// 3 and a stored count of 10 give 7 frames; a stored offset of 103 for frame 2 gives
			// 103 - 6 = 97.
			this.keyOffset = (255 & this.stream.readUnsignedByte());
			this.frameCount = (this.stream.readUnsignedShort() - this.keyOffset);
			this.frameOffsets = new int[this.frameCount];
			for (int i = 0; i < this.frameCount; i++) {
				this.frameOffsets[i] = (this.stream.readInt() - this.keyOffset * i);
			}
			if (this.startFrame <= 0) {
				return;
			}
			// Offsets count from the first byte after the table, so offset[startFrame] is exactly
			// the length of frames 0..startFrame-1.
			this.data = new byte[this.frameOffsets[this.startFrame]];
			this.stream.readFully(this.data);
			for (int i = 0; i < data.length; i++)
				data[i] -= keyOffset;
			if (this.cacheSize > 0) {
				this.cacheImages = new Image[this.cacheSize];
				this.cacheKeys = new short[this.cacheSize];
				this.cacheAge = new short[this.cacheSize];
				this.cacheTypeA = new byte[this.cacheSize];
				this.cacheTypeB = new byte[this.cacheSize];
				clearCache();
			}
			// The stream now sits at frame startFrame, matching currentFrame for loadImage.
			this.currentFrame = this.startFrame;
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	public DataInputStream seekFrame(int frameIndex) throws IOException {
		closeStream();
		InputStream resource = GameScreen.openResource(getClass(), "/" + this.name);
		this.stream = new DataInputStream(resource);
		// Key byte, count short and table take frameCount*4+3 bytes; with 7 frames that is 31
		// bytes skipped before the frame's offset.
		this.stream.skip((this.frameCount << 2) + 3 + this.frameOffsets[frameIndex]);
		this.currentFrame = frameIndex;
		return this.stream;
	}

	public void closeStream() {
		try {
			this.stream.close();
		} catch (Exception e) {
		}
		this.stream = null;
	}

	public Image loadImage() {
		try {
			Log.logNamedValue("loadImageFromRawData", this.currentFrame);
			Image result = null;
			// The length uses the next table entry, so the last entry is never loaded as a frame;
			// an empty frame gives null but still advances currentFrame, keeping it in step with
			// the stream.
			int frameLength = this.frameOffsets[(this.currentFrame + 1)] - this.frameOffsets[this.currentFrame];
			if (frameLength > 0) {
				byte[] frameData = new byte[frameLength];
				this.stream.readFully(frameData);
				for (int i = 0; i < frameData.length; i++) {
					frameData[i] = ((byte) (frameData[i] - this.keyOffset));
				}
				result = Image.createImage(frameData, 0, frameData.length);
				frameData = null;
			}
			this.currentFrame += 1;
			return result;
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * No bounds check: index must be below frameCount-1.
	 */
	public int getFrameSize(int index) {
		return this.frameOffsets[(index + 1)] - this.frameOffsets[index];
	}

	/**
	 * Returns the slot already holding this key and palette pair; otherwise it replaces the slot
	 * aged 0, the least recently used. Ages always form a permutation of 0..cacheSize-1, so such a
	 * slot exists. Keys are stored as short.
	 */
	private short findCacheSlot(int key, byte typeA, byte typeB) {
		for (short i = 0; i < this.cacheSize; i = (short) (i + 1)) {
			if ((this.cacheKeys[i] == key) && (this.cacheTypeA[i] == typeA) && (this.cacheTypeB[i] == typeB)) {
				return i;
			}
		}
		short slot = 0;
		for (short i = 0; i < this.cacheSize; i = (short) (i + 1)) {
			if (this.cacheAge[i] == 0) {
				slot = i;
				break;
			}
		}
		this.cacheImages[slot] = createRawImage(key, typeA, typeB);
		this.cacheKeys[slot] = ((short) key);
		this.cacheTypeA[slot] = typeA;
		this.cacheTypeB[slot] = typeB;
		return slot;
	}

	/**
	 * Sets every slot empty and its age to its own index; with no cache only the last image is
	 * cleared.
	 */
	public void clearCache() {
		this.image = null;
		if (this.cacheSize == this.startFrame) {
		}
		for (short i = 0; i < this.cacheSize; i = (short) (i + 1)) {
			this.cacheKeys[i] = -1;
			this.cacheAge[i] = i;
			this.cacheTypeA[i] = -1;
			this.cacheTypeB[i] = -1;
			this.cacheImages[i] = null;
		}
	}

	public Image getCachedImage(int spriteIndex, byte typeA, byte typeB) {
		return fetchImage(spriteIndex, typeA, typeB);
	}

	public Image getImageAt(int spriteIndex) {
		if (this.startFrame == this.cacheSize) {
		}
		return fetchImage(spriteIndex, (byte) -1, (byte) -1);
	}

	/**
	 * Moves the used slot to age cacheSize-1 and shifts each newer slot down one. Example with 3
	 * slots aged [0,1,2]: using slot 0 gives [2,0,1]. The result is also left in the public image
	 * field, which callers draw from.
	 */
	private Image fetchImage(int key, byte typeA, byte typeB) {
		this.image = null;
		if (this.cacheSize > 0) {
			short slot = findCacheSlot(key, typeA, typeB);
			short age = this.cacheAge[slot];
			this.cacheAge[slot] = this.cacheSize;
			for (short i = 0; i < this.cacheSize; i = (short) (i + 1)) {
				if (this.cacheAge[i] > age) {
					this.cacheAge[i]--;
				}
			}
			this.image = this.cacheImages[slot];
		} else {
			this.image = createRawImage(key, typeA, typeB);
		}
		return this.image;
	}

	/**
	 * A negative first palette index decodes the buffered bytes directly; otherwise a copy goes to
	 * the recoloring helper with two menuTexts rows. Empty frames and any failure give null, a
	 * failure after a log line.
	 */
	private Image createRawImage(int frameIndex, byte paletteA, byte paletteB) {
		Image result = null;
		try {
			int start = this.frameOffsets[frameIndex];
			int length = this.frameOffsets[(frameIndex + 1)] - this.frameOffsets[frameIndex];
			if (length == 0) {
				return null;
			}
			if (paletteA < 0) {
				result = Image.createImage(this.data, start, length);
			} else {
				byte[] pngData = new byte[length];
				System.arraycopy(this.data, start, pngData, 0, length);
				result = GameScreen.createPalettedImage(pngData, GameScreen.menuTexts[paletteA],
						GameScreen.menuTexts[paletteB]);
			}
		} catch (Exception e) {
			Log.logTagged("ERR " + this.name, "createRawTemp @ " + frameIndex);
		}
		return result;
	}

	/**
	 * Only the lowest byte of the field readHeight reads; 0 for frames not buffered.
	 */
	public int readHeightByte(int frameIndex) {
		if (frameIndex >= this.startFrame) {
			return 0;
		}
		int base = this.frameOffsets[frameIndex];
		int value = 255 & this.data[(base + 19 + 4)];
		return value;
	}

	public int readWidthByte(int frameIndex) {
		if (frameIndex >= this.startFrame) {
			return 0;
		}
		int base = this.frameOffsets[frameIndex];
		int value = 255 & this.data[(base + 19)];
		return value;
	}

	public int readHeight(int frameIndex) {
		if (frameIndex >= this.startFrame) {
			return 0;
		}
		int base = this.frameOffsets[frameIndex];
		// Big-endian int from bytes 20..23 of the frame. readWidth reads bytes 16..19 the same
		// way.
		int value = 255 & this.data[(base + 19 + 4)] | (255 & this.data[(base + 18 + 4)]) << 8 | (255 & this.data[(base + 17 + 4)]) << 16 | (255 & this.data[(base + 16 + 4)]) << 24;
		return value;
	}

	/**
	 * Frames at or above startFrame are not in data, so 0 is returned for them.
	 */
	public int readWidth(int frameIndex) {
		if (frameIndex >= this.startFrame) {
			return 0;
		}
		int base = this.frameOffsets[frameIndex];
		int value = 255 & this.data[(base + 19)] | (255 & this.data[(base + 18)]) << 8 | (255 & this.data[(base + 17)]) << 16 | (255 & this.data[(base + 16)]) << 24;
		return value;
	}

	// Rethrows any exception, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
