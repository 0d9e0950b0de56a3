/*
 * Drives the app from its launcher intent through clicks named in a system property, printing each
 * screen and dialog as an indented view tree after every step. The current activity is replaced
 * whenever a step starts one with an explicit component, while an intent without a component is
 * only printed. Each step settles the main looper for about a second so loading threads can post
 * their results first.
 */
package org.norroro.boogledroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the game's launcher activity as a program under Robolectric (the host here); not a test,
 * and skipped by a plain {@code mvn test} (its name matches none of Surefire's patterns).
 *
 * <pre>mvn -B test -Dtest=LaunchMain -Dlaunch.clicks=newgame,layout_root</pre>
 *
 * Each click is a view id name, looked up in the showing dialog or else in the screen; an activity
 * that a click starts is started in turn; on the challenges screen a name that is no view picks the
 * tab of that tag (NEW, OPEN, HISTORY). Each screen and dialog is printed as a view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {

	@Test
	public void run() throws Exception {
		// The host's part: the sounds' media info for Robolectric's MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
		Context app = RuntimeEnvironment.getApplication();
		Activity a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// An unset property gives one empty name, which is skipped, so the run then prints only
		// the first screen.
		for (String name : System.getProperty("launch.clicks", "").split(",")) {
			if (name.isEmpty()) continue;
			// getIdentifier returns 0 for a name with no id resource, and that 0 is what sends a
			// name to the tab branch.
			int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
			// The showing dialog is searched first, so its view wins over one with the same id on
			// the screen beneath.
			View v = top(a).findViewById(id);
			// Robolectric's TabHost keeps its tabs off the window: a tab is chosen by its tag.
			TabHost tabs = a.findViewById(R.id.tabhost);
			if (v == null && tabs != null && tabs.getCurrentView() != null)
				v = tabs.getCurrentView().findViewById(id);
			if (id == 0 && tabs != null) {
				System.out.println("\ntab " + name);
				tabs.setCurrentTabByTag(name);
			} else
				System.out.println("\nclick " + name + " -> " + (v != null && v.performClick()));
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// getNextStartedActivity consumes the intent, so each started activity is followed
			// once, and an implicit intent has no component to start.
			if (next != null && next.getComponent() != null) a = start(next);
			else if (next != null) System.out.println("intent: " + next);
			else show(a);
		}
	}

	private static Activity start(Intent intent) throws Exception {
		System.out.println("\nstart " + intent.getComponent().getShortClassName());
		// The class is loaded from the component name, and asSubclass throws if it is not an
		// Activity.
		Activity a = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		settle();
		show(a);
		return a;
	}

	/** Lets the game's loading threads finish and runs what they posted. */
	private static void settle() throws InterruptedException {
		// Twenty 50 ms rounds give about a second of real time, longer than the tests' settle, so
		// slower loads finish before a screen is printed.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View top(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
	}

	private static void show(Activity a) {
		System.out.println("== screen " + a.getClass().getSimpleName());
		dump(a.getWindow().getDecorView(), "");
		// A dialog is printed only when top gives a view other than the screen's own decor view.
		if (top(a) != a.getWindow().getDecorView()) {
			System.out.println("== dialog");
			dump(top(a), "");
		}
	}

	private static void dump(View v, String indent) {
		// A GONE view is skipped together with its whole subtree.
		if (v.getVisibility() == View.GONE) return;
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " @" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				// getResourceEntryName throws for an id missing from the resources, and the raw id
				// is then printed in hex.
				id = " #" + Integer.toHexString(v.getId());
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		// Dumping the current tab here places the chosen tab's views under the TabHost line.
		if (v instanceof TabHost && ((TabHost) v).getCurrentView() != null)
			dump(((TabHost) v).getCurrentView(), indent + "  ");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}
}
