/*
 * Tests the town's shops through the deal menu. deal starts play, moves to map 0, places the hero
 * just right of a keeper and talks to him. open then chooses a menu entry and waits for its list
 * to show, with mainPhase 1 for buying weapons, 2 for crafting, 3 for armour, 4 for goods and 5
 * for selling. count totals what the bag holds of one item, so each test measures a purchase, sale
 * or craft as a change in that total.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The town's shops: NPC 28 weapons and crafting, 27 armour, 29 goods (town0, at x 80, 160, 240). */
public class ShopTest {
	// Talks to the shop keeper at x and waits for the deal menu.
	static void deal(int x) throws Exception {
		Game.play();
		Game.go(0, 0);
		Game.call(Game.player(), "setPosition", x + 10, 95);
		Game.frames(3);
		Game.press(Game.FIRE);
		Game.until("deal menu", () -> (Boolean) Game.get("dealActive") && Game.num("mainState") == 1, 100);
	}

	// Chooses the n-th entry of the deal menu and waits for its list.
	static void open(int n, int phase) throws Exception {
		for (int i = 0; i < n; i++)
			Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("list " + phase, () -> Game.num("mainPhase") == phase && Game.num("mainState") == 1, 100);
	}

	/**
	 * Adds up getCount over every used slot whose type and index match, so an item kept in several
	 * slots gives one total. Unused slots are skipped, and an item the bag lacks gives 0.
	 */
	static int count(int type, int id) throws Exception {
		int n = 0;
		for (int i = 0; i < Game.hero("getItemCount"); i++) {
			Object s = Game.call(Game.player(), "getItem", i);
			if ((Boolean) Game.call(s, "isUsed") && Game.calln(s, "getType") == type && Game.calln(s, "getIndex") == id)
				n += Game.calln(s, "getCount");
		}
		return n;
	}

	@Test
	public void weaponShopSellsForGoldRefusesWhenGoldIsShortAndBuysBack() throws Exception {
		deal(80);
		Object[] weapons = (Object[]) Game.get("weapons");
		open(0, 1);
		// RIGHT moves from the first weapon to the second, which is why weapons[1] supplies the
		// expected price.
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		int gold = Game.hero("getGold"), price = Game.calln(weapons[1], "getPrice");
		Game.press(Game.FIRE);
		assertEquals("bought", 1, Game.num("dialogIndex"));
		assertEquals(gold - price, Game.hero("getGold"));
		assertEquals(1, count(2, 1));
		Game.confirm();
		// Gold is set one short of the same weapon's price, so the next FIRE must be refused with
		// dialogIndex 2 and leave gold and the bag unchanged.
		Game.set(Game.player(), "gold", price - 1);
		Game.press(Game.FIRE);
		assertEquals("too little gold", 2, Game.num("dialogIndex"));
		assertEquals(price - 1, Game.hero("getGold"));
		assertEquals(1, count(2, 1));
		Game.confirm();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_RIGHT);
		Game.until("deal menu", () -> Game.num("mainPhase") == 0 && Game.num("mainState") == 1, 100);
		// Entry 1 is the sell list (phase 5). Its first entry is taken to be item type 4, index
		// 90, and two FIRE presses sell one of them.
		open(1, 5);
		int potions = count(4, 90);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("one sold", potions - 1, count(4, 90));
		assertTrue("for gold", Game.hero("getGold") > price - 1);
	}

	// Gem 49 is made of two materials; the craft list shows the first gem's details at once,
	// whichever entry the sell list chose before.
	@Test
	public void craftingIsRefusedWithoutMaterialsAndMakesTheGemWithThem() throws Exception {
		deal(80);
		open(1, 5);
		// The selection is moved off the sell list's first entry before leaving. This way the
		// craft list is checked against a stale choice, as the comment above describes.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.SOFT_RIGHT);
		Game.until("deal menu", () -> Game.num("mainPhase") == 0 && Game.num("mainState") == 1, 100);
		// Entry 2 opens the craft list (phase 2), whose title must start with the name of gem 49.
		open(2, 2);
		Object gem = ((Object[]) Game.get("items"))[49];
		assertTrue((String) Game.get("title"), ((String) Game.get("title")).startsWith((String) Game.call(gem, "getName")));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("first material missing", 3, Game.num("dialogIndex"));
		assertEquals(0, count(8, 49));
		Game.confirm();
		Object[] items = (Object[]) Game.get("items");
		for (int m = 0; m < 2; m++) {
			// getMaterial(m, 0) gives the material's item id and getMaterial(m, 1) the amount
			// needed. Each material is added in exactly that amount, under its own item type.
			int id = Game.calln(gem, "getMaterial", m, 0);
			Game.call(Game.player(), "addItem", Game.call(items[id], "getType"), (short) id, Game.calln(gem, "getMaterial", m, 1), (short) 0);
		}
		Game.press(Game.FIRE);
		assertEquals("crafted", 5, Game.num("dialogIndex"));
		assertEquals(1, count(8, 49));
		// Only the first material is checked: the whole amount added for it must be consumed by
		// the craft.
		assertEquals("materials used", 0, count(Game.calln(items[Game.calln(gem, "getMaterial", 0, 0)], "getType"), Game.calln(gem, "getMaterial", 0, 0)));
	}

	@Test
	public void armourAndGoodsShopsSellTheirKinds() throws Exception {
		deal(160);
		open(0, 3);
		// The first slot of the shop's panel is the item the first FIRE buys, so its type and
		// index say what to count.
		Object slot = Game.call(Game.get("bagPanel"), "getSlot", 0);
		int type = Game.calln(slot, "getType"), id = Game.calln(slot, "getIndex");
		assertTrue("armour kinds", type == 0 || type == 1 || type == 3);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(1, Game.num("dialogIndex"));
		assertEquals(1, count(type, id));
		deal(240);
		open(0, 4);
		int potions = count(4, 90);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(1, Game.num("dialogIndex"));
		assertEquals(potions + 1, count(4, 90));
		// The bought potion must join the existing stack in bag slot 0 rather than open a new
		// slot, so that slot alone holds the new total.
		assertEquals("stacked on the first entry", potions + 1, Game.calln(Game.call(Game.player(), "getItem", 0), "getCount"));
	}
}
