/*
 * Reads a block of text lines from a stream: a line count, one length per line, then the whole
 * text as UTF-8, which is cut into lines by running sums of the lengths. getLine returns a line by
 * index, and clear releases the stored lines.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public class TextTable
{
	public int lineCount;
	private String[] lines;
	private static String lineStartPunctuation = ".,;。，；？！?!、)]}>）'`”";

public TextTable(final DataInputStream dataInputStream) throws IOException
{
lineCount = dataInputStream.readUnsignedShort();
		Log.logNamedValue("lines", lineCount);
final int[] tab = new int[lineCount + 1];
		// line end offsets are stored as per-line lengths
		for (int i = 1; i <= lineCount; ++i) 	{tab[i] = dataInputStream.readUnsignedByte() + tab[i - 1];}

final int length = dataInputStream.readInt();
final byte[] bytes = new byte[length];
dataInputStream.readFully(bytes, 0, length);
final String text = new String(bytes, 0, length, "UTF-8");
this.lines = new String[this.lineCount];

for (int l = 0; l < this.lineCount; ++l) {this.lines[l] = text.substring(tab[l], tab[l + 1]);}

Log.logTagged("Load", new StringBuffer().append("Text File End, Lines = ").append(this.lineCount).toString());
System.gc();
}

public void clear() 
{
for (int i = 0; i < this.lineCount; ++i) {this.lines[i] = null;}
this.lines = null;
}

public String getLine(final int index) {
// An index outside the table returns an empty string instead of throwing.
if (index < 0 || index >= this.lineCount) {
	return "";
}
return this.lines[index];
}
}
