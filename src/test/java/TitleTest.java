import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest {
	@Test
	public void splashMusicPromptAndLoadingLeadToTheTitle() throws Exception {
		Game.start();
		Game.until("splash", () -> Game.num("pageIndex") == 1, 500);
		Game.press(Game.SOFT_LEFT);
		Game.until("press any key", () -> Game.num("pageIndex") == 3, 100);
		Game.press(Game.FIRE);
		Game.until("title", () -> Game.num("pageIndex") == 4, 100);
	}
}
