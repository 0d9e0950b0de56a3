/*
 * Checks that the launcher's new game button opens a timed game on the expected English grid, read
 * straight from the asset file.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

	@Test
	public void launcherStartsTimedGameOnEnglishGrid() throws Exception {
		SplashScreen menu = buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.newgame).performClick();
		GameActivity game = followGame();
		// The first solo game deals grid 2 (the saved grid 1, plus one) in English.
		List<String> grid = gridFile("boggle_en.txt", 2);
		assertEquals(grid.get(0), letters(game));
		// The file's word list after the letters gives the total the screen shows next to zero
		// found.
		assertEquals("0 / " + (grid.size() - 1), text(game, R.id.totalwords));
	}
}
