import static org.junit.Assert.*;

import org.junit.Test;

/** The story: three collecting missions, the level 15 and level 20 scenes, the final scene and the ending. */
public class StoryTest {
	// Drops the item at the hero's feet, as a killed monster does, and waits for the pickup. The
	// game logic is held meanwhile, so that it never sees a drop half placed.
	static void pickUp(int id) throws Exception {
		Game.set("active", false);
		Thread.sleep(200);
		Game.call(Game.canvas, "spawnDrop", (short) 0, (short) id, Game.hero("getX"), Game.hero("getY"), 200);
		Game.set("active", true);
		Game.frames(3);
	}

	// Pages through the story scene that stage opened, up to play in the next stage.
	static void scene(int next) throws Exception {
		Game.until("scene", () -> Game.num("pageIndex") == 5 || Game.num("pageIndex") == 7 && !(Boolean) Game.get("inWorldScreen"), 100);
		for (int i = 0; i < 300 && (Game.num("storyStage") != next || !(Boolean) Game.get("inWorldScreen")); i++)
			Game.press(Game.FIRE);
		assertEquals(next, Game.num("storyStage"));
	}

	@Test
	public void eachMissionCountsFromZeroAndTheStoryRunsThroughTheLevelScenesToTheEnding() throws Exception {
		Game.play();
		int[][] missions = { { 42, 10, 30, 40 }, { 43, 20, 50, 60 }, { 44, 20, 70, 80 } };
		for (int[] m : missions) {
			assertEquals("the mission starts at 0", 0, Game.num("missionProgress"));
			pickUp(m[0]);
			assertEquals(1, Game.num("missionProgress"));
			pickUp(m[0] == 42 ? 43 : 42);
			assertEquals("other items do not count", 1, Game.num("missionProgress"));
			Game.set("missionProgress", m[1] - 1);
			pickUp(m[0]);
			assertEquals("mission done", m[2], Game.num("storyStage"));
			scene(m[3]);
		}
		Game.call(Game.player(), "setLevel", 15);
		Game.until("level 15 scene", () -> Game.num("storyStage") == 90, 100);
		scene(100);
		Game.call(Game.player(), "setLevel", 20);
		Game.until("level 20 scene", () -> Game.num("storyStage") == 110, 100);
		Game.until("final scene", () -> Game.num("pageIndex") == 7, 500);
		Object boss = ((Object[]) Game.get("placedEnemies"))[0];
		for (int i = 0; i < 300 && Game.num("phase") < 60; i++)
			Game.press(Game.FIRE);
		assertTrue("the final boss stood in the scene", (Boolean) Game.call(boss, "isVisible"));
		Game.until("ending roll over", () -> Game.num("pageIndex") == 3, 2000);
	}
}
