/*
 * Plays in the world through the running game: starting a new game, walking and colliding, talking
 * to an NPC, and going through a door. It also covers placing actors from a map's sprite data, the
 * level hint on returning to town, enemies left idle off screen, the map view and pausing on
 * hideNotify. Most tests begin in play on the story map m3 (currentLevel 3), or first move to map
 * 4 with Game.go. They then steer by pressing keys, setting hero fields or calling canvas methods,
 * and wait on the state fields the game updates.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Play in the world: the new game, walking, talking, doors, the map view and the pause. */
public class WorldTest {
	@Test
	public void newGameRollsTheStoryThenPlaysInTheStoryMapWithTheFirstMission() throws Exception {
		Game.title();
		// FIRE on the first title entry starts a new game; facingX 1 with storyLines set means the
		// story text is rolling.
		Game.press(Game.FIRE);
		Game.until("story roll", () -> Game.num("facingX") == 1 && Game.get("storyLines") != null, 100);
		assertTrue(((String[]) Game.get("storyLines")).length > 1);
		Game.play();
		assertEquals(3, Game.num("currentLevel"));
		assertEquals(20, Game.num("storyStage"));
		assertEquals(0, Game.num("missionProgress"));
		assertTrue((Boolean) Game.get("inWorldScreen"));
	}

	// m3 holds the collision rectangle (288, 64, 80, 64).
	@Test
	public void walkingMovesFacesAndAnimatesTheHeroAndRectanglesAndEdgesStopHim() throws Exception {
		Game.play();
		Game.call(Game.player(), "setPosition", 240, 100);
		Game.hold(Game.RIGHT, 10);
		int x = Game.hero("getX");
		assertTrue("walked right", x > 240);
		assertEquals(6, Game.hero("getDirection"));
		// The keypad '6' walks right as well. The rectangle begins at x 288, so after 40 more
		// frames the hero must still be left of it.
		Game.hold('6', 40);
		assertTrue("stopped by the rectangle", Game.hero("getX") < 288);
		Game.hold('4', 6);
		assertEquals(4, Game.hero("getDirection"));
		// Facing left draws the hero with transform 2, the mirror that the sprite test checks.
		assertEquals("mirrored when facing left", 2, Game.hero("getTransform"));
		Game.call(Game.player(), "setPosition", 20, 30);
		// Starting at y 30, the hero holds '2' for 30 frames and must not pass the top edge at y
		// 0.
		Game.hold('2', 30);
		assertTrue("the map's top edge holds", Game.hero("getY") >= 0);
		int y = Game.hero("getY");
		Game.frames(5);
		// Once the key is released, the position must stay the same over five frames.
		assertEquals("standing still once the key is up", y, Game.hero("getY"));
	}

	// NPC 21 (the mission giver) stands at (100, 60) in m3.
	@Test
	public void confirmNextToAnNpcOpensItsDialogueWhichPagesThroughToItsEnd() throws Exception {
		Game.play();
		// (110, 95) is close enough to NPC 21 at (100, 60) for FIRE to start talking, which is
		// hero state 8.
		Game.call(Game.player(), "setPosition", 110, 95);
		Game.frames(3);
		Game.press(Game.FIRE);
		Game.until("talking", () -> Game.hero("getState") == 8, 20);
		// currentSpeakers has one row per dialogue page, so when the talk ends lineIndex must
		// equal that count.
		int pages = ((int[][]) Game.get("currentSpeakers")).length;
		for (int i = 0; i < 40 && Game.hero("getState") == 8; i++)
			Game.press(Game.FIRE);
		assertEquals("back to play", 0, Game.hero("getState"));
		assertEquals(pages, Game.num("lineIndex"));
	}

	// m3's east door (464, 160, 16, 64) leads to town0's door 0 on its west side.
	@Test
	public void walkingIntoADoorWipesTheScreenAndLoadsTheLinkedMapAtTheLinkedDoor() throws Exception {
		Game.play();
		// Starting at (440, 200), the hero walks right into the door's span from x 464 and y 160
		// to 224.
		Game.call(Game.player(), "setPosition", 440, 200);
		Game.hold(Game.RIGHT, 20);
		// pageIndex 8 is the wipe on leaving the stage; pageIndex 7 with currentLevel 0 means play
		// has resumed in town0.
		Game.until("stage exit", () -> Game.num("pageIndex") == 8, 100);
		Game.until("town", () -> Game.num("currentLevel") == 0 && Game.num("pageIndex") == 7, 1000);
		assertTrue("at the west door", Game.hero("getX") < 64);
		assertTrue(Game.hero("getY") >= 176 && Game.hero("getY") <= 240);
		assertTrue("town0 has NPCs", ((Object[]) Game.get("placedNpcs")).length > 0);
		int x = Game.hero("getX");
		Game.frames(10);
		assertEquals("with the key up he stands still", x, Game.hero("getX"));
	}

	// A map may place a boss of type 16 and an NPC of type 36, the last ids of their groups.
	@Test
	public void aMapPlacesTheLastBossAndNpcTypes() throws Exception {
		Game.title();
		Object map = Game.type("TileMap").getConstructor(byte.class, int.class, int.class).newInstance((byte) 2, 92, 99);
		// Each row starts with an actor type, 16 for the boss and 36 for the NPC. The counts are
		// set by hand so that placeActors handles one boss and one NPC.
		Game.set(map, "spriteData", new int[][] { { 16, 100, 60 }, { 36, 200, 60 } });
		Game.set(map, "spriteCount", 2);
		Game.set(map, "bossCount", 1);
		Game.set(map, "npcCount", 1);
		Game.set("tileMap", map);
		Game.call(Game.canvas, "placeActors");
		assertNotNull(((Object[]) Game.get("placedBosses"))[0]);
		assertNotNull(((Object[]) Game.get("placedNpcs"))[0]);
	}

	// The town shows the hint for the hero's level and stage on the first entry after a field.
	@Test
	public void levelStartHintShowsOnComingBackToTownAndConfirmClosesIt() throws Exception {
		Game.play();
		Game.go(4, 0);
		assertFalse((Boolean) Game.get("inLevelTip"));
		Object scene = Game.get("battleScene");
		// Setting the battle scene's target door, target level and exit flag sends the hero back
		// to town0 as if he had walked out, without any walking.
		Game.set(scene, "targetDoor", 1);
		Game.set(scene, "targetLevel", 0);
		Game.set(scene, "exitTriggered", true);
		Game.until("town", () -> Game.num("currentLevel") == 0 && Game.num("pageIndex") == 7, 1000);
		Game.until("hint", () -> (Boolean) Game.get("inLevelTip"), 100);
		assertEquals(0, Game.num("levelHintIndex"));
		// FIRE is pressed at most 50 times, and only while the hint is still showing.
		for (int i = 0; i < 50 && (Boolean) Game.get("inLevelTip"); i++)
			Game.press(Game.FIRE);
		assertTrue((Boolean) Game.get("inWorldScreen"));
	}

	// Enemies out of view neither act nor show.
	@Test
	public void anEnemyFarOffScreenIsNotVisibleAndWaits() throws Exception {
		Game.play();
		Game.go(4, 0);
		Object e = ((Object[]) Game.get("placedEnemies"))[0];
		// (600, 450) puts the enemy far outside the view around the hero, which stands in map 4's
		// starting area.
		Game.call(e, "setPosition", 600, 450);
		Game.frames(3);
		assertFalse((Boolean) Game.call(e, "isActive"));
		int timer = Game.calln(e, "getTimer");
		Game.frames(10);
		// An unchanged timer and x over ten frames show the enemy neither counts down nor moves
		// while out of view.
		assertEquals(timer, Game.calln(e, "getTimer"));
		assertEquals(600, Game.calln(e, "getX"));
	}

	@Test
	public void key0OpensTheMapViewWhichScrollsAndCloses() throws Exception {
		Game.play();
		Game.press('0');
		Game.until("map view", () -> Game.num("mapViewStep") == 1, 100);
		assertTrue((Boolean) Game.get("inMapView"));
		Object map = Game.get("miniMap");
		// ox is the map view's horizontal offset, which RIGHT changes by scrolling.
		int ox = Game.num2(map, "ox");
		int markerX = Game.num("markerX");
		Game.press(Game.RIGHT);
		assertNotEquals(ox, Game.num2(map, "ox"));
		// The marker shifts exactly as the offset does: its new x is the old x minus the old ox
		// plus the new ox.
		assertEquals("the marker moves with the map", markerX - ox + Game.num2(map, "ox"), Game.num("markerX"));
		Game.press('0');
		Game.until("closed", () -> (Boolean) Game.get("inWorldScreen"), 100);
		assertFalse((Boolean) Game.get("inMapView"));
	}

	@Test
	public void hidingTheMidletDuringPlayPausesIntoTheMapView() throws Exception {
		Game.play();
		// hideNotify is called directly, as the platform would call it when the midlet is hidden.
		Game.call(Game.canvas, "hideNotify");
		assertTrue((Boolean) Game.get("inMapView"));
		assertFalse((Boolean) Game.get("inWorldScreen"));
		int x = Game.hero("getX");
		// While paused in the map view, holding RIGHT for 10 frames must not move the hero.
		Game.hold(Game.RIGHT, 10);
		assertEquals("the hero waits", x, Game.hero("getX"));
	}
}
