/*
 * Robolectric tests that drive the timed GameActivity. Each test deals a grid from an asset word
 * list and spells words, either by tapping cells or by swiping over the gesture overlay. It then
 * checks the found-word list, the word count, the score, the cell colours, the countdown and the
 * end-of-game score dialog. Before each test, Robolectric windows are marked visible so the
 * Chronometer ticks, and the old setting is put back afterwards. Time moves only when a helper
 * idles the main looper. After each accepted word, a test must wait in cleared() before the next
 * path, because the game resets cell colours later, off the click.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStreamWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimedGameTest extends GameTestBase {

	/**
	 * Name of the Robolectric system property that decides whether windows count as visible. Its
	 * old value is kept so the After method can restore it.
	 */
	private static final String SHOWN = "robolectric.areWindowsMarkedVisible";
	/**
	 * Points for a word, indexed by its length: a 3-letter word scores 1, 4 letters 2, 5 letters
	 * 3, 6 letters 5, 7 letters 7, 8 letters 11. Used as the points argument of score().
	 */
	private static final int[] POINTS = { 0, 0, 0, 1, 2, 3, 5, 7, 11 };
	/**
	 * Value the property had before the test; null when it was unset.
	 */
	private String shownBefore;

	/** The Chronometer only ticks in a shown window, as on a phone; Robolectric's are hidden unless marked. */
	@Before
	public void windowsShown() {
		// System.setProperty returns the previous value, or null if there was none.
		shownBefore = System.setProperty(SHOWN, "true");
	}

	@After
	public void restoreWindows() {
		// System.setProperty throws on a null value, so a property that was unset before is
		// cleared instead of set back.
		if (shownBefore == null)
			System.clearProperty(SHOWN);
		else
			System.setProperty(SHOWN, shownBefore);
	}

	/**
	 * The countdown on timerString shows 179 minus the elapsed seconds of the hidden timer. At
	 * elapsed 02:29 (149 s) it shows 0:30. It turns orange from 02:30 and red from 02:50. The game
	 * ends only at 03:00, one second after the display reaches 0:00.
	 */
	@Test
	public void savedLanguageGridCountsDownAndEndsAtThreeMinutes() throws Exception {
		prefs().setInt("langue2", 0);
		GameActivity game = play(GameActivity.class);
		List<String> grid = gridFile("boggle_fr.txt", 2);
		assertEquals(grid.get(0), letters(game));
		assertEquals("0 / " + (grid.size() - 1), text(game, R.id.totalwords));
		TextView clock = game.findViewById(R.id.timerString);
		// The orange the countdown turns during its last half minute, before red.
		int orange = Color.argb(255, 255, 185, 10);
		assertEquals("2:59", clock.getText().toString());
		clockTo(game, "02:29");
		assertEquals("0:30", clock.getText().toString());
		assertEquals(Color.BLACK, clock.getCurrentTextColor());
		clockTo(game, "02:30");
		assertEquals(orange, clock.getCurrentTextColor());
		clockTo(game, "02:49");
		assertEquals("0:10", clock.getText().toString());
		assertEquals(orange, clock.getCurrentTextColor());
		clockTo(game, "02:50");
		assertEquals(Color.RED, clock.getCurrentTextColor());
		clockTo(game, "02:59");
		assertEquals("0:00", clock.getText().toString());
		// At 0:00 the game is still on, so no score dialog shows yet.
		assertNull(scoreDialog());
		clockTo(game, "03:00");
		assertEquals("Score: 0", title(scoreDialog()));
	}

	/**
	 * The looper runs 205 s in all while the activity is stopped and its window hidden. No dialog
	 * appears until the activity is visible again, and then the score dialog shows at once.
	 */
	@Test
	public void gameEndsWhenScreenComesBackAfterThreeMinutes() throws Exception {
		ActivityController<GameActivity> c = launch(GameActivity.class);
		touchOverlay();
		tick(5);
		c.pause().stop();
		// As on a phone, a stopped activity's window is hidden until it is made visible again.
		c.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
		tick(200);
		assertNull(scoreDialog());
		// visible() marks the window visible again; this is what lets the end of the game be seen.
		c.restart().start().resume().visible();
		assertEquals("Score: 0", title(scoreDialog()));
	}

	/**
	 * A 4-letter word scores 2 points. With 40 words in the grid, score(1, 40, 2) = (100/40 + 1) *
	 * 2 = 6.
	 */
	@Test
	public void tapModeBuildsPathAndSubmitsWord() throws Exception {
		GameActivity game = play(GameActivity.class);
		List<String> grid = gridFile("boggle_en.txt", 2);
		String word = wordOf(grid, 4);
		List<Integer> p = path(letters(game), word);
		tapMode(game);
		tap(game, p);
		// An accepted word's cells turn green (vert). This is checked before the clearing delay
		// puts them back.
		assertEquals(R.drawable.vert, background(cells(game).get(p.get(0))));
		assertEquals(word, text(game, R.id.foundwords));
		assertEquals("1 / " + (grid.size() - 1), text(game, R.id.totalwords));
		assertEquals(String.valueOf(score(1, grid.size() - 1, 2)), text(game, R.id.points));
		// After the clearing delay every cell is back to the normal background.
		cleared(game);
		assertEquals(R.drawable.editbox_background_normal, background(cells(game).get(p.get(0))));
	}

	/**
	 * The swipe crosses the centre of each cell of a 5-letter word's path, which is worth 3
	 * points.
	 */
	@Test
	public void swipeSubmitsWordAcrossCellCentres() throws Exception {
		GameActivity game = play(GameActivity.class);
		List<String> grid = gridFile("boggle_en.txt", 2);
		String word = wordOf(grid, 5);
		swipe(game, path(letters(game), word));
		assertEquals(word, text(game, R.id.foundwords));
		assertEquals("1 / " + (grid.size() - 1), text(game, R.id.totalwords));
		assertEquals(String.valueOf(score(1, grid.size() - 1, 3)), text(game, R.id.points));
	}

	@Test
	public void pathJoinsOnlyNeighboursAtEveryEdge() throws Exception {
		GameActivity game = play(GameActivity.class);
		tapMode(game);
		List<Button> cells = cells(game);
		// The game finds neighbours by index offsets 1, 3, 4 and 5, which wrap at the edges.
		for (int a = 0; a < 16; a++)
			for (int d : new int[] { -5, -4, -3, -1, 1, 3, 4, 5 }) {
				int b = a + d;
				if (b < 0 || b > 15)
					continue;
				cells.get(a).performClick();
				cells.get(b).performClick();
				// Two cells are true neighbours only when both their rows and their columns differ
				// by at most one. For example, 3 and 4 differ by index 1, but 3 is the top-right
				// corner and 4 starts the next row, so they are not neighbours.
				boolean next = Math.abs(a / 4 - b / 4) <= 1 && Math.abs(a % 4 - b % 4) <= 1;
				// After a neighbour, the first cell stays orange and the path grows. After a
				// non-neighbour, the first cell loses its orange and the path restarts from the
				// second cell.
				assertEquals(a + " then " + b, next, background(cells.get(a)) == R.drawable.orange);
				assertEquals(R.drawable.orange, background(cells.get(b)));
				cells.get(b).performClick(); // two letters or less are dropped at once
			}
		// A path restarted from a cell spells from that cell on.
		List<String> grid = gridFile("boggle_en.txt", 2);
		String word = wordOf(grid, 5);
		List<Integer> p = path(letters(game), word);
		// Picks a corner at least two rows away from the word's first cell (15 if the word starts
		// in the top half, else 0). The assertion checks it is not adjacent and not on the path,
		// so tapping the word right after it must start a new path.
		int far = p.get(0) < 8 ? 15 : 0;
		assertTrue(Math.abs(far / 4 - p.get(0) / 4) > 1 && !p.contains(far));
		cells.get(far).performClick();
		tap(game, p);
		assertEquals(word, text(game, R.id.foundwords));
	}

	@Test
	public void wordsScoreOnceByLengthAndRepeatsOrUnknownsScoreNothing() throws Exception {
		GameActivity game = play(GameActivity.class);
		tapMode(game);
		List<String> grid = gridFile("boggle_en.txt", 2);
		int total = grid.size() - 1, found = 0, points = 0;
		List<String> words = new ArrayList<String>();
		// One word of each length from 3 to 8 is played, and the expected points add up from
		// POINTS. After the 3- and 4-letter words the total is 1 + 2 = 3.
		for (int len = 3; len <= 8; len++) {
			String w = wordOf(grid, len);
			tap(game, path(letters(game), w));
			cleared(game);
			words.add(w);
			points += POINTS[len];
			assertEquals(String.join(" - ", words), text(game, R.id.foundwords));
			assertEquals(++found + " / " + total, text(game, R.id.totalwords));
			assertEquals(String.valueOf(score(found, total, points)), text(game, R.id.points));
		}
		// The score is kept so the later repeat and the unknown word can be shown to add nothing.
		String shown = text(game, R.id.points);
		// Taps the 4-letter word again. A repeat turns its cells blue (bleu) and changes no count
		// or score.
		List<Integer> again = path(letters(game), words.get(1));
		tap(game, again);
		for (int i : again)
			assertEquals(R.drawable.bleu, background(cells(game).get(i)));
		cleared(game);
		List<Integer> unknown = null;
		String l = letters(game);
		// Only s whose column is 0 or 1 is tried, so s, s+1 and s+2 lie in one row and join as
		// neighbours. The first such run that is not in the grid's list becomes the unknown word.
		for (int s = 0; unknown == null; s++)
			if (s % 4 < 2 && !grid.contains("" + l.charAt(s) + l.charAt(s + 1) + l.charAt(s + 2)))
				unknown = Arrays.asList(s, s + 1, s + 2);
		tap(game, unknown);
		for (int i : unknown)
			assertEquals(R.drawable.rouge, background(cells(game).get(i)));
		cleared(game);
		// A two-letter path is dropped at once without any colour. That is why the normal
		// background is checked here with no cleared() wait.
		tap(game, unknown.subList(0, 2));
		assertEquals(R.drawable.editbox_background_normal, background(cells(game).get(unknown.get(0))));
		// None of the refused tries changed the count, the score or the found-word list.
		assertEquals(found + " / " + total, text(game, R.id.totalwords));
		assertEquals(shown, text(game, R.id.points));
		assertEquals(String.join(" - ", words), text(game, R.id.foundwords));
	}

	@Test
	public void saveStoresNameAndAddsScoreToSortedFile() throws Exception {
		// Seeds the private scores file (mode 0 overwrites it) with two lines of the form
		// number#date#name.
		OutputStreamWriter w = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput("boogle_scores.txt", 0));
		w.write("100500#1/2/2020#ann\n100003#3/4/2021#bob\n");
		w.close();
		// The saved "name" preference pre-fills the dialog's name box, and Save stores the edited
		// name back.
		prefs().setString("name", "Zoe");
		GameActivity game = play(GameActivity.class);
		List<String> grid = gridFile("boggle_en.txt", 2);
		swipe(game, path(letters(game), wordOf(grid, 4)));
		clockTo(game, "03:00");
		int score = score(1, grid.size() - 1, 2);
		AlertDialog end = scoreDialog();
		assertEquals("Score: " + score, title(end));
		EditText name = end.findViewById(R.id.nameEdit);
		assertEquals("Zoe", name.getText().toString());
		name.setText("Max");
		end.findViewById(R.id.saveBtn).performClick();
		assertEquals("Max", prefs().getString("name", null));
		// The date is built from today's day, month and year without zero padding. Calendar counts
		// months from 0, hence the + 1.
		Calendar now = Calendar.getInstance();
		String line = (100000 + score) + "#" + now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
				+ now.get(Calendar.YEAR) + "#Max";
		String file = new String(RuntimeEnvironment.getApplication().openFileInput("boogle_scores.txt").readAllBytes());
		// Lines are expected in ascending order of the leading number, which is 100000 plus the
		// score. The new line therefore falls between 100003 and 100500.
		assertEquals("100003#3/4/2021#bob\n" + line + "\n100500#1/2/2020#ann\n", file);
		// Saving closes the game and starts Results.
		assertTrue(game.isFinishing());
		follow(Results.class);
	}

	@Test
	public void playAgainDealsNextGridAndWrapsAfterSixty() throws Exception {
		// With grid 59 saved, the game deals grid 60. Play Again then deals grid 1, so grid
		// numbers wrap after 60.
		prefs().setInt("grid", 59);
		GameActivity game = play(GameActivity.class);
		assertEquals(gridFile("boggle_en.txt", 60).get(0), letters(game));
		clockTo(game, "03:00");
		scoreDialog().findViewById(R.id.playAgain).performClick();
		assertNull(scoreDialog());
		List<String> grid = gridFile("boggle_en.txt", 1);
		assertEquals(grid.get(0), letters(game));
		assertEquals("0 / " + (grid.size() - 1), text(game, R.id.totalwords));
		// A new game restarts the clock. One elapsed second later the countdown reads 2:58.
		assertEquals("2:59", text(game, R.id.timerString));
		clockTo(game, "00:01");
		assertEquals("2:58", text(game, R.id.timerString));
	}

	@Test
	public void checkInAndShareCarryScoreAndCheckInHidesWhenOff() throws Exception {
		GameActivity game = play(GameActivity.class);
		List<String> grid = gridFile("boggle_en.txt", 2);
		swipe(game, path(letters(game), wordOf(grid, 3)));
		clockTo(game, "03:00");
		// A 3-letter word scores 1 point. The check-in and the share text both carry this sentence
		// with that score.
		String said = "I just scored " + score(1, grid.size() - 1, 1) + " points on Boogledroid!";
		AlertDialog end = scoreDialog();
		end.findViewById(R.id.check_heyzap).performClick();
		// The check-in message is read back from the toast the stub check-in shows.
		assertEquals(said, ShadowToast.getTextOfLatestToast());
		end.findViewById(R.id.facebook).performClick();
		// Share starts a chooser that wraps the real intent. The message must begin that intent's
		// EXTRA_TEXT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).startsWith(said));
		// Turning the "heyzap" preference off hides the check-in button on the next game's score
		// dialog.
		prefs().setBoolean("heyzap", false);
		end.findViewById(R.id.playAgain).performClick();
		clockTo(game, "03:00");
		assertEquals(View.GONE, scoreDialog().findViewById(R.id.check_heyzap).getVisibility());
	}

	@Test
	public void rotationsTurnLettersAndWordsCheckOnTurnedGrid() throws Exception {
		GameActivity game = play(GameActivity.class);
		RoboMenu menu = menu(game);
		String before = letters(game);
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_RLEFT));
		String left = letters(game);
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_RRIGTH));
		String right = letters(game);
		assertEquals(right, String.join("", game.listelettres));
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++) {
				// Turning left puts old cell (c, 3-r) at (r, c), a counter-clockwise turn: the
				// top-right letter moves to the top left. Turning right puts (3-c, r) at (r, c), a
				// clockwise turn, so left then right gives back the first grid.
				assertEquals(before.charAt(c * 4 + 3 - r), left.charAt(r * 4 + c));
				assertEquals(left.charAt((3 - c) * 4 + r), right.charAt(r * 4 + c));
			}
		// The grid is turned once more, and the 6-letter word (5 points) is then pathed on the
		// turned letters. The game's listelettres must follow the shown letters.
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_RLEFT));
		List<String> grid = gridFile("boggle_en.txt", 2);
		String word = wordOf(grid, 6);
		swipe(game, path(letters(game), word));
		assertEquals(word, text(game, R.id.foundwords));
		assertEquals(String.valueOf(score(1, grid.size() - 1, 5)), text(game, R.id.points));
		assertEquals(letters(game), String.join("", game.listelettres));
	}

	@Test
	public void menuReloadsNextGridSwitchesModeAndOpensSettings() throws Exception {
		GameActivity game = play(GameActivity.class);
		RoboMenu menu = menu(game);
		// Reload moves from grid 2 to grid 3 and resets the count.
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_RESET));
		List<String> grid = gridFile("boggle_en.txt", 3);
		assertEquals(grid.get(0), letters(game));
		assertEquals("0 / " + (grid.size() - 1), text(game, R.id.totalwords));
		Button cell = cells(game).get(5);
		cell.performClick();
		// In the default swipe mode a click on a cell selects nothing.
		assertNotEquals(R.drawable.orange, background(cell));
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_SELECT));
		// The item's title reads Tap while tap mode is on, and clicks then mark cells orange.
		assertEquals("Tap", menu.findItem(GameActivity.MENU_SELECT).getTitle().toString());
		cell.performClick();
		assertEquals(R.drawable.orange, background(cell));
		// A second click submits a one-letter path, which is dropped, so nothing stays selected
		// when the mode switches back.
		cell.performClick();
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_SELECT));
		assertEquals("Swipe", menu.findItem(GameActivity.MENU_SELECT).getTitle().toString());
		cell.performClick();
		assertNotEquals(R.drawable.orange, background(cell));
		game.onOptionsItemSelected(menu.findItem(GameActivity.MENU_SETTINGS));
		follow(Preferences.class);
	}

	@Test
	public void nextGridsFirstWordStartsAfreshWithoutVisualHelp() throws Exception {
		prefs().setBoolean("visual", false);
		GameActivity game = play(GameActivity.class);
		tapMode(game);
		// The 3-letter word is found on grid 2 before Reload. The first word on grid 3 must then
		// count as well.
		tap(game, path(letters(game), wordOf(gridFile("boggle_en.txt", 2), 3)));
		settle();
		game.onOptionsItemSelected(menu(game).findItem(GameActivity.MENU_RESET));
		List<String> grid = gridFile("boggle_en.txt", 3);
		tap(game, path(letters(game), wordOf(grid, 3)));
		assertEquals("1 / " + (grid.size() - 1), text(game, R.id.totalwords));
	}

	@Test
	public void twoPlayerGameRefusesReloadAndSettings() throws Exception {
		// Sets the two-player flag directly on the shared settings object.
		UtilSettings.getInstance(RuntimeEnvironment.getApplication()).twoplayers = true;
		GameActivity game = play(GameActivity.class);
		RoboMenu menu = menu(game);
		String before = letters(game);
		for (int item : new int[] { GameActivity.MENU_RESET, GameActivity.MENU_SETTINGS }) {
			// Toasts are reset each round so each menu item's own toast is the one checked.
			ShadowToast.reset();
			game.onOptionsItemSelected(menu.findItem(item));
			// Both items show the same toast and do nothing else: the grid stays and no activity
			// starts.
			assertEquals("Unavailable during this game", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, letters(game));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backShowsQuitOverlayAndTouchClosesGame() throws Exception {
		GameActivity game = play(GameActivity.class);
		game.onBackPressed();
		// Back only opens the overlay; the game finishes when the overlay's root is touched.
		assertNotNull(showingDialog().findViewById(R.id.touchToFinish));
		assertFalse(game.isFinishing());
		showingDialog().findViewById(R.id.layout_root).performClick();
		assertTrue(game.isFinishing());
	}

	private static void tick(int seconds) {
		// Advances the main looper's clock and runs every task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the clock run until the hidden Chronometer shows this elapsed time. */
	private static void clockTo(GameActivity game, String elapsed) {
		// Steps 500 ms at a time, up to 2000 steps (1000 s of looper time), and stops as soon as
		// the hidden timer shows the wanted text. Half-second steps ensure no shown second is
		// skipped past.
		for (int i = 0; i < 2000 && !text(game, R.id.timer).equals(elapsed); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(elapsed, text(game, R.id.timer));
	}

	/**
	 * Integer division comes before the + 1. For example, 2 words found of 30 worth 3 points give
	 * (200/30 + 1) * 3 = (6 + 1) * 3 = 21.
	 */
	private static int score(int found, int total, int points) {
		return (100 * found / total + 1) * points;
	}

	private static String wordOf(List<String> grid, int length) {
		// Index 0 holds the grid's letters, so the search starts at the first word and returns the
		// first word of that length.
		for (String w : grid.subList(1, grid.size()))
			if (w.length() == length)
				return w;
		throw new AssertionError("no word of " + length);
	}

	private static RoboMenu menu(GameActivity game) {
		// A fresh menu is filled by the game for each call, so its item titles show the mode at
		// that time.
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		return menu;
	}

	private static void tapMode(GameActivity game) {
		// The item toggles the mode, so this switches from the default swipe mode to tap mode only
		// when called once.
		game.onOptionsItemSelected(menu(game).findItem(GameActivity.MENU_SELECT));
	}

	/** Taps the cells, then the last one again to submit. */
	private static void tap(GameActivity game, List<Integer> p) {
		List<Button> cells = cells(game);
		for (int i : p)
			cells.get(i).performClick();
		// The extra tap on the last cell is what submits the path.
		cells.get(p.get(p.size() - 1)).performClick();
	}

	/** Swipes over the gesture overlay through the cells' centres. */
	private static void swipe(GameActivity game, List<Integer> p) throws InterruptedException {
		View overlay = game.findViewById(R.id.gestures);
		long t = SystemClock.uptimeMillis();
		// Sends ACTION_DOWN on the first cell, ACTION_MOVE on each later cell, then ACTION_UP on
		// the last cell, 10 ms apart. A path 5, 6, 10 gives DOWN 5, MOVE 6, MOVE 10, UP 10.
		for (int i = 0; i <= p.size(); i++) {
			int c = p.get(Math.min(i, p.size() - 1));
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < p.size() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Cell centres are taken at 55 + 70 per column for x and 55 + 70 per row for y.
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 55 + 70 * (c % 4), 55 + 70 * (c / 4), 0));
		}
		cleared(game);
	}

	/** Waits for the game's 250 ms clearing thread to put every cell back. */
	private static void cleared(GameActivity game) throws InterruptedException {
		// Gives up after 20 rounds without failing; any cell still coloured then shows up in the
		// caller's later assertions.
		for (int i = 0; i < 20 && !cells(game).stream().allMatch(b -> background(b) == R.drawable.editbox_background_normal); i++)
			settle();
	}

	private static AlertDialog scoreDialog() {
		// Only the latest dialog is looked at, and it counts only while it shows, so a dismissed
		// dialog gives null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}
}
