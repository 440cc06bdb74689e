/*
 * Saves a game from the system menu and loads it back from the title, then checks the music
 * setting and the way out to the title. The first test gives the hero known gold, level, an item
 * stack, a position and mission progress, saves into the second slot, and continues from that slot
 * on the title page. It then checks that each value came back and that the first slot stays empty
 * and cannot be loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The system menu (left soft key), saving to a slot and continuing from the title. */
public class SaveTest {
	// Opens entry n (1..6) of the system menu.
	static void entry(int n) throws Exception {
		Game.press(Game.SOFT_LEFT);
		Game.until("system menu", () -> Game.num("page") == 0 && Game.num("storyStep") == 1, 100);
		for (int i = 1; i < n; i++)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// Entries 1 and 6 only have to reach their page; the other entries must also show
		// storyStep 1.
		Game.until("entry " + n, () -> Game.num("page") == n && (n == 1 || n == 6 || Game.num("storyStep") == 1), 100);
	}

	@Test
	public void aGameSavedFromTheSystemMenuComesBackByContinueInAFreshStartAndAnEmptySlotDoesNot() throws Exception {
		Game.play();
		Game.go(0, 0);
		Object hero = Game.player();
		Game.set(hero, "gold", 1234);
		Game.call(hero, "setLevel", 7);
		Game.call(hero, "addItem", (byte) 8, (short) 50, 3, (short) 0);
		Game.call(hero, "setPosition", 200, 150);
		Game.set("missionProgress", 4);
		// Entry 2 opens the save page; DOWN then FIRE writes the second slot, which is index 1 of
		// archiveValid.
		entry(2);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(((boolean[]) Game.get("archiveValid"))[1]);

		Game.title();
		assertFalse("slot 1 is empty", ((boolean[]) Game.get("archiveValid"))[0]);
		assertTrue(((boolean[]) Game.get("archiveValid"))[1]);
		assertNotNull(((Object[]) Game.get("archiveDates"))[1]);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("continue", () -> Game.num("facingX") == 2 && Game.num("panelMode") == 1, 100);
		// The cursor is on the first slot, which nothing has saved to, so FIRE must leave the
		// title page (pageIndex 4) in place.
		Game.press(Game.FIRE);
		Game.frames(5);
		assertEquals("an empty slot does not load", 4, Game.num("pageIndex"));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("loaded", () -> Game.num("pageIndex") == 7, 500);
		// Level 0 is the map that Game.go(0, 0) moved to before the save.
		assertEquals(0, Game.num("currentLevel"));
		assertEquals(20, Game.num("storyStage"));
		assertEquals(4, Game.num("missionProgress"));
		assertEquals(1234, Game.hero("getGold"));
		assertEquals(7, Game.hero("getLevel"));
		assertEquals(200, Game.hero("getX"));
		assertEquals(150, Game.hero("getY"));
		// This is the stack of three, type 8 and index 50, added before the save; count sums it
		// over every bag slot.
		assertEquals(3, ShopTest.count(8, 50));
		assertEquals("the weapon held", 0, Game.calln(Game.call(Game.player(), "getQuickSlot", 2), "getItemId"));
	}

	@Test
	public void systemMenuResumesPlaySetsTheMusicAndLeavesForTheTitle() throws Exception {
		Game.play();
		entry(1);
		Game.until("play", () -> (Boolean) Game.get("inWorldScreen") && !(Boolean) Game.get("inTalkScreen"), 100);
		entry(4);
		// On the settings page UP switches the music off, which musicSetting shows as 1.
		Game.press(Game.UP);
		assertEquals("music off", 1, Game.num("musicSetting"));
		Game.press(Game.SOFT_RIGHT);
		Game.until("system menu", () -> Game.num("page") == 0 && Game.num("storyStep") == 1, 100);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("loading", () -> Game.num("pageIndex") == 3, 500);
		Game.press(Game.FIRE);
		Game.until("title", () -> Game.num("pageIndex") == 4, 100);
	}
}
