/*
 * Gives every game test a shared toolkit on top of Robolectric. A @Before step clears process-wide
 * singletons. Launch helpers build an activity, pump the main looper until the start overlay
 * dialog shows, and touch it. Board helpers cover the 4x4 grid, and both cells and path number its
 * cells 0..15 row by row, so an index from path picks the matching Button. gridFile reads the same
 * asset the game deals from, giving tests the letters and words to expect. follow takes intents
 * from the application's started-activity queue, so each call consumes one.
 */
package org.norroro.boogledroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.scoreloop.android.coreui.ScoreloopManager;
import com.scoreloop.client.android.core.model.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared steps of the game tests: fresh process-wide state, starting a game screen as a player
 * does, the board's cells and paths of cells spelling a word.
 */
public abstract class GameTestBase {

	@Before
	public void freshProcess() throws Exception {
		// Gives every data source the same media info, which Robolectric's MediaPlayer needs
		// before the game's sounds can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// The singletons outlive a test's application; each test starts as a new process.
		for (Class<?> c : new Class<?>[] { Sauvegarde.class, UtilSettings.class, UtilSound.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					// setAccessible lets a private field be written, and set with a null target
					// writes the static field, so the next getInstance builds a new object.
					f.setAccessible(true);
					f.set(null, null);
				}
		// Challenge and session state are reset too, so nothing a previous test left there is
		// seen.
		ScoreloopManager.resetCurrentChallenge();
		Session.reset();
	}

	static Sauvegarde prefs() {
		return Sauvegarde.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs what the game's loading and clearing threads post to the main thread. */
	static void settle() throws InterruptedException {
		// Eight rounds of 50 ms give the game's worker threads about 400 ms of real time, and each
		// idle runs whatever they posted to the main looper meanwhile.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Dialog showingDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog gives null, which callers treat as no dialog at all.
		return d != null && d.isShowing() ? d : null;
	}

	/** Starts a game screen and waits for its start overlay. */
	static <T extends Activity> ActivityController<T> launch(Class<T> type) throws InterruptedException {
		ActivityController<T> c = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
		waitOverlay();
		return c;
	}

	static void waitOverlay() throws InterruptedException {
		// Polls up to 100 settles (about 40 s) until a showing dialog holds layout_root, and
		// returns without failing if none appears.
		for (int i = 0; i < 100 && (showingDialog() == null || showingDialog().findViewById(R.id.layout_root) == null); i++)
			settle();
	}

	/** Shows the window as a phone does: Robolectric keeps it hidden, and a hidden Chronometer doesn't tick. */
	static void showWindow(Activity a) {
		// handleAppVisibility is not public, so it is called by name on the decor view's
		// ViewRootImpl with a boolean true.
		ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	/** Follows the timed game the last click started, on screen, and touches its start overlay. */
	static GameActivity followGame() throws InterruptedException {
		GameActivity g = follow(GameActivity.class);
		waitOverlay();
		// The window is shown before the overlay is touched, so the clock runs from the moment the
		// grid is dealt.
		showWindow(g);
		touchOverlay();
		return g;
	}

	/** Starts a game screen and touches its start overlay: the grid is dealt. */
	static <T extends Activity> T play(Class<T> type) throws InterruptedException {
		T a = launch(type).get();
		touchOverlay();
		return a;
	}

	static void touchOverlay() throws InterruptedException {
		// Clicking the overlay's root deals the grid, and settle then runs what the game posts
		// after it.
		showingDialog().findViewById(R.id.layout_root).performClick();
		settle();
	}

	/** Follows the activity the last click started. */
	static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
		// A null intent here fails on getComponent, so a click must have started an activity
		// first.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		// The activity is built with the very intent the app sent, so its extras reach it
		// unchanged.
		T a = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return a;
	}

	static List<Button> cells(Activity a) {
		List<Button> cells = new ArrayList<Button>();
		// Row-major order puts the button at row r, column c at index r*4+c, the numbering path
		// uses.
		for (int row : new int[] { R.id.ligne1, R.id.ligne2, R.id.ligne3, R.id.ligne4 })
			for (int i = 0; i < 4; i++)
				cells.add((Button) ((TableRow) a.findViewById(row)).getChildAt(i));
		return cells;
	}

	static String letters(Activity a) {
		StringBuilder s = new StringBuilder();
		for (Button b : cells(a))
			s.append(b.getText());
		return s.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int background(View v) {
		// Gives the drawable resource id the background was created from, so tests compare it with
		// R.drawable constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Cells (0..15, row by row) of a path of neighbours, each used once, spelling word; null if none. */
	static List<Integer> path(String letters, String word) {
		// Starts are tried from 0 upward, so of several paths the one from the lowest starting
		// cell wins.
		for (int start = 0; start < 16; start++) {
			List<Integer> p = new ArrayList<Integer>();
			if (extend(letters, word, start, p))
				return p;
		}
		return null;
	}

	private static boolean extend(String letters, String word, int cell, List<Integer> p) {
		// p.size() is the index of the letter this cell must match, and a cell already in p is
		// refused, so no tile is used twice.
		if (p.contains(cell) || letters.charAt(cell) != word.charAt(p.size()))
			return false;
		p.add(cell);
		if (p.size() == word.length())
			return true;
		for (int dr = -1; dr <= 1; dr++)
			for (int dc = -1; dc <= 1; dc++) {
				// For cell 5 (row 1, col 1) the eight offsets give 0, 1, 2, 4, 6, 8, 9, 10, while
				// for corner cell 0 only 1, 4 and 5 pass the bounds.
				int r = cell / 4 + dr, c = cell % 4 + dc;
				if ((dr != 0 || dc != 0) && r >= 0 && r < 4 && c >= 0 && c < 4 && extend(letters, word, r * 4 + c, p))
					return true;
			}
		// Backtracks by dropping the cell, so p is as the caller left it before the next neighbour
		// is tried.
		p.remove(p.size() - 1);
		return false;
	}

	/** Grid number n of an asset file, read apart from the game: its 16 letters, then its words. */
	static List<String> gridFile(String file, int n) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(file)));
		List<String> grid = new ArrayList<String>();
		StringBuilder letters = new StringBuilder();
		int index = 0, line = 0;
		// line counts every line read, so the file's first two lines are skipped. Each "####" line
		// moves on to the next grid, and grid 0 is the lines before the first separator.
		for (String s = br.readLine(); s != null; s = br.readLine(), line++) {
			if (line < 2)
				continue;
			if (s.equals("####")) {
				index++;
				continue;
			}
			// The first lines of grid n give letters with spaces removed until 16 are gathered ("A
			// B C D" adds ABCD), and every later line of that grid is one word.
			if (index == n && letters.length() < 16)
				letters.append(s.replace(" ", ""));
			else if (index == n)
				grid.add(s);
		}
		// Element 0 is the 16 letters, and the elements after it are the words in file order.
		grid.add(0, letters.toString());
		return grid;
	}
}
