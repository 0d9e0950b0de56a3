/*
 * Tests the Results screen, either opened straight from an intent carrying the grid, all words,
 * the player's words, counts and score, or reached by playing a timed game to its end. rows reads
 * the list back through its adapter as "word points colour" strings. started reads the next queued
 * intent as a class name or a data string, so replays and dictionary links are checked alike.
 * Preferences are seeded through prefs() to reach states such as a seventh play.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends GameTestBase {

	private static ArrayList<String> list(String words) {
		// Splits on single spaces, so "CAT" gives a one-element list, and the copy is an ArrayList
		// because putStringArrayListExtra takes one.
		return new ArrayList<String>(Arrays.asList(words.split(" ")));
	}

	/** Opens Results as a finished game does, on the grid A..P. */
	private static Results open(String full, String player, int score) throws Exception {
		// Both counts are taken from the same lists as the words, so totalwords and the percentage
		// follow from full and player.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Results.class)
				.putStringArrayListExtra("jeu", list("A B C D E F G H I J K L M N O P"))
				.putStringArrayListExtra("full", list(full)).putStringArrayListExtra("player", list(player))
				.putExtra("nbmotstotal", list(full).size()).putExtra("nbmotsfound", list(player).size())
				.putExtra("score", score);
		Results r = Robolectric.buildActivity(Results.class, i).setup().get();
		settle();
		return r;
	}

	/** The list's rows as "word points colour", colour 1 for blue (the player's words), 0 for black. */
	private static List<String> rows(Results r) {
		ListView l = (ListView) r.findViewById(R.id.list2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView w = (TextView) v.findViewById(R.id.word), p = (TextView) v.findViewById(R.id.wordpoint);
			int c = w.getCurrentTextColor();
			// The word and its points must share a colour, so one colour stands for the whole row.
			assertEquals(c, p.getCurrentTextColor());
			// A colour other than blue or black is kept as its raw int, so a mismatch shows in the
			// failure message.
			rows.add(w.getText() + " " + p.getText() + " " + (c == Color.BLUE ? 1 : c == Color.BLACK ? 0 : c));
		}
		return rows;
	}

	private static View row(Results r, int i) {
		ListView l = (ListView) r.findViewById(R.id.list2);
		return l.getAdapter().getView(i, null, l);
	}

	private static String started() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each call takes the intent off the queue, so null means nothing started since the last
		// call, and an intent with no component gives its data string.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	@Test
	public void timedGameEndsOnResultsOfItsGrid() throws Exception {
		GameActivity g = play(GameActivity.class);
		List<String> grid = gridFile("boggle_en.txt", 2);
		String w = grid.get(1);
		RoboMenu m = new RoboMenu(g);
		g.onCreateOptionsMenu(m);
		// Selecting MENU_SELECT puts the game in the mode where clicks on cells build a word.
		g.onOptionsItemSelected(m.findItem(GameActivity.MENU_SELECT));
		List<Integer> p = path(grid.get(0), w);
		for (int c : p)
			cells(g).get(c).performClick();
		// Clicking the last cell a second time sends the word built so far.
		cells(g).get(p.get(p.size() - 1)).performClick();
		settle();
		String score = text(g, R.id.points);
		showWindow(g);
		// Advances the looper's clock 181 s, enough for the game to end and show the dialog with
		// saveBtn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		showingDialog().findViewById(R.id.saveBtn).performClick();

		Results r = follow(Results.class);
		// Grid 2 is the first solo game's grid, so Results must show the same 16 letters the
		// player had.
		assertEquals(grid.get(0), letters(r));
		List<String> words = new ArrayList<String>(), shown = new ArrayList<String>();
		for (String s : rows(r)) {
			shown.add(s.split(" ")[0]);
			if (s.endsWith(" 1"))
				words.add(s.split(" ")[0]);
		}
		// Only the sent word may be blue, since blue marks exactly the player's words.
		assertEquals(Arrays.asList(w), words);
		Collections.sort(shown);
		// The shown words, once sorted, must equal the file's word list, so no solution is missing
		// or added.
		assertEquals(grid.subList(1, grid.size()), shown);
		assertEquals(score, text(r, R.id.finalscore));
		assertEquals(View.VISIBLE, r.findViewById(R.id.highResults).getVisibility());
	}

	@Test
	public void resultsListWordsByLengthThenAlphabetAndCountThePlayersWords() throws Exception {
		Results r = open("TREES CAT STREETS TOE CATS ACT STREET TREE", "TOE CAT ACT TREE CATS TREES STREETS", 1234);
		assertEquals("ABCDEFGHIJKLMNOP", letters(r));
		// Rows sort by length, then by alphabet. Points rise with length, from 1 for three letters
		// to 7 for seven, and STREET is black because the player lacks it.
		assertEquals(Arrays.asList("ACT 1 1", "CAT 1 1", "TOE 1 1", "CATS 2 1", "TREE 2 1", "TREES 3 1", "STREET 5 0",
				"STREETS 7 1"), rows(r));
		assertEquals("1234", text(r, R.id.finalscore));
		// 7 of 8 words is 87.5%, shown as 87%, so the fraction is cut rather than rounded.
		assertEquals("7/8", text(r, R.id.totalwords));
		assertEquals("87%", text(r, R.id.pourcentage));
		String counts = "";
		for (int id : new int[] { R.id.nb3, R.id.nb4, R.id.nb5, R.id.nb6, R.id.nb7 })
			counts += text(r, id).split(" ")[0];
		// The first token of nb3..nb7 counts the player's words of that length: ACT CAT TOE is 3,
		// CATS TREE is 2, TREES is 1, none has six letters, and STREETS is 1.
		assertEquals("32101", counts);
		// A word on all sixteen tiles.
		assertEquals(Arrays.asList("ABCDEFGHIJKLMNOP 250 0"), rows(open("ABCDEFGHIJKLMNOP", "CAT", 1)));
	}

	@Test
	public void dictionaryHintShowsOnlyOnce() throws Exception {
		open("CAT", "CAT", 1);
		// The first Results shows the dictionary hint. After it is dismissed, a second Results in
		// the same test shows none, so having seen it is remembered.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.click_dictionnary), ((TextView) showingDialog().findViewById(R.id.new_version)).getText().toString());
		showingDialog().dismiss();
		open("CAT", "CAT", 1);
		assertNull(showingDialog());
	}

	@Test
	public void tappingAWordOpensTheDictionaryOfTheSavedLanguageWhenOnline() throws Exception {
		Results r = open("CAT", "CAT", 1);
		row(r, 0).performClick();
		assertEquals("http://www.thefreedictionary.com/CAT", started());
		// langue2 is read at each tap, since the same open screen switches to the other dictionary
		// after this change.
		prefs().setInt("langue2", 2);
		row(r, 0).performClick();
		assertEquals("http://m.sensagent.com/fr/definition-synonyme/definir.xhtml?w=CAT&stl=de-de", started());
		// With no active network, the tap starts nothing.
		shadowOf((ConnectivityManager) r.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(r, 0).performClick();
		assertNull(started());
	}

	@Test
	public void playAgainRestartsTheSameGameAndAsksForARatingFromTheSeventhPlay() throws Exception {
		// With hint3 set and nbplayed at 5, the first play-again below starts the game with no
		// dialog, and the next one asks for a rating before starting anything.
		prefs().setString("hint3", "true");
		prefs().setInt("nbplayed", 5);
		open("CAT", "CAT", 1).findViewById(R.id.playResults).performClick();
		assertNull(showingDialog());
		assertEquals(GameActivity.class.getName(), started());

		open("CAT", "CAT", 1).findViewById(R.id.playResults).performClick();
		assertNull(started());
		// Choosing later closes the rating dialog and only then starts the game.
		showingDialog().findViewById(R.id.thanks_text_later).performClick();
		assertNull(showingDialog());
		assertEquals(GameActivity.class.getName(), started());

		// notime makes the replay target TimelessActivity, which the last step checks.
		UtilSettings.getInstance(RuntimeEnvironment.getApplication()).notime = true;
		open("CAT", "CAT", 1).findViewById(R.id.playResults).performClick();
		showingDialog().findViewById(R.id.thanks_text_yes).performClick();
		// Voting yes stores voted and opens the store page instead of a game, and afterwards no
		// rating dialog shows.
		assertTrue(prefs().getBoolean("voted", false));
		assertEquals("http://market.android.com/details?id=org.norroro.boogledroid", started());

		open("CAT", "CAT", 1).findViewById(R.id.playResults).performClick();
		assertNull(showingDialog());
		assertEquals(TimelessActivity.class.getName(), started());
	}
}
