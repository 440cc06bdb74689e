import static org.junit.Assert.*;

import org.junit.Test;

/** Fights in the fields: melee, skills, rage, potions, the enemy AI, drops and game over. */
public class CombatTest {
	// The first living enemy of a monster type in the current map.
	static Object enemy(int type) throws Exception {
		// States below 4 count as alive; 4 is the dead state that kill waits for.
		for (Object e : (Object[]) Game.get("placedEnemies"))
			if (Game.calln(e, "getTemplateIndex") == type && Game.calln(e, "getState") < 4)
				return e;
		throw new AssertionError("no enemy of type " + type);
	}

	// The hero stands left of e, facing it.
	static void face(Object e) throws Exception {
		Game.call(Game.player(), "setPosition", Game.calln(e, "getX") - 16, Game.calln(e, "getY"));
		Game.call(Game.player(), "setDirection", (byte) 6);
	}

	// Melee blows at e until it dies, the hero kept alive.
	static void kill(Object e) throws Exception {
		// The loop allows at most 100 blows of 10 frames each. HP is refilled before every blow,
		// so the hero never dies first.
		for (int i = 0; i < 100 && Game.calln(e, "getState") < 4; i++) {
			Game.call(Game.player(), "setHp", Game.hero("getMaxHp"));
			face(e);
			Game.press(Game.FIRE);
			Game.frames(10);
		}
		assertEquals("killed", 4, Game.calln(e, "getState"));
	}

	@Test
	public void meleeBlowsKillAnEnemyForItsExperienceAndLevelTheHeroUp() throws Exception {
		Game.play();
		Game.go(4, 0);
		Object e = enemy(1);
		int hp = Game.calln(e, "getHp");
		face(e);
		// The loop stops at the first blow that lands, after at most 20 tries.
		for (int i = 0; i < 20 && Game.calln(e, "getHp") == hp; i++) {
			Game.call(e, "setDelay", 100);
			Game.press(Game.FIRE);
			Game.frames(10);
			face(e);
		}
		assertTrue("a blow hurts", Game.calln(e, "getHp") < hp);
		// State 3 is the hurt shake, and it must be over within the 10 frames after the blow.
		assertNotEquals("the hurt shake is short", 3, Game.calln(e, "getState"));
		int level = Game.hero("getLevel"), maxHp = Game.hero("getMaxHp"), points = Game.hero("getAttrPoints");
		// Experience one short of the maximum makes the kill level the hero up.
		Game.set(Game.player(), "exp", Game.hero("getMaxExp") - 1);
		kill(e);
		assertEquals(level + 1, Game.hero("getLevel"));
		assertTrue(Game.hero("getMaxHp") > maxHp);
		assertTrue(Game.hero("getAttrPoints") > points);
		assertTrue("experience starts over", Game.hero("getExp") < Game.hero("getMaxExp"));
	}

	@Test
	public void aDeadEnemyRespawnsAtItsHome() throws Exception {
		Game.play();
		Game.go(4, 0);
		Object e = enemy(1);
		// Moving the enemy 30 px off its home lets the position asserts prove it walked back.
		Game.call(e, "setPosition", Game.calln(e, "getSpawnX") + 30, Game.calln(e, "getSpawnY"));
		kill(e);
		// It waits ten ticks at home, out of play, before it comes back.
		Game.until("back home", () -> Game.calln(e, "getState") == 5, 1000);
		assertEquals(Game.calln(e, "getSpawnX"), Game.calln(e, "getX"));
		assertEquals(Game.calln(e, "getSpawnY"), Game.calln(e, "getY"));
		// It must come back within 30 frames, at full health.
		Game.until("respawn", () -> Game.calln(e, "getState") < 4, 30);
		assertEquals(Game.calln(e, "getMaxHealth"), Game.calln(e, "getHp"));
	}

	@Test
	public void anEnemyThatSeesTheHeroComesTowardHimAndStrikes() throws Exception {
		Game.play();
		Game.go(4, 0);
		Object e = enemy(1);
		// The hero starts 40 px right and 20 px below the enemy. Distances are summed in x and y.
		Game.call(Game.player(), "setPosition", Game.calln(e, "getX") + 40, Game.calln(e, "getY") + 20);
		int far = Math.abs(Game.hero("getX") - Game.calln(e, "getX")) + Math.abs(Game.hero("getY") - Game.calln(e, "getY"));
		int hp = Game.hero("getHp");
		Game.until("struck", () -> Game.hero("getHp") < hp, 2000);
		int near = Math.abs(Game.hero("getX") - Game.calln(e, "getX")) + Math.abs(Game.hero("getY") - Game.calln(e, "getY"));
		assertTrue(near + " < " + far, near < far);
	}

	@Test
	public void skillsOnKeys1And3SpendMpAndTheirProjectilesHurtEnemies() throws Exception {
		Game.play();
		Game.go(4, 0);
		for (char key : new char[] { '1', '3' }) {
			// The enemy is looked up again each round, since the key 1 round may have killed the
			// first one.
			Object e = enemy(2);
			face(e);
			// Hero skills load no speed, so the ring of key 3 stays on the hero: stand closer.
			if (key == '3')
				Game.call(Game.player(), "setPosition", Game.calln(e, "getX") - 8, Game.calln(e, "getY"));
			Game.call(Game.player(), "setHp", Game.hero("getMaxHp"));
			int hp = Game.calln(e, "getHp"), mp = Game.hero("getMp");
			Game.press(key);
			// MP is spent at the key press itself, before the projectile lands.
			assertTrue("MP spent", Game.hero("getMp") < mp);
			// A kill also counts, since the enemy may die before its HP is read.
			Game.until("hurt by key " + key, () -> Game.calln(e, "getHp") < hp || Game.calln(e, "getState") >= 4, 100);
			Game.until("skill over", () -> Game.hero("getState") == 0, 200);
		}
		Game.set(Game.player(), "mp", 0);
		Game.press('1');
		assertEquals("no skill without MP", 0, Game.hero("getState"));
		// Key 7 still plays its pose (state 5) at zero MP.
		Game.press('7');
		assertEquals(5, Game.hero("getState"));
		Game.until("key 7 pose over", () -> Game.hero("getState") == 0, 100);
	}

	@Test
	public void key9StartsRageWhenEnergyIsFullUntilItRunsOut() throws Exception {
		Game.play();
		Game.go(4, 0);
		// Below full energy, key 9 starts no rage.
		Game.press('9');
		assertFalse(Game.player().getClass().getName(), (Boolean) Game.call(Game.player(), "isPowered"));
		Game.call(Game.player(), "setEnergy", 100);
		int speed = Game.hero("getSpeed");
		Game.press('9');
		assertTrue((Boolean) Game.call(Game.player(), "isPowered"));
		assertTrue(Game.hero("getSpeed") > speed);
		// A rage time of 1 runs out within the next three frames.
		Game.call(Game.player(), "setRageTime", 1);
		Game.frames(3);
		assertFalse((Boolean) Game.call(Game.player(), "isPowered"));
		assertEquals("slowed after rage", 6, Game.hero("getState"));
		assertEquals(0, Game.hero("getEnergy"));
		Game.until("back to normal", () -> Game.hero("getState") == 0, 100);
	}

	// Star uses the HP potion quick slot (4), hash the MP one (5); the hero starts with ten of 90
	// and of 93 in them. A used up stack leaves the bag and the next stack takes its place.
	@Test
	public void quickPotionsRestoreHpAndMpAndAUsedUpStackGivesWayToTheNext() throws Exception {
		Game.play();
		Object hero = Game.player();
		for (int k = 0; k < 2; k++) {
			int type = 4 + k, key = k == 0 ? '*' : '#', slot = k == 0 ? 4 : 5;
			String value = k == 0 ? "getHp" : "getMp";
			// Nine of the ten are removed and two of the next id added. The first press then uses
			// up the first stack, and the second press leaves one of two.
			Game.call(hero, "removeItem", type, 90 + 3 * k, 9);
			Game.call(hero, "addItem", (byte) type, (short) (91 + 3 * k), 2, (short) 0);
			// HP 1 and MP 0 let either potion show its effect.
			Game.call(hero, "setHp", 1);
			Game.set(hero, "mp", 0);
			int first = Game.calln(Game.call(hero, "getQuickSlot", slot), "getBagIndex");
			assertEquals(90 + 3 * k, Game.calln(Game.call(hero, "getItem", first), "getItemId"));
			Game.press(key);
			assertTrue(value, Game.hero(value) > 1);
			assertFalse("the used up stack left the bag", (Boolean) Game.call(Game.call(hero, "getItem", first), "isUsed"));
			Object quick = Game.call(hero, "getQuickSlot", slot);
			assertEquals("the next stack", 91 + 3 * k, Game.calln(quick, "getItemId"));
			Game.press(key);
			assertEquals(1, Game.calln(quick, "getCount"));
			assertEquals(1, Game.calln(Game.call(hero, "getItem", Game.calln(quick, "getBagIndex")), "getCount"));
		}
	}

	// Map 5's shooters (type 3) fire at the hero; a shot that takes his last HP ends the game, with
	// the death pose of his role.
	@Test
	public void enemyShotsHurtTheHeroAndTheLastHpEndsTheGameBackToTheTitle() throws Exception {
		Game.play();
		Game.go(5, 0);
		Object e = enemy(3);
		// An attack of 5000 makes one shot take all the hero's HP.
		Game.set(e, "attack", 5000);
		// Only this shooter may hurt the hero: the others wait out of view.
		for (Object other : (Object[]) Game.get("placedEnemies"))
			if (other != e)
				Game.call(other, "setPosition", Game.calln(e, "getX") < 320 ? 630 : 10, 10);
		Game.call(Game.player(), "setLevel", 3);
		// The hero stands 50 px left of the shooter, on its row.
		Game.call(Game.player(), "setPosition", Game.calln(e, "getX") - 50, Game.calln(e, "getY"));
		int full = Game.hero("getHp");
		Game.until("a shot", () -> {
			for (Object shot : (Object[]) Game.get("missilePool"))
				if (Game.calln(shot, "getStatus") != 0)
					return true;
			return false;
		}, 3000);
		Game.until("hit", () -> Game.hero("getHp") < full, 300);
		assertEquals("the first hit kills", 7, Game.hero("getState"));
		assertTrue(Game.hero("getHp") <= 0);
		int pose = Game.calln(Game.player(), "getAnimation");
		// 7, 15 and 23 are the death poses, one per role, eight apart.
		assertTrue("death pose " + pose, pose == 7 || pose == 15 || pose == 23);
		Game.confirm();
		// Game over passes through the loading page (3), and FIRE there leads to the title (4).
		Game.until("loading", () -> Game.num("pageIndex") == 3, 500);
		Game.press(Game.FIRE);
		Game.until("title", () -> Game.num("pageIndex") == 4, 100);
	}

	// A boar (type 1) made to drop its mission item, 42, which the first mission counts.
	@Test
	public void aDropIsPickedUpIntoTheBagAndCountsTowardTheMission() throws Exception {
		Game.play();
		Game.go(4, 0);
		Object e = enemy(1);
		short[] stats = (short[]) Game.get(e, "stats");
		short[] chance = new short[11];
		// Only the slots whose entry is 42 get chance 100, so the boar drops item 42 and nothing
		// else. The last two entries stay 0.
		for (int i = 0; i < 9; i++)
			chance[i] = (short) (stats[i] == 42 ? 100 : 0);
		Game.set(e, "growth", chance);
		// checkItem gives 1 before the pickup and 0 after, as the asserts below expect.
		int count = Game.hero("checkItem", (byte) 7, (short) 42, 1);
		kill(e);
		// The drop falls within 20 pixels of the boar and may already lie under the hero.
		Game.until("picked up", () -> {
			for (Object d : (Object[]) Game.get("droppedItems"))
				if (Game.calln(d, "getStatus") == 1 && Game.calln(d, "getItemId") == 42)
					Game.call(Game.player(), "setPosition", Game.calln(d, "getX"), Game.calln(d, "getY") + 2);
			return Game.num("missionProgress") == 1;
		}, 20);
		assertEquals(1, Game.num("missionProgress"));
		assertEquals(0, Game.hero("checkItem", (byte) 7, (short) 42, 1));
		assertEquals(1, count);
	}
}
