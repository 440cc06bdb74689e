import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game font and its text helpers: wrapping, outlined strings and the story crawl.
 */
public class TextRenderer {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final int lineHeight = font.getHeight();
	// Right alignment counts every character as one CJK character wide.
	public static final int charWidth = font.charWidth('\u4e2d');

	/**
	 * This is the line count of the most recent wrapText call, shared by all callers.
	 */
	private static int lineCount;

	// Wraps per character, since the Chinese text has no spaces. '@' forces a break and is not
	// drawn; a trailing '@' adds no empty line. f null means the game font.
	public static String[] wrapText(String text, Font f, int width) {
		if (f == null) {
			f = font;
		}
		Vector v = new Vector();
		int start = 0;
		int n = text.length();
		for (int i = 0; i < n; i++) {
			if (text.charAt(i) == '@') {
				v.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && f.substringWidth(text, start, i + 1 - start) > width) {
				// i > start keeps a character wider than the line on a line of its own.
				v.addElement(text.substring(start, i));
				// The overflowing character starts the next line. Example: a width that fits three
				// characters turns "ABCDE" into "ABC" and "DE".
				start = i;
			}
		}
		// Two '@' in a row still produce an empty line.
		if (start < n) {
			v.addElement(text.substring(start));
		}
		lineCount = v.size();
		String[] lines = new String[lineCount];
		v.copyInto(lines);
		return lines;
	}

	public static int getLineCount() {
		return lineCount;
	}

	public static void drawOutlinedString(Graphics g, int color, int outlineColor, String s, int x, int y, int anchor) {
		// The four offset copies are drawn first so the main colour lies on top.
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// The screen behind was cleared with the current colour, so the text sets its own.
	public static void drawScrollingText(Graphics g, String[] lines, int x, int y, int w, int h, int tick) {
		g.setClip(x, y, w, h);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			// Text rises 2 px per tick from the bottom of the box. Example: at tick 10 the first
			// line sits at y + h - 20.
			g.drawString(lines[i], x, y + h - 2 * tick + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		// The clip goes back to the whole screen rather than to the caller's clip.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
}
