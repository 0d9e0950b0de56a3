/*
 * Checks the settings screen against the stored preferences and the game. Each test opens
 * Preferences from a launcher built once per test and taps rows through the PreferenceScreen as
 * its list would. It then reads back Sauvegarde values, a new game's grid, flag and dictionary
 * link, or a string from round that names, in fixed order, what one timed game did under the
 * current settings. KEYS, ON and TEXTS are parallel arrays indexed alike.
 */
package org.norroro.boogledroid;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameTestBase {

	static final String[] KEYS = { "son", "vibration", "animation", "rotation", "heyzap", "visual" };
	/** The game's defaults, which the screen must show before any change. */
	static final boolean[] ON = { false, true, true, false, true, true };
	/**
	 * TEXTS[i][0] is the activate text and [1] the desactivate one, so a box that is on shows [1].
	 */
	static final int[][] TEXTS = { { R.string.activate_sound, R.string.desactivate_sound },
			{ R.string.activate_vibration, R.string.desactivate_vibration },
			{ R.string.activate_animation, R.string.desactivate_animation },
			{ R.string.activate_rotation, R.string.desactivate_rotation },
			{ R.string.activate_heyzap, R.string.desactivate_heyzap },
			{ R.string.activate_visual, R.string.desactivate_visual } };

	final Application app = RuntimeEnvironment.getApplication();
	SplashScreen menu;

	@Test
	public void settingsShowEachChoiceAndCopyEachTapIntoSauvegarde() throws Exception {
		Preferences pa = openSettings();
		for (int i = 0; i < KEYS.length; i++) {
			CheckBoxPreference box = (CheckBoxPreference) pa.findPreference(KEYS[i]);
			// The key is the assert message, so a failure names the setting.
			assertEquals(KEYS[i], ON[i], box.isChecked());
			assertEquals(app.getString(TEXTS[i][ON[i] ? 1 : 0]), box.getSummary());
			tap(pa, KEYS[i]);
			// The default is also the fallback, so the check passes only if the tap stored the
			// opposite value.
			assertEquals(KEYS[i], !ON[i], prefs().getBoolean(KEYS[i], ON[i]));
			assertEquals(app.getString(TEXTS[i][ON[i] ? 0 : 1]), box.getSummary());
		}
		// The stored langue2 value is an entry's index, as the Deutsch test below shows with index
		// 2.
		assertArrayEquals(new String[] { "Français", "English", "Deutsch", "Italiano", "Español" },
				((ListPreference) pa.findPreference("langue2")).getEntries());
	}

	@Test
	public void gameFollowsEachSetting() throws Exception {
		// These are the defaults: sound off, so all four players stay prepared (-), and every
		// other setting on.
		assertEquals("upright animated hints hints vibrates checkin ----", round());
		Preferences pa = openSettings();
		// Each of the six settings is flipped once from its default.
		for (String key : KEYS)
			tap(pa, key);
		// Every word of the string changes once all six are flipped, so each setting reaches the
		// game.
		assertEquals("turns still nohints nohints silent nocheckin PPPP", round());
	}

	@Test
	public void chosenLanguageGivesItsGridFlagAndDictionary() throws Exception {
		Preferences pa = openSettings();
		ListPreference list = (ListPreference) pa.findPreference("langue2");
		tap(pa, "langue2");
		((AlertDialog) list.getDialog()).getListView().performItemClick(null, 2, 2);
		// the list then closes itself on a post to its window, which Robolectric leaves undone
		list.getDialog().dismiss();
		settle();
		assertEquals(2, prefs().getInt("langue2", 1));
		assertEquals("Deutsch", list.getTitle());

		// The first game after the change deals grid 2 of the German file, just as an English game
		// deals grid 2 of its own.
		GameActivity game = startGame();
		assertEquals(gridFile("boggle_de.txt", 2).get(0), letters(game));
		ImageView flag = (ImageView) game.findViewById(R.id.currentflag);
		assertEquals(R.drawable.german_small, shadowOf(flag.getDrawable()).getCreatedFromResId());

		// 181 s on the looper clock ends the timed game, and saveBtn then leads to Results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		showingDialog().findViewById(R.id.saveBtn).performClick();
		Results results = follow(Results.class);
		View row = results.getListAdapter().getView(0, null, results.getListView());
		row.performClick();
		String url = shadowOf(app).getNextStartedActivity().getDataString();
		// Row 0's link carries the first item's text with any # removed, plus the German suffix.
		assertEquals("http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w="
				+ results.getListAdapter().getItem(0).toString().replace("#", "") + "&stl=de-de", url);
	}

	@Test
	public void savedSettingsComeBackAsSaved() {
		Save s = new Save();
		s.version = "9.9";
		s.name = "Ann";
		s.langue = 3;
		s.grid = 7;
		// each value differs from what retrieve gives when nothing is stored
		s.son = s.vibration = s.animation = false;
		s.voted = true;
		// Mode 0 is MODE_PRIVATE, and the test commits the editor itself before retrieve reads it
		// back.
		SharedPreferences p = app.getSharedPreferences("saved", 0);
		SharedPreferences.Editor e = p.edit();
		Sauvegarde.save(e, s);
		e.commit();
		Save r = Sauvegarde.retrieve(p, app);
		assertEquals("9.9 Ann 3 7 false false false true", r.version + " " + r.name + " " + r.langue + " "
				+ r.grid + " " + r.son + " " + r.vibration + " " + r.animation + " " + r.voted);
	}

	@Test
	public void newGrilleDealsGridZeroOfSavedLanguage() throws Exception {
		prefs().setInt("langue2", 3);
		// With langue2 at 3, NewGrille must deal grid 0 of the Italian file.
		Grille g = new NewGrille().createGrille(app);
		List<String> grid = gridFile("boggle_it.txt", 0);
		StringBuilder letters = new StringBuilder();
		// grille holds rows of chars, and appending each row in turn gives the row-major 16
		// letters gridFile returns.
		for (char[] row : g.grille)
			letters.append(row);
		assertEquals(grid.get(0), letters.toString());
		// The solutions must match the file's words in file order.
		assertEquals(grid.subList(1, grid.size()), g.solutionsList);
	}

	/** The launcher, started once per test. */
	private SplashScreen launcher() {
		// JUnit makes a new test object per test, so menu starts null each time and one launcher
		// serves both rounds of gameFollowsEachSetting.
		if (menu == null)
			menu = buildActivity(SplashScreen.class).setup().get();
		return menu;
	}

	private Preferences openSettings() throws InterruptedException {
		launcher().findViewById(R.id.settings).performClick();
		return follow(Preferences.class);
	}

	/** Whether a free neighbour of the last used cell shows the hint. */
	private static String hint(List<Button> cells, List<Integer> used) {
		// Scans from cell 0 for the first cell not used and within one row and one column of c.
		// With used [0, 1], c is 1 and n stops at 2. One or two used cells always leave a free
		// neighbour, since every cell has at least three.
		int c = used.get(used.size() - 1), n = 0;
		while (used.contains(n) || Math.abs(n / 4 - c / 4) > 1 || Math.abs(n % 4 - c % 4) > 1)
			n++;
		// A greenlight background on that neighbour is what counts as a hint.
		return background(cells.get(n)) == R.drawable.greenlight ? " hints" : " nohints";
	}

	/** A tap on the row of key, as the settings list passes it on. */
	@SuppressWarnings("deprecation")
	private static void tap(Preferences pa, String key) {
		PreferenceScreen s = pa.getPreferenceScreen();
		for (int i = 0; i < s.getPreferenceCount(); i++)
			if (key.equals(s.getPreference(i).getKey()))
				s.onItemClick(pa.getListView(), null, i, i);
	}

	private GameActivity startGame() throws InterruptedException {
		launcher().findViewById(R.id.newgame).performClick();
		return followGame();
	}

	/**
	 * One timed game from the launcher in tap mode: a word tapped and sent, a new path, then the clock
	 * runs out.
	 * Tells what followed the settings; the sounds are tic, good word, clock, end (P: played).
	 */
	private String round() throws Exception {
		GameActivity game = startGame();
		List<Button> cells = cells(game);
		// Any orientation other than SCREEN_ORIENTATION_SENSOR reads as upright.
		String s = game.getRequestedOrientation() == SCREEN_ORIENTATION_SENSOR ? "turns" : "upright";
		// An animation on the first cell stands for the whole board's animation.
		s += !shadowOf(cells.get(0)).getAnimations().isEmpty() ? " animated" : " still";
		RoboMenu m = new RoboMenu(game);
		game.onCreateOptionsMenu(m);
		game.onOptionsItemSelected(m.findItem(GameActivity.MENU_SELECT));
		// The word played is the grid file's first word, with the grid number read from the stored
		// grid value after the game has dealt.
		List<String> grid = gridFile("boggle_en.txt", prefs().getInt("grid", 0));
		List<Integer> path = path(letters(game), grid.get(1));
		for (int i = 0; i < path.size(); i++) {
			cells.get(path.get(i)).performClick();
			// After the second cell, the hint is checked beside it.
			if (i == 1)
				s += hint(cells, path.subList(0, 2));
		}
		cells.get(path.get(path.size() - 1)).performClick();
		settle();
		// a tap after the word is sent starts a new path
		cells.get(path.get(0)).performClick();
		s += hint(cells, path.subList(0, 1));
		// The vibration check is the haptic feedback recorded on timerString.
		s += shadowOf((View) game.findViewById(R.id.timerString)).lastHapticFeedbackPerformed()
				== HapticFeedbackConstants.VIRTUAL_KEY ? " vibrates" : " silent";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		// check_heyzap sits on the end-of-game dialog, which shows once the clock has run out.
		s += showingDialog().findViewById(R.id.check_heyzap).getVisibility() == View.VISIBLE ? " checkin" : " nocheckin";
		UtilSound u = UtilSound.getInstance(app);
		s += " ";
		for (MediaPlayer p : new MediaPlayer[] { u.sound_tic, u.sound_word_good, u.sound_clock, u.sound_end })
			s += shadowOf(p).getState() == State.PREPARED ? "-" : "P";
		return s;
	}
}
