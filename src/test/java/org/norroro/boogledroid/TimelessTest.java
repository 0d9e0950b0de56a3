/*
 * Robolectric tests for TimelessActivity, the untimed mode. It has no clock, and timerString is a
 * STOP button that opens Results with the score. A game left and reopened resumes its grid, words,
 * count and points until STOP is pressed; after that a new, empty grid is dealt. The helpers read
 * the dealt grid through the "nbgrille" preference and play its first word by tapping.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TimelessTest extends GameTestBase {

	/** The dealt grid as the asset file has it: letters, then words. */
	private static List<String> dealt(Activity a) throws Exception {
		// The dealt grid's index is read from the "nbgrille" preference, and the shown letters
		// must match that grid's first line.
		List<String> g = gridFile("boggle_en.txt", prefs().getInt("nbgrille", 0));
		assertEquals(g.get(0), letters(a));
		return g;
	}

	/** Turns on tap mode, taps the grid's first word and submits it; a grid without words is dealt again first. */
	private static List<String> find(Activity a) throws Exception {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		List<String> g = dealt(a);
		// A list of size 1 holds only the letters and no word, so the grid is reloaded until it
		// has at least one word.
		for (; g.size() < 2; g = dealt(a)) {
			a.onOptionsItemSelected(m.findItem(TimelessActivity.MENU_RESET));
			settle();
		}
		// Toggles tap mode once on this activity.
		a.onOptionsItemSelected(m.findItem(TimelessActivity.MENU_SELECT));
		List<Integer> p = path(g.get(0), g.get(1));
		for (int c : p)
			cells(a).get(c).performClick();
		cells(a).get(p.get(p.size() - 1)).performClick();
		settle();
		return g;
	}

	@Test
	public void stopOpensResultsWithTheScore() throws Exception {
		TimelessActivity a = play(TimelessActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.timer).getVisibility());
		assertEquals("STOP", text(a, R.id.timerString));
		List<String> g = find(a);
		int n = g.size() - 1, len = g.get(1).length();
		// Points by word length up to 16 letters.
		int[] pts = { 0, 0, 0, 1, 2, 3, 5, 7, 11, 15, 25, 35, 45, 55, 65, 75, 250 };
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(TimelessActivity.MENU_RLEFT));
		assertEquals(letters(a), String.join("", a.listelettres));
		a.onOptionsItemSelected(m.findItem(TimelessActivity.MENU_RRIGTH));
		a.findViewById(R.id.timerString).performClick();
		Results r = follow(Results.class);
		assertEquals(letters(a), letters(r));
		// Score for one word found out of n. For example, a 4-letter word with n = 25 gives 2 * (1
		// + 100/25) = 10.
		assertEquals("" + pts[len] * (1 + 100 / n), text(r, R.id.finalscore));
		assertEquals("1/" + n, text(r, R.id.totalwords));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.highResults).getVisibility());
	}

	@Test
	public void reopeningResumesTheGameUntilStopThenDealsANewGrid() throws Exception {
		ActivityController<TimelessActivity> c = launch(TimelessActivity.class);
		touchOverlay();
		List<String> g = find(c.get());
		String pts = text(c.get(), R.id.points), count = "1 / " + (g.size() - 1);
		// The activity is destroyed. The next play() builds a new one, which must restore the
		// grid, the found word, the count and the points.
		c.pause().stop().destroy();

		TimelessActivity b = play(TimelessActivity.class);
		assertEquals(g.get(0), letters(b));
		assertEquals(g.get(0), String.join("", b.listelettres));
		assertEquals(g.get(1), text(b, R.id.foundwords));
		assertEquals(count, text(b, R.id.totalwords));
		assertEquals(pts, text(b, R.id.points));
		// The word found before leaving doesn't score again.
		find(b);
		assertEquals(count, text(b, R.id.totalwords));

		b.findViewById(R.id.timerString).performClick();
		// After STOP, a new game starts with a new grid, no words and zero points.
		TimelessActivity d = play(TimelessActivity.class);
		g = dealt(d);
		assertEquals("0 / " + (g.size() - 1), text(d, R.id.totalwords));
		assertEquals("", text(d, R.id.foundwords));
		assertEquals("0", text(d, R.id.points));
	}

	@Test
	public void gameLeftWithoutAWordResumesOnItsGridAndCountsNoWord() throws Exception {
		ActivityController<TimelessActivity> c = launch(TimelessActivity.class);
		touchOverlay();
		String letters = letters(c.get());
		// Stopping and restarting the same activity keeps the letters in listelettres.
		c.pause().stop().restart().start().resume();
		assertEquals(letters, String.join("", c.get().listelettres));
		c.pause().stop().destroy();
		// Even with no word found, the reopened game keeps the grid, and STOP still gives Results
		// for it with no word counted.
		play(TimelessActivity.class).findViewById(R.id.timerString).performClick();
		Results r = follow(Results.class);
		assertEquals(letters, letters(r));
		assertEquals("0 x >7pts", text(r, R.id.nb7));
	}
}
