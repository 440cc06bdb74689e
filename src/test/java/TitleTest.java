/*
 * Walks through the title flow using key presses and the game's own state fields: the splash
 * steps, the music prompt, loading, and the title menu with its continue, help, settings, about
 * and exit pages. facingY is the cursor's menu entry, numbered 1 to 6. facingX is the page that is
 * open, with 0 for the menu itself, and panelMode 1 marks a page that is showing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The title flow: splash, music prompt, loading, the title menu and its pages. */
public class TitleTest {
	@Test
	public void splashStepsSkipOnAnyKeyAndTheMusicPromptLeadsThroughLoadingToTheTitle() throws Exception {
		// Restarts a canvas left over from an earlier test, so the splash is seen from its first
		// step.
		if (Game.canvas != null)
			Game.restart();
		Game.start();
		for (int step = 1; step <= 2; step++) {
			// s is a fixed copy of step, which lets the lambdas below use it.
			int s = step;
			Game.until("splash step " + (s - 1), () -> Game.num("subStage") == s - 1, 200);
			int before = Game.frame();
			Game.press('1');
			Game.until("skipped splash step", () -> Game.num("subStage") == s, 200);
			// Each splash step lasts 50 ticks, so reaching the next step in under 40 frames proves
			// the key cut it short.
			assertTrue("a key skips the step before its 50 ticks", Game.frame() - before < 40);
		}
		Game.until("music prompt", () -> Game.num("pageIndex") == 1, 200);
		Game.press(Game.SOFT_RIGHT);
		assertEquals("right soft turns the music off", 1, Game.num("musicSetting"));
		Game.until("press any key", () -> Game.num("pageIndex") == 3, 200);
		Game.press('#');
		Game.until("title", () -> Game.num("pageIndex") == 4, 100);
	}

	@Test
	public void titleMenuMovesOverItsSixEntriesAndOpensTheChosenOne() throws Exception {
		Game.title();
		assertEquals(1, Game.num("facingY"));
		Game.press(Game.UP);
		assertEquals("up from the first entry wraps to the sixth", 6, Game.num("facingY"));
		// '8' moves down as DOWN does, and also wraps: 6 to 1, then 1 to 2.
		Game.press('8');
		Game.press('8');
		assertEquals(2, Game.num("facingY"));
		Game.press(Game.FIRE);
		Game.until("continue page", () -> Game.num("facingX") == 2 && Game.num("panelMode") == 1, 100);
		Game.press(Game.SOFT_RIGHT);
		Game.until("back at the menu", () -> Game.num("facingX") == 0, 100);
	}

	// Help (entry 3) scrolls its wrapped story and wraps at both ends; about (entry 5) shows
	// GameTextTable.aboutLines.
	@Test
	public void helpScrollsItsTextAndAboutShowsTheAboutLines() throws Exception {
		Game.title();
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("help", () -> Game.num("facingX") == 3 && Game.num("panelMode") == 1, 100);
		// last is the highest scroll offset, the one where the final page of text fills the
		// visible lines.
		int last = Game.num("textLineCount") - Game.num("visibleLines");
		assertTrue("more lines than fit", last > 0);
		Game.press(Game.DOWN);
		assertEquals(1, Game.num("scrollOffset"));
		// Two UP presses go from 1 to 0, then wrap to last.
		Game.press(Game.UP);
		Game.press(Game.UP);
		assertEquals("up from the top shows the last page", last, Game.num("scrollOffset"));
		Game.press(Game.SOFT_RIGHT);
		Game.until("menu", () -> Game.num("facingX") == 0 && Game.num("panelMode") == 1, 100);
		// Coming back from help leaves the cursor on entry 3, so two DOWN presses reach about,
		// entry 5.
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("about", () -> Game.num("facingX") == 5 && Game.num("panelMode") == 1, 100);
		assertArrayEquals((String[]) Game.get(Game.type("GameTextTable"), "aboutLines"), (String[]) Game.get("lines"));
	}

	@Test
	public void settingsTurnTheMusicOffAndOn() throws Exception {
		Game.title();
		// Three DOWN presses from entry 1 reach settings, entry 4.
		for (int i = 0; i < 3; i++)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("settings", () -> Game.num("facingX") == 4 && Game.num("panelMode") == 1, 100);
		assertEquals("music on from the prompt", 0, Game.num("musicSetting"));
		Game.press(Game.LEFT);
		assertEquals(1, Game.num("musicSetting"));
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.until("menu", () -> Game.num("facingX") == 0 && Game.num("panelMode") == 1, 100);
		assertEquals(1, Game.num("musicSetting"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game.title();
		// UP from the first entry wraps to the sixth, which is exit.
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Object midlet = Game.get("midlet");
		Game.until("quit", () -> (Boolean) Game.get(midlet, "quitting"), 100);
		// The pause gives the frame loop time to see that the midlet is quitting and stop.
		Thread.sleep(100);
		assertFalse("the frame loop ended", (Boolean) Game.get("running"));
	}
}
