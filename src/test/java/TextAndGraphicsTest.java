/*
 * Exercises the helper classes directly, each looked up by name and called by reflection once the
 * game has started. The tests cover TextRenderer's wrapping against the font's stringWidth,
 * RandomUtil's ranges and its sine and cosine, the bounds of a Sprite frame both plain and
 * mirrored, and how a Cursor action steps through its frames. painted measures what a sprite draws
 * by finding the pixel columns that differ from a solid fill.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules under every job: text wrapping, random ranges, sprite frames and action steps. */
public class TextAndGraphicsTest {
	/**
	 * Starts the game first so that TextRenderer is set up before its static method runs.
	 */
	static Object text(String method, Object... args) throws Exception {
		Game.start();
		return Game.call(Game.type("TextRenderer"), method, args);
	}

	@Test
	public void wrappingKeepsLinesWithinTheWidthBreaksAtTheAtSignAndSplitsLongRuns() throws Exception {
		Object font = Game.get(Game.type("TextRenderer"), "font");
		String run = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		String[] lines = (String[]) text("wrapText", run, null, 50);
		// getLineCount reports on the wrap just done, so it must match the array wrapText
		// returned.
		assertEquals(lines.length, ((Number) text("getLineCount")).intValue());
		assertTrue(lines.length > 1);
		StringBuilder joined = new StringBuilder();
		for (String l : lines) {
			assertTrue(l, Game.calln(font, "stringWidth", l) <= 50);
			joined.append(l);
		}
		// Joining the lines gives back the input, so wrapping drops or repeats no characters.
		assertEquals(run, joined.toString());
		// Each @ ends a line, so two in a row give an empty line, while the trailing @ adds no
		// line after 丙.
		assertArrayEquals(new String[] { "甲乙", "", "丙" }, (String[]) text("wrapText", "甲乙@@丙@", null, 500));
		assertArrayEquals("a character wider than the line stands alone", new String[] { "甲", "乙" }, (String[]) text("wrapText", "甲乙", null, 1));
	}

	@Test
	public void randomRangesIncludeBothEndsAndNextIntIsNeverNegative() throws Exception {
		Game.start();
		Class r = Game.type("RandomUtil");
		boolean low = false, high = false;
		for (int i = 0; i < 500; i++) {
			int v = Game.calln(r, "between", 3, 5);
			assertTrue(v >= 3 && v <= 5);
			low |= v == 3;
			high |= v == 5;
			assertTrue(Game.calln(r, "nextInt") >= 0);
		}
		assertTrue(low && high);
		// The results are scaled to 256 and the angles are in degrees: 450 wraps to 90 for 256,
		// sin(-90) is -256, and cos(180) is -256.
		assertEquals(256, Game.calln(r, "sin", 450));
		assertEquals(-256, Game.calln(r, "sin", -90));
		assertEquals(-256, Game.calln(r, "cos", 180));
	}

	// Paints a frame on a blank image and returns the painted columns {first, last + 1}.
	static int[] painted(Object sprite, int frame, int x, int y, int transform) throws Exception {
		Image image = Image.createImage(200, 200);
		Graphics g = image.getGraphics();
		g.setColor(0xFF00FF);
		g.fillRect(0, 0, 200, 200);
		Game.call(sprite, "paint", g, x, y, frame, transform);
		int[] rgb = new int[200 * 200];
		image.getRGB(rgb, 0, 200, 0, 0, 200, 200);
		// With nothing painted, first stays 200 and last -1, so the result is {200, 0}.
		int first = 200, last = -1;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) != 0xFF00FF) {
				first = Math.min(first, i % 200);
				last = Math.max(last, i % 200);
			}
		return new int[] { first, last + 1 };
	}

	// Actor frame 112 lies right of its anchor.
	@Test
	public void aFramesBoundsFollowItsAnchorAndTheMirrorFlipsThemAroundIt() throws Exception {
		Game.start();
		Object sheet = Game.type("Sprite").getConstructor(String.class, String.class).newInstance("/Actor.g330", "/Actor.png");
		int left = Game.calln(sheet, "frameLeft", 112, 100), width = Game.calln(sheet, "frameWidth", 112, 100);
		// Moving the anchor 10 pixels right moves the frame's left edge by the same 10.
		assertEquals(left + 10, Game.calln(sheet, "frameLeft", 112, 110));
		assertArrayEquals(new int[] { left, left + width }, painted(sheet, 112, 100, 120, 0));
		// Transform 2 mirrors around the anchor at x 100, taking column c to 200 - c. So the span
		// [left, left + width) becomes [200 - left - width, 200 - left).
		assertArrayEquals(new int[] { 200 - left - width, 200 - left }, painted(sheet, 112, 100, 120, 2));
	}

	// Menu action 1 (the panel opening) plays each step for its ticks and starts over after the last.
	@Test
	public void anActionsStepsAdvanceByTheirTicksAndLoop() throws Exception {
		Game.start();
		Object c = Game.type("Cursor").newInstance();
		Game.call(c, "loadLayout", "/Menu.l330");
		Game.call(c, "setAnimation", 1);
		// ticks[1] holds one tick count per step of action 1, so its length must equal
		// getFrameCount.
		byte[] ticks = ((byte[][]) Game.get(c, "ticks"))[1];
		int n = Game.calln(c, "getFrameCount");
		assertEquals(ticks.length, n);
		for (int s = 0; s < n; s++) {
			assertEquals(s, Game.calln(c, "getFrame"));
			for (int t = 0; t < ticks[s]; t++)
				Game.call(c, "nextFrame");
		}
		assertEquals("looped", 0, Game.calln(c, "getFrame"));
	}
}
