/*
 * Runs the highscore and challenge screens under Robolectric. Challenges and scores are seeded
 * through Server, with Session.switchUser acting as other players, and the screens are driven by
 * clicks. Results are read back as texts and list rows. Each row is flattened into one
 * space-separated string: login, stake and outcome in the history, or flag id, login and stake in
 * the open list. Helpers open ChallengesActivity on a chosen tab and let the game clock run out so
 * the following screen can be picked up. Balances start at 1000 in every test, which the balance
 * checks rely on.
 */
package org.norroro.boogledroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.scoreloop.android.coreui.*;
import com.scoreloop.client.android.core.model.*;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Highscores and challenges: the Scoreloop screens with the stand-in server, challenges played by the game. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest extends GameTestBase {

	/**
	 * Flag ids as rows show them. In these tests a mode 2 challenge shows DE, mode 4 the Spanish
	 * flag, and a challenge made with "langue2" at 3 shows IT.
	 */
	static final int DE = R.drawable.german_small, IT = R.drawable.italy_small;

	/** A challenge made in the stand-in by who, with who's score, on grid 42; the player is current after. */
	static Challenge make(String who, int stake, int mode, int score) {
		// The switch comes before submitting so the challenge is made as who. Afterwards "player"
		// is always current, whoever was current before.
		Session.switchUser(who);
		Challenge c = new Challenge(new Money(BigDecimal.valueOf(stake)));
		c.setContender(new User(who));
		// Level 42 is the grid the accepting test expects from boggle_de.txt.
		c.setLevel(42);
		c.setMode(mode);
		Server.submitChallenge(c, score);
		Session.switchUser("player");
		return c;
	}

	/** bob accepts the challenge as current user, then plays it for this score. */
	static void bobPlays(Challenge c, int score) {
		Session.switchUser("bob");
		// The challenge has to be accepted before it can be completed.
		Server.acceptChallenge(c);
		Server.completeChallenge(c, score);
		Session.switchUser("player");
	}

	static <T extends Activity> T start(Class<T> type) {
		// setup() runs the full start-up, including onPostCreate, which NewChallengeActivity needs
		// to find its views.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Robolectric's TabHost selects no tab by itself: a tab is selected as a player does. */
	static ChallengesActivity tab(String tag) throws Exception {
		ChallengesActivity a = start(ChallengesActivity.class);
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
		settle();
		return a;
	}

	/** Opens the challenges from the launcher's other modes, on the NEW tab. */
	static ChallengesActivity fromLauncher(SplashScreen s) throws Exception {
		// The challenge entry also clears the two-player flag, which the open challenge test
		// relies on.
		s.findViewById(R.id.modes).performClick();
		showingDialog().findViewById(R.id.challenge).performClick();
		ChallengesActivity a = follow(ChallengesActivity.class);
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTabByTag("NEW");
		settle();
		return a;
	}

	static View view(ChallengesActivity a, int id) {
		// Ids are looked up in the current tab's content, because several tabs hold a
		// challenges_list.
		return ((TabHost) a.findViewById(R.id.tabhost)).getCurrentView().findViewById(id);
	}

	/** Each row's texts and flag (its drawable's id), space-separated. */
	static List<String> rows(ListView l) {
		List<String> rows = new ArrayList<String>();
		// A list with no adapter gives no rows instead of failing.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view.
			ViewGroup row = (ViewGroup) l.getAdapter().getView(i, null, l);
			String s = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				View v = row.getChildAt(j);
				// A text view gives its text, an image gives its drawable's resource id, so an
				// open row reads like DE + " player 50".
				s += (j > 0 ? " " : "") + (v instanceof TextView ? ((TextView) v).getText()
						: shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
			}
			rows.add(s);
		}
		return rows;
	}

	static List<String> rows(ChallengesActivity a) {
		return rows((ListView) view(a, R.id.challenges_list));
	}

	static void tap(ChallengesActivity a, int row) {
		((ListView) view(a, R.id.challenges_list)).performItemClick(null, row, 0);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Intent next() {
		// Each call takes the oldest started intent off the queue, so assertNull(next()) checks
		// that nothing was started since the last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Checks that the game deals grid n of file, and taps out its first word of 4 letters or more. */
	static void word(GameActivity g, String file, int n) throws Exception {
		// The first entry is the grid's letters and the rest are its words.
		List<String> grid = gridFile(file, n);
		assertEquals(grid.get(0), letters(g));
		g.selectbyclick = true;
		for (String w : grid.subList(1, grid.size()))
			if (w.length() > 3) {
				List<Integer> p = path(grid.get(0), w);
				p.add(p.get(p.size() - 1));
				for (int c : p)
					cells(g).get(c).performClick();
				return;
			}
	}

	/** Lets the game's clock reach 3:00, and follows the screen it starts. */
	static <T extends Activity> T end(Class<T> next) throws Exception {
		// 181 seconds is one more than 3:00, so the clock has surely run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		// With null the caller deals with the end of game itself.
		return next == null ? null : follow(next);
	}

	@Test
	public void highscoresListSubmittedSoloScoresBestFirst() throws Exception {
		// Seeding bob with 1 puts his row between the player's two games.
		Server.submitScore(new Score(1, new User("bob")));
		List<String> rows = null;
		String score = null;
		// The first game finds no word and scores 0. The second plays a word from grid 3, which it
		// is expected to deal.
		for (int n = 2; n <= 3; n++) {
			start(SplashScreen.class).findViewById(R.id.newgame).performClick();
			GameActivity g = followGame();
			if (n == 3)
				word(g, "boggle_en.txt", n);
			end(null);
			showingDialog().findViewById(R.id.saveBtn).performClick();
			Results r = follow(Results.class);
			score = text(r, R.id.finalscore);
			r.findViewById(R.id.highResults).performClick();
			rows = rows((ListView) follow(HighscoresActivity.class).findViewById(R.id.list_view));
		}
		// Above 1, so the player's better game ranks first.
		assertTrue(Integer.parseInt(score) > 1);
		// Each submitted game is its own row, best first.
		assertEquals(List.of("1 player " + score, "2 bob 1", "3 player 0"), rows);
	}

	@Test
	public void challengesScreenShowsBalanceOpenChallengesAndHistory() throws Exception {
		// Seeds one challenge of each kind: the player's open 50 and bob's open 70, bob's 20
		// rejected, bob's 30 won by the player 5 to 0, and the player's 40 lost to bob 7 to 0.
		make("player", 50, 2, 0);
		Server.rejectChallenge(make("bob", 20, 1, 0));
		Challenge won = make("bob", 30, 1, 0);
		Server.acceptChallenge(won);
		Server.completeChallenge(won, 5);
		Challenge lost = make("player", 40, 1, 0);
		bobPlays(lost, 7);
		make("bob", 70, 4, 0);
		ChallengesActivity a = fromLauncher(start(SplashScreen.class));
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		assertEquals("player", ((TextView) view(a, R.id.challengewonlost)).getText().toString());
		// 1000 + 30 won − 40 lost = 990; the open 50 is not taken off.
		assertEquals("990 coins", ((TextView) view(a, R.id.challengebalance)).getText().toString());
		view(a, R.id.anyoneplayer).performClick();
		assertEquals(OpenChallengeActivity.class.getName(), next().getComponent().getClassName());
		view(a, R.id.specificplayer).performClick();
		assertEquals(DirectChallengeActivity.class.getName(), next().getComponent().getClassName());
		view(a, R.id.getmore).performClick();
		Intent pay = next();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals(Uri.parse(Session.getCurrentSession().getPaymentUrl()), pay.getData());
		tabs.setCurrentTabByTag("OPEN");
		settle();
		// The open list shows open challenges in the order they were made, including the player's
		// own.
		assertEquals(List.of(DE + " player 50", R.drawable.spanish_small + " bob 70"), rows(a));
		tabs.setCurrentTabByTag("HISTORY");
		settle();
		// The history lists the newest first, and an open challenge has "Anyone" as opponent.
		assertEquals(List.of("bob 40 coins Lost", "bob 30 coins Won", "bob 20 coins Rejected", "Anyone 50 coins Pending"), rows(a));
		tap(a, 0);
		String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(lost.getCreatedAt());
		// Tapping a history row shows when it was made, in BaseActivity's date format, and the
		// opponent's score.
		assertEquals("Made on " + date + "\nOpponent's score: 7", message());
	}

	@Test
	public void openChallengeIsPlayedThenPendingAndOpenToOthers() throws Exception {
		// Language 3 makes the challenge's grid Italian.
		prefs().setInt("langue2", 3);
		// From the launcher, after a two-player game was started: the challenge is played solo.
		SplashScreen s = start(SplashScreen.class);
		s.findViewById(R.id.modes).performClick();
		showingDialog().findViewById(R.id.two).performClick();
		showingDialog().findViewById(R.id.startBtn).performClick();
		// Drops the game intent from the two-player start, so the intents followed later are the
		// challenge's.
		next();
		view(fromLauncher(s), R.id.anyoneplayer).performClick();
		OpenChallengeActivity o = follow(OpenChallengeActivity.class);
		SeekBar stake = (SeekBar) o.findViewById(R.id.new_challenge_stake_slider);
		// The slider's maximum is the starting balance.
		assertEquals(1000, stake.getMax());
		stake.setProgress(200);
		o.findViewById(R.id.new_challenge_play_button).performClick();
		GameActivity g = followGame();
		String grid = letters(g);
		assertEquals(gridFile("boggle_it.txt", ScoreloopManager.getCurrentChallenge().getLevel()).get(0), grid);
		RoboMenu menu = new RoboMenu(g);
		g.onCreateOptionsMenu(menu);
		// During a challenge, reset and settings only show a toast.
		for (int item : new int[] { GameActivity.MENU_RESET, GameActivity.MENU_SETTINGS }) {
			g.onOptionsItemSelected(menu.findItem(item));
			assertEquals(g.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());
		}
		// Neither menu item started a screen.
		assertNull(next());
		assertEquals(grid, letters(g));
		GameResultActivity r = end(GameResultActivity.class);
		// No word was played, and an open challenge doesn't complete, so only the standing score
		// shows.
		assertEquals("Your challenge stands with a score of 0.", text(r, R.id.submitted_score));
		assertEquals(List.of("Anyone 200 coins Pending"), rows(tab("HISTORY")));
		Session.switchUser("bob");
		// Another user sees it as open, under the Italian flag.
		assertEquals(List.of(IT + " player 200"), rows(tab("OPEN")));
	}

	@Test
	public void acceptedChallengeIsPlayedOnItsGridAndWonByScore() throws Exception {
		// Mode 2 and level 42 give grid 42 of boggle_de.txt, and bob's score of 1 is beaten by any
		// word found.
		make("bob", 300, 2, 1);
		tap(tab("OPEN"), 0);
		follow(ChallengeConfirmActivity.class).findViewById(R.id.accept_button).performClick();
		settle();
		word(followGame(), "boggle_de.txt", 42);
		GameResultActivity r = end(GameResultActivity.class);
		assertEquals("Won", text(r, R.id.won_lost));
		assertEquals("You won 300 coins.", text(r, R.id.prize));
		// 1000 + 300 won = 1300.
		assertEquals("1300 coins", ((TextView) view(tab("NEW"), R.id.challengebalance)).getText().toString());
		assertEquals(List.of("bob 300 coins Won"), rows(tab("HISTORY")));
	}

	@Test
	public void directChallengeIsAssignedToThePickedPlayer() throws Exception {
		// bob is the only one with a score, so he is row 0 in the highscores.
		Server.submitScore(new Score(9, new User("bob")));
		view(tab("NEW"), R.id.specificplayer).performClick();
		DirectChallengeActivity d = follow(DirectChallengeActivity.class);
		// Play stays off until an opponent is picked.
		assertFalse(d.findViewById(R.id.new_challenge_play_button).isEnabled());
		d.findViewById(R.id.choose_opponent_button).performClick();
		((ListView) follow(HighscoresActivity.class).findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		// The tap started a new challenge screen with bob as opponent.
		d = follow(DirectChallengeActivity.class);
		assertEquals("Challenge bob", text(d, R.id.challenge_info));
		d.findViewById(R.id.new_challenge_play_button).performClick();
		followGame();
		end(GameResultActivity.class);
		// The stake was never moved, so it is DEFAULT_STAKE, 100.
		assertEquals(List.of("bob 100 coins Pending"), rows(tab("HISTORY")));
		Session.switchUser("carl");
		// A direct challenge isn't open to a third user, only to the opponent.
		assertEquals(List.of(), rows(tab("OPEN")));
		Session.switchUser("bob");
		assertEquals(1, rows(tab("OPEN")).size());
	}

	@Test
	public void tieGoesToTheChallengerAndCostsTheStake() throws Exception {
		Challenge c = make("bob", 100, 1, 5);
		Server.acceptChallenge(c);
		// Set directly, skipping the confirm screen, as if the player had just accepted.
		ScoreloopManager.setCurrentChallenge(c);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GameResultActivity.class).putExtra(GameActivity.KEY_RESULT, 5);
		ActivityController<GameResultActivity> screen = Robolectric.buildActivity(GameResultActivity.class, i).setup();
		settle();
		// Turned, the screen keeps its outcome and submits nothing again.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		settle();
		GameResultActivity r = screen.get();
		assertEquals("Your score: 5", text(r, R.id.submitted_score));
		assertEquals("Lost", text(r, R.id.won_lost));
		assertEquals("You lost 100 coins.", text(r, R.id.prize));
		// 1000 − 100 = 900, taken off only once though the screen was rebuilt.
		assertEquals(900, Session.getCurrentSession().getBalance().getAmount().intValue());
	}

	@Test
	public void openTapsRefuseOwnChallengeAndStakeAboveBalanceAndRejectMarksRejected() throws Exception {
		// Losing the 500 leaves a balance of 500. The open rows are then the player's 10, bob's
		// 600 (above the balance) and bob's 100.
		bobPlays(make("player", 500, 1, 0), 1);
		make("player", 10, 1, 0);
		make("bob", 600, 1, 0);
		make("bob", 100, 1, 0);
		ChallengesActivity a = tab("OPEN");
		tap(a, 0);
		assertEquals("You can't accept your own challenge.", message());
		tap(a, 1);
		assertEquals("Your balance is too low for this stake.", message());
		// Neither refused tap started a screen.
		assertNull(next());
		tap(a, 2);
		follow(ChallengeConfirmActivity.class).findViewById(R.id.reject_button).performClick();
		settle();
		// The newest history row is the one just rejected.
		assertEquals("bob 100 coins Rejected", rows(tab("HISTORY")).get(0));
	}

	@Test
	public void noBalanceKeepsPlayOff() throws Exception {
		// Losing all 1000 leaves a balance of 0, so the slider's maximum is 0.
		bobPlays(make("player", 1000, 1, 0), 1);
		OpenChallengeActivity o = start(OpenChallengeActivity.class);
		assertFalse(o.findViewById(R.id.new_challenge_play_button).isEnabled());
		assertEquals(View.VISIBLE, o.findViewById(R.id.new_challenge_balance_too_low).getVisibility());
	}

	@Test
	public void tabsShowTheirOwnListAndReloadOnReturn() throws Exception {
		make("player", 50, 2, 0);
		make("bob", 70, 4, 0);
		ActivityController<ChallengesActivity> c = Robolectric.buildActivity(ChallengesActivity.class).setup();
		TabHost tabs = (TabHost) c.get().findViewById(R.id.tabhost);
		// Two switches before settling check that only the last tab's list ends up shown.
		tabs.setCurrentTabByTag("HISTORY");
		tabs.setCurrentTabByTag("OPEN");
		settle();
		assertEquals(2, rows(c.get()).size());
		tabs.setCurrentTabByTag("HISTORY");
		settle();
		assertEquals(List.of("Anyone 50 coins Pending"), rows(c.get()));
		// A challenge made while paused shows after resume, newest first.
		c.pause();
		make("player", 60, 1, 0);
		c.resume();
		settle();
		assertEquals("Anyone 60 coins Pending", rows(c.get()).get(0));
	}
}
