/*
 * Robolectric test of two-player mode, started from the splash screen. Both players' names are
 * entered, and each plays the same shared grid (the "gridtwo" preference) for three minutes in
 * turn. Between turns an overlay names the next player and must be touched. Results then shows
 * both scores and counts, plus per-word marks for who found each word. Play Again from Results
 * deals a new shared grid and starts with player 1.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest extends GameTestBase {

	/** Waits for the overlay naming the next player, checks the name and touches it: the shared grid is dealt. */
	private static List<String> overlay(Activity a, String name) throws Exception {
		// Settles up to 100 times until a dialog holding layout_root is showing.
		for (int i = 0; i < 100 && (showingDialog() == null || showingDialog().findViewById(R.id.layout_root) == null); i++)
			settle();
		// The overlay title reads a space, the player's name, a line break, a space and a dash.
		assertEquals(" " + name + "\n -", ((TextView) showingDialog().findViewById(R.id.dialogtitle)).getText().toString());
		touchOverlay();
		List<String> g = gridFile("boggle_en.txt", prefs().getInt("gridtwo", 0));
		assertEquals(g.get(0), letters(a));
		return g;
	}

	/** Taps the path of word and submits it by tapping its last cell again. */
	private static void tap(Activity a, String letters, String w) throws Exception {
		List<Integer> p = path(letters, w);
		for (int c : p)
			cells(a).get(c).performClick();
		cells(a).get(p.get(p.size() - 1)).performClick();
		settle();
	}

	private static void timeUp(Activity a) throws Exception {
		showWindow(a);
		// 181 s is past the 180 s turn. The window is shown first, since the Chronometer only
		// ticks in a shown window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		settle();
	}

	/** Whether the blue (player 1) and green (player 2) marks show on the row of word w. */
	private static String marks(Results r, String w) {
		ListView l = (ListView) r.findViewById(R.id.list2);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is built fresh (no view to reuse) and checked by its word.
			View v = l.getAdapter().getView(i, null, l);
			if (w.equals(((TextView) v.findViewById(R.id.word)).getText().toString()))
				return (v.findViewById(R.id.blue).getVisibility() == View.VISIBLE ? "blue" : "")
						+ (v.findViewById(R.id.green).getVisibility() == View.VISIBLE ? "green" : "");
		}
		// Gives null when no row has the word, and "" when the row shows neither mark.
		return null;
	}

	@Test
	public void bothPlayersPlayTheSameGridThenResultsShowBoth() throws Exception {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.modes).performClick();
		showingDialog().findViewById(R.id.two).performClick();
		Dialog names = showingDialog();
		((EditText) names.findViewById(R.id.player1)).setText("Ann");
		((EditText) names.findViewById(R.id.player2)).setText("Bob");
		names.findViewById(R.id.startBtn).performClick();
		// The launcher deals the shared grid at random; some grids have under 3 words, so grid 2 is played.
		assertTrue(prefs().getInt("gridtwo", 0) > 1);
		prefs().setInt("gridtwo", 2);
		GameActivity a = follow(GameActivity.class);
		List<String> g = overlay(a, "Ann");
		// Three words are needed, so the test counts on grid 2 having at least three.
		String[] w = { g.get(1), g.get(2), g.get(3) };
		String n = "/" + (g.size() - 1);

		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		// Tap mode is set once. Bob's turn runs in the same activity and is played with taps too.
		a.onOptionsItemSelected(m.findItem(GameActivity.MENU_SELECT));
		tap(a, g.get(0), w[0]);
		String score1 = text(a, R.id.points);
		timeUp(a);
		overlay(a, "Bob");
		// Bob's turn starts from zero found words.
		assertEquals("0 / " + (g.size() - 1), text(a, R.id.totalwords));
		// Bob finds Ann's word as well, and it counts for him too.
		tap(a, g.get(0), w[0]);
		tap(a, g.get(0), w[1]);
		String score2 = text(a, R.id.points);
		timeUp(a);

		Results r = follow(Results.class);
		assertEquals("Ann", text(r, R.id.player1name));
		assertEquals("Bob", text(r, R.id.player2name));
		// Ann's (player 1's) figures are in the fields ending in 2; Bob's are in the plain ones.
		assertEquals(score1, text(r, R.id.finalscore2));
		assertEquals(score2, text(r, R.id.finalscore));
		assertEquals("1" + n, text(r, R.id.totalwords2));
		assertEquals("2" + n, text(r, R.id.totalwords));
		// A word found by both shows both marks, a word found only by Bob shows green, and an
		// unfound word shows none.
		assertEquals("bluegreen", marks(r, w[0]));
		assertEquals("green", marks(r, w[1]));
		assertEquals("", marks(r, w[2]));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.highResults).getVisibility());

		// Play again deals a new shared grid (1 is never dealt) and starts with player 1.
		prefs().setInt("gridtwo", 1);
		r.findViewById(R.id.playResults).performClick();
		// Play Again replaced the seeded grid 1 with a different shared grid.
		assertNotEquals(1, prefs().getInt("gridtwo", 1));
		overlay(follow(GameActivity.class), "Ann");
	}
}
