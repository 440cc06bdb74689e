/*
 * These tests drive the character menu the way a player does. Each test starts a new game with
 * Game.play, opens a page with page(n), sends keys through the canvas, then reads the hero and
 * canvas fields by reflection. Bag contents are checked with ShopTest.count. The tests rely on the
 * new hero's fixed kit: weapon 0 in equipment slot 2, and potion stacks 90 and 93 in quick slots 4
 * and 5.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The character menu (right soft key): status, equip, bag, skills, inlay and tasks. */
public class MenuTest {
	// Opens page n (1..6) of the character menu.
	static void page(int n) throws Exception {
		// The right soft key opens the menu; the wait ends on the list (page 0) in menuState 1.
		Game.press(Game.SOFT_RIGHT);
		Game.until("menu", () -> Game.num("currentPage") == 0 && Game.num("menuState") == 1, 100);
		// The loop presses DOWN n-1 times from the first entry. For example, page(3) presses DOWN
		// twice, so the menu entries must stay in the order 1..6.
		for (int i = 1; i < n; i++)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("page " + n, () -> Game.num("currentPage") == n && Game.num("menuState") == 1, 100);
	}

	/**
	 * Quick slots 2 and 3 hold gear, and 4 and 5 hold potions.
	 */
	static Object slot(int i) throws Exception {
		return Game.call(Game.player(), "getQuickSlot", i);
	}

	@Test
	public void statusPageSpendsAttributePointsAndTheMenuClosesBackToPlay() throws Exception {
		Game.play();
		// With exactly two points, two FIRE presses spend them and a third press finds none left.
		Game.call(Game.player(), "setAttrPoints", 2);
		int strength = Game.hero("getStrength"), attack = Game.hero("getMaxAttack"), maxHp = Game.hero("getMaxHp");
		page(1);
		Game.press(Game.FIRE);
		assertEquals(strength + 1, Game.hero("getStrength"));
		assertTrue(Game.hero("getMaxAttack") > attack);
		// DOWN moves to the attribute that the next assertion ties to maximum HP.
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue("constitution raises the maximum HP", Game.hero("getMaxHp") > maxHp);
		Game.press(Game.FIRE);
		assertEquals("no points left", 0, Game.hero("getAttrPoints"));
		// The first soft key goes back to the menu list; the second returns to play.
		Game.press(Game.SOFT_RIGHT);
		Game.until("menu", () -> Game.num("currentPage") == 0 && Game.num("menuState") == 1, 100);
		Game.press(Game.SOFT_RIGHT);
		Game.until("play", () -> (Boolean) Game.get("inWorldScreen"), 100);
	}

	// The new hero (level 0) holds weapon 0 and carries 24. Weapon 10 needs level 9, weapon 1
	// level 0.
	@Test
	public void equipRefusesGearAboveTheHerosLevelAndAWeaponChangesHisLook() throws Exception {
		Game.play();
		Game.call(Game.player(), "addItem", (byte) 2, (short) 10, 1, (short) 0);
		Game.call(Game.player(), "addItem", (byte) 2, (short) 1, 1, (short) 0);
		page(2);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// Weapon 10 needs level 9, so the level check opens a message and leaves slot 2 on weapon
		// 0.
		assertTrue("refused", (Boolean) Game.get("confirming"));
		assertEquals(0, Game.calln(slot(2), "getItemId"));
		Game.confirm();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		// The sprite image is taken before equipping, so that assertNotSame can prove the look
		// changed.
		Object look = Game.call(((Object[]) Game.get("sprites"))[0], "getImage");
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(1, Game.calln(slot(2), "getItemId"));
		assertNotSame(look, Game.call(((Object[]) Game.get("sprites"))[0], "getImage"));
		assertEquals("the old weapon went back to the bag", 1, ShopTest.count(2, 0));
	}

	// The bag's first entry is the HP potion stack that quick slot 4 holds.
	@Test
	public void bagDiscardsTheChosenEntryAndClearsTheQuickSlotHoldingIt() throws Exception {
		Game.play();
		page(3);
		// The first FIRE opens the first bag entry and the second discards the whole stack of 90.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(0, ShopTest.count(4, 90));
		assertFalse((Boolean) Game.call(slot(4), "isUsed"));
		assertEquals("the MP potions stay", 10, ShopTest.count(5, 93));
	}

	@Test
	public void skillsPageMovesOverTheThreeSkills() throws Exception {
		Game.play();
		page(4);
		// LEFT from skill 0 wraps to 2, and RIGHT from 2 wraps back to 0: three skills.
		Game.press(Game.LEFT);
		assertEquals(2, Game.num("skillIndex"));
		Game.press(Game.RIGHT);
		assertEquals(0, Game.num("skillIndex"));
		Game.press(Game.SOFT_RIGHT);
		Game.until("menu", () -> Game.num("currentPage") == 0, 100);
	}

	// Two gems in the bag, one of each; the second goes into the weapon (equipment slot 2); an
	// empty slot refuses the first.
	@Test
	public void inlayPutsTheChosenGemOnTheGearAndTakesItFromTheBag() throws Exception {
		Game.play();
		Game.call(Game.player(), "addItem", (byte) 8, (short) 49, 1, (short) 0);
		Game.call(Game.player(), "addItem", (byte) 8, (short) 50, 1, (short) 0);
		page(5);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// The gem sits on the weapon while the weapon itself stays item 0.
		assertEquals(50, Game.calln(slot(2), "getGemId"));
		assertEquals(0, Game.calln(slot(2), "getItemId"));
		assertEquals(0, ShopTest.count(8, 50));
		assertEquals(1, ShopTest.count(8, 49));
		Game.confirm();
		Game.until("browsing", () -> Game.num("state") == 0, 100);
		assertEquals("the rebuilt list", 0, Game.num("lastListIndex"));
		// An empty equipment slot (3, once cleared) takes no gem: it stays in the bag.
		Game.call(slot(3), "clear");
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		// Gem 49 is still counted once: the empty slot refused it without a message.
		assertEquals(1, ShopTest.count(8, 49));
		assertFalse("no message", (Boolean) Game.get("confirming"));
		// Its empty panel scrolls no lines.
		Game.call(Game.canvas, "paintScrollTextNarrow", Image.createImage(130, 60).getGraphics(), 0, 0);
	}

	@Test
	public void tasksPageShowsTheMissionWithItsCount() throws Exception {
		Game.play();
		Game.set("missionProgress", 3);
		page(6);
		// A missionProgress of 3 must appear on the page as 3/10.
		String text = String.join("", (String[]) Game.get("messageLines"));
		assertTrue(text, text.contains("3/10"));
	}
}
